package com.selnotor.other;

import android.content.Context;
import android.graphics.Color;
import android.widget.AbsListView;

import com.selnotor.activity.selnotorOfferAppActivity;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.ui.widget.xlist.XListView;
import com.selnotor.webservice.WebServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 积分墙的一页: an XListView over AppDownloadUtils.getAppList(listId), loaded page by page from the
 * server; pulling down reloads the first page and reaching the end loads the next while more follow.
 */
public class AppPageView implements XListView.IXListViewListener, AbsListView.OnScrollListener,
		OfferAppAdapter.ExpandListener {

	/**
	 * Sent with every request; the answer's hasMore, not a short page, decides whether another
	 * page is asked for.
	 */
	private static final int PAGE_SIZE = 10;

	private Context context;

	private int listId;

	private XListView listView;

	private OfferAppAdapter adapter;

	/** 已加载的页数, 0 表示还没有数据 */
	private int loadedPage = 0;

	/**
	 * Cleared only by an answer saying no more follow; a page 1 answer sets it again.
	 */
	private boolean hasMore = true;

	/**
	 * Set while a request is out; only onPageLoaded clears it, after success or failure.
	 */
	private boolean loading = false;

	/**
	 * @param context the selnotorOfferAppActivity that shows the page (OfferAppAdapter casts it)
	 * @param listId 1 必备应用, 2 精品游戏
	 */
	public AppPageView(Context context, int listId, int orientation) {
		this.context = context;
		this.listId = listId;
		listView = new XListView(context);
		listView.setCacheColorHint(Color.TRANSPARENT);
		adapter = new OfferAppAdapter(context, AppDownloadUtils.getAppList(listId), orientation);
		adapter.setExpandListener(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);
	}

	public XListView getListView() {
		return listView;
	}

	/**
	 * 把列表登记到 DownloadReceiver, so download state changes refresh it
	 */
	public void attach() {
		DownloadReceiver.getInstance().registerView(listView, null,
				selnotorOfferAppActivity.class.getSimpleName());
	}

	/**
	 * Loads the first page when the list is empty, otherwise redraws the rows with their current
	 * states.
	 */
	public void refresh() {
		if (AppDownloadUtils.getAppList(listId).isEmpty()) {
			loadPage(1);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Ignored while another page is loading; the pending answer still calls stopRefresh, which
		// closes the pull-down header.
		loadPage(1);
	}

	@Override
	public void onExpand(int position) {
		adapter.setExpandedPosition(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到底部时加载下一页
		if (loadedPage > 0 && hasMore && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// onScroll fires on every scroll step and layout. loadedPage > 0 keeps it from loading
			// before page 1 arrives, since an empty list also passes the end test (0 + 0 >= 0).
			// The loading flag drops repeats.
			loadPage(loadedPage + 1);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void loadPage(int page) {
		// A refresh asked for during a next-page load is dropped, not queued.
		if (loading) {
			return;
		}
		loading = true;
		RequestQueue.add(new AppListTask(listId, page, PAGE_SIZE, new PageListener(page)));
	}

	/**
	 * Runs on the main thread (BaseResponseHandler posts the answer there): page 1 replaces the
	 * list, later pages are appended.
	 */
	private void onPageLoaded(int page, int code, AppListResponse response) {
		// Cleared before the code check, so a failed answer does not block later loads.
		loading = false;
		listView.stopRefresh();
		// On failure the list, loadedPage and hasMore stay as they were, so the next scroll to the
		// end asks for the same page again.
		if (code != 0 || response == null) {
			return;
		}
		List<AppInfo> apps = AppDownloadUtils.getAppList(listId);
		if (page == 1) {
			apps.clear();
			// Row positions from the old list no longer apply once it is cleared.
			adapter.setExpandedPosition(-1);
		}
		apps.addAll(response.getApps());
		// After a pull-down refresh this goes back to 1, so scrolling continues from page 2.
		loadedPage = page;
		hasMore = response.hasMore();
		// 新加载的应用也显示安装、下载状态
		AppDownloadUtils.syncStates(context);
		adapter.notifyDataSetChanged();
		listView.setRefreshTime("上次更新: "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	private class PageListener extends WebServiceListener<AppListResponse> {
		private final int page;

		PageListener(int page) {
			this.page = page;
		}

		@Override
		public void onResponse(int code, AppListResponse result) {
			onPageLoaded(page, code, result);
		}
	}
}
