package com.melrelix.easyfinder.log.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melrelix.android.NetworkUtils;
import com.melrelix.android.NotificationHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.geo.CoordinateConverter;
import com.melrelix.easyfinder.log.LogDao;
import com.melrelix.easyfinder.core.LogUtil;

import java.io.File;

/**
 * 日志详情
 * 
 */
public class LogDetailsActivity extends FragmentActivity implements OnClickListener {

	ProgressBar progressBar;
	
	private TextView eventView;
	private TextView timeView;
	/**
	 * 0,0 in both fields means no location. The map then opens with no query and no marker.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;
	private ImageView photoView;
	private String picturePath;
	
	private int playServicesStatus;
	private WebView mapWebView;
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;

    /**
     * Expects googleMap to be non-null. It is reached only through configureMap, after initMap has
     * obtained a map.
     */
    private void moveCamera(CameraUpdate update) {
        googleMap.animateCamera(update, null);
    }
    
    private void setupWebView() {
    	mapWebView.getSettings().setJavaScriptEnabled(true);
    	// China region uses a different map host. A location gives a query such as
    	// /maps?q=31.2,121.5.
    	String baseUrl = "http://maps.google.com";
    	if (NetworkUtils.isLocaleEmpty()) {
    		baseUrl = "http://ditu.google.cn";
    	}
    	
    	// The test is for exact zero, so a real fix at exactly 0,0 is also shown as no location.
    	if (latitude == 0 && longitude == 0) {
    		mapWebView.loadUrl(baseUrl);
    	} else {
    		mapWebView.loadUrl(baseUrl + "/maps?q=" + latitude + "," + longitude);
    	}
    	mapWebView.setWebViewClient(new MapWebViewClient(this));
	}
    
    private void initMap() {
    	// getMap can return null while the fragment has no map. The map is then left without
    	// camera or marker.
    	if (googleMap == null) {
    		googleMap = mapFragment.getMap();
    	}
    	if (googleMap != null) {
    		configureMap();
    	}
	}
    
    private void configureMap() {
    	googleMap.getUiSettings().setMyLocationButtonEnabled(true);
    	if (latitude == 0 && longitude == 0) {
    		// do nothing
    	} else {
    		showLocationMarker();
    	}
	}
    
    public void showLocationMarker() {      
        // Camera target and marker both use the coordinates as converted in onCreate.
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(15.5f)
                .tilt(0.0f)
                .bearing(1.0f).build();

        CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
        moveCamera(update);
        
        MarkerOptions markerOptions = new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.main_point_blue));
        googleMap.addMarker(markerOptions);
    }
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Up always opens the log list explicitly and finishes this screen, instead of returning
		// through the back stack.
		case R.id.navi_go_up:
			startActivity(new Intent(LogDetailsActivity.this, LogListActivity.class));
			finish();
			break;
		case R.id.photo_image:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Only reachable after the picture decoded, because the listener is set only then. So
			// picturePath is non-empty here.
			intent.setDataAndType(Uri.fromFile(new File(picturePath)), "image/*");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// ================================
	// activity生命周期相关
	// ================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.activity_log_details);

	    timeView = (TextView)findViewById(R.id.record_time);
		eventView = (TextView)findViewById(R.id.record_event);
		photoView = (ImageView) findViewById(R.id.photo_image);
				
		// A failure reading the extras or updating the record is printed and skipped. The title,
		// back button and map below are still set up.
		try {
			longitude = getIntent().getDoubleExtra("longitude", 0);
			latitude = getIntent().getDoubleExtra("latitude", 0);
		    // The converted array is [latitude, longitude]. The later 0,0 checks test these
		    // converted values.
		    double[] locationGCJ02 = CoordinateConverter.convert(latitude, longitude);
	        latitude = locationGCJ02[0];
	        longitude = locationGCJ02[1];
			timeView.setText(getIntent().getStringExtra("time"));

			String event = getIntent().getStringExtra("event");
			String value = "";
			
			// Any event other than unlock_fail or replace_simcard is shown as low-power location,
			// with the photo hidden.
			if ("unlock_fail".equals(event)) {
				value = getResources().getString(R.string.unlock_failed);
			} else if ("replace_simcard".equals(event)) {
				value = getResources().getString(R.string.sim_card_changed);
			} else {
				value = getResources().getString(R.string.power_low_locate);
				photoView.setVisibility(View.GONE);
			}
			eventView.setText(value);
			
			picturePath = getIntent().getStringExtra("picture_path");
			LogUtil.info(null, "path:"+picturePath);
			// An empty path and an undecodable file both show smart_photo_fail, and the photo then
			// stays unclickable.
			if (!TextUtils.isEmpty(picturePath)) {
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				if (bitmap != null) {
					photoView.setImageBitmap(bitmap);
					photoView.setOnClickListener(this);
				} else {
					photoView.setImageResource(R.drawable.smart_photo_fail);
				}
			} else {
				photoView.setImageResource(R.drawable.smart_photo_fail);
			}

			// 将日志设为已读
			int _id = getIntent().getIntExtra("_id", 0);
			// Marks this record read. _id is 0 when the extra is missing.
			ContentValues values = new ContentValues();
			values.put("read_state", 1);

			LogDao.update(getApplicationContext(), values, _id);
			NotificationHelper.cancelNotification(getApplicationContext(), 6);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		View backButton = findViewById(R.id.navi_go_up);
		backButton.setOnClickListener(this);
		
		TextView tvTitle = (TextView) findViewById(R.id.text_activity_title);
		tvTitle.setText(R.string.log_details);
		
		mapWebView = (WebView) findViewById(R.id.log_webview);
		
		mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.google_map_log);
				
		progressBar = (ProgressBar) findViewById(R.id.log_progressbar);
		
		playServicesStatus = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getApplicationContext());
		// Without usable Play services the map fragment is hidden and the WebView shows the map
		// instead. initMap is then never called, so googleMap stays null.
		if (playServicesStatus != ConnectionResult.SUCCESS) {
			findViewById(R.id.google_map_layout).setVisibility(View.GONE);
			findViewById(R.id.webview_layout_log).setVisibility(View.VISIBLE);
			setupWebView();
			Toast.makeText(getApplicationContext(), R.string.smart_map_loading, Toast.LENGTH_LONG).show();
		} else {
			initMap();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null-checked and then nulled, so the destroyed WebView is never touched again.
		if (mapWebView != null) {
			mapWebView.clearView();
			mapWebView.clearCache(true);
			mapWebView.freeMemory();
			mapWebView.destroy();
			mapWebView = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reopens the log list and finishes, and the key is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK){
        	startActivity(new Intent(LogDetailsActivity.this, LogListActivity.class));
			finish();
        }
		return super.onKeyDown(keyCode, event);
	}	
}
