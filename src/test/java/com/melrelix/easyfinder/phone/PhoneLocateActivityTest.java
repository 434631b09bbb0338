/*
 * Covers three start-up paths of PhoneLocateActivity: a stale saved fix with both providers on,
 * GPS off with a fresh saved fix, and an installed Play services package. Before each test, setUp
 * grants both location permissions and fetches the LocationManager whose shadow the tests drive.
 * shownUrl idles the main looper before reading what the activity's WebView last loaded, so posted
 * work finishes first.
 */
package com.melrelix.easyfinder.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.smart.SmartSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhoneLocateActivityTest {

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    private String shownUrl(PhoneLocateActivity activity) {
        // Idling first runs anything the activity posted to the main thread; reading the URL
        // before that could miss a load that is still queued.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) activity.findViewById(R.id.locate_webview)).getLastLoadedUrl();
    }

    @Test
    public void staleFixStartsLocatorWhichSavesGpsFixAndShowsIt() {
        // A timestamp of 0 makes any saved fix count as old, so the activity has to look for a new
        // location.
        PrefsRegistry.getInstance2(app).antilostPrefs.setLong(SettingKey.LocateTimestamp, 0L);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        PhoneLocateActivity activity = Robolectric.buildActivity(PhoneLocateActivity.class).setup().get();
        // With both providers on, no prompt appears, and nothing is loaded until a fix arrives.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shownUrl(activity));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // The simulated GPS fix reaches the activity's location listener. The map URL must then be
        // built from its latitude and longitude, and the fix must be saved so LocationUtils
        // returns it.
        shadowOf(locationManager).simulateLocation(fix);

        assertEquals("http://maps.google.com/maps?q=31.2,121.5", shownUrl(activity));
        assertEquals(121.5, LocationUtils.getSavedLocation(app).getLongitude(), 1e-9);
    }

    @Test
    public void providerOffAsksFirstAndFreshFixShowsAtOnce() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Saved with the current time, so this fix counts as fresh and the activity can show it
        // without a new lookup.
        LocationUtils.saveLocation(app, 48.85, 2.35, System.currentTimeMillis());
        PhoneLocateActivity activity = Robolectric.buildActivity(PhoneLocateActivity.class).setup().get();
        // GPS being off makes the activity open this prompt at start, and nothing is shown while
        // it is up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(shownUrl(activity));

        dialog.findViewById(R.id.locate_checkbox).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // Ticking the box and then pressing Cancel must record the prompt as seen and let the
        // saved fix load in the WebView.
        assertTrue(SmartSettings.isLocateDialogShown(app));
        assertEquals("http://maps.google.com/maps?q=48.85,2.35", shownUrl(activity));
    }

    @Test
    public void withPlayServicesTheFixGoesOnTheMap() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // With a package of this name installed, the activity takes the map path instead of the
        // WebView. No URL loads, and the camera centres on the saved fix.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        LocationUtils.saveLocation(app, 48.85, 2.35, System.currentTimeMillis());
        PhoneLocateActivity activity = Robolectric.buildActivity(PhoneLocateActivity.class).setup().get();
        assertNull(shownUrl(activity));
        assertEquals(2.35, activity.map.getCameraPosition().target.longitude, 1e-9);
    }
}
