/*
 * Shows one logged location on a map. onCreate reads the Longitude and Latitude extras as doubles.
 * When Play Services reports SUCCESS it uses the native Google Map; otherwise it hides the map
 * layout and loads Google Maps in a WebView. A position of exactly 0,0 means no location was
 * given, so both paths fall back to a general map. The static activeInstance lets MapWebViewClient
 * show its progress dialog only while this screen is alive.
 */
package com.melrelix.easyfinder.log.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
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

public class LocationActivity extends FragmentActivity {

    /**
     * Set in onCreate and cleared in onDestroy; MapWebViewClient reads it to decide whether a
     * progress dialog may be shown.
     */
    static Activity activeInstance = null;
   
    private double latitude = 0;
    private double longitude = 0;
    GoogleMap map;
    SupportMapFragment mapFragment;
    WebView webView;
    private int playServicesStatus;
    
    private void moveCamera(CameraUpdate update) {
        map.animateCamera(update, null);
    }

    private void loadWebMap() {
        webView.getSettings().setJavaScriptEnabled(true);
        if (latitude == 0 && longitude == 0) {
            webView.loadUrl("http://maps.google.com");
        } else {
            // For example, latitude 10.5 and longitude 20.25 load maps?q=10.5,20.25, with the
            // coordinates as the search query.
            webView.loadUrl("http://maps.google.com/maps?q=" + latitude + "," + longitude);
        }
        webView.setWebViewClient(new MapWebViewClient(this));
    }

    private void initMap() {
        if (map == null) {
            // getMap may return null while the map is not ready, in which case the map is left
            // unconfigured.
            map = mapFragment.getMap();
        }
        if (map != null) {
            configureMap();
        }
    }

    private void configureMap() {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        // With no position, zoom controls and the user's own location are enabled instead of a
        // marker.
        if (latitude == 0 && longitude == 0) {
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setMyLocationEnabled(true);
        } else {
            showLocationMarker();
        }
    }

    public void showLocationMarker() {
        // The camera animates to zoom 15.5 over the point, looking straight down, and the marker
        // is drawn at the same coordinates.
        CameraPosition newCamPos = new CameraPosition.Builder()
                        .target(new LatLng(latitude, longitude))
                        .zoom(15.5f)
                        .tilt(0.0f)    
                        .bearing(1.0f) 
                        .build();
     
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(newCamPos);

        moveCamera(update);

        map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        activeInstance = this;
        try {
            String tmpLongitude = getIntent().getStringExtra("Longitude");
            String tmpLatitude = getIntent().getStringExtra("Latitude");
            // A missing or non-numeric extra throws and is caught, leaving the coordinate at 0;
            // latitude is parsed after longitude, so a bad latitude still keeps a parsed
            // longitude.
            longitude = Double.valueOf(tmpLongitude);
            latitude = Double.valueOf(tmpLatitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.navi_go_up).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.text_activity_title)).setText(R.string.location);
        webView = (WebView) findViewById(R.id.webview);
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.view_map));
 
        playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            findViewById(R.id.layout_map).setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            loadWebMap();
        } else {
            initMap();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.clearView();
            webView.clearCache(true);
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
        // Cleared so MapWebViewClient stops creating dialogs once the activity is destroyed.
        activeInstance = null;
        System.gc();
    }
}
