/*
 * About screen that shows app details, opens the license screen and sends the user to the app's
 * store page to rate it. onCreate wires three views to the activity's own onClick, which
 * dispatches on the view id. The about text is built by filling the app_about string resource with
 * HTML font fragments and rendering the result through Html.fromHtml. Whether the hotline and fax
 * lines are included depends on NetworkUtils.isLocaleEmpty.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.AppVersion;

public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.navi_go_up:
                finish();
                break;
            case R.id.tv_licence:
                startActivity(new Intent(this, LicenseActivity.class));
                break;
            case R.id.btn_rate_app:
                // The market URI is tried first; if starting it throws, for example
                // ActivityNotFoundException when nothing handles that scheme, the web store page
                // for the same package id is opened instead.
                Uri uri;
				try {
					uri = Uri.parse("market://details?id=" + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e) {
					 e.printStackTrace();
					 uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
					 startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        findViewById(R.id.btn_rate_app).setOnClickListener(this);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.text_activity_title);
        title.setText(R.string.about);

        TextView licence = (TextView) findViewById(R.id.tv_licence);
		// setFlags replaces all of the paint's flags with just the underline flag, which is why
		// anti-aliasing is switched back on right after.
		licence.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		licence.getPaint().setAntiAlias(true);
		licence.setOnClickListener(this);
        
        TextView about = (TextView) findViewById(R.id.tv_about);
        // The first branch passes seven format arguments, adding the hotline and fax; the second
        // passes five. Each value is wrapped in grey font tags, and every value but the last ends
        // in a line break.
        if (NetworkUtils.isLocaleEmpty()) {
            about.setText(Html.fromHtml(getString(R.string.app_about,
                    "<font color='#959595'>" + AppVersion.Apk_Version + "</font><br>", 
                    "<font color='#959595'>1190</font><br>",
                    "<font color='#959595'>" + AccountHelper.getUid(this) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_website) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_support_email) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_service_hotline) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_fax) + "</font>")));
        } else {
            about.setText(Html.fromHtml(getString(R.string.app_about,
                    "<font color='#959595'>" + AppVersion.Apk_Version + "</font><br>", 
                    "<font color='#959595'>1190</font><br>",
                    "<font color='#959595'>" + AccountHelper.getUid(this) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_website) + "</font><br>",
                    "<font color='#959595'>" + getString(R.string.nq_support_email) + "</font>")));

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
