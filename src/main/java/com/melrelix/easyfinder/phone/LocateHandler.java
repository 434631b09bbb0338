package com.melrelix.easyfinder.phone;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.melrelix.easyfinder.location.LocationUtils;

class LocateHandler extends Handler {

	final PhoneLocateActivity activity;

	LocateHandler(PhoneLocateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages that arrive after onDestroy are ignored, since instance is cleared there or
		// belongs to a newer screen. Only 999 causes a refresh.
		if (PhoneLocateActivity.instance == activity) {
			switch (msg.what) {
			case 999:
				Location lastLocation = LocationUtils.getSavedLocation(activity.getApplicationContext());
				// With no saved location the coordinates stay 0,0, so the map shows without a
				// marker.
				if (lastLocation != null) {
					activity.latitude = lastLocation.getLatitude();
					activity.longitude = lastLocation.getLongitude();
				}
				if (activity.playServicesStatus != ConnectionResult.SUCCESS) {
					activity.loadWebMap();				
				} else {
					activity.initMap();
				}
				break;

			default:
				// do nothing
			}
		}

		super.handleMessage(msg);
	}

}
