package com.melrelix.easyfinder.setting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;

class NumberOkListener implements View.OnClickListener{

	final ReportNumberDialog dialog;
	
	NumberOkListener(ReportNumberDialog dialog){
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		NqLogger.logEvent("1507");
		EventTracker.logEvent(dialog.getApplicationContext(), "1507");
		// Spaces are removed before validation, e.g. "123 456 789" is checked as "123456789".
		dialog.number = dialog.numberEdit.getText().toString().replaceAll(" ", "");

		if (CommonUtils.isPhoneNumber(dialog.number)) {
			dialog.prefs.setEncryptedString(SettingKey.securitynum, dialog.number);
		
			// With no message stored yet, types 1 and 3 go on to the message dialog as types 2 and
			// 4, which enables sim-change there; other types just finish.
			if(TextUtils.isEmpty(dialog.prefs.getString(SettingKey.antilost_message_name))){
				if (dialog.type == 1||dialog.type == 3) {
					int smsType = 0;
                    if(dialog.type == 1) {
                        smsType = 2;
                    }
                    else if (dialog.type == 3) {
                        smsType = 4;
                    }
                    Intent intent = new Intent(dialog, ReportSMSDialog.class);
                    intent.putExtra("type", smsType);
                    dialog.startActivity(intent);
                }
			} else{
                // With a message already stored, types 1 and 3 enable sim-change here directly.
                if(dialog.type == 1||dialog.type == 3) {
                	SmartSettings.setSimChangeEnabled(dialog.getApplicationContext(), true);
                }
                if(dialog.type == 1 ) {           
                    NqLogger.logEvent("2018");
                    EventTracker.logEvent(dialog.getApplicationContext(), "2018");
                }
                else if (dialog.type == 3) {      
                    NqLogger.logEvent("1511");
                    EventTracker.logEvent(dialog.getApplicationContext(), "1511");
                }
            }

			// Finishes even after starting ReportSMSDialog, which then runs on its own.
			dialog.finish();

		} else {
			Toast.makeText(dialog.getApplicationContext(), R.string.setting_dialog_securitynum_wrong, Toast.LENGTH_LONG).show();
			// Clearing the field also disables OK through onTextChanged.
			dialog.numberEdit.setText("");
		}
		
	}
	
}
