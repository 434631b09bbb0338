package com.melrelix.easyfinder;

import android.app.Application;

import com.melrelix.easyfinder.common.ServerConfig;
import com.melrelix.easyfinder.core.PrefsRegistry;

/**
 * What the process needs before any screen: the preference files behind PrefsRegistry (its
 * context-free getInstance throws until then) and the server addresses from their setting.
 */
public class AppInitializer {

	private static final AppInitializer instance = new AppInitializer();

	public static AppInitializer getInstance() {
		return instance;
	}

	public void init(Application app) {
		PrefsRegistry.getInstance(app);
		ServerConfig.pointAt(System.getProperty("easyfinder.server", ""));
	}
}
