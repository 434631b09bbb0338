package com.melrelix.easyfinder.service;

import android.os.Binder;

/**
 * Binder for bound RegService clients; it carries only the service reference.
 */
public class RegServiceBinder extends Binder {

    final RegService service;

    public RegServiceBinder(RegService service){
        this.service = service;
    }

}
