/*
 * Runs the offer wall screen, with two app lists, "必备应用" and "精品游戏", shown as pages of a
 * ViewPager. Above the pager sit a title bar (back button, download-manager button, title) and a
 * 30dp tab bar holding a ViewPagerTitleIndicator. onCreate reads the orientation and style index
 * from the intent, then creates the pager and both page views before building the layout, which
 * depends on them. A static OfferWallStateListener receives 1 when the wall is created and 0 when
 * it is destroyed, and is then cleared, so it must be set again before each launch. Each resume
 * refreshes the install data, syncs states, and attaches and refreshes both pages. Each pause
 * unregisters this screen's views from the DownloadReceiver singleton by this class's simple name.
 * The platform app id, app key and public key are saved with the instance state and written back
 * into PlatformDataHub on recreation.
 */
package com.selnotor.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.activity.pager.ViewPagerTitleIndicator;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.listener.OfferWallStateListener;
import com.selnotor.other.AppDownloadUtils;
import com.selnotor.other.AppPageView;
import com.selnotor.other.ButtonStyleConfig;
import com.selnotor.other.AssetDrawableLoader;
import com.selnotor.other.CloseActivityListener;
import com.selnotor.other.DensityUtil;
import com.selnotor.other.InstallUtils;
import com.selnotor.other.Logger;
import com.selnotor.other.ButtonFactory;
import com.selnotor.other.OpenDownloadManagerListener;
import com.selnotor.other.PageChangeListener;
import com.selnotor.other.PlatformDataHub;
import com.selnotor.other.SdkStats;
import com.selnotor.other.ViewPagerAdapter;
import com.selnotor.ui.widget.xlist.XListView;

public class selnotorOfferAppActivity extends Activity implements ViewPagerTitleIndicator.OnItemClickListener {

    /**
     * Starts as the first style, and onCreate replaces it with the one from the intent.
     */
    private DianJinPlatform.OfferWallStyle style = DianJinPlatform.OfferWallStyle.values()[0];

    private ViewPager pager;

    private AppPageView requiredAppsView;

    private AppPageView gamesView;

    /**
     * Static, so it is shared by every instance. onDestroy clears it after sending 0.
     */
    private static OfferWallStateListener stateListener;

    /**
     * Kept so that both page views receive the same orientation the window was given.
     */
    private int orientation;

    public static DianJinPlatform.OfferWallStyle getStyle(
            selnotorOfferAppActivity activity) {
        return activity.style;
    }

    private Drawable createBackground(DianJinPlatform.OfferWallStyle style) {
        ButtonStyleConfig config = AssetDrawableLoader.getStyleConfig(style);
        return AssetDrawableLoader.loadDrawable(this, config.getTitleBarBackground());
    }

    /**
     * Index 0 maps to the required-apps page and index 1 to the games page. This must match the
     * order of the lists and titles in createViewsAdapter, or page changes reach the wrong view.
     */
    private PageChangeListener createPageListener(ViewPagerTitleIndicator indicator) {
        SparseArray<AppPageView> map = new SparseArray<AppPageView>();
        map.put(0, requiredAppsView);
        map.put(1, gamesView);

        return new PageChangeListener(map, indicator);
    }

    /**
     * The listener set here is notified by the next onCreate. Each onDestroy clears it, so it is
     * not reused across launches.
     */
    public static void setStateListener(OfferWallStateListener stateListener) {
        selnotorOfferAppActivity.stateListener = stateListener;
    }

    public static int getOrientation(selnotorOfferAppActivity activity) {
        return activity.orientation;
    }


