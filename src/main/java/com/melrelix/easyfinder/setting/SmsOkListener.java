package com.melrelix.easyfinder.setting;

import android.text.TextUtils;
import android.view.View;

import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;

class SmsOkListener implements View.OnClickListener {
	final ReportSMSDialog dialog;
	
	SmsOkListener(ReportSMSDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		String text = dialog.smsEdit.getText().toString();

		// Empty text saves nothing and skips the follow-ups, but the dialog still closes.
		if (!TextUtils.isEmpty(text)) {
			dialog.prefs.setString(SettingKey.antilost_message_name, text);
			// Types 2 and 4 come from NumberOkListener; only they turn on sim-change and log their
			// event.
			if(dialog.type == 2||dialog.type ==4) {
				SmartSettings.setSimChangeEnabled(dialog.getApplicationContext(), true);
			}
			if(dialog.type == 2) {
                NqLogger.logEvent("2018");
                EventTracker.logEvent(dialog.getApplicationContext(), "2018");
            }
            else if (dialog.type == 4) {
                NqLogger.logEvent("1511");
                EventTracker.logEvent(dialog.getApplicationContext(), "1511");
            }
		}
		dialog.finish();
	}
}
