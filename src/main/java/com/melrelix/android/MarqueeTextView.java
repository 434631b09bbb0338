/*
 * A TextView that always reports itself as focused, so marquee scrolling, which TextView runs only
 * for focused views, keeps running without real focus.
 */
package com.melrelix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动条
 */
public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 伪造当前获得焦点
	 */

	@Override
	public boolean isFocused() {
		return true;
	}
}
