/*
 * Builds the whole app-detail screen in code and exposes its parts as public fields for an
 * activity to fill. A styled title bar sits above a scroll view that holds the header, the
 * ActionBar, the screenshot Gallery with its PageIndicator, and the description block. The style
 * index is turned back into an OfferWallStyle once and passed to both the title bar and the action
 * bar. setAppInfo fills the action bar and registers it with DownloadReceiver, so later download
 * broadcasts for that url reach the bar.
 */
package com.selnotor.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AssetDrawableLoader;
import com.selnotor.other.ButtonFactory;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.TextViewFactory;

/**
 * 应用详情界面: title bar with back (id 300007); icon, name, version | size and update time; the
 * action bar; screenshots with a page indicator; the short/full description with +展开/-收缩. The
 * ids 10103, 10104 and 300011 are the ones selnotorDetailActivity toggles the description on.
 */
public class DetailView extends LinearLayout {

	public Button backButton;
	public ImageView iconView;
	public TextView nameView;
	/** 版本 | 大小, appended by the activity */
	public TextView infoView;
	/** "更新时间:" followed by the time the detail response appends */
	public TextView updateTimeView;
	public Gallery screenshotGallery;
	public PageIndicator indicator;
	public TextView shortDescription;
	public TextView fullDescription;
	/** +展开/-收缩; hidden when the description is short */
	public TextView expandButton;

	/**
	 * Owns the DownloadBar that getDownloadBar hands out.
	 */
	private ActionBar actionBar;

	/**
	 * @param style index into DianJinPlatform.OfferWallStyle
	 */
	public DetailView(Context context, int style) {
		super(context);
		// A style outside 0..3, the ordinals of the four OfferWallStyle values, throws
		// ArrayIndexOutOfBoundsException here.
		DianJinPlatform.OfferWallStyle offerStyle = DianJinPlatform.OfferWallStyle.values()[style];
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		addView(createTitleBar(offerStyle));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		int padding = DensityUtil.dipToPx(context, 10);
		content.setPadding(padding, padding, padding, padding);
		content.addView(createHeader());
		actionBar = new ActionBar(context, offerStyle);
		content.addView(actionBar);
		content.addView(createGallery());
		indicator = new PageIndicator(context);
		// The 12dp height also sets the dot size, because PageIndicator derives its radius from
		// its height.
		content.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(context, 12)));
		content.addView(createDescription());

		ScrollView scrollView = new ScrollView(context);
		scrollView.addView(content);
		// Height 0 with weight 1 gives the scroll view all the space below the 50dp title bar.
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private RelativeLayout createTitleBar(DianJinPlatform.OfferWallStyle style) {
		RelativeLayout titleBar = new RelativeLayout(getContext());
		titleBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(getContext(), 50.0f)));
		titleBar.setBackgroundDrawable(AssetDrawableLoader.loadDrawable(getContext(),
				AssetDrawableLoader.getStyleConfig(style).getTitleBarBackground()));
		backButton = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK, style);
		backButton.setId(300007);
		titleBar.addView(backButton);
		TextView title = TextViewFactory.createView(TextViewFactory.ViewType.TITLE);
		title.setText("应用详情");
		titleBar.addView(title);
		return titleBar;
	}

	private RelativeLayout createHeader() {
		Context context = getContext();
		RelativeLayout header = new RelativeLayout(context);
		iconView = new ImageView(context);
		// The RIGHT_OF rules of the three text views below refer to this id.
		iconView.setId(300001);
		iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int iconSize = DensityUtil.dipToPx(context, 60);
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		header.addView(iconView, iconParams);

		nameView = new TextView(context);
		nameView.setId(300002);
		nameView.setTextSize(18);
		nameView.setTextColor(Color.BLACK);
		nameView.setSingleLine();
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		infoView = TextViewFactory.createView(TextViewFactory.ViewType.APPSUMMARY);
		infoView.setId(300003);
		infoView.setText("版本:");
		updateTimeView = TextViewFactory.createView(TextViewFactory.ViewType.APPSUMMARY);
		updateTimeView.setText("更新时间:");
		View[] texts = {nameView, infoView, updateTimeView};
		// Each text goes right of the icon, and from the second one on also below the previous
		// one, which stacks name, info and update time.
		for (int i = 0; i < texts.length; i++) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, 300001);
			if (i > 0) {
				// updateTimeView gets no id, which works because it is last and no rule refers to
				// it.
				params.addRule(RelativeLayout.BELOW, texts[i - 1].getId());
			}
			params.leftMargin = DensityUtil.dipToPx(context, 8);
			header.addView(texts[i], params);
		}
		return header;
	}

	private Gallery createGallery() {
		screenshotGallery = new Gallery(getContext());
		screenshotGallery.setSpacing(DensityUtil.dipToPx(getContext(), 6));
		screenshotGallery.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtil.dipToPx(getContext(), 330)));
		screenshotGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the highlighted dot in step with the gallery's selected screenshot.
				indicator.setCurrent(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		return screenshotGallery;
	}

	private LinearLayout createDescription() {
		Context context = getContext();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(VERTICAL);
		TextView title = TextViewFactory.createView(TextViewFactory.ViewType.DETAIL_MODULE_TITLE);
		title.setText("应用介绍");
		layout.addView(title);
		shortDescription = new TextView(context);
		shortDescription.setId(10103);
		// Shows at most three lines with an ending ellipsis, while the full text below starts out
		// GONE.
		shortDescription.setMaxLines(3);
		shortDescription.setEllipsize(TextUtils.TruncateAt.END);
		fullDescription = new TextView(context);
		fullDescription.setId(10104);
		fullDescription.setVisibility(View.GONE);
		for (TextView text : new TextView[] {shortDescription, fullDescription}) {
			text.setTextColor(Color.DKGRAY);
			text.setTextSize(14);
			layout.addView(text);
		}
		expandButton = new TextView(context);
		expandButton.setId(300011);
		expandButton.setText("+展开");
		expandButton.setTextColor(Color.rgb(51, 102, 204));
		expandButton.setGravity(Gravity.RIGHT);
		int padding = DensityUtil.dipToPx(context, 6);
		expandButton.setPadding(padding, padding, padding, padding);
		layout.addView(expandButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * The bar that shows the download progress: the action bar's own.
	 */
	public DownloadBar getDownloadBar() {
		// Reads ActionBar's package-visible field directly, since both classes share a package.
		return actionBar.downloadBar;
	}

	public ActionBar getActionBar() {
		return actionBar;
	}

	/**
	 * Shows the app's download state on the action bar and registers the bar for state changes
	 * under the detail activity's name, which unregisters it in onDestroy.
	 */
	public void setAppInfo(AppInfo info) {
		// info must not be null, because both its state and its download url are read here.
		actionBar.setAppInfo(info);
		DownloadReceiver.getInstance().registerView(actionBar, info.getDownloadUrl(),
				selnotorDetailActivity.class.getSimpleName());
	}
}
