package com.selnotor.other;

/**
 * Asset names and the tab text colour of one offer-wall style; every image name is built from the
 * style's colour word, e.g. "dianjin_navbar_blue.png" (the names TextViewFactory lists).
 */
public class ButtonStyleConfig {
	/**
	 * Inserted into every asset name: "blue" gives "dianjin_bt_install_blue_click.png". An image
	 * missing under that name loads as null and is left out of its selector.
	 */
	private final String colour;
	private final int tabTextColor;

	ButtonStyleConfig(String colour, int tabTextColor) {
		this.colour = colour;
		this.tabTextColor = tabTextColor;
	}

	public String getTitleBarBackground() {
		return "dianjin_navbar_" + colour + ".png";
	}

	/** Drawn beside the selected tab title; must decode to a BitmapDrawable. */
	public String getTabIndicatorImage() {
		return "dianjin_tab_indicator_" + colour + ".png";
	}

	public int getTabTextColor() {
		return tabTextColor;
	}

	/** 编辑按钮初始图片: the same as the off (not editing) pair. */
	public String getEditNormalImage() {
		// Edit mode starts off, so the initial pair is the "Edit" pair.
		return getOffNormalImage();
	}

	public String getEditPressedImage() {
		return getOffPressedImage();
	}

	/** Edit mode on: the button offers "Done". */
	String getOnNormalImage() {
		return "dianjin_bt_done_" + colour + ".png";
	}

	String getOnPressedImage() {
		return "dianjin_bt_done_" + colour + "_click.png";
	}

	/** Edit mode off: the button offers "Edit". */
	String getOffNormalImage() {
		return "dianjin_bt_edit_" + colour + ".png";
	}

	String getOffPressedImage() {
		return "dianjin_bt_edit_" + colour + "_click.png";
	}

	/** The wall's install button; its text is set by OfferAppAdapter. */
	String getInstallNormalImage() {
		return "dianjin_bt_install_" + colour + ".png";
	}

	String getInstallPressedImage() {
		return "dianjin_bt_install_" + colour + "_click.png";
	}
}
