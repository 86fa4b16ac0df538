/*
 * Each setter applies its change to the Button at once, so build() only hands back that same
 * instance, and setter calls made after build still change it.
 */
package com.selnotor.other;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Fluent wrapper that creates one Button and configures it; every setter returns this so calls
 * can be chained. Background image names are asset names.
 */
public class ButtonBuilder {

	private Context context;
	private Button button;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(context);
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	public ButtonBuilder setBackgroundImages(String normal, String pressed) {
		// An image that fails to load is left out of the selector, so a bad name gives a button
		// without a background for that state.
		button.setBackgroundDrawable(AssetDrawableLoader.createSelector(context, normal, pressed));
		return this;
	}

	/**
	 * The argument order here is pressed then normal, the reverse of setBackgroundImages; a name
	 * ending in ".9.png" is loaded as a nine-patch.
	 */
	public ButtonBuilder setNinePatchBackground(String pressed, String normal) {
		AssetDrawableLoader.setPressedBackground(context, button, pressed, normal);
		return this;
	}

	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setBold(boolean bold) {
		button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public Button build() {
		return button;
	}
}
