/*
 * Screen that shows the phone's last saved location on a map. onCreate records the activity in the
 * static instance and may first show a dialog when location providers are off. It then asks
 * LocationUtils for a location with locationHandler. When LocateHandler gets message 999, it
 * copies the saved coordinates into latitude and longitude and redraws. Google Play services
 * status, read once in onCreate, picks the native GoogleMap (initMap) or the WebView fallback
 * (loadWebMap).
 */
package com.melrelix.easyfinder.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.smart.SmartSettings;

/**
 * 手机定位Activity
 * 
 * <br>
 * 此Activity可触发手机定位操作，并直接捕获手机当前的最新位置，然后显示在地图上。
 * 
 */
public class PhoneLocateActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy. LocateHandler and MapWebViewClient check it so
	 * that callbacks for a destroyed screen are ignored.
	 */
	static Activity instance = null;
	WebView webView;
	GoogleMap map;
	SupportMapFragment mapFragment;
	int playServicesStatus; 
	Location lastLocation = null;
    /**
     * Coordinates of 0,0 mean "no location yet": showCurrentLocation and loadWebMap treat both
     * being zero as unknown.
     */
    double latitude = 0;
    double longitude = 0;
	Handler locationHandler = new LocateHandler(this);
	
	private void moveCamera(CameraUpdate update){
		map.animateCamera(update, null);
	}
	
	/**
	 * The map is fetched from the fragment once and then kept. If getMap returns null, nothing is
	 * drawn on this call.
	 */
	final void initMap() {
		if (map == null) {
			map = mapFragment.getMap();
		}
		if (map != null) {
			showCurrentLocation();
		}
	}
	
	private void showCurrentLocation(){
		map.getUiSettings().setMyLocationButtonEnabled(true);
		// With no saved coordinates, the map turns on its own my-location layer and zoom controls
		// instead of placing a marker.
		if (longitude == 0 && latitude == 0) {
			map.getUiSettings().setZoomControlsEnabled(true);
			map.setMyLocationEnabled(true);
		} else {
			showLocationOnMap();
		}
	}

	final void loadWebMap() {
		webView.getSettings().setJavaScriptEnabled(true);
		// The coordinates go in the q parameter: latitude 31.2 and longitude 121.5 load
		// maps?q=31.2,121.5.
		if (latitude == 0 && longitude == 0) {
			webView.loadUrl("http://maps.google.com");
		} else {
			webView.loadUrl("http://maps.google.com/maps?q=" + latitude + "," + longitude);
		}
		webView.setWebViewClient(new MapWebViewClient(this));
	}

	/**
	 * The checkbox starts from the saved setting. Cancel saves it and starts the lookup; OK saves
	 * it and opens the system location settings.
	 */
	private void showLocationDialog() {
		Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View view = View.inflate(this, R.layout.locate_dialog, null);
		CheckBox chkButton = (CheckBox) view.findViewById(R.id.locate_checkbox);
		boolean shown = SmartSettings.isLocateDialogShown(getApplicationContext());
		chkButton.setChecked(shown);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btnOk = (Button) view.findViewById(R.id.btn_ok);
		dialog.setContentView(view);
		dialog.show();
		btnCancel.setOnClickListener(new LocateSaveSettingListener(this, chkButton, dialog));
		btnOk.setOnClickListener(new LocationSettingsListener(this, chkButton, dialog));
	}
	
	private boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean gpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Both GPS and network providers must be on; with only one of them enabled this returns
		// false.
		return gpsStatus && networkStatus;
	}
	
	public void showLocationOnMap(){
        // Animates to zoom 15.5 with zero tilt centred on the stored point, then adds a custom
        // marker at the same point.
        moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
        .target(new LatLng(latitude, longitude)).zoom(15.5f).tilt(0.0f)
			.bearing(1.0f).build()));
    	map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the settings screen, whatever its result code, starts the same lookup as
		// onCreate.
		LocationUtils.locateIfStale(getApplicationContext(), locationHandler);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_locate);
		// This must come before the lookup below, because LocateHandler drops messages unless
		// instance is this activity.
		instance = this;
		((TextView) findViewById(R.id.text_activity_title)).setText(R.string.phone_located_phone);
		TextView pointTwo = (TextView) findViewById(R.id.locate_point_two);
		findViewById(R.id.navi_go_up).setOnClickListener(new LocateFinishListener(this));
		TextView pointOne = (TextView) findViewById(R.id.locate_point_one);
		pointOne.setText(Html.fromHtml(getString(R.string.phone_message_point_one)));
		pointTwo.setText(Html.fromHtml(getString(R.string.phone_locate_point_two)));
		webView = (WebView) findViewById(R.id.locate_webview);
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.locate_google_map);
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		boolean shown = SmartSettings.isLocateDialogShown(getApplicationContext());
		// The dialog appears only when its box was never checked and the GPS and network providers
		// are not both on. While it is showing, the lookup waits for one of its buttons.
		if (!shown && !isLocationEnabled()) {
			showLocationDialog();
		} else {
			LocationUtils.locateIfStale(getApplicationContext(), locationHandler);
		}
		// a status other than SUCCESS means Google Play services cannot be used, so fall back to the web map
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			findViewById(R.id.locate_google_map_layout).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			// Coordinates are still zero here, so the map shows the my-location layer until
			// LocateHandler receives message 999 and calls initMap again.
			initMap();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // After the WebView is destroyed the field is nulled, so loadWebMap must not run after
        // this point.
        if (webView != null) {
        	webView.clearView();
        	webView.clearCache(true);
        	webView.freeMemory();
        	webView.destroy();
        	webView = null;
        }
        instance = null;
        System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