    public DianJinPlatform.OfferWallStyle getOfferStyle() {
        return style;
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

    /**
     * 初始化普通布局
     */
    private void initLayout() {
        // The pager must already exist, because setupPager configures it before it is added to the
        // layout.
        LinearLayout layout = createMainLayout();
        LinearLayout tabBar = createTabBar();
        setupPager(tabBar);
        layout.addView(tabBar);
        layout.addView(pager);
        setContentView(layout);
    }

    /**
     * Requires initViews to have run, since it uses pager, requiredAppsView and gamesView.
     */
    private void setupPager(LinearLayout tabBar) {
        ViewPagerTitleIndicator indicator = createIndicator();
        PageChangeListener listener = createPageListener(indicator);
        pager.setOnPageChangeListener(listener);
        pager.setAdapter(createViewsAdapter());
        pager.setBackgroundDrawable(AssetDrawableLoader.loadDrawable(
                this, "dianjin_listviewbackground.png"));
        // A weight of 1 lets the pager fill the height left below the title and tab bars in the
        // vertical layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        pager.setLayoutParams(params);
        // The indicator is bound to the pager first. onPageSelected(0) is then called directly, so
        // page 0's selection handling runs without a swipe.
        indicator.setViewPager(pager);
        listener.onPageSelected(0);
        tabBar.addView(indicator);
    }

    /**
     * 设置样式
     */
    private void setStyle(int intStyle) {
        // intStyle indexes the enum directly, so it must lie between 0 and values().length - 1.
        this.style = DianJinPlatform.OfferWallStyle.values()[intStyle];
    }

    /**
     * 初始化各个组件
     */
    private void initViews() {
        pager = new ViewPager(this);
        // The values 1 and 2 tag the two pages. onResume checks list 1 to decide whether the
        // required-apps page keeps pull-to-refresh.
        requiredAppsView = new AppPageView(this,
                1, orientation);
        gamesView = new AppPageView(this, 2,
                orientation);

    }

    private LinearLayout createMainLayout() {
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(params);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // The title bar is added first, so the tab bar and pager that initLayout adds follow it
        // below.
        mainLayout.addView(createTitleBar());
        mainLayout.setBackgroundColor(Color.BLACK);
        return mainLayout;
    }

    private LinearLayout createTabBar() {
        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setGravity(Gravity.CENTER);

        tabBar
                .setBackgroundDrawable(AssetDrawableLoader.loadDrawable(
                this, "dianjin_tab_bar_bg.png"));
        int tabBarHeight = DensityUtil.dipToPx(this, 30.0f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, tabBarHeight);
        tabBar.setLayoutParams(params);
        return tabBar;
    }

    private ViewPagerTitleIndicator createIndicator() {

        ButtonStyleConfig config = AssetDrawableLoader.getStyleConfig(style);

        ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(this,
                AssetDrawableLoader.loadDrawable(this, config.getTabIndicatorImage()),
                config.getTabTextColor());
        indicator.setOnItemClickListener(this);
        // Two visible titles matches the two pages, so both tabs fit in the bar at once.
        indicator.setVisibleTitleCount(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        indicator.setLayoutParams(params);
        return indicator;
    }

    private ViewPagerAdapter createViewsAdapter() {
        // The order of these lists and titles defines the page indices used by the listener map
        // and by onItemClick.
        XListView[] lists = {requiredAppsView.getListView(), gamesView.getListView()};

        String[] titles = {"必备应用", "精品游戏"};

        return new ViewPagerAdapter(lists, titles, this);
    }

    private RelativeLayout createTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(this);
        // Converts 50dp to pixels and truncates the result. For example, at density 1.5 this gives
        // 75 px.
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        titleBar.setLayoutParams(params);
        titleBar.setBackgroundDrawable(createBackground(style));
        titleBar.addView(createBackButton());
        titleBar.addView(createDownloadButton());
        titleBar.addView(createTitleText());
        return titleBar;
    }

    private Button createBackButton() {
        Button backButton = ButtonFactory.createButton(
                ButtonFactory.ButtonType.BACK, style);
        backButton.setOnClickListener(new CloseActivityListener(this));
        return backButton;
    }

    private TextView createTitleText() {
        TextView titleTextView = new TextView(this);
        titleTextView.setText("装机必备");
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
                getResources().getDisplayMetrics());
        // The title fills the bar's width at 45dp high, is centered, and is pushed down by a 6dp
        // top margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.topMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setLayoutParams(params);
        return titleTextView;
    }

    private Button createDownloadButton() {
        Button button = ButtonFactory.createButton(
                ButtonFactory.ButtonType.ENTER_DOWNLOAD_MANAGER, style);
        // Click handling for this button is delegated to OpenDownloadManagerListener, which is
        // given this activity.
        button.setOnClickListener(new OpenDownloadManagerListener(this));
        return button;
    }

    @Override
    public void onItemClick(int position, String title) {
        // A tab click scrolls the pager to the same index with smooth scrolling, relying on tab
        // and page positions matching.
        pager.setCurrentItem(position, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("OfferActivity","selnotorOfferAppActivity的onCreate方法");
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
            Logger.debug("OfferActivity","DianJinPlatform.sContext ="+DianJinPlatform.sContext);
        }
        // On recreation, the ids and keys saved in onSaveInstanceState are restored, and stats are
        // initialised again with the restored app key.
        if (savedInstanceState != null) {// 恢复之前的数据
            Logger.debug("OfferActivity","savedInstanceState != null");
            PlatformDataHub.setAppId(savedInstanceState.getInt("appId",0));
            PlatformDataHub.setAppKey(savedInstanceState.getString("appKey"));
            // The logged value is the one still in memory, because the restored key is written
            // only on the next line.
            Logger.debug("getPublicKey", "onCreate---->PlatformDataHub.sPublicKey=" + PlatformDataHub.sPublicKey);
            PlatformDataHub.sPublicKey = savedInstanceState.getString("key");
            SdkStats.init(DianJinPlatform.sContext, PlatformDataHub.sAppKey, "dianjin_sdk");
        }
        Intent intent = getIntent();
        // Stored before initViews, because the page views are constructed with it.
        orientation = intent.getIntExtra("oriention", 0);

        applyOrientation(orientation);
        setStyle(intent.getIntExtra("style", 0));
        // Must come before initLayout, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initViews();
        initLayout();
        // Reports 1 only after the layout is built, and only if a listener was set beforehand.
        if (stateListener != null) {
            stateListener.onOfferWallState(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Reports 0 and then drops the reference, so a later launch without setStateListener sends
        // no callbacks.
        if (stateListener != null) {
            stateListener.onOfferWallState(0);
            stateListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Views registered under this class's simple name are dropped on every pause. onResume
        // calls attach on both pages again.
        DownloadReceiver.getInstance().unregisterViewsByParent(selnotorOfferAppActivity.class.getSimpleName());
        SdkStats.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("OfferActivity","selnotorOfferAppActivity的onResume方法");
        super.onResume();
        // Install data is refreshed and states are synced before the pages are attached and
        // refreshed, so the lists draw with current states.
        InstallUtils.refresh();
        AppDownloadUtils.syncStates(this);
        requiredAppsView.attach();
        gamesView.attach();

        requiredAppsView.refresh();
        gamesView.refresh();
        // When list 1 is empty, pull-to-refresh on the required-apps list is turned off. Nothing
        // here turns it back on.
        if (AppDownloadUtils.getAppList(1)
                .size() == 0) {
            requiredAppsView.getListView().setPullRefreshEnable(false);
        }
        SdkStats.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存需要保存的数据
        Logger.debug("OfferActivity","onSaveInstanceState方法");
        // Saves the platform ids and keys that onCreate restores on recreation.
        outState.putInt("appId", PlatformDataHub.sAppId);
        outState.putString("appKey", PlatformDataHub.sAppKey);
        outState.putString("key", PlatformDataHub.sPublicKey);
        super.onSaveInstanceState(outState);
    }
}
