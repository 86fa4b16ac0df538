/*
 * Turns vertical drags at the list's first row into growth of the XListViewHeader. onTouchEvent
 * adds each move delta, divided by OFFSET_RATIO, to the header height, and updateHeaderHeight
 * flips the header between normal and ready at its content height. On release, a header taller
 * than its content sets refreshing and calls the listener's onRefresh. resetHeaderHeight then
 * starts a Scroller animation that computeScroll applies to the header frame by frame. stopRefresh
 * clears refreshing, which lets the header collapse fully.
 */
package com.selnotor.ui.widget.xlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * ListView with pull to refresh: dragging down at the top grows the XListViewHeader, and releasing
 * it past the header's content height starts a refresh that lasts until stopRefresh.
 */
public class XListView extends ListView {

	/** 拖动距离与头部增高的比例 */
	private static final float OFFSET_RATIO = 1.8f;

	private static final int SCROLL_DURATION = 400;

	/** XListViewHeader 的状态值: 0 默认, 1 松开即刷新 */
	private static final int STATE_NORMAL = 0;

	private static final int STATE_READY = 1;

	private XListViewHeader header;

	private Scroller scroller;

	private IXListViewListener listener;

	/**
	 * The value -1 means no gesture is under way, so a gesture whose down event never arrived
	 * measures its first delta from its own first Y instead of a stale one.
	 */
	private float lastY = -1;

	private boolean pullRefreshEnable = true;

	/**
	 * While set, drags no longer change the header state, and the header springs back only to its
	 * content height.
	 */
	private boolean refreshing = false;

	/**
	 * 下拉刷新监听
	 */
	public interface IXListViewListener {
		public void onRefresh();
	}

	public XListView(Context context) {
		super(context);
		scroller = new Scroller(context, new DecelerateInterpolator());
		header = new XListViewHeader(context);
		addHeaderView(header, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 开启或关闭下拉刷新; when off the header content is hidden and dragging does nothing.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		header.headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 结束刷新, 头部收回
	 */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			header.setState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 设置上次更新时间 */
	public void setRefreshTime(String time) {
		header.setUpdateTime(time);
	}

	private void updateHeaderHeight(float delta) {
		header.setVisibleHeight((int) delta + header.getVisibleHeight());
		if (!refreshing) {
			header.setState(header.getVisibleHeight() > header.getContentHeight() ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to its first row while the header grows or shrinks.
		setSelection(0);
	}

	/**
	 * Springs the header back: to the content height while refreshing, otherwise to nothing.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		// A hidden header has nothing to animate, and while refreshing a header at or below its
		// content height stays where it is.
		if (height == 0 || (refreshing && height <= header.getContentHeight())) {
			return;
		}
		int finalHeight = refreshing ? header.getContentHeight() : 0;
		// Example: refreshing at height 150 with content height 100 scrolls from 150 by -50 to 100
		// over 400 ms.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A downward drag opens the header only at the top, and once the header shows, upward
			// drags shrink it.
			if (pullRefreshEnable && getFirstVisiblePosition() == 0
					&& (header.getVisibleHeight() > 0 || deltaY > 0)) {
				// A 90 px drag adds 50 px to the header.
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		// Up, cancel and any other action end the gesture.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (pullRefreshEnable && !refreshing
						&& header.getVisibleHeight() > header.getContentHeight()) {
					refreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// ListView still gets every event, so its own scrolling and clicks carry on.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			header.setVisibleHeight(scroller.getCurrY());
			// Asks for another frame until the Scroller reports the animation is done.
			postInvalidate();
		}
		super.computeScroll();
	}
}
