package com.melrelix.easyfinder.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;

/**
 * Edits the stored alert message; OK is enabled only for non-empty text that differs from the
 * antilost_sms_change_name string.
 */
public class ReportSMSDialog extends Activity implements TextWatcher{

	EditText smsEdit;
	PrefStore prefs;
	int type;
	private Button okButton;
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_report_sms);
		prefs = PrefsRegistry.getInstance2(this).antilostPrefs;
		// Read by SmsOkListener; types 2 and 4 turn on sim-change alerts.
		type = getIntent().getIntExtra("type", 0);
		okButton = (Button)findViewById(R.id.sms_button_ok);
		smsEdit = (EditText) findViewById(R.id.edit_sms);
		smsEdit.setText(prefs.getString(SettingKey.antilost_message_name));
		smsEdit.addTextChangedListener(this);
		findViewById(R.id.sms_button_ok).setOnClickListener(new SmsOkListener(this));
		findViewById(R.id.sms_button_cancel).setOnClickListener(new SmsCancelListener(this));
		
	}
	
	@Override
	protected void onResume()
	{
		// The button is refreshed before super.onResume with the same rule as onTextChanged.
		smsEdit.requestFocus();
		if(isInputValid()){
			okButton.setEnabled(isInputValid());
			okButton.setBackgroundResource(R.drawable.btn_blue_sel);
		}else{
			okButton.setEnabled(isInputValid());
			okButton.setBackgroundResource(R.drawable.btn_blue_disabled);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(isInputValid()){
			okButton.setEnabled(isInputValid());
			okButton.setBackgroundResource(R.drawable.btn_blue_sel);
		}else{
			okButton.setEnabled(isInputValid());
			okButton.setBackgroundResource(R.drawable.btn_blue_disabled);
		}
	}
	
    /**
     * Rejects empty text and the unchanged antilost_sms_change_name text; no trimming, so
     * whitespace-only text counts as valid.
     */
    private boolean isInputValid() {
        if (smsEdit.getText().toString().equals(getString(R.string.antilost_sms_change_name))) {
            return false;
        }
        if (smsEdit.getText().length() == 0) {
        	return false;
        }
        return true;
    }
}
