/*
 * Adapts two AppInfo lists, applications then games, to an expandable list. Each group has a
 * shaded header showing its title and count. Each child row shows name, state text and progress,
 * plus a delete button that is visible only in edit mode. Every bound progress bar is
 * re-registered in DownloadReceiver under its current app's url and the download-manager
 * activity's name. The adapter is also the click listener of every delete button, and each button
 * carries its row's AppInfo as its tag.
 */
package com.selnotor.other;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.activity.DownloadBar;
import com.selnotor.activity.selnotorDownloadManagerActivity;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.other.AppInstallStates.AppInstallState;
import com.selnotor.ui.widget.CustomProgressBar;

import java.util.List;

/**
 * 下载管理的列表: two groups, applications and games, whose rows show name, state and a progress
 * bar registered with DownloadReceiver; in edit mode each row shows a delete button.
 */
public class AppListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

	/**
	 * Indexed by group position, in the same order as groups.
	 */
	private static final String[] GROUP_TITLES = {"应用", "游戏"};

	private Context context;

	/**
	 * Java cannot create a generic array directly, hence the raw List[] with the unchecked warning
	 * suppressed.
	 */
	private List<AppInfo>[] groups;

	private DianJinPlatform.OfferWallStyle style;

	private boolean editMode = false;

	@SuppressWarnings("unchecked")
	public AppListAdapter(Context context, List<AppInfo> applications, List<AppInfo> games,
			DianJinPlatform.OfferWallStyle style) {
		this.context = context;
		this.groups = new List[] {applications, games};
		this.style = style;
	}

	/**
	 * Rows read editMode only when bound, so the caller must call notifyDataSetChanged before
	 * buttons show or hide.
	 */
	void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	boolean isEditMode() {
		return editMode;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups[groupPosition].size();
	}

	@Override
	public List<AppInfo> getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public AppInfo getChild(int groupPosition, int childPosition) {
		return groups[groupPosition].get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, which shift when an app is removed, so they are not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows cannot be selected; the delete button handles its own clicks.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is reused and only its text changes, for example the games title
		// followed by "(3)" for three games.
		TextView title = (TextView) convertView;
		if (title == null) {
			title = TextViewFactory.createView(TextViewFactory.ViewType.DETAIL_MODULE_TITLE);
			title.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			int padding = DensityUtil.dipToPx(context, 8);
			title.setPadding(padding, padding / 2, padding, padding / 2);
			title.setBackgroundColor(Color.rgb(230, 235, 239));
		}
		title.setText(GROUP_TITLES[groupPosition] + "(" + getChildrenCount(groupPosition) + ")");
		return title;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = createRow();
		}
		// Every row built by createRow carries its ViewHolder as its tag, so a recycled row skips
		// the view lookups.
		ViewHolder holder = (ViewHolder) row.getTag();
		AppInfo app = getChild(groupPosition, childPosition);
		holder.nameView.setText(app.getName());
		holder.stateView.setText(stateText(app.getAppInstallState()));
		holder.progressBar.setProgress(app.getProgress());
		// A reused row's bar is registered again under its new app's url.
		DownloadReceiver.getInstance().unregisterView(holder.progressBar);
		DownloadReceiver.getInstance().registerView(holder.progressBar, app.getDownloadUrl(),
				selnotorDownloadManagerActivity.class.getSimpleName());
		// Binds the button to this row's current app for onClick to read.
		holder.deleteButton.setTag(app);
		holder.deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		return row;
	}

	/**
	 * Unlike ActionBar's labels, APP_CAN_UPDATE falls to the default here and shows as not
	 * downloaded.
	 */
	private static String stateText(AppInstallState state) {
		switch (state) {
		case APP_DOWNLOAD_PAUSE:
			return "暂停";
		case APP_DOWNLOADED_NOT_INSTALL:
			return "下载完成";
		case APP_DOWNLOADING:
			return "下载中";
		case APP_DOWNLOAD_WAITING:
			return "等待下载";
		case APP_INSTALLED:
			return "已安装";
		default:
			return "未下载";
		}
	}

	private View createRow() {
		ViewHolder holder = new ViewHolder();
		RelativeLayout row = new RelativeLayout(context);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(context, 62)));
		int padding = DensityUtil.dipToPx(context, 10);
		row.setPadding(padding, 0, 0, 0);

		// The delete button reuses the install-button style, and its id anchors the progress bar's
		// LEFT_OF rule.
		holder.deleteButton = ButtonFactory.createButton(ButtonFactory.ButtonType.INSTALL, style);
		holder.deleteButton.setId(10201);
		holder.deleteButton.setText("删除");
		AssetDrawableLoader.applyButtonStyle(context, holder.deleteButton, style, true);
		holder.deleteButton.setOnClickListener(this);
		row.addView(holder.deleteButton);

		holder.nameView = TextViewFactory.createView(TextViewFactory.ViewType.OFFERWALL_ITEM_APPNAME);
		holder.nameView.setId(10202);
		row.addView(holder.nameView);

		holder.stateView = TextViewFactory.createView(TextViewFactory.ViewType.APPSUMMARY);
		holder.stateView.setId(10203);
		RelativeLayout.LayoutParams stateParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The state text goes under the name; the bar goes under the state and left of the delete
		// button. The ids 10201 to 10203 tie these rules together.
		stateParams.addRule(RelativeLayout.BELOW, 10202);
		stateParams.leftMargin = DensityUtil.dipToPx(context, 6.67f);
		row.addView(holder.stateView, stateParams);

		// The bar color is picked by the style's ordinal, as in ActionBar.
		holder.progressBar = new CustomProgressBar(context, DownloadBar.BarColor.values()[style.ordinal()]);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 8));
		barParams.addRule(RelativeLayout.BELOW, 10203);
		barParams.addRule(RelativeLayout.LEFT_OF, 10201);
		barParams.setMargins(DensityUtil.dipToPx(context, 6.67f), DensityUtil.dipToPx(context, 3),
				DensityUtil.dipToPx(context, 20), 0);
		row.addView(holder.progressBar, barParams);
		row.setTag(holder);
		return row;
	}

	/**
	 * 删除: a running, waiting or paused download is cancelled through the download service (the
	 * receiver then drops its record); otherwise the file and the record are deleted here.
	 */
	@Override
	public void onClick(View v) {
		// The tag set in getChildView, so this is the app the row currently shows.
		AppInfo app = (AppInfo) v.getTag();
		switch (app.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
		case APP_DOWNLOAD_PAUSE:
			// For these three states only the cancel request is sent; nothing is removed or
			// redrawn here.
			DownloadController.cancelDownload(context, app.getDownloadUrl());
			break;
		default:
			FileUtils.deleteFile(context, app.getDownloadUrl());
			// Only a finished but uninstalled download is reset; an installed app keeps its state.
			if (app.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL) {
				app.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
				app.setProgress(0);
			}
			// Removes every record with this url from all three lists and writes them to disk
			// before the list redraws.
			AppManager.getInstance().removeDownloadBean(app);
			AppManager.getInstance().save();
			notifyDataSetChanged();
			break;
		}
	}

	private static class ViewHolder {
		TextView nameView, stateView;
		CustomProgressBar progressBar;
		Button deleteButton;
	}
}
