// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor (a maps
// renderer, not served by any registry): names the image resource of a marker.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
