/*
 * Manages the switch that turns on SIM-change notification, which needs a stored security number.
 * A tap on the row or checkbox opens EnableChangeSimNotifyActivity when no number is stored. If a
 * number is stored, the tap turns the feature on when it is off and opens a confirm dialog when it
 * is on. The stored SmartSettings value is what counts, and onResume resets the checkbox and
 * number text from storage each time. The settings prefs handle is assigned in onCreate and used
 * by onResume and onClick, so it must be set before either runs.
 */
package com.melrelix.easyfinder.sim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;

/**
 * Change Sim Card Settings. 
 */
public class ChangeSimActivity extends Activity implements View.OnClickListener {
	CheckBox changeSimCheckBox;
	Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_sim);
		appContext = getApplicationContext();
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.setting_sim_title);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        findViewById(R.id.layout_change_sim).setOnClickListener(this);
        findViewById(R.id.layout_security_number).setOnClickListener(this);
        changeSimCheckBox = (CheckBox) findViewById(R.id.cb_change_sim);
        changeSimCheckBox.setOnClickListener(this);
        settings = PrefsRegistry.getInstance(getApplicationContext()).antilostPrefs;
	}
	
	/**
	 * Inflates custom_dialog2 with the given message and close label. The layout's btn_cancel
	 * keeps the text it has in the layout.
	 */
	private View createDialogView(String messageStr, String buttonStr) {
		View view = View.inflate(this, R.layout.custom_dialog2, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		Button closeButton = (Button) view.findViewById(R.id.btn_close);
		message.setText(messageStr);
		closeButton.setText(buttonStr);
		return view;
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1:
			final Dialog dlg = new Dialog(this, R.style.CustomDialog);
			View view = createDialogView(getString(R.string.disable_sim_change),
					this.getString(R.string.label_close));
			dlg.setContentView(view);
			// Cancel leaves the feature on: the checkbox ends checked and the setting is stored as
			// enabled.
			view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeSimCheckBox.isChecked()) {
						changeSimCheckBox.setChecked(false);
					}
					dlg.dismiss();
					changeSimCheckBox.setChecked(true);
					SmartSettings.setSimChangeEnabled(appContext, true);
					EventTracker.logEvent(appContext, "11301");
                    LogUtil.debug("Flurry", "11301");
				}
			});
			// Close turns the feature off: the checkbox ends unchecked and the setting is stored
			// as disabled.
			view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (changeSimCheckBox.isChecked()) {
						changeSimCheckBox.setChecked(false);
					}
					dlg.dismiss();
					SmartSettings.setSimChangeEnabled(appContext, false);
					EventTracker.logEvent(appContext, "11304");
                    LogUtil.debug("Flurry", "11304");
				}
			});
			return dlg;
		}
		return super.onCreateDialog(id, args);
	}

    @Override
    protected void onResume() {
        super.onResume();
        boolean changeSimSwitchStatus = SmartSettings.isSimChangeEnabled(appContext);
        // Resetting from storage also undoes a checkbox toggle from a tap that led to another
        // screen.
        changeSimCheckBox.setChecked(changeSimSwitchStatus);
        String number = settings.getEncryptedString(SettingKey.securitynum);
        if (!TextUtils.isEmpty(number)) {
            ((TextView)findViewById(R.id.tv_security_number)).setText(number);
        } else {
            ((TextView)findViewById(R.id.tv_security_number)).setText(R.string.security_number_summary);
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		// The event session opens here in onStart and closes in onStop.
		EventTracker.startSession(this);
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.endSession(this);
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_go_up:
            finish();
            break;
        case R.id.layout_change_sim:
        case R.id.cb_change_sim:
            // A tap on the checkbox has already flipped its checked state before this runs, so the
            // branches below set the state explicitly.
            if (TextUtils.isEmpty(settings.getEncryptedString(SettingKey.securitynum))) {//security number is empty
                startActivity(new Intent(this, EnableChangeSimNotifyActivity.class));
            } else if (SmartSettings.isSimChangeEnabled(appContext)){//security number is not empty, and switch is on
                // The box stays checked while the dialog is open. The dialog's close button is
                // what turns the feature off.
                changeSimCheckBox.setChecked(true);
                showDialog(1);
            } else { //security number is not empty, and switch is off
                changeSimCheckBox.setChecked(true); 
                SmartSettings.setSimChangeEnabled(appContext, true);
                EventTracker.logEvent(appContext, "11301");
                LogUtil.debug("Flurry", "11301");
            }
            break;
            case R.id.layout_security_number:
                //go to set security number
                startActivity(new Intent(this, EnableChangeSimNotifyActivity.class));
                break;
        }
    }

    private PrefStore settings;
}
