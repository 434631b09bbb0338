/*
 * A horizontal pager that lays each visible child out at the container's full width, side by side,
 * and moves between children by scrolling itself. onInterceptTouchEvent decides whether a gesture
 * belongs to the pager. onTouchEvent drags the content and, on release, either flings one page or
 * snaps to the nearest. scrollToPage starts a Scroller animation that computeScroll steps frame by
 * frame. currentPage is shared by these methods and by onMeasure, and a non-null SlideListener
 * hears scroll changes, page changes and a fling past the last page.
 */
package com.melrelix.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 分页view .其子view全屏显示.
 */
public class SlideLayout extends ViewGroup {

	private Scroller scroller;
	private VelocityTracker velocityTracker;

	/**
	 * 速度阈值
	 */
	private int maxFlingVelocity;

	/**
	 * 滚动阈值
	 */
	private int touchSlop;
	/**
	 * onTouchEvent updates lastTouchX on every move, so each move scrolls by the difference from
	 * the previous event.
	 */
	private float lastTouchX;
	private float lastTouchY;

	/**
	 * 是否允许水平滚动
	 */
	private int horizontalAllowed = 1;

	/**
	 * 是否允许竖直滚动
	 */
	private int verticalAllowed = 1;

	/**
	 * 当前页码
	 */
	public int currentPage = 0;

	/**
	 * 页面切换时的接口
	 */
	private SlideListener listener;

	/**
	 * 当前是否正在移动子view
	 */
	private boolean pageSwitching = false;

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		// touchSlop is the distance a move must exceed before it counts as a drag.
		// maxFlingVelocity caps the velocity measured on release.
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 向中间的子view靠近.
	 */
	private void snapToNearestPage() {
		// Rounds the scroll offset to the nearest page. With width 480, scrollX 700 gives (700 +
		// 240) / 480 = 1, and scrollX 730 gives 2.
		int width = getWidth(); // width of one child view
		if (width > 0) {
			int deltaX = getScrollX();
			int pageNo = (deltaX + width / 2) / width;
			pageSwitching = true;
			scrollToPage(pageNo);
		}
	}

	public void scrollToPage(int pageNo) {
		int oldPage = currentPage;
		currentPage = pageNo;
		// deltaX is the distance from the current offset to the target page's left edge. Its
		// absolute value doubles as the duration, so the animation takes one millisecond per
		// pixel; 480 px takes 480 ms. onPageChanged fires only when the page number actually
		// differs.
		int deltaX = (getWidth() * currentPage - getScrollX());
		scroller.startScroll(getScrollX(), 0, deltaX, 0, Math.abs(deltaX)); // dx
		invalidate();
		if (listener != null && currentPage != oldPage)
			listener.onPageChanged(oldPage, currentPage);
	}

	/**
	 * 更新当前滚动状态.
	 */
	@Override
	public void computeScroll() {
		// Runs during drawing. While the Scroller is active, it applies the Scroller's position
		// and requests another frame, which drives the animation started in scrollToPage.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 丢弃touch事件.滑动时要丢弃. 当按下事件大于阈值时，意味着滚动开始。
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture away from the children, and that happens whenever
		// horizontalAllowed is 0. On down, horizontalAllowed is 1 only when no scroll animation is
		// running, so touching mid-animation intercepts at once.
		boolean ret = false;
		if (getChildCount() == 0)
			return ret;
		float newTouchX = ev.getX();
		float newTouchY = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = newTouchX;
			lastTouchY = ev.getY();
			horizontalAllowed = this.scroller.isFinished() ? 1 : 0;
			verticalAllowed = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			// While verticalAllowed is still 1, a vertical move beyond touchSlop sets it to 0,
			// after which later moves return false without further checks. A horizontal move
			// beyond touchSlop sets horizontalAllowed to 0 and so intercepts.
			if (verticalAllowed == 1) {
				// 纵向
				float verticalDiff = lastTouchY - newTouchY;
				if (Math.abs(verticalDiff) > touchSlop)
					verticalAllowed = 0;
				float hDiff = lastTouchX - newTouchX;
				if (Math.abs(hDiff) > touchSlop)
					horizontalAllowed = 0;
			} else
				return ret;

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			verticalAllowed = 1;
			break;
		}

		if (horizontalAllowed == 1)
			ret = false;
		else
			ret = true;
		return ret;
	}

	/**
	 * 布局子view.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// GONE children take no slot. Every other child gets the pager's full width and height and
		// is placed at offsets 0, width, 2*width and so on.
		int childCount = getChildCount();
		int left = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = getWidth();
				child.layout(left, 0, left + width, getHeight());
				left += width;
			}
		}
	}

	/**
	 * 测量子view.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Children are measured with the pager's own specs. Re-applying the offset for currentPage
		// afterwards keeps the same page in view when the width changes.
		scrollTo(currentPage * width, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);

		if (listener != null) {

			// Passing the width with the new and old offsets lets a listener compute the page
			// position as l / width.
			listener.onScrolled(l, t, oldl, oldt, getWidth());
		}

	}

	/**
	 * 处理手势事件.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		if (getChildCount() == 0)
			return ret;
		ret = true;
		// One VelocityTracker is used per gesture: it is obtained lazily here and recycled on up
		// or cancel.
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		final int action = event.getAction();
		final float x = event.getX();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A down stops any running animation, so touching holds the content where it is.
			if (!this.scroller.isFinished()) {
				this.scroller.abortAnimation();
			}
			lastTouchX = x;

			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (lastTouchX - x);
			lastTouchX = x;
			int scrollX = getScrollX();
			// Drags are clamped to the content. The offset cannot go below 0, and rightward travel
			// stops when the last child's right edge meets the pager's right edge. With three 480
			// px pages and scrollX 900, the last child ends at 1440, leaving 1440 - 900 - 480 = 60
			// px.
			if (deltaX < 0) {
				if (scrollX > 0) {
					scrollBy(Math.max(-scrollX, deltaX), 0);
				}
			} else if (deltaX > 0) {
				View lastChild = getChildAt(getChildCount() - 1);
				final int availibleToScroll = lastChild.getRight() - scrollX
						- getWidth();
				if (availibleToScroll > 0) {
					scrollBy(Math.min(availibleToScroll, deltaX), 0);
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in pixels per second, capped at maxFlingVelocity. Above 1000 goes back
			// one page unless already on the first page, where it snaps instead. Below -1000
			// advances unless on the last page, where only onEdgeReached fires. Slower releases
			// snap to the nearest page.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);

			int velocityX = (int) velocityTracker.getXVelocity();

			if (velocityX > 1000 && currentPage > 0) {
				pageSwitching = true;
				scrollToPage(currentPage - 1);
			} else if (velocityX < -1000) {
				if (currentPage < getChildCount() - 1) {
					pageSwitching = true;
					scrollToPage(currentPage + 1);
				} else if (listener != null)
					listener.onEdgeReached();
			} else {
				snapToNearestPage();
			}
			if (this.velocityTracker != null) {
				this.velocityTracker.recycle();
				this.velocityTracker = null;
			}
			break;
		}

		return ret;
	}
}
