package com.melrelix.easyfinder.service;

import android.os.Binder;

/**
 * Binder handed to bound clients; it holds only the owning MainService.
 */
public class MainServiceBinder extends Binder {

    final MainService service;

    public MainServiceBinder(MainService service) {
        this.service = service;
    }

}
