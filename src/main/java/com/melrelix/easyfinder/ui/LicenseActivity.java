package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melrelix.easyfinder.R;

/**
 * Shows the licence agreement that ships with the app. Opened from About and from sign-in.
 */
public class LicenseActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.text_activity_title);
        title.setText(R.string.license);
        TextView text = (TextView) findViewById(R.id.tv_license);
        text.setText(R.string.license_text);
    }
}
