package com.melrelix.easyfinder;

import android.app.Application;

public class EFApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Runs once per process before any activity is created, so app-wide setup is ready for
		// every screen.
		AppInitializer.getInstance().init(this);
	}
	
}
