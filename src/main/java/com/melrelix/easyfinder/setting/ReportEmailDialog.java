package com.melrelix.easyfinder.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;

/**
 * Edits the report e-mail address; OK stays disabled while the field is empty.
 */
public class ReportEmailDialog extends Activity implements TextWatcher{

	EditText emailEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_report_email);
		// The stored address goes to EmailOkListener so it can tell a first address from a change.
		String oldEmail = AccountHelper.getEmail(this.getApplicationContext());
		emailEdit = (EditText) findViewById(R.id.edit_email);
		emailEdit.setText(oldEmail);
		emailEdit.addTextChangedListener(this);
		findViewById(R.id.email_button_ok).setOnClickListener(new EmailOkListener(this, oldEmail));
		findViewById(R.id.email_button_cancel).setOnClickListener(new EmailCancelListener(this));
	}
	
	@Override
    public void afterTextChanged(Editable s) {
    }
   
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    
	@Override
	protected void onResume()
	{
		super.onResume();
		// On resume the button follows the stored address, not the field; the next edit brings it
		// in line through onTextChanged.
		if(TextUtils.isEmpty(AccountHelper.getEmail(this.getApplicationContext()))){
			findViewById(R.id.email_button_ok).setEnabled(false);
			findViewById(R.id.email_button_ok).setBackgroundResource(R.drawable.btn_blue_disabled);
		}else{
			findViewById(R.id.email_button_ok).setEnabled(true);
			findViewById(R.id.email_button_ok).setBackgroundResource(R.drawable.btn_blue_sel);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		
		super.onDestroy();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only emptiness is checked here; the format is checked when OK is pressed.
		if(TextUtils.isEmpty(emailEdit.getText().toString())){
			findViewById(R.id.email_button_ok).setEnabled(false);
			findViewById(R.id.email_button_ok).setBackgroundResource(R.drawable.btn_blue_disabled);
		}else{
			findViewById(R.id.email_button_ok).setEnabled(true);
			findViewById(R.id.email_button_ok).setBackgroundResource(R.drawable.btn_blue_sel);
		}
	}
	
}
