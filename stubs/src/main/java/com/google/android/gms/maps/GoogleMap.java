// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (a maps renderer, not
// served by any registry): keeps the camera, the markers and the settings; draws nothing.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private CameraPosition cameraPosition;
	private boolean myLocationEnabled;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Moves the camera at once; the callback, if any, hears that the move finished. */
	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		cameraPosition = update.position;
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

}
