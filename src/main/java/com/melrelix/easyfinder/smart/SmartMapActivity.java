/*
 * Shows a stored position on a map. When Google Play services reports success it uses the native
 * map fragment. Otherwise it hides that layout and shows a WebView that loadWebMap points at the
 * maps website. onCreate wires the views, hands MapMessageHandler to LocationUtils and to the
 * camera preview overlay, sets up the email prompt and flags the map as running in SmartSettings.
 * latitude and longitude start at 0, and both map paths treat 0,0 as no position.
 */
package com.melrelix.easyfinder.smart;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.camera.PreviewOverlay;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.location.LocationUtils;

public class SmartMapActivity extends FragmentActivity {

	/**
	 * Static handle to the live instance. onCreate sets it and onDestroy clears it.
	 */
	static Activity instance = null;
	Context context;
	WebView webView;
	ImageView photoImage;
	Button completeButton;
	TextView bottomText, emailText;
	Location lastLocation = null;
	int playServicesStatus;
	/**
	 * Together with longitude, 0 means no position yet to loadWebMap and showLocationMarker.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Receives messages from LocationUtils.locateIfStale and from the preview overlay started in
	 * onCreate.
	 */
	private Handler handler = new MapMessageHandler(this);
	/** Note that this may be null if the Google Play services APK is not available. */
	GoogleMap map;
	SupportMapFragment mapFragment;

	/**
	 * Returns source rotated by degrees around its centre. A zero angle or a null source returns
	 * the input unchanged. When a new bitmap is made the old one is recycled, so callers must use
	 * only the returned bitmap. On OutOfMemoryError the unrotated source is returned.
	 */
	final Bitmap rotateBitmap(Bitmap source, int degrees){
		if (degrees != 0 && source != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) source.getWidth() / 2,
					(float) source.getHeight() / 2);
			try {
				Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), m, true);
				// createBitmap may return source itself, and recycling it would then destroy the
				// result.
				if (source != bitmap) {
					source.recycle();
					source = bitmap;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return source;
	}

	private void moveCamera(CameraUpdate update) {
		map.animateCamera(update, null);
	}

	/**
	 * Fetches the map only while map is null, so a later call can retry. The location UI is
	 * enabled only once a map exists.
	 */
	final void initMap() {
        if (map == null) {
            map = mapFragment.getMap();
        }
        if (map != null) {
            enableMyLocation();
        }
	}

	private void enableMyLocation() {
		map.getUiSettings().setMyLocationButtonEnabled(true);
		showLocationMarker();
	}

	/**
	 * Shows a toast when there is no map, so the user sees why nothing is drawn.
	 */
	private boolean isMapReady() {
        if (map == null) {
            Toast.makeText(this, R.string.smart_map_not_show,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
	}

	/**
	 * JavaScript is enabled for the maps site. At 0,0 the bare site loads. Otherwise the query
	 * centres on the point, e.g. 31.2 and 121.5 give maps?q=31.2,121.5.
	 */
	final void loadWebMap() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (latitude == 0 && longitude ==0) {
			webView.loadUrl("http://maps.google.com");
		} else {
			webView.loadUrl("http://maps.google.com/maps?q=" + latitude + ","
					+ longitude);
		}
		webView.setWebViewClient(new MapWebViewClient(this));
	}

	/**
	 * Goes through the device accounts in order and stores the first name that passes email
	 * validation. If none passes, nothing is stored.
	 */
	public void checkAccountEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		for (Account ac : accounts) {
			LogUtil.error("netqin", ac.name);
			if (CommonUtils.isValidEmail(ac.name)) {
				AccountHelper.setEmail(context, ac.name);
				return;
			}
		}

	}

	/**
	 * Returns early with a toast if there is no map, and silently if no position is known.
	 * Otherwise it animates to the point at zoom 15.5 with no tilt and adds a marker. Each call
	 * adds another marker and leaves earlier ones in place.
	 */
	public void showLocationMarker()
	{
		if (!isMapReady()) {
            return;
        }
		if (latitude == 0 && longitude ==0) {
			return;
		}
		moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latitude,  longitude)).zoom(15.5F).tilt(0).bearing(1).build()));
		map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));


	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_map);
		instance = this;
		context = getApplicationContext();
		LocationUtils.locateIfStale(context, handler);
		webView = (WebView) findViewById(R.id.smart_webview);
		photoImage = (ImageView) findViewById(R.id.photo_image);
		completeButton = (Button) findViewById(R.id.complete_button);
		bottomText = (TextView) findViewById(R.id.smart_bottom_text);
		emailText = (TextView) findViewById(R.id.set_email_text);
		mapFragment =  (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.google_map);
		// Any result other than SUCCESS switches to the WebView, so initMap only runs when
		// services are available.
		playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());

		if (playServicesStatus != ConnectionResult.SUCCESS) {
			findViewById(R.id.google_map_layout).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		} else {
			initMap();
		}

		// Device accounts are scanned only when no email has been stored yet.
		String email = AccountHelper.getEmail(context);
		if (TextUtils.isEmpty(email)) {
			checkAccountEmail(getApplicationContext());
		}

		PreviewOverlay preview = PreviewOverlay.getInstance(context);
		preview.showPreview(handler);
		preview.scheduleHide(5);
		findViewById(R.id.complete_button).setOnClickListener(
				new MapActionClickListener(this));

		findViewById(R.id.set_email).setOnClickListener(
				new FeedbackClickListener(this));
		
		SmartSettings.setSmartMapRunning(context, true);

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
		instance = null;
		System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode,event);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the text picks up an email set while the screen was hidden.
		// getEmail must return an empty string rather than null, because equals is called on its
		// result.
		String acEmail = AccountHelper.getEmail(context);
		if (acEmail.equals("")) {
			bottomText.setText(getString(R.string.smart_map_no_email));
			findViewById(R.id.set_email).setVisibility(View.VISIBLE);
			emailText.setText(Html.fromHtml(getString(R.string.smart_map_set_email)));
		} else {
			bottomText.setText(Html.fromHtml(getString(R.string.smart_map_activity_desc2, AccountHelper.getEmail(context))));
			findViewById(R.id.set_email).setVisibility(View.GONE);
		}

	}

}
