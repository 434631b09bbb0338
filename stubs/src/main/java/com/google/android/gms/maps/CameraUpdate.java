// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate (a maps renderer,
// not served by any registry): the position a camera move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
