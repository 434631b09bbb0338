package com.melrelix.easyfinder.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A transfer's progress dialog: a title, the from and to pictures, a bar, and a text on each side
 * of it (left the status, right the count). Cancelling it sends message 11 to the handler.
 */
public class TextProgressDialog extends Dialog {

	private final TextView titleView;
	private final LinearLayout layout;
	private final ImageView fromImage;
	private final ImageView toImage;
	private final ProgressBar progressBar;
	private final TextView leftView;
	private final TextView rightView;

	public TextProgressDialog(Context context, int titleRes, final Handler handler) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		titleView = new TextView(context);
		titleView.setText(titleRes);
		root.addView(titleView);
		layout = new LinearLayout(context);
		fromImage = new ImageView(context);
		toImage = new ImageView(context);
		layout.addView(fromImage);
		layout.addView(toImage);
		layout.setVisibility(View.GONE);
		root.addView(layout);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		root.addView(progressBar);
		LinearLayout texts = new LinearLayout(context);
		leftView = new TextView(context);
		leftView.setVisibility(View.GONE);
		rightView = new TextView(context);
		texts.addView(leftView);
		texts.addView(rightView);
		root.addView(texts);
		setContentView(root);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				CommonUtils.sendMessage(handler, 11);
			}
		});
	}

	public TextView getTitleView() {
		return titleView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public TextView getLeftView() {
		return leftView;
	}

	public TextView getRightView() {
		return rightView;
	}

	public void setLayoutVisibility(int visibility) {
		layout.setVisibility(visibility);
	}

	public void setLeftVisibility(int visibility) {
		leftView.setVisibility(visibility);
	}

	public void setFromImageRes(int resId) {
		fromImage.setImageResource(resId);
	}

	public void setToImageRes(int resId) {
		toImage.setImageResource(resId);
	}
}
