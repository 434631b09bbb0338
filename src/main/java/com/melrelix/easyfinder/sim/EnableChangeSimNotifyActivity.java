/*
 * Lets the user enter a security number and a message name, or pick the number from a contact, and
 * saves both to the antilost prefs. Both edit fields feed onTextChanged, which enables save only
 * for a non-empty name and a space-free number of at least six characters; onResume applies the
 * same rule. The contact pick starts with request code 6, and onActivityResult reads the result
 * back and fills the number field, either directly or through a chooser dialog. A valid save also
 * turns the SIM-change setting on and then closes the screen.
 */
package com.melrelix.easyfinder.sim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.ContactsHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.smart.SmartSettings;

import java.util.Vector;

public class EnableChangeSimNotifyActivity extends Activity implements TextWatcher, View.OnClickListener {
	private EditText smsNameEdit;
	private Button saveButton;
	EditText securityNumberEdit;
	private String securityNumber;
	private String smsName;
	/**
	 * Cursors from the last contact pick. The activity manages them until stopManagingCursor
	 * releases them.
	 */
	private Cursor pickedContactCursor;
	private Cursor numbersCursor;
	private PrefStore settings;
	private Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enable_change_sim);
		appContext = getApplicationContext();
        ((TextView)findViewById(R.id.text_activity_title)).setText(R.string.setting_sim_title);
        findViewById(R.id.navi_go_up).setOnClickListener(this);
        findViewById(R.id.image_number_picker).setOnClickListener(this);
        securityNumberEdit = (EditText) findViewById(R.id.et_security_number);
        // The watchers are attached before the stored values are filled in below. Those setText
        // calls therefore run onTextChanged and set the save button's initial state.
        securityNumberEdit.addTextChangedListener(this);
        smsNameEdit = (EditText) findViewById(R.id.et_sms_name);
        smsNameEdit.addTextChangedListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        settings = PrefsRegistry.getInstance(getApplicationContext()).antilostPrefs;
        // The number is stored encrypted and read back through getEncryptedString. The name is
        // stored as plain text.
        securityNumber = settings.getEncryptedString(SettingKey.securitynum);
        if (!TextUtils.isEmpty(securityNumber)) {
            securityNumberEdit.setText(securityNumber);
        }
        smsName = settings.getString(SettingKey.antilost_message_name);
        if (!TextUtils.isEmpty(smsName)) {
            smsNameEdit.setText(smsName);
        }
	}
	
	/**
	 * Builds the dialog used to choose among a contact's several numbers, with the key listener
	 * below attached.
	 */
	private AlertDialog.Builder createAlertBuilder(Context context) {
		return new AlertDialog.Builder(context)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent keyEvent) {
						// Returning true for the search key's release keeps it from acting on the
						// picker dialog, and every other key is passed on.
						if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        }
						return false;
					}
                    
				});
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // This local shadows the field of the same name. Example: "12 34 5" becomes "12345", five
        // characters, so save stays off. "123 456" becomes "123456", which enables save if a name
        // is also entered.
        String securityNumber = securityNumberEdit.getText().toString().replaceAll(" ", "");
        String smsNameStr = smsNameEdit.getText().toString();
        if (!TextUtils.isEmpty(securityNumber) && !TextUtils.isEmpty(smsNameStr) 
        		&& securityNumber.trim().length() >= 6) {
        	saveButton.setEnabled(true);
        } else {
            saveButton.setEnabled(false);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The fields are read again from the edits, so a value cleared since onCreate keeps save
		// off. The same rule as onTextChanged then sets the save button.
		smsName = smsNameEdit.getText().toString();
		securityNumber = securityNumberEdit.getText().toString().replaceAll(" ", "");
        saveButton.setEnabled(!TextUtils.isEmpty(securityNumber) && !TextUtils.isEmpty(smsName) 
        		&& securityNumber.trim().length() >= 6);
	}
	
    @Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
    	if (resultCode == RESULT_OK) {
    		switch (requestcode) {
    		// Matches the request code passed to ContactsHelper.pickContact in onClick.
    		case 6:
    			Vector<CharSequence> numbers;
    			if (data != null) {
    				Uri uri = data.getData();
    				if (uri != null) {
    					try {
    						pickedContactCursor = managedQuery(uri, null, null, null, null);
    						ContactsHelper reader = new ContactsHelper(this);
    						// The picked contact's first id is used to query its phone numbers,
    						// which are read into a Vector.
    						numbersCursor = reader.queryPhonesByContactId(reader.readFirstContactId(pickedContactCursor));
    						numbers = reader.readPhoneNumbers(numbersCursor);
    						// No number shows a toast. One number is filled in directly. Several
    						// numbers open a chooser, and the pick fills the field.
    						if (numbers.size() == 0) {
    							Toast.makeText(getApplicationContext(),
    									R.string.setting_dialog_have_no_num, Toast.LENGTH_LONG).show();
    						} else if (numbers.size() == 1) {
    							securityNumberEdit.setText(numbers.elementAt(0));
    						} else {
    							// AlertDialog.setItems takes an array, so the Vector is copied.
    							// The array is final so the click listener can index it.
    							final CharSequence[] charArray = new CharSequence[numbers.size()];
    							for (int i = 0; i < numbers.size(); i++) {
    								charArray[i] = numbers.elementAt(i);
    							}
    							createAlertBuilder(this)
    									.setTitle(R.string.setting_dialog_select_tip)
    									.setItems(charArray,
    									new DialogInterface.OnClickListener() {

    										@Override
    										public void onClick(DialogInterface dialog, int which) {
    											securityNumberEdit.setText(charArray[which]);
    										}
    									}).create().show();
    						}
    						// Releases both cursors from activity management. Any exception in the
    						// steps above is caught and printed, and the screen stays as it was.
    						stopManagingCursor(pickedContactCursor);
    						stopManagingCursor(numbersCursor);
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}
    			break;
    		default:
    			break;
    		}
    	}
        // Runs for every request and result code, including a cancelled pick, after any handling
        // above.
        super.onActivityResult(requestcode, resultCode, data);
	}
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_save:
            String number = securityNumberEdit.getText().toString().replaceAll(" ", "");
            // The stored number is the one with spaces removed. CommonUtils.isPhoneNumber has the final
            // say, beyond the length check that enables the button.
            if (CommonUtils.isPhoneNumber(number)) {
                settings.setEncryptedString(SettingKey.securitynum, number);
                settings.setString(SettingKey.antilost_message_name, smsNameEdit.getText().toString());
                // The SIM-change setting is forced on only after a number passes the check. A
                // failed check saves nothing.
                if (!SmartSettings.isSimChangeEnabled(getApplicationContext())) {
                    SmartSettings.setSimChangeEnabled(getApplicationContext(), true);
                }
                EventTracker.logEvent(appContext, "11301");
                LogUtil.debug("Flurry", "11301");
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.setting_dialog_securitynum_wrong, Toast.LENGTH_LONG).show();
                // Clearing the field runs onTextChanged, which disables save until a new number is
                // entered.
                securityNumberEdit.setText("");
            }
            break;
        case R.id.navi_go_up:
            finish();
            break;
        case R.id.image_number_picker:
            // The result arrives in onActivityResult under code 6.
            ContactsHelper.pickContact(this, 6);
            break;
        }
    }
    
	@Override
	protected void onStart() {
		super.onStart();
		EventTracker.startSession(this);
	}
  
	@Override
	protected void onStop() {
		super.onStop();
		EventTracker.endSession(this);
	}	
}
