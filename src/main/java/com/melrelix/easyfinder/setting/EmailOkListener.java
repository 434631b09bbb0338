package com.melrelix.easyfinder.setting;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.smart.SmartSettings;

class EmailOkListener implements View.OnClickListener {
	final ReportEmailDialog dialog;
	/**
	 * Address stored when the dialog opened; empty means none was set before.
	 */
	final String oldEmail;
	
	EmailOkListener(ReportEmailDialog dialog, String oldEmail){
		this.dialog = dialog;
		this.oldEmail = oldEmail;
	}
	
	
	@Override
    public void onClick(View v)
    {
    	String email = dialog.emailEdit.getText().toString();
    	if(CommonUtils.isValidEmail(email)){
			// Locate and snapshot are switched on only with the first address; a later change
			// leaves them as they are.
			if(TextUtils.isEmpty(oldEmail)){
				SmartSettings.setLocateEnabled(dialog.getApplicationContext(), true);
				SmartSettings.setSnapshotEnabled(dialog.getApplicationContext(), true);
			}
			AccountHelper.setEmail(dialog.getApplicationContext(), email);
			
			dialog.finish();
		}else{
			// On invalid input the dialog stays open and the text is kept.
			Toast.makeText(dialog, R.string.invalid_email, Toast.LENGTH_SHORT).show();
		}
    }
}
