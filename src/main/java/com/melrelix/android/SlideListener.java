/*
 * Callbacks that SlideLayout fires on scroll offset changes, page changes, and a fling past the
 * last page.
 */
package com.melrelix.android;

public interface SlideListener{
	//滚动位置变化时被触发
	public void onScrolled(int absoluteX, int Y, int oldAbsoluteX, int oldY, int width);
	//翻页时被触发
	public void onPageChanged(int oldPageNum, int newPageNum);
	//已在最后一页时仍向左快速滑动，手指放开后被触发
	public void onEdgeReached();
}
