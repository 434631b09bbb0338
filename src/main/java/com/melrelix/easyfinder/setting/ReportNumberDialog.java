package com.melrelix.easyfinder.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melrelix.android.ContactsHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

import java.util.Vector;

/**
 * Edits the security number by typing or picking a contact; the intent's "type" decides the
 * follow-up step in NumberOkListener.
 */
public class ReportNumberDialog extends Activity implements TextWatcher{

	EditText numberEdit;
	PrefStore prefs;
	int type;
	String number;
	private Cursor cursor;
	private Cursor contactCursor;
	private Button okButton;
	
	/**
	 * Builder whose key listener swallows the search key.
	 */
	public AlertDialog.Builder buildDialog(Context ctx) {
		return new AlertDialog.Builder(ctx)
				   .setOnKeyListener(new NumberSearchKeyListener(this));
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 6 is the request code NumberContactPickListener passes to pickContact.
			case 6: {
				if (data != null) {
					Uri result = data.getData();

					if (result != null) {
						try {
							// managedQuery ties the cursor to the activity; stopManagingCursor
							// below ends that tie once the contact is read.
							cursor = managedQuery(result, null, null, null, null);
							ContactsHelper ch = new ContactsHelper(this);
							long contactId = ch.readFirstContactId(cursor);
							contactCursor = ch.queryPhonesByContactId(contactId);
							Vector<CharSequence> phoneNumbers = ch.readPhoneNumbers(contactCursor);
							// No numbers shows a toast, one fills the field directly, several open
							// a chooser list.
							if (phoneNumbers.size() == 0) {
								// have no numbers
								Toast.makeText(this.getApplicationContext(), R.string.setting_dialog_have_no_num, Toast.LENGTH_LONG).show();
							} else if (phoneNumbers.size() == 1) {
								// only one number

								numberEdit.setText(phoneNumbers.elementAt(0));
							} else {
								// more than one number
								CharSequence[] numbers = new CharSequence[phoneNumbers.size()];
								// The Vector is copied into the array given to setItems;
								// NumberItemClickListener indexes this same array.
								for (int i = 0; i < phoneNumbers.size(); i++) {
									numbers[i] = phoneNumbers.elementAt(i);
								}
								AlertDialog.Builder builder = buildDialog(this);
								builder.setTitle(R.string.setting_dialog_select_tip);
								builder.setItems(numbers, new NumberItemClickListener(this, numbers));
								builder.create().show();
							}
							stopManagingCursor(cursor);
						} catch (Exception ex) {
							// Any failure while reading the contact is only logged.
							ex.printStackTrace();
						}
					}
				}
				break;
			}
			}
		}

		// super is called for every result, handled or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_report_number);
		// The field is prefilled from the encrypted stored number.
		prefs = PrefsRegistry.getInstance2(this).antilostPrefs;
		type = getIntent().getIntExtra("type", 0);
		numberEdit = (EditText) findViewById(R.id.edit_number);
		okButton = (Button)findViewById(R.id.number_button_ok);
		numberEdit.setText(prefs.getEncryptedString(SettingKey.securitynum));		
	    numberEdit.addTextChangedListener(this);
	    NqLogger.logEvent("1505");
	    EventTracker.logEvent(this.getApplicationContext(), "1505");
	    findViewById(R.id.number_button_ok).setOnClickListener(new NumberOkListener(this));
		
	    // The initial OK state only checks that a number is stored; the 6-character rule applies
	    // once the text changes.
	    if (prefs.getEncryptedString(SettingKey.securitynum).equals("")) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
    		okButton.setBackgroundResource(R.drawable.btn_blue_sel);
		}
		
		findViewById(R.id.button_number).setOnClickListener(new NumberContactPickListener(this));
		findViewById(R.id.number_button_cancel).setOnClickListener(new NumberCancelListener(this));
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The tracking session opened in onResume is closed here, one session per visible period.
		EventTracker.endSession(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		EventTracker.startSession(this);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String numberTemp = numberEdit.getText().toString();
		// Needs at least 6 characters after trimming, e.g. "  12345 " trims to 5 and keeps OK
		// disabled.
		if(!TextUtils.isEmpty(numberTemp) && numberTemp.trim().length() >= 6){
			okButton.setEnabled(true);
			okButton.setBackgroundResource(R.drawable.btn_blue_sel);
		}else{
			okButton.setEnabled(false);
			okButton.setBackgroundResource(R.drawable.btn_blue_disabled);
		}
	}
	
}
