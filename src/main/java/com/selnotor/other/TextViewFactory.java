/*
 * Builds the app's styled TextViews through TextViewBuilder, with one factory per ViewType and
 * createView dispatching among them. Every factory reads DianJinPlatform.sContext, so it must be
 * set before any call. Pixel sizes come from dip values scaled by the display density. The
 * style-to-navbar-asset map is filled lazily on the first title view.
 */
package com.selnotor.other;

import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.DianJinPlatform.OfferWallStyle;

import java.util.HashMap;

public class TextViewFactory {

	public enum ViewType{
		TITLE,OFFERWALL_ITEM_APPNAME,REMAIN_FILE_SIZE,APPSUMMARY,DETAIL_MODULE_TITLE;
	}
	
	private static HashMap<DianJinPlatform.OfferWallStyle, String> navbarImages = new HashMap<DianJinPlatform.OfferWallStyle, String>();
	
	public static TextView createTitleView() {
		if (navbarImages.isEmpty()) {
			initNavbarImages();
		}
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		// Converts 45 dip to pixels with the screen density; at density 2.0 this gives 90 px.
		int height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 45, DianJinPlatform.sContext
						.getResources().getDisplayMetrics());

		// The title spans the full width, is centered in its RelativeLayout parent and sits 6 dip
		// below the top.
		LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		params.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 6, DianJinPlatform.sContext
						.getResources().getDisplayMetrics());
		builder.textSize(18);
		builder.textColor(Color.WHITE);
		builder.gravity(Gravity.CENTER);
		builder.layoutParams(params);
		return builder.getTextView();
	}
	
	
	/**
	 * Each enum constant maps to one factory, so the default branch returns null only for
	 * constants added later. A null viewType throws NullPointerException at the switch.
	 */
	public static TextView createView(ViewType viewType){
		TextView targetView = null;
		switch (viewType) {
		case TITLE:
			targetView = createTitleView();
			break;
		case OFFERWALL_ITEM_APPNAME:
			targetView = createAppNameView();
			break;
		case REMAIN_FILE_SIZE:
			targetView = createFileSizeView();
			break;
		case APPSUMMARY:
			targetView = createSummaryView();
			break;
		case DETAIL_MODULE_TITLE:
			targetView = createDetailTitleView();
			break;
		default:
			break;
		}
		return targetView;
	}

	/**
	 * Sets no layout params, so the parent's defaults apply; long text is cut with an ellipsis at
	 * the end.
	 */
	public static TextView createSummaryView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
	
		builder.textSize(11);
		builder.textColor(Color.rgb(140, 139, 139));
		builder.ellipsize(TruncateAt.END);
		return builder.getTextView();
		
	}

	/**
	 * A single line in the same small gray as the summary.
	 */
	public static TextView createFileSizeView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.singleLine(); 
		builder.textSize(11);
		builder.textColor(Color.rgb(140, 139, 139));
		return builder.getTextView();
	}

	/**
	 * A fixed 167 by 20 dip box with margins; the builder methods chain because each returns the
	 * builder.
	 */
	public static TextView createAppNameView() {
		// Sizes are converted through DensityUtil.dipToPx; fractional inputs such as 6.67 are accepted.
		int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 167);
		int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 20);
		int marginLeft = DensityUtil.dipToPx(DianJinPlatform.sContext, 6.67f);
		int marginTop = DensityUtil.dipToPx(DianJinPlatform.sContext, 5f);
		int marginRight = DensityUtil.dipToPx(DianJinPlatform.sContext, 1.34f);
		int marginBottom = DensityUtil.dipToPx(DianJinPlatform.sContext, 1.34f);
		LayoutParams params = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(width, height));
		params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.singleLine().textSize(16).textColor(Color.BLACK)
				.ellipsize(TruncateAt.END).layoutParams(params);
		return builder.getTextView();
	}

	private static void initNavbarImages() {
		navbarImages.put(OfferWallStyle.BLUE, "dianjin_navbar_blue.png");
		navbarImages.put(OfferWallStyle.BROWN, "dianjin_navbar_brown.png");
		navbarImages.put(OfferWallStyle.ORANGE, "dianjin_navbar_orange.png");
		navbarImages.put(OfferWallStyle.PINK, "dianjin_navbar_pink.png");
	}

	/**
	 * Wraps its content in both directions, with black text at size 18.
	 */
	private static TextView createDetailTitleView() {
		TextViewBuilder builder = new TextViewBuilder(DianJinPlatform.sContext);
		builder.textColor(Color.BLACK);
		builder.textSize(18);
		builder.layoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return builder.getTextView();
	}

}
