/*
 * Checks the address typed into the dialog's text field and, when it passes, turns on both locate
 * and snapshot protection, stores the email and closes the dialog. An empty field and a malformed
 * address each show their own short toast and leave the dialog open so the user can try again.
 */
package com.melrelix.easyfinder.smart;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;

class EmailConfirmListener implements OnClickListener {

	final SmartFinderActivity activity;
	final Dialog dialog;
	final EditText emailInput;
	EmailConfirmListener(SmartFinderActivity activity,EditText emailInput,Dialog dialog) {
		this.activity = activity;
		this.emailInput = emailInput;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String email = emailInput.getText().toString();
		// The empty check runs first, so a blank field gets the missing-email message rather than
		// the invalid-email one.
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(activity.getApplicationContext(), R.string.email_null, Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.isValidEmail(email)) {
			// The on-screen toggles and the stored SmartSettings flags are set together, so the
			// screen matches what is saved.
			activity.snapshootButton.setChecked(true);
			activity.locateButton.setChecked(true);
			SmartSettings.setLocateEnabled(activity.appContext, true);
			SmartSettings.setSnapshotEnabled(activity.appContext, true);
			AccountHelper.setEmail(activity.getApplicationContext(), email);
			dialog.dismiss();
		} else {
			Toast.makeText(activity.getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
		}

	}

}
