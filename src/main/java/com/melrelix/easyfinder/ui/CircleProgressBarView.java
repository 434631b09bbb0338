/*
 * Draws a circular progress indicator: a filled disc, a ring around it, and a progress arc laid
 * over the ring, clockwise from twelve o'clock. The constructor reads the size and colour
 * attributes into fields and then builds the paints from them. That order matters, because
 * initPaints copies those values. setProgress stores the value and posts a redraw. Progress is
 * saved with the parent state in a Bundle and restored from it, so it survives recreation.
 */
package com.melrelix.easyfinder.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.melrelix.easyfinder.R;

public class CircleProgressBarView extends View {
	private float radius;
	private float strokeWidth;
	private int fillColor;
	private int progressColor;
	private int ringColor;
	private int progress;
	/**
	 * progress is divided by this in onDraw; for example 25 gives a quarter turn.
	 */
	private int maxProgress = 100;
	private boolean drawArc = true;
	/**
	 * The ring stroke is centred on this radius, so its inner edge meets the fill: radius 80 and
	 * stroke 10 give 85, and the stroke covers 80 to 90.
	 */
	private float arcRadius;
	private int centerX;
	private int centerY;
	
	private Paint fillPaint;
	private Paint progressPaint;
	private Paint ringPaint;
	
	public CircleProgressBarView(Context context, AttributeSet attr) {
		super(context, attr);		
		// Must run before initPaints, since the paints copy the colours and stroke width read
		// here; the paints do not change after construction.
		readAttributes(context, attr);
		initPaints();
	}
		
	private void initPaints(){
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(fillColor);
		fillPaint.setStyle(Paint.Style.FILL);
		
		ringPaint = new Paint();
		ringPaint.setAntiAlias(true);
		ringPaint.setColor(ringColor);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);
		progressPaint.setColor(progressColor);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);
	}
	
	private void readAttributes(Context context, AttributeSet attr){
		TypedArray a = context.getTheme().obtainStyledAttributes(attr, R.styleable.CircleProgressBarView, 0, 0);
		// The indices follow the order of R.styleable.CircleProgressBarView. Defaults are 80 and 10
		// pixels.
		radius = a.getDimension(R.styleable.CircleProgressBarView_radius, 80);
		strokeWidth = a.getDimension(R.styleable.CircleProgressBarView_strokeWidth, 10);
		fillColor = a.getColor(R.styleable.CircleProgressBarView_fillColor, Color.WHITE);
		progressColor = a.getColor(R.styleable.CircleProgressBarView_progressColor, Color.WHITE);
		ringColor = a.getColor(R.styleable.CircleProgressBarView_ringColor, Color.WHITE);
		
		arcRadius = radius + strokeWidth / 2;
		
		// Returns the TypedArray to the framework; every value it held is already copied into
		// fields.
		a.recycle();
	}
	
	public void setProgress(int progress){
		this.progress = progress;
		// postInvalidate schedules the redraw and may be called from a thread other than the UI
		// thread.
		postInvalidate();
	}
	
	/**
	 * With false, only the fill and the ring are drawn, without the progress.
	 */
	public void setDrawArc(boolean drawArc) {
		// No redraw is requested here, so the change appears at the next draw, for example after
		// setProgress.
		this.drawArc = drawArc;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Recomputed on every draw from the current size, so the circle stays centred after a
		// resize.
		centerX = this.getWidth() / 2;
		centerY = this.getHeight() / 2;
		
		canvas.drawCircle(centerX, centerY, radius, fillPaint);
		canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2, ringPaint);
		if (!drawArc) {
			return;
		}
		
		// Zero or negative progress draws the whole ring in the progress colour instead of an arc.
		if(progress > 0){
			RectF rectF = new RectF();
			// Square of side 2 * arcRadius around the centre; a centre of (100,100) with arcRadius
			// 85 gives 15 to 185 on both axes.
			rectF.left = centerX - arcRadius;
			rectF.top = centerY - arcRadius;
			rectF.right = centerX - arcRadius + 2 * arcRadius;
			rectF.bottom = centerY - arcRadius + 2 * arcRadius;
			
			// -90 degrees starts at the top; progress 40 of 100 gives a 144 degree clockwise
			// sweep, not closed to the centre.
			canvas.drawArc(rectF, -90, 360 * ((float)progress / maxProgress), false, progressPaint);
		}else{
			canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2, progressPaint);
		}
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		Parcelable parentState = super.onSaveInstanceState();
		// The parent state is nested under "state" so onRestoreInstanceState can unwrap it and
		// hand it back to View.
		bundle.putParcelable("state", parentState);
        bundle.putInt("progress", progress);
		return bundle;
	}
	
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle from onSaveInstanceState is unpacked; any other state goes to the parent
		// unchanged.
		if(state instanceof Bundle){
			Bundle bundle = (Bundle)state;
            setProgress(bundle.getInt("progress", 0));
			Parcelable parentState = bundle.getParcelable("state");
			super.onRestoreInstanceState(parentState);
		}else{
			super.onRestoreInstanceState(state);
		}
	}
}
