/*
 * Base activity for screens that run payment steps; it holds the dialogs they show and re-shows
 * visible ones after a resume on older platforms. Subclasses call the show and dismiss methods.
 * progressDialog is reused until dismissProgressDialog clears it, while waitDialog is rebuilt on
 * every call and starts a PaymentTimeoutThread. Messages carried in the payment processor's app
 * value are shown one at a time through showNextMessage. Each resume starts an EventTracker
 * session and each pause ends it.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogUtils;
import com.melrelix.easyfinder.common.EventTracker;
import com.melrelix.easyfinder.common.ProgressAlertView;
import com.melrelix.easyfinder.payment.net.PaymentProcessor;
import com.melrelix.easyfinder.core.LogUtil;

public class BaseActivity extends Activity {
	private ProgressDialog progressDialog = null;
	private ProgressAlertView taskProgress = null;
	public ProgressDialog waitDialog = null;
	private AlertDialog alertDialog = null;
	/**
	 * Index of the next processor message to show; it wraps back to 0 once all messages have been
	 * shown.
	 */
	public int pendingIndex = 0;
	PaymentProcessor paymentProcessor = null;
	DialogInterface.OnCancelListener cancelListener = new BaseActivityCancelRequestListener(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Calls onResume directly, so the dialog re-show and the session start run again.
	 */
	public void refresh() {
		onResume();
	}
	
	public void showToast(int resource) {
		Toast.makeText(this,resource, Toast.LENGTH_LONG).show();
	}

	public void updateProgress(int start, int total, int increment) {
		if(taskProgress!=null) {
			// Example: start 3 and total 4 give 300 / 4 = 75. A total of 0 or less divides by 1
			// instead, and any result above 100 is capped at 100.
			int progress = (start * 100)/(total > 0 ? total: 1);
            progress = progress <= 100 ? progress : 100;
			taskProgress.setProgress(progress);
			taskProgress.setMessage("");
		}
	}
	
	public void setPaymentProcessor(PaymentProcessor processor) {
		paymentProcessor = processor;
	}
	
	public void showMessage(final String message) {
	    showWebDialog(message, true);
	}
	
	public void showProgressDialog(final String message, final String title) {
		// An existing dialog only gets its message replaced; it keeps the title and listeners from
		// when it was first built.
		if(progressDialog!=null) {
			progressDialog.setMessage(message);
			progressDialog.show();
		} else {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(title);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.label_cancel), new WaitingDialogCancelListener(this));
			progressDialog.setOnCancelListener(new PaymentWaitingCancelListener(this));
			progressDialog.setOnKeyListener(new BaseActivityKeyBlockListener(this));
			// setCancelable(false) keeps back presses and outside touches from closing the dialog,
			// which leaves the Cancel button as the exit.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}
	
	public void showAlertDialog(final String title, final String message, final String ok, final DialogInterface.OnClickListener listener,
	         final String cancel,final DialogInterface.OnClickListener cancelListener,boolean oldAPI) {
		
		WebView view = new WebView(this);
		view.getSettings().setDefaultTextEncodingName("utf-8");
		view.setBackgroundColor(Color.WHITE);
		// The message is placed as HTML inside a div that forces black text against the white
		// background.
		view.loadDataWithBaseURL(null, "<div style=\"color: #000000\">"+message+"</div>", "text/html", "utf-8", null);

		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
		builder.setTitle(title);
		// With oldAPI the raw message is shown as plain dialog text, and the WebView built above
		// is not attached.
		if(oldAPI)
			builder.setMessage(message);
		else
			builder.setView(view);
		builder.setPositiveButton(ok, listener);
		builder.setNegativeButton(cancel, cancelListener);
		builder.setOnCancelListener(new BaseActivityNoOpCancelListener(this));
		alertDialog = builder.create();
		
		alertDialog.show();
	}
	
	/**
	 * Shows the message in a WebView dialog titled with the app name; isPayment is handed to
	 * PaymentResultClickListener, which handles the OK button.
	 */
	public void showWebDialog(final String message, final boolean isPayment) {
        WebView view = new WebView(this);
        view.getSettings().setDefaultTextEncodingName("utf-8");
        view.setBackgroundColor(Color.WHITE);
        view.loadDataWithBaseURL(null, "<div style=\"color: #000000\">"+message+"</div>", "text/html", "utf-8", null);

        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setView(view);

        builder.setPositiveButton(R.string.label_ok, new PaymentResultClickListener(this, isPayment));
        builder.setOnCancelListener(new BaseActivityIgnoreCancelListener(this));

        // Because the dialog is not cancelable, back presses and outside touches do not reach the
        // cancel listener set above.
        builder.setCancelable(false);
        alertDialog = builder.show();
	}
	
	public void dismissProgressDialog() {
		if(progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field makes the next showProgressDialog build a fresh dialog that uses
			// the new title.
			progressDialog=null;
		}
	}
	
	public void showWaitDialog(final String message, final String title) {
		// Any previous waitDialog reference is replaced, and each call starts another
		// PaymentTimeoutThread.
		waitDialog = new ProgressDialog(this);
		waitDialog.setTitle(title);
		waitDialog.setMessage(message);
		waitDialog.setCancelable(false);
		waitDialog.setOnKeyListener(new BaseActivitySearchKeyListener(this));
		waitDialog.show();
		
		Thread thread = new PaymentTimeoutThread(this);
		thread.start();
	}
	
	/**
	 * paymentProcessor must be set through setPaymentProcessor first. Returns false when a message
	 * was just shown, and true when there was nothing to show or no app value or message list
	 * exists. Example with two messages: the calls return false, false, then true, and the third
	 * call resets pendingIndex to 0.
	 */
	public boolean showNextMessage() {
		boolean state = true; 
		if(paymentProcessor.getAppValue()==null||paymentProcessor.getAppValue().messages==null) return state;
		int messages = paymentProcessor.getAppValue().messages.size();
		if(pendingIndex>=0&&pendingIndex<messages) {
			state = false;
			showMessage(paymentProcessor.getAppValue().messages.get(pendingIndex).text);
			pendingIndex++;
		} else {
			pendingIndex = 0;
		}
		return state;
	}
	
	public void dismissTaskProgress() {
		if(taskProgress!=null && taskProgress.isShowing()) {
			taskProgress.dismissDialog();
			taskProgress = null;
		}
	}
	
	public void dismissWaitDialog() {
		// Dismissing the wait dialog also finishes the activity, but only when the dialog was
		// actually showing.
		if(waitDialog!=null && waitDialog.isShowing()) {
			waitDialog.dismiss();
			waitDialog = null;
			finish();
		}
	}

	protected void onPause() {
		super.onPause();
		EventTracker.endSession(this);
	}

	protected void onResume() {
		super.onResume();
	
		// Older platforms need visible dialogs re-shown after resuming
		if (NetworkUtils.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {

			// Only dialogs that are still showing are dismissed and shown again; null or hidden
			// ones are left alone, and on JELLY_BEAN or newer none are touched.
			if(progressDialog!=null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.show();
			}

			if(taskProgress!=null && taskProgress.isShowing()) {
				taskProgress.dismissDialog();
				taskProgress.showDialog();
			}

			if(alertDialog!=null && alertDialog.isShowing()) {
				LogUtil.info("BaseActivity", "mAlertDialog.dismiss()");
			
				alertDialog.dismiss();
			
				alertDialog.show();
				
			}

		}
		EventTracker.startSession(this);
	}
}
