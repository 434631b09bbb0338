package com.melrelix.easyfinder.payment.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.IBinder;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Button;

import com.melrelix.easyfinder.R;

public class PromptActivity extends PaymentActivity {

	@Override
	protected void onPaymentIntent(Intent result) {
		String templateStart = "<div style=\"color: #000000\">";
		String templateEnd = "</div>";

		String html = templateStart + result.getStringExtra("PaymentPrompt") + templateEnd;

		setContentView(R.layout.payment_prompt_activity);

		WebView webView = (WebView) findViewById(R.id.payment_prompt_webview);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setBackgroundColor(Color.WHITE);
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		Button doButton = (Button) findViewById(R.id.payment_prompt_do);
		doButton.setOnClickListener(new PromptConfirmListener(this));

		Button cancelButton = (Button) findViewById(R.id.payment_prompt_cancel);
		cancelButton.setOnClickListener(new PromptCancelListener(this));

		String doBtn = result.getStringExtra("PaymentConfirmBtn");
		if (!TextUtils.isEmpty(doBtn)) {
			doButton.setText(doBtn);
		}

		String cancelBtn = result.getStringExtra("PaymentCancelBtn");
		if (!TextUtils.isEmpty(cancelBtn)) {
			cancelButton.setText(cancelBtn);
		}
	}

	@Override
	protected void onServiceBound(IBinder service) {
	}
}
