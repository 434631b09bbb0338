/*
 * Invisible entry point that starts MainService with a plain intent and finishes at once, without
 * setting any layout.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrelix.easyfinder.service.MainService;

public class StartServiceActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent service = new Intent(this, MainService.class);
		startService(service);
		this.finish();
	}
}
