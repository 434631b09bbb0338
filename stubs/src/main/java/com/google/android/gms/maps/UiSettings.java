// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings (a maps renderer,
// not served by any registry): the two switches the app sets.
package com.google.android.gms.maps;

public class UiSettings {
	private boolean myLocationButtonEnabled;
	private boolean zoomControlsEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

}
