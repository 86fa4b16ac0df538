package com.selnotor.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.Button;

import com.selnotor.DianJinPlatform.OfferWallStyle;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Drawables from the assets folder by file name, and the per-style image set of the wall.
 */
public class AssetDrawableLoader {

	/** 已安装应用的安装按钮图片，所有样式共用 */
	private static final String INSTALL_DISABLED_IMAGE = "dianjin_bt_install_disable.png";

	/**
	 * Only these four styles have a config; getStyleConfig returns null for any other.
	 */
	private static HashMap<OfferWallStyle, ButtonStyleConfig> styleConfigs = new HashMap<OfferWallStyle, ButtonStyleConfig>();

	static {
		styleConfigs.put(OfferWallStyle.BLUE, new ButtonStyleConfig("blue", Color.rgb(0x2a, 0x6f, 0xc9)));
		styleConfigs.put(OfferWallStyle.BROWN, new ButtonStyleConfig("brown", Color.rgb(0x8b, 0x5a, 0x2b)));
		styleConfigs.put(OfferWallStyle.PINK, new ButtonStyleConfig("pink", Color.rgb(0xe0, 0x60, 0x9a)));
		styleConfigs.put(OfferWallStyle.ORANGE, new ButtonStyleConfig("orange", Color.rgb(0xf0, 0x80, 0x20)));
	}

	public static ButtonStyleConfig getStyleConfig(OfferWallStyle style) {
		return styleConfigs.get(style);
	}

	/**
	 * A ".9.png" name goes through NinePatchLoader, any other name gives a BitmapDrawable. Returns
	 * null when the asset is missing or cannot be decoded.
	 */
	public static Drawable loadDrawable(Context context, String assetName) {
		if (assetName == null) {
			return null;
		}
		InputStream in = null;
		try {
			if (assetName.endsWith(".9.png")) {
				// Returns before a stream is opened, so for nine-patches the finally block has
				// nothing to close.
				return NinePatchLoader.load(context, assetName);
			}
			in = context.getAssets().open(assetName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pressed image while pressed, the normal one otherwise; an image that cannot be loaded is left
	 * out.
	 */
	public static Drawable createSelector(Context context, String normal, String pressed) {
		StateListDrawable selector = new StateListDrawable();
		Drawable pressedDrawable = loadDrawable(context, pressed);
		Drawable normalDrawable = loadDrawable(context, normal);
		// The pressed entry must be added first. StateListDrawable takes the first matching entry,
		// and the empty state set below matches every state. If both images fail, the selector is
		// empty.
		if (pressedDrawable != null) {
			selector.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
		}
		if (normalDrawable != null) {
			selector.addState(new int[0], normalDrawable);
		}
		return selector;
	}

	/**
	 * Note the argument order: pressed before normal, the reverse of createSelector.
	 */
	static void setToggleBackground(Context context, Button button, String pressed, String normal) {
		button.setBackgroundDrawable(createSelector(context, normal, pressed));
	}

	/**
	 * Same as setToggleBackground; ".9.png" names become nine-patches through loadDrawable.
	 */
	static void setPressedBackground(Context context, Button button, String pressed, String normal) {
		setToggleBackground(context, button, pressed, normal);
	}

	/**
	 * The install button in the style's colour; disabled (grey) once the app is installed.
	 */
	public static void applyButtonStyle(Context context, Button button, OfferWallStyle style, boolean enabled) {
		button.setEnabled(enabled);
		if (enabled) {
			// The style must be one of the four registered ones, or the null config throws here.
			// The disabled branch needs no config.
			ButtonStyleConfig config = getStyleConfig(style);
			setToggleBackground(context, button, config.getInstallPressedImage(), config.getInstallNormalImage());
		} else {
			button.setBackgroundDrawable(loadDrawable(context, INSTALL_DISABLED_IMAGE));
		}
	}
}
