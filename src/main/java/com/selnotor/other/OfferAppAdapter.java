/*
 * List adapter for an app offer wall that builds each row in code, binds it to an AppInfo's
 * install state and routes clicks by view id. getView creates or reuses a row, keeps its
 * ViewHolder in the row's tag, tags the buttons with the AppInfo and the row with its position,
 * then calls bindViewHolder for status text, button label, style and progress registration. An
 * install click passes a network check and an optional repeat-download dialog, then reaches
 * downloadApp, which maps the state to an action code for handleAction. Only the row at
 * expandedPosition shows its detail and delete bar.
 */
package com.selnotor.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotor.activity.DownloadBar;
import com.selnotor.activity.selnotorDetailActivity;
import com.selnotor.activity.selnotorOfferAppActivity;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.other.AppInstallStates.AppInstallState;

import java.util.HashMap;
import java.util.List;

public class OfferAppAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Filled once by initStatusLabels. Both APP_DOWNLOADING and APP_DOWNLOAD_WAITING show the
	 * pause label, because a click in either state pauses the download.
	 */
	private HashMap<AppInstallState, String> statusLabels;

	/**
	 * The caller's list is held as it is, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private List<AppInfo> items;
	/**
	 * UI项目的布局方式
	 */
	private int orientation;
	/**
	 * 处于扩展状态的视图
	 */
	private LinearLayout expandedView;
	/**
	 * Holds a list position, or -1 when no row is expanded.
	 */
	private int expandedPosition = -1;
	private ExpandListener expandListener;
	/**
	 * Used as the Context for every view, dialog, toast and download call, and as the source of
	 * the offer style.
	 */
	private selnotorOfferAppActivity activity = null;

	public OfferAppAdapter(Context context,
			List<AppInfo> data,
			int orientation) {
		this.orientation = orientation;
		// The context must be a selnotorOfferAppActivity, otherwise this cast throws
		// ClassCastException.
		this.activity = (selnotorOfferAppActivity) context;
		initStatusLabels();
		this.items = data;
	}

	/**
	 * 绑定控件
	 * 
	 * @param position
	 * @param holder
	 */
	private void bindViewHolder(int position, ViewHolder holder) {
		// Runs on every bind, new or recycled, so all state-dependent parts are reset from the
		// current item.
		AppInfo item = getItem(position);
		holder.downloadBar.setDownloadStatus(item);
		setStatusText(item, holder.summaryView);
		holder.installButton.setText(statusLabels.get(item.getAppInstallState()));
		// The last argument is true for every state except APP_INSTALLED.
		AssetDrawableLoader.applyButtonStyle(activity, holder.installButton, activity.getOfferStyle(), item.getAppInstallState() != AppInstallState.APP_INSTALLED);
		// Only a downloading row registers its bar with the DownloadReceiver, keyed by URL and
		// this activity's class name. Any other state unregisters the bar, so a recycled row stops
		// following its previous item's download.
		if (item.getAppInstallState() == AppInstallState.APP_DOWNLOADING) {
			DownloadReceiver.getInstance().registerView(holder.downloadBar,
					item.getDownloadUrl(),
					selnotorOfferAppActivity.class.getSimpleName());
		} else {
			DownloadReceiver.getInstance().unregisterView(holder.downloadBar);
		}
	}

	private void handleAction(int action, AppInfo info) {
		// Action codes come from downloadApp: 0 starts, 1 resumes, 2 pauses and 3 installs. Any
		// other code does nothing.
		switch (action) {
		case 0:
			// 开始下载
			AppManager.getInstance().addDownloadBean(info);
			DownloadController.startDownload(activity,
					info.getDownloadUrl(), info.getName());
			break;
		case 1:
			// 继续下载
			DownloadController.resumeDownload(activity,
					info.getDownloadUrl());
			break;
		case 2:
			// 暂停
			DownloadController.pauseDownload(activity,
					info.getDownloadUrl());
			break;
		case 3:
			// 安装应用
			boolean installed = InstallUtils.isInstalled(activity, info.getDownloadUrl());
			// 如果尚未安装，启动安装程序
			if (!installed) {
				// The installer is launched and the id recorded only when the check reports the
				// app as not installed; the list is redrawn in both cases.
				AppDownloadUtils.startInstall(activity, info);
				AppManager.getInstance().addInstallableAppId(info.getId());
			}
			notifyDataSetChanged();
			break;
		}
	}

	private void setButtonState(Button button, boolean enable) {
		// An enabled button gets the pressed and normal image pair. A disabled button gets a fixed
		// nine-patch, and if that fails to load the old background stays and only a stack trace is
		// printed.
		button.setEnabled(enable);
		if (enable) {
			AssetDrawableLoader.setPressedBackground(activity, button,
					"dianjin_app_detail_press.9.png", "dianjin_app_detail.9.png");
		} else {
			try {
				button.setBackgroundDrawable(NinePatchLoader.load(activity, "dianjin_app_detail_disable.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onInstallClick(AppInfo item) {

		// Without a network only a toast is shown, and nothing else happens.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			// The repeat-download warning appears only for apps that are not installed and are
			// found in DownloadHistory. Confirming it calls downloadApp; every other case goes
			// straight to downloadApp.
			if (item.getAppInstallState() == AppInstallState.APP_NOT_INSTALLED && DownloadHistory.hasDownloadedBefore(item)) {
				showConfirmDialog("您曾经从推广墙上下载过该款应用，重复下载将不能获得奖励，是否继续？", item);
			} else {
				downloadApp(item);
			}
		} else {
			Toast.makeText(activity, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void setStatusText(AppInfo item, TextView summaryView) {
		switch (item.getAppInstallState()) {
		case APP_DOWNLOAD_PAUSE:
			summaryView.setText("暂停");
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			summaryView.setText("下载完成");
			break;
		case APP_DOWNLOADING:
			summaryView.setText("下载中");
			break;
		case APP_DOWNLOAD_WAITING:
			summaryView.setText("等待下载");
			break;
		// Installed, not-installed and upgradable apps show version, size and update date instead
		// of a progress word.
		default:
			summaryView.setText(buildVersionInfo(item));
		}
	}

	private void removeDownloadRecord(String url) {
		// The lookup must find a bean, because a null result would throw on the next line. The
		// bean is reset to not installed with zero progress, removed, and AppManager is saved.
		AppInfo bean = AppManager.getInstance().getDownloadBeanByUrl(url);
		bean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
		bean.setProgress(0);
		AppManager.getInstance().removeDownloadBean(bean);
		AppManager.getInstance().save();
	}

	private void showConfirmDialog(String message, final AppInfo bean) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		// The positive button runs downloadApp with the same bean; the negative button only closes
		// the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadApp(bean);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	private void initStatusLabels() {
		statusLabels = new HashMap<AppInstallState, String>();
		statusLabels.put(AppInstallState.APP_CAN_UPDATE, "升级");
		statusLabels.put(AppInstallState.APP_DOWNLOAD_PAUSE, "继续");
		statusLabels.put(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, "安装");
		statusLabels.put(AppInstallState.APP_DOWNLOADING, "暂停");
		statusLabels.put(AppInstallState.APP_INSTALLED, "已安装");
		statusLabels.put(AppInstallState.APP_NOT_INSTALLED, "下载");
		statusLabels.put(AppInstallState.APP_DOWNLOAD_WAITING, "暂停");
	}

	/**
	 * 根据应用状态执行对应的下载操作
	 * 
	 * @param item
	 */
	final void downloadApp(AppInfo item) {
		Logger.log("download", "OfferAppAdapter中的downloadApp");
		AppInstallState status = item.getAppInstallState();
		// Any state without a case, such as APP_INSTALLED, makes a click do nothing.
		switch (status) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_WAITING:
			// 正在下载的应用如果点击的话应该暂停下载
			handleAction(2, item);
			break;
		case APP_DOWNLOAD_PAUSE:
			handleAction(1, item);
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			handleAction(3, item);
			break;
		// An upgrade uses the same start action as a fresh download.
		case APP_CAN_UPDATE:
		case APP_NOT_INSTALLED:
			handleAction(0, item);
			break;
		}
	}

	/**
	 * 创建列表项的布局
	 * 
	 * @return
	 */
	private LinearLayout createListItemLayout() {
		LinearLayout resultLayout = new LinearLayout(activity);
		// Blocking descendant focus stops the child buttons from taking focus away from the row.
		resultLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		resultLayout.setLayoutParams(params);
		resultLayout.setOrientation(LinearLayout.VERTICAL);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		Logger.log("density", "dm.density =" + dm.density);
		String background = "dianjin_listviewbackground.png";
		// Screens below density 1.5 load the "_l" variant. For example, density 1.0 loads
		// dianjin_listviewbackground_l.png, while 1.5 or more loads the plain file.
		if (dm.density < 1.5) {
			background = background.replace(".png", "_l.png");
		}
		resultLayout.setBackgroundDrawable(AssetDrawableLoader.loadDrawable(activity, background));
		return resultLayout;
	}

	private String buildVersionInfo(AppInfo item) {

		// Gives two lines. Version 2.1 yields "版本2.1|" plus the formatted size, then a newline,
		// then "更新日期:" plus the update time.
		return String.format("%s%s|%s\n%s%s",
				"版本",
				item.getVersion(),
				DensityUtil.formatSize(activity, item.getSize()),
				"更新日期:",
				item.getUpdateTime());
	}

	/**
	 * 创建一个ViewHolder的视图
	 * 
	 * @return
	 */
	private View createViewHolderView() {
		// Builds an app row (icon, name, summary, download bar, install button) above a button bar
		// (detail, cancel), then stores the holder in the root's tag so getView can rebind a
		// recycled row without rebuilding it.
		ViewHolder viewHolder = new ViewHolder();
		LinearLayout listItemLayout = createListItemLayout();
		RelativeLayout appRow = createAppRow();
		ImageView appIcon = createIconView();
		TextView appName = createNameView();
		TextView appSummary = createSummaryView();
		DownloadBar downloadBar = createDownloadBar();
		Button installButton = createInstallButton();
		// Sibling layout rules refer to ids 10000, 10001 and 10009, which the factory methods set,
		// so those ids must stay unique within a row.
		appRow.addView(appIcon);
		appRow.addView(appName);
		appRow.addView(appSummary);
		appRow.addView(downloadBar);
		appRow.addView(installButton);
		listItemLayout.addView(appRow);
		LinearLayout buttonBar = createButtonBar();
		Button detailButton = createDetailButton();
		Button cancelButton = createCancelButton();
		buttonBar.addView(detailButton);
		buttonBar.addView(cancelButton);
		listItemLayout.addView(buttonBar);
		viewHolder.rowLayout = appRow;
		viewHolder.nameView = appName;
		viewHolder.summaryView = appSummary;
		viewHolder.iconView = appIcon;
		viewHolder.installButton = installButton;
		viewHolder.detailButton = detailButton;
		viewHolder.cancelButton = cancelButton;
		viewHolder.buttonBar = buttonBar;
		viewHolder.downloadBar = downloadBar;
		listItemLayout.setTag(viewHolder);
		return listItemLayout;
	}

	/**
	 * 点击删除按钮后的动作
	 * 
	 * @param bean
	 */
	private void onDeleteClick(AppInfo bean) {
		// An active or paused download is cancelled through DownloadController. A finished
		// download has its file deleted, its record removed and the bean reset. Any other state
		// only deletes the file and shows a toast.
		switch (bean.getAppInstallState()) {
		case APP_DOWNLOADING:
		case APP_DOWNLOAD_PAUSE:
			DownloadController.cancelDownload(activity,
					bean.getDownloadUrl());
			break;
		case APP_DOWNLOADED_NOT_INSTALL:
			FileUtils.deleteFile(activity, bean.getDownloadUrl());
			removeDownloadRecord(bean.getDownloadUrl());
			bean.setProgress(0);
			bean.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
			notifyDataSetChanged();
			break;
		default:
			FileUtils.deleteFile(activity, bean.getDownloadUrl());
			notifyDataSetChanged();
			Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private ImageView createIconView() {
		ImageView iconView = new ImageView(activity);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int iconWidth = DensityUtil.dipToPx(activity, 43);
		int iconHeight = DensityUtil.dipToPx(activity, 48);
		// This id is the anchor that the name, summary and download bar use to sit to the right of
		// the icon.
		iconView.setId(10000);
		// 为图标布局
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(iconWidth, iconHeight));
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		iconView.setLayoutParams(lp);
		return iconView;
	}

	private LinearLayout createButtonBar() {
		LinearLayout buttonBar = new LinearLayout(activity);
		try {
			buttonBar.setBackgroundDrawable(NinePatchLoader.load(activity, "dianjin_detail.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		int height = DensityUtil.dipToPx(activity, 60);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
		buttonBar.setLayoutParams(params);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		buttonBar.setGravity(Gravity.CENTER);
		return buttonBar;
	}

	private Button createDetailButton() {
		Button detailButton = ButtonFactory.createButton(ButtonFactory.ButtonType.APP_DETAIL, activity.getOfferStyle());
		// onClick uses this id to open the detail screen.
		detailButton.setId(10100);
		detailButton.setText("查看详情");
		detailButton.setOnClickListener(this);
		return detailButton;
	}

	private Button createInstallButton() {
		Button installButton = ButtonFactory.createButton(ButtonFactory.ButtonType.INSTALL, activity.getOfferStyle());
		// onClick uses this id to route taps to onInstallClick, and the summary and bar use it to
		// stay left of the button.
		installButton.setId(10009);

		installButton.setOnClickListener(this);

		return installButton;
	}

	private Button createCancelButton() {
		Button cancelButton = ButtonFactory
				.createButton(ButtonFactory.ButtonType.APP_DETAIL, activity.getOfferStyle());
		cancelButton.setText("取消");
		cancelButton.setId(10101);
		((LinearLayout.LayoutParams) cancelButton.getLayoutParams()).leftMargin = DensityUtil
				.dipToPx(activity, 20);
		cancelButton.setOnClickListener(this);
		return cancelButton;
	}

	private TextView createSummaryView() {
		TextView appSummary = TextViewFactory.createView(TextViewFactory.ViewType.APPSUMMARY);
		appSummary.setId(10010);
		// 为TextView布局
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 位于图标的右侧
		lp.addRule(RelativeLayout.RIGHT_OF, 10000);
		// 在安装按钮的左侧
		lp.addRule(RelativeLayout.LEFT_OF, 10009);
		// 在应用名称下
		lp.addRule(RelativeLayout.BELOW, 10001);
		lp.setMargins(DensityUtil.dipToPx(activity, 6.67f), DensityUtil.dipToPx(activity, 1.34f), DensityUtil.dipToPx(activity, 1.34f),
				0);
		appSummary.setLayoutParams(lp);
		appSummary.requestLayout();
		return appSummary;
	}

	private DownloadBar createDownloadBar() {
		// The bar color is picked by the offer style's ordinal, so BarColor must list its values
		// in the same order as that style type.
		DownloadBar downloadbar = new DownloadBar(activity, DownloadBar.BarColor.values()[activity.getOfferStyle().ordinal()]);
		downloadbar.setId(10020);
		// 为下载进度条布局
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// 位于图标的右侧
		lp.addRule(RelativeLayout.RIGHT_OF, 10000);
		// 在安装按钮的左侧
		lp.addRule(RelativeLayout.LEFT_OF, 10009);
		// 在应用名称下
		lp.addRule(RelativeLayout.BELOW, 10001);
		// Same placement as the summary, but with a 20dp right margin instead of 1.34dp.
		lp.setMargins(DensityUtil.dipToPx(activity, 6.67f), DensityUtil.dipToPx(activity, 1.34f), DensityUtil.dipToPx(activity, 20), 0);
		downloadbar.setLayoutParams(lp);
		return downloadbar;
	}

	private TextView createNameView() {
		TextView appName = TextViewFactory.createView(TextViewFactory.ViewType.OFFERWALL_ITEM_APPNAME);
		appName.setId(10001);
		// 为TextView布局
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) appName.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF, 10000);
		appName.setLayoutParams(lp);
		return appName;
	}

	private RelativeLayout createAppRow() {
		RelativeLayout appRow = new RelativeLayout(activity);
		appRow.setId(10102);
		appRow.setPadding(DensityUtil.dipToPx(activity, 10), 0, 0, 0);
		int height = DensityUtil.dipToPx(activity, 62);
		appRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height));
		// Tapping the row itself is handled through id 10102, which reports the row position to
		// the expand listener.
		appRow.setOnClickListener(this);
		return appRow;
	}

	private void openDetail(AppInfo item) {
		Intent intent = new Intent();
		intent.setClass(activity, selnotorDetailActivity.class);
		intent.putExtra("style", activity.getOfferStyle().ordinal());
		intent.putExtra("detail", item);
		// The key is spelled "oriention", and the receiving activity must read the same spelling.
		intent.putExtra("oriention", orientation);
		activity.startActivity(intent);
	}

	/**
	 * Holds the child views of one row so that a recycled row can be rebound directly.
	 */
	private static class ViewHolder {
		RelativeLayout rowLayout;
		TextView nameView, summaryView;
		ImageView iconView;
		Button installButton, detailButton, cancelButton;
		LinearLayout buttonBar;
		DownloadBar downloadBar;
	}

	public View getExpandedView() {
		return expandedView;
	}

	public void setExpandedPosition(int expandedPosition) {
		// Passing the current position collapses the row. For example, with 3 expanded, passing 3
		// gives -1 and clears expandedView, while passing 5 gives 5 and expandedView is set on the
		// next getView. Nothing is redrawn here.
		if (expandedPosition == this.expandedPosition) {
			this.expandedPosition = -1;
			expandedView = null;
		} else {
			this.expandedPosition = expandedPosition;
		}
	}

	public interface ExpandListener {
		public void onExpand(int position);
	}

	public void setExpandListener(ExpandListener expandListener) {
		this.expandListener = expandListener;
	}

	@Override
	public AppInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A null convertView means there is no row to recycle, so a new one is built along with
		// its holder.
		if (view == null) {
			view = createViewHolderView();
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		AppInfo item = getItem(position);
		viewHolder.nameView.setText(item.getName());
		// The buttons carry the AppInfo so that onClick can get the item back from the clicked
		// view.
		viewHolder.installButton.setTag(item);
		viewHolder.detailButton.setTag(item);
		viewHolder.cancelButton.setTag(item);
		// The row carries its position for the expand callback. It is set on every bind because a
		// recycled row may have held another position.
		viewHolder.rowLayout.setTag(position);
		ImageLoader.getInstance(activity, "dianjin_default_img.png").display(getItem(position).getIconUrl(),
				viewHolder.iconView);
		bindViewHolder(position, viewHolder);
		// Only the row at expandedPosition shows its button bar, and expandedView then points to
		// it. The cancel button is enabled only when the download's file exists.
		if (expandedPosition != position) {
			viewHolder.buttonBar.setVisibility(View.GONE);
		} else {
			viewHolder.buttonBar.setVisibility(View.VISIBLE);
			expandedView = viewHolder.buttonBar;
			setButtonState(viewHolder.cancelButton,
					FileUtils.fileExists(activity, getItem(position).getDownloadUrl()));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// 按控件id分发点击事件
		switch (v.getId()) {
		case 10100:
			openDetail((AppInfo) v.getTag());
			break;
		case 10101:
			onDeleteClick((AppInfo) v.getTag());
			break;
		case 10009:
			onInstallClick((AppInfo) v.getTag());
			break;
		case 10102:
			if (expandListener != null) {
				// The row tag is an Integer, so it is turned back into an int through its string
				// form.
				expandListener.onExpand(Integer.parseInt(v.getTag().toString()));
			}
			break;
		}
	}

}
