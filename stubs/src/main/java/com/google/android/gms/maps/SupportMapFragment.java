// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (a maps
// renderer, not served by any registry): a plain view that holds one GoogleMap once it is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/** Null until the fragment has its view, as the map is not ready before. */
	public GoogleMap getMap() {
		if (map == null && getView() != null) {
			map = new GoogleMap();
		}
		return map;
	}
}
