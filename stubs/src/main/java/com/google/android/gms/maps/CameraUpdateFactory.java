// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdateFactory (a maps
// renderer, not served by any registry).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
