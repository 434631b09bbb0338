package com.melrelix.easyfinder.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.melrelix.easyfinder.R;

/**
 * Notice shown when smart finder is switched off; its button just closes it.
 */
public class InvalidDialog extends Activity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_invalid);
		
		// Extra "type" 1 swaps in the smart_deactivate text; any other value, or no extra, keeps
		// the layout's message.
		if(getIntent().getIntExtra("type", 0) == 1){	
			TextView textView = (TextView) findViewById(R.id.message);
			textView.setText(R.string.smart_deactivate);
		}
		
		findViewById(R.id.button_know).setOnClickListener(new InvalidDialogCloseListener(this));

	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
}
