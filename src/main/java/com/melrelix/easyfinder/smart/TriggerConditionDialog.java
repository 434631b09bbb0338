/*
 * Dialog-styled picker for the trigger count in SmartSettings, shown as a three-row wheel over 1
 * to 9 that wraps around. currentValue is the selection. The middle row shows it and the top and
 * bottom rows show its neighbours. Up and down clicks move the selection and rewrite the three
 * rows. Nothing is saved until OK writes currentValue, logs it and closes. Analytics sessions open
 * in onResume and close in onPause.
 */
package com.melrelix.easyfinder.smart;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.core.NqLogger;

public class TriggerConditionDialog extends Activity implements OnClickListener {

	private int currentValue;
	private TextView topText, middleText, bottomText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.dialog_trigger_condition);

		topText = (TextView) findViewById(R.id.top_text);
		middleText = (TextView) findViewById(R.id.middle_text);
		bottomText = (TextView) findViewById(R.id.bottom_text);
		int triggerTimes = SmartSettings.getTriggerTimes(getApplicationContext());
		currentValue = triggerTimes;
		// Neighbours wrap: 9 shows 8, 9, 1 and 1 shows 9, 1, 2. The default of 2 shows 1, 2, 3.
		if (triggerTimes == 9) {
			topText.setText("" + (triggerTimes - 1));
			middleText.setText("" + triggerTimes);
			bottomText.setText("" + 1);
		} else if (triggerTimes == 1){
			topText.setText("" + 9);
			middleText.setText("" + triggerTimes);
			bottomText.setText("" + (triggerTimes + 1));
		} else {
			topText.setText("" + (triggerTimes - 1));
			middleText.setText("" + triggerTimes);
			bottomText.setText("" + (triggerTimes + 1));
		}

		topText.setOnClickListener(this);
		bottomText.setOnClickListener(this);
		findViewById(R.id.up_button).setOnClickListener(this);
		findViewById(R.id.down_button).setOnClickListener(this);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		super.onPause();
		EventTracker.endSession(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.startSession(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_text:
		case R.id.up_button:
			// Moves the selection down by one. Trace from 5: top becomes 3, bottom 5, middle 4,
			// and currentValue 4. From 1, the middle branch sets 9 and also rewrites top to 8,
			// overriding the earlier step, which gives 8, 9, 1.
			if (topText.getText().equals("1")) {
				topText.setText("9");
			} else {
				topText.setText("" + (currentValue - 1 - 1));
			}
			if (bottomText.getText().equals("1")) {
				bottomText.setText("9");
			} else {
				bottomText.setText("" + (currentValue));
			}
			if (middleText.getText().equals("1")) {
				middleText.setText("9");
				topText.setText("8");
			} else {
				middleText.setText("" + (currentValue - 1));
			}
			// Only 2 to 9 step down. 1, or any out-of-range value, resets to 9.
			if (currentValue < 10 && currentValue > 1) {
				currentValue--;
			} else {
				currentValue = 9;
			}
			break;
		case R.id.bottom_text:
		case R.id.down_button:
			// Moves the selection up by one. Trace from 5: top becomes 5, bottom 7, middle 6, and
			// currentValue 6. From 9, the middle branch sets 1 and rewrites bottom to 2, which
			// gives 9, 1, 2.
			if (topText.getText().equals("9")) {
				topText.setText("1");
			} else {
				topText.setText("" + (currentValue));
			}
			if (bottomText.getText().equals("9")) {
				bottomText.setText("1");
			} else {
				bottomText.setText("" + (currentValue + 1 + 1));
			}
			if (middleText.getText().equals("9")) {
				middleText.setText("1");
				bottomText.setText("2");
			} else {
				middleText.setText("" + (currentValue + 1));
			}
			// 9 wraps to 1.
			if (currentValue < 9) {
				currentValue++;
			} else {
				currentValue = 1;
			}
			break;
		case R.id.ok_button:
			// The only place the value is saved, so leaving the dialog any other way discards the
			// choice.
			SmartSettings.setTriggerTimes(getApplicationContext(), currentValue);
			NqLogger.logInt("1416",currentValue);
			EventTracker.logEvent(getApplicationContext(), "1416", "" + currentValue);
			this.finish();
			break;

		default:
			break;
		}

	}

}
