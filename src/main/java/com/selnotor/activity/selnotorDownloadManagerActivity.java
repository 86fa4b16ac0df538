/*
 * Shows the download manager: an ExpandableListView of the application and game lists from the
 * AppManager singleton, under a 50dp title bar with back and edit buttons. The style index and
 * orientation come from the launching intent and must be applied before the layout is built. The
 * list is registered with the DownloadReceiver singleton, with no URL and tagged with this class's
 * simple name, and is unregistered by that tag in onDestroy. A justCreated flag stops the first
 * onResume from rebuilding the adapter that onCreate has just made. Every later resume builds a
 * fresh adapter from the current lists and expands all groups again.
 */
package com.selnotor.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.other.AppListAdapter;
import com.selnotor.other.AppManager;
import com.selnotor.other.AssetDrawableLoader;
import com.selnotor.other.ButtonStyleConfig;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.DownloadManagerToggleListener;
import com.selnotor.other.FinishClickListener;
import com.selnotor.other.NoGroupClickListener;
import com.selnotor.other.ButtonFactory;
import com.selnotor.other.SdkStats;
import com.selnotor.other.TextViewFactory;

public class selnotorDownloadManagerActivity extends Activity {
    private DianJinPlatform.OfferWallStyle style;

    private ExpandableListView listView;

    private AppListAdapter adapter;

    /**
     * True only between onCreate and the first onResume, so the adapter is not built twice on
     * launch.
     */
    private boolean justCreated;

    public static AppListAdapter getAdapter(
            selnotorDownloadManagerActivity activity) {
        return activity.adapter;
    }

    /**
     * 创建背景
     *
     * @return 背景
     */
    private Drawable createBackground(DianJinPlatform.OfferWallStyle style) {
        // The title bar background image is chosen by the style's config, so each offer wall style
        // has its own bar.
        ButtonStyleConfig config = AssetDrawableLoader.getStyleConfig(style);
        return AssetDrawableLoader.loadDrawable(this, config.getTitleBarBackground());
    }

    private void initContent() {
        LinearLayout content = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);
        content.setOrientation(LinearLayout.VERTICAL);
        // The vertical layout stacks the title bar first and the list below it.
        content.addView(createTitleBar());
        content.setBackgroundDrawable(AssetDrawableLoader.loadDrawable(this,
                "dianjin_listviewbackground.png"));
        // Must run before the next line, because listView is only created inside initList.
        initList();
        content.addView(listView);
        setContentView(content);
    }

    private void setStyle(int intStyle) {
        // intStyle indexes the enum directly, so it must lie between 0 and values().length - 1.
        // The intent default of 0 selects the first style.
        this.style = DianJinPlatform.OfferWallStyle.values()[intStyle];
    }

    /**
     * 添加"返回"按钮
     *
     * @param relativeLayout 添加返回按钮的层
     */
    private void addBackButton(RelativeLayout relativeLayout) {
        Button backBtn = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK,
                style);

        // Click handling for back is delegated to FinishClickListener, which is given this
        // activity.
        backBtn.setOnClickListener(new FinishClickListener(this));
        relativeLayout.addView(backBtn);
    }

    private RelativeLayout createTitleBar() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        int height = DensityUtil.dipToPx(this, 50.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        relativeLayout.setLayoutParams(params);
        relativeLayout.setBackgroundDrawable(createBackground(style));
        // Each child is positioned by the layout params its factory gives it, since nothing here
        // adds rules.
        addBackButton(relativeLayout);
        addEditButton(relativeLayout);
        addTitle(relativeLayout);

        return relativeLayout;
    }

    /**
     * 0 selects landscape, 1 selects portrait, and any other value follows the sensor.
     */
    private void applyOrientation(int oriention) {
        if (oriention == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (oriention == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void addTitle(RelativeLayout relayout) {

        TextView textView = TextViewFactory
                .createView(TextViewFactory.ViewType.TITLE);
        textView.setText("下载管理");
        relayout.addView(textView);
    }

    private void initList() {

        listView = new ExpandableListView(this);
        // A null indicator removes the default expand and collapse arrow from the group headers.
        listView.setGroupIndicator(null);

        adapter = new AppListAdapter(this, AppManager.getInstance()
                .getApplicationList(),
                AppManager.getInstance().getGameList(), style);

        listView.setAdapter(adapter);

        // Every group is expanded so that all items show at once. onResume repeats this after
        // replacing the adapter, because a new adapter starts with its groups collapsed.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    private void addEditButton(RelativeLayout relativeLayout) {
        ButtonStyleConfig config = AssetDrawableLoader.getStyleConfig(style);
        Button editBtn = ButtonFactory.createButton(
                ButtonFactory.ButtonType.DOWNLOAD_EDIT, style);

        // Replaces the factory's background with a pressed or normal selector built from the style
        // config's edit images.
        editBtn.setBackgroundDrawable(AssetDrawableLoader.createSelector(this,
                config.getEditNormalImage(), config.getEditPressedImage()));
        // The toggle listener receives the button and the config, so it can change the button's
        // look when it flips mode.
        editBtn.setOnClickListener(new DownloadManagerToggleListener(this,
                editBtn, config));

        relativeLayout.addView(editBtn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
        }
        // requestWindowFeature must precede setContentView, which initContent calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The style must be set before initContent, because the title bar and adapter read it.
        setStyle(getIntent().getIntExtra("style", 0));

        applyOrientation(getIntent().getIntExtra("oriention", 0));

        initContent();
        justCreated = true;
        // Registration has to come after initContent, since the list view only exists from that
        // point.
        DownloadReceiver.getInstance().registerView(listView, null, selnotorDownloadManagerActivity.class.getSimpleName());
        listView.setOnGroupClickListener(new NoGroupClickListener(this));
    }

    @Override
    protected void onDestroy() {
        DownloadReceiver.getInstance().unregisterViewsByParent(selnotorDownloadManagerActivity.class.getSimpleName());
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        SdkStats.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first resume, the adapter is rebuilt from AppManager's current lists so that
        // changes made while away show up.
        if (!justCreated) {
            adapter = new AppListAdapter(this, AppManager.getInstance()
                    .getApplicationList(), AppManager.getInstance()
                    .getGameList(), style);

            listView.setAdapter(adapter);

            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }

        }
        justCreated = false;
        SdkStats.onResume(this);
    }

}
