/*
 * Builds the styled Android buttons of the offer wall screens. createButton dispatches on
 * ButtonType to one private creator. Each creator computes its sizes in dip through
 * DensityUtil.dipToPx, attaches layout rules and hands everything to a ButtonBuilder bound to
 * DianJinPlatform.sContext. Four static maps are filled once by the static initializer when the
 * class loads, and map each OfferWallStyle to the normal and pressed image file names of the back
 * and download-manager buttons. sContext is read on each creation call rather than at class load,
 * so it only has to be set before createButton runs.
 */
package com.selnotor.other;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selnotor.DianJinPlatform;

import java.util.HashMap;

public class ButtonFactory {
    /** 按钮点击图片 */
    private static HashMap<DianJinPlatform.OfferWallStyle, String> pressedImageNames = new HashMap<DianJinPlatform.OfferWallStyle, String>();
    /** 按钮正常图片 */
    private static HashMap<DianJinPlatform.OfferWallStyle, String> normalImageNames = new HashMap<DianJinPlatform.OfferWallStyle, String>();
    /** 下载管理正常图片 */
    private static HashMap<DianJinPlatform.OfferWallStyle, String> downloadManagerImageNames = new HashMap<DianJinPlatform.OfferWallStyle, String>();
    /** 下载管理点击图片 */
    private static HashMap<DianJinPlatform.OfferWallStyle, String> downloadManagerPressedImageNames = new HashMap<DianJinPlatform.OfferWallStyle, String>();

    /**
     * Selects which creator createButton calls; only BACK and ENTER_DOWNLOAD_MANAGER pick their
     * images from the style, while INSTALL, APP_DETAIL and DOWNLOAD_EDIT look the same for every
     * style.
     */
    public enum ButtonType {
        BACK, ENTER_DOWNLOAD_MANAGER, INSTALL, APP_DETAIL, DOWNLOAD_EDIT
    }

    static {
        // 加载按钮图片
        initButtonImages();
        // 加载下载管理页图片
        initDownloadManagerImages();
    }

    /**
     * Sized 68 by 37 dip, centred vertically with a 6 dip left margin and no horizontal alignment
     * rule, so it sits at the parent's left edge; content is centred over the style's normal and
     * pressed images.
     */
    private static Button createBackButton(DianJinPlatform.OfferWallStyle style) {
        Logger.log("createBackButton", "createBackButton--DianJinPlatform.sContext="+DianJinPlatform.sContext);
        ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);

        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 68);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 37);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 6);
        builder.setLayoutParams(params).setBackgroundImages(normalImageNames.get(style), pressedImageNames.get(style)).setGravity(Gravity.CENTER);

        return builder.build();
    }

    /**
     * Every call builds a new Button, and an Android view can have only one parent, so each screen
     * needs its own call rather than a shared instance.
     */
    public static Button createButton(ButtonType type, DianJinPlatform.OfferWallStyle style) {
        Button btn = null;
        switch (type) {
        case BACK:
            btn = createBackButton(style);
            break;
        case ENTER_DOWNLOAD_MANAGER:
            btn = createDownloadManagerButton(style);
            break;
        case INSTALL:
            btn = createInstallButton(style);
            break;
        case APP_DETAIL:
            btn = createAppDetailButton();
            break;
        case DOWNLOAD_EDIT:
            btn = createDownloadEditButton();
            break;
        }

        return btn;
    }

    // 初始化按钮图片名称
    private static void initButtonImages() {
        // ORANGE
        pressedImageNames.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_orange_click.png");
        normalImageNames.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_orange.png");
        // BROWN
        pressedImageNames.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_brown_click.png");
        normalImageNames.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_brown.png");
        // BLUE
        pressedImageNames.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_blue_click.png");
        normalImageNames.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_blue.png");
        // PINK
        pressedImageNames.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_pink_click.png");
        normalImageNames.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_pink.png");
    }

    /**
     * Sized 74 by 37 dip, pinned to the parent's right edge with a 6 dip right margin and centred
     * vertically; its backgrounds come from the download-manager maps, not from the maps the back
     * button uses.
     */
    private static Button createDownloadManagerButton(DianJinPlatform.OfferWallStyle style) {
        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 74);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 37);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.setMargins(0, 0, DensityUtil.dipToPx(DianJinPlatform.sContext, 6), 0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
        builder.setLayoutParams(lp).setBackgroundImages(downloadManagerImageNames.get(style), downloadManagerPressedImageNames.get(style));
        return builder.build();
    }

    private static void initDownloadManagerImages() {
        // BLUE
        downloadManagerImageNames.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue.png");
        downloadManagerPressedImageNames.put(DianJinPlatform.OfferWallStyle.BLUE, "dianjin_bt_download_manager_blue_click.png");
        // BROWN
        downloadManagerImageNames.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown.png");
        downloadManagerPressedImageNames.put(DianJinPlatform.OfferWallStyle.BROWN, "dianjin_bt_download_manager_brown_click.png");
        // ORANGE
        downloadManagerImageNames.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange.png");
        downloadManagerPressedImageNames.put(DianJinPlatform.OfferWallStyle.ORANGE, "dianjin_bt_download_manager_orange_click.png");
        // PINK
        downloadManagerImageNames.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy.png");
        downloadManagerPressedImageNames.put(DianJinPlatform.OfferWallStyle.PINK, "dianjin_bt_download_manager_rosy_click.png");
    }

    /**
     * Same 68 by 37 dip size as the back button but mirrored to the right side with a 6 dip right
     * margin; no background, text colour or gravity is set here, so the builder's defaults apply.
     */
    private static Button createDownloadEditButton() {
        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 68);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 37);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.rightMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 6);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
        builder.setLayoutParams(params);
        return builder.build();
    }

    /**
     * Sized 62 by 33 dip with an 8 dip right margin; the ViewGroup.LayoutParams wrapper only
     * carries width and height into the RelativeLayout params, so placement comes entirely from
     * the rules and margins added next. Text is white, size 12, not bold and centred; the style
     * argument is accepted but never read.
     */
    private static Button createInstallButton(DianJinPlatform.OfferWallStyle style) {
        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 62);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 33);
        int rightMargin = DensityUtil.dipToPx(DianJinPlatform.sContext, 8);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, height));
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, rightMargin, 0);
        ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
        builder.setLayoutParams(params).setTextSize(12.0f).setBold(false).setGravity(Gravity.CENTER).setTextColor(Color.WHITE);
        return builder.build();
    }

    /**
     * Uses LinearLayout params, so its size only takes effect inside a LinearLayout parent, unlike
     * the RelativeLayout placement of the other buttons; 121 by 38 dip with black text on
     * nine-patch images that are the same for every style.
     */
    private static Button createAppDetailButton() {
        int width = DensityUtil.dipToPx(DianJinPlatform.sContext, 121);
        int height = DensityUtil.dipToPx(DianJinPlatform.sContext, 38);

        ButtonBuilder builder = new ButtonBuilder(DianJinPlatform.sContext);
        builder.setLayoutParams(new LinearLayout.LayoutParams(width, height)).setBold(false).setTextColor(Color.BLACK).setGravity(Gravity.CENTER)
                .setNinePatchBackground("dianjin_app_detail_press.9.png", "dianjin_app_detail.9.png");
        return builder.build();
    }
}
