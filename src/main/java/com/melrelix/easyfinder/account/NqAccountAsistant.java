package com.melrelix.easyfinder.account;

import android.app.Activity;
import android.content.Intent;

import com.melrelix.easyfinder.ui.LicenseActivity;

public class NqAccountAsistant {

    /**
     * Shows the licence agreement that sign-up asks the user to accept.
     */
    public static void openLicense(Activity activity) {
        activity.startActivity(new Intent(activity, LicenseActivity.class));
    }
}
