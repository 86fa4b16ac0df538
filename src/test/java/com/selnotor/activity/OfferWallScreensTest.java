/*
 * Robolectric tests that drive the wall, detail and download-manager activities and two widgets
 * through their views. App data comes over HTTP from an OfferWallServer on a fixed port. setUp
 * writes 14 app records to a temp JSON file and starts the server, retrying while the port is
 * busy. It then empties both app lists and initializes DianJinPlatform, and tearDown undoes both.
 * Views are found by searching the tree for shown TextViews with exact text and climbing to their
 * list rows. waitFor pumps the main looper while background HTTP finishes. Download requests are
 * only checked as started service intents and never run.
 */
package com.selnotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnotor.DianJinPlatform;
import com.selnotor.activity.pager.ViewPagerTitleIndicator;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.appdownload.selnotorDownloadService;
import com.selnotor.other.AppDownloadUtils;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AppInstallStates.AppInstallState;
import com.selnotor.other.AppManager;
import com.selnotor.other.BrowserWindow;
import com.selnotor.other.DownloadTaskData;
import com.selnotor.other.ViewPagerAdapter;
import com.selnotor.ui.widget.xlist.XListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OfferWallServer;

/**
 * The wall, detail and download-manager screens as the app joins them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OfferWallScreensTest {

	/**
	 * Longer than 80 characters, so the detail test expects a short description plus an expand
	 * button for app 1; every other app gets the short text.
	 */
	private static final String LONG_TEXT = "这是一段足够长的应用介绍，超过八十个字符时详情页先显示简短描述，"
			+ "点击展开之后才显示完整的描述内容，再点击一次又收缩回简短描述。这里再补充几句话，让它足够长，超过八十个字。";

	private OfferWallServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// 12 apps in list 1 (two pages of 10), 2 games in list 2
		JSONArray apps = new JSONArray();
		// Names are A plus the id in list 1 and G plus the id in list 2, for example A1 and G13,
		// which are the texts the wall test looks for; version 1.<id> and two screenshots feed the
		// detail assertions.
		for (int id = 1; id <= 14; id++) {
			apps.put(new JSONObject().put("app_id", id).put("list_id", id <= 12 ? 1 : 2)
					.put("app_name", (id <= 12 ? "A" : "G") + id).put("app_key", "com.example.a" + id)
					.put("app_version", "1." + id).put("app_time", "2026-01-" + (10 + id))
					.put("app_introduce", id == 1 ? LONG_TEXT : "短介绍").put("app_downloads", 5)
					.put("file_size", 20000).put("color", "#3366cc").put("screenshots", 2));
		}
		// deleteOnExit removes the file when the JVM ends, not after each test.
		File data = File.createTempFile("wall", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), new JSONObject().put("apps", apps).toString().getBytes("UTF-8"));
		server = new OfferWallServer(data);
		// The port is the manifest's; other builds on this machine may hold it for a while
		for (int tries = 0;; tries++) {
			try {
				server.start(18765);
				break;
			} catch (IOException e) {
				assertTrue("port 18765 stays busy", tries < 300);
				Thread.sleep(200);
			}
		}
		app = RuntimeEnvironment.getApplication();
		// Emptied before each test so that size checks such as 10 and 12 count only what this test
		// loads.
		AppDownloadUtils.getAppList(1).clear();
		AppDownloadUtils.getAppList(2).clear();
		DianJinPlatform.initialize(app, 1, "key");
	}

	@After
	public void tearDown() {
		DianJinPlatform.destroy();
		server.stop();
	}

	/** Runs the main looper (and its frames) while background HTTP works, until done or 20 s */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The 20 s limit is wall-clock time, and the real sleep between rounds gives the HTTP
		// threads time to finish.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// idleFor advances the paused main looper by 20 ms, running due tasks and posted
			// frames.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Depth-first walk that adds root and every descendant of the given type to found, in tree
	 * order.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				find(((ViewGroup) root).getChildAt(i), type, found);
			}
		}
		return found;
	}

	/** The shown TextView whose text is exactly text, or null */
	private static TextView text(View root, String text) {
		for (TextView view : find(root, TextView.class, new ArrayList<TextView>())) {
			// isShown rejects views that are hidden themselves or sit under a hidden ancestor, so
			// text in a collapsed part of a row does not match.
			if (view.isShown() && text.equals(view.getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** The list row (a child of the list) holding view */
	private static View rowOf(View view) {
		// The loop stops only at one of these two list types, so the view must lie inside such a
		// list.
		while (!(view.getParent() instanceof XListView) && !(view.getParent() instanceof ExpandableListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	private Intent nextServiceIntent() {
		Intent intent;
		// Drains started services in order and discards any others, so each call uses up intents
		// through the first download-service one.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (selnotorDownloadService.serviceName.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	private static AppInfo record(int id, AppInstallState state) {
		AppInfo info = new AppInfo();
		info.setId(id);
		info.setName("A" + id);
		info.setVersion("1." + id);
		info.setSize(20000);
		// The URL follows the server's files/<id>.apk layout, and it is the key that AppManager
		// and DownloadTaskData use for this record.
		info.setDownloadUrl("http://127.0.0.1:18765/files/" + id + ".apk");
		info.setAppInstallState(state);
		return info;
	}

	@Test
	public void wallShowsBothPagesPagesOnAndDownloadsFromARow() throws Exception {
		// showOfferWall only records a started activity; the wall is built from that intent so its
		// extras arrive.
		DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.SENSOR);
		Intent intent = shadowOf(app).getNextStartedActivity();
		final Activity wall = Robolectric.buildActivity(selnotorOfferAppActivity.class, intent).setup().get();
		final View root = wall.getWindow().getDecorView();
		// Rows from both lists mean both pages' first loads came back.
		waitFor("both pages' rows", () -> text(root, "A1") != null && text(root, "G13") != null);
		List<XListView> lists = find(root, XListView.class, new ArrayList<XListView>());
		assertEquals(2, lists.size());
		// The pages' order in the pager is the pager's own: tell the lists apart by their rows
		final XListView first = text(lists.get(0), "A1") != null ? lists.get(0) : lists.get(1);
		assertNotNull(text(lists.get(0) == first ? lists.get(1) : lists.get(0), "G14"));
		// Only the first page of 10 has loaded at this point.
		assertEquals(10, AppDownloadUtils.getAppList(1).size());

		// A row tap shows 查看详情/取消
		View row = rowOf(text(root, "A1"));
		assertNull(text(row, "查看详情"));
		// Clicking the view with id 10102 should expand the row.
		row.findViewById(10102).performClick();
		waitFor("expanded row", () -> text(rowOf(text(root, "A1")), "查看详情") != null);

		// The row's 下载 starts the download service
		row = rowOf(text(root, "A1"));
		assertEquals("下载", ((TextView) row.findViewById(10009)).getText().toString());
		row.findViewById(10009).performClick();
		Intent download = nextServiceIntent();
		assertNotNull(download);
		// The row must send type 6 with the URL of the first list-1 record, so the row and the
		// list work on the same record.
		assertEquals(6, download.getIntExtra("type", -1));
		assertEquals(AppDownloadUtils.getAppList(1).get(0).getDownloadUrl(), download.getStringExtra("file_url"));
		assertEquals("A1", download.getStringExtra("file_name"));

		// Reaching the end of the first page loads the second
		first.setSelection(first.getCount() - 1);
		waitFor("second page", () -> AppDownloadUtils.getAppList(1).size() == 12 && first.getCount() == 13);
	}

	@Test
	public void detailFillsFromServerAndTogglesDescription() throws Exception {
		// The record for app 1 is not installed, and the activity must fill in the rest from the
		// server.
		Intent intent = new Intent(app, selnotorDetailActivity.class).putExtra("style", 1)
				.putExtra("oriention", 1).putExtra("detail", record(1, AppInstallState.APP_NOT_INSTALLED));
		final selnotorDetailActivity activity = Robolectric.buildActivity(selnotorDetailActivity.class, intent)
				.setup().get();
		final DetailView view = selnotorDetailActivity.getDetailView(activity);
		// Two gallery items mean the server's detail answer, with its two screenshots, has been
		// applied.
		waitFor("detail", () -> view.screenshotGallery.getCount() == 2);
		assertEquals("A1", view.nameView.getText().toString());
		// The info text starts with the version, 1.1, followed by a bar.
		assertTrue(view.infoView.getText().toString().contains("1.1 | "));
		// The update time must end with app 1's app_time from setUp.
		assertTrue(view.updateTimeView.getText().toString().endsWith("2026-01-11"));
		// The long text starts collapsed: the short form is shown, the full form is gone and the
		// expand button is offered.
		assertEquals(View.VISIBLE, view.shortDescription.getVisibility());
		assertEquals(View.GONE, view.fullDescription.getVisibility());
		assertEquals(View.VISIBLE, view.expandButton.getVisibility());

		view.expandButton.performClick();
		assertEquals(View.GONE, view.shortDescription.getVisibility());
		assertEquals(View.VISIBLE, view.fullDescription.getVisibility());
		assertEquals("-收缩", view.expandButton.getText().toString());
		// Tapping the full text collapses it the same way the button does.
		view.fullDescription.performClick();
		assertEquals(View.VISIBLE, view.shortDescription.getVisibility());
		assertEquals("+展开", view.expandButton.getText().toString());

		view.backButton.performClick();
		// Back must finish the activity with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detailShowsAShortDescriptionWholeAndAsksBeforeInstalling() throws Exception {
		AppInfo info = record(2, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		info.setProgress(100);
		AppManager.getInstance().addDownloadBean(info);
		// A two-byte file at the path DownloadTaskData gives for this URL, next to a finished
		// record, makes the page offer 安装.
		File apk = new File(DownloadTaskData.getFilePath(app, info.getDownloadUrl()));
		apk.getParentFile().mkdirs();
		Files.write(apk.toPath(), new byte[] {1, 2});
		Intent intent = new Intent(app, selnotorDetailActivity.class).putExtra("detail", info);
		selnotorDetailActivity activity = Robolectric.buildActivity(selnotorDetailActivity.class, intent).setup().get();
		final DetailView view = selnotorDetailActivity.getDetailView(activity);
		// A description under 80 characters shows whole, with nothing to expand
		waitFor("detail", () -> view.screenshotGallery.getCount() == 2);
		assertEquals(View.GONE, view.expandButton.getVisibility());
		assertEquals(View.VISIBLE, view.fullDescription.getVisibility());
		View button = text(view, "安装");
		button.performClick();
		// Tapping 安装 only opens a dialog; nothing starts until its positive button is pressed.
		assertNull(shadowOf(app).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the dialog's click posted before the intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The installer is started from the activity, so it is read from the activity's shadow.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadManagerListsADownloadAndDeletesItInEditMode() throws Exception {
		// A finished download record that the manager screen must list without any server call.
		final AppInfo info = record(3, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		info.setProgress(100);
		AppManager.getInstance().addDownloadBean(info);
		Intent intent = new Intent(app, selnotorDownloadManagerActivity.class).putExtra("oriention", 1);
		Activity manager = Robolectric.buildActivity(selnotorDownloadManagerActivity.class, intent).setup().get();
		final View root = manager.getWindow().getDecorView();
		waitFor("the download's row", () -> text(root, "A3") != null);
		// Before edit mode the row shows 下载完成 and no 删除.
		assertNotNull(text(rowOf(text(root, "A3")), "下载完成"));
		assertNull(text(rowOf(text(root, "A3")), "删除"));

		// The edit button sits between back and the title in the title bar
		ViewGroup content = (ViewGroup) find(root, ExpandableListView.class, new ArrayList<ExpandableListView>())
				.get(0).getParent();
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
		// The lookup above takes child 0 of the list's parent as the title bar and child 1 inside
		// it as the edit button, so a layout change there breaks it.
		waitFor("delete shown", () -> text(rowOf(text(root, "A3")), "删除") != null);
		// Deleting must remove both the row and the AppManager record for the URL.
		text(rowOf(text(root, "A3")), "删除").performClick();
		waitFor("row gone", () -> text(root, "A3") == null);
		assertNull(AppManager.getInstance().getDownloadBeanByUrl(info.getDownloadUrl()));
	}

	@Test
	public void wallReportsOpenAndClose() {
		final List<Integer> states = new ArrayList<Integer>();
		// The listener is set on the class, and the list records 1 once setup opens the wall and 0
		// only after destroy.
		selnotorOfferAppActivity.setStateListener(states::add);
		DianJinPlatform.showOfferWall(app, DianJinPlatform.Oriention.SENSOR);
		ActivityController<selnotorOfferAppActivity> wall = Robolectric
				.buildActivity(selnotorOfferAppActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		assertEquals(Arrays.asList(1), states);
		wall.pause().stop().destroy();
		assertEquals(Arrays.asList(1, 0), states);
	}

	/** Taps x on the indicator, as a finger does */
	private static void tap(ViewPagerTitleIndicator indicator, float x) {
		// Down and then up at the same x, at y 10 inside the 60 px indicator; onTouchEvent is
		// called directly, so no dispatch is involved.
		indicator.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		indicator.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
	}

	private static ViewPagerTitleIndicator indicator(Activity host, String... titles) {
		// An 8 by 8 bitmap serves as the drawable the test later counts as the arrow.
		ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(host,
				new BitmapDrawable(host.getResources(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), Color.BLUE);
		ViewPager pager = new ViewPager(host);
		View[] pages = new View[titles.length];
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new View(host);
		}
		pager.setAdapter(new ViewPagerAdapter(pages, titles, host));
		indicator.setViewPager(pager);
		// Measured and laid out at 600 by 60 so that title positions are fixed.
		indicator.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		indicator.layout(0, 0, 600, 60);
		return indicator;
	}

	@Test
	public void titleIndicatorHighlightsTheCurrentTitleAndReportsTheTappedOne() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// A pager with no adapter yet leaves the indicator empty
		new ViewPagerTitleIndicator(host, new BitmapDrawable(host.getResources(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)), Color.BLUE).setViewPager(new ViewPager(host));

		final List<String> tapped = new ArrayList<String>();
		ViewPagerTitleIndicator three = indicator(host, "t0", "t1", "t2");
		three.setOnItemClickListener((position, title) -> tapped.add(position + title));
		final List<String> blue = new ArrayList<String>();
		final float[] centre = new float[1];
		final int[] arrows = new int[1];
		// The canvas records instead of drawing: texts painted BLUE are the highlighted titles,
		// and each bitmap draw counts as one arrow.
		three.draw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint.getColor() == Color.BLUE) {
					blue.add(text);
					// Keeps the centre x of the highlighted text so a tap there lands on it.
					centre[0] = x + paint.measureText(text) / 2;
				}
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				arrows[0]++;
			}
		});
		// Exactly one title is highlighted and one arrow is drawn.
		assertEquals(1, blue.size());
		assertEquals(1, arrows[0]);
		// A tap on the highlighted title reports that title
		tap(three, centre[0]);
		// The listener gets the position and the title, so a highlighted t1 must report 1t1; the
		// digit comes from the title's last character.
		assertEquals(Arrays.asList(blue.get(0).substring(1) + blue.get(0)), tapped);

		// Two titles take the left two thirds; the right third holds none
		ViewPagerTitleIndicator two = indicator(host, "t0", "t1");
		two.setOnItemClickListener((position, title) -> tapped.add(position + title));
		tapped.clear();
		// Two titles on 600 px take 200 px each, so x 300 falls on t1 and reports 1t1, while x 500
		// lies in the empty right third and reports nothing.
		tap(two, 300);
		tap(two, 500);
		assertEquals(Arrays.asList("1t1"), tapped);
	}

	@Test
	public void bannerFollowsItsAppsDownloadAndBrowserToolbarActs() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppInfo info = record(4, AppInstallState.APP_NOT_INSTALLED);
		AppDownloadUtils.getAppList(1).add(info);
		BannerView banner = new BannerView(host, info, DownloadBar.BarColor.BLUE);
		host.setContentView(banner);
		assertNotNull(text(banner, "A4"));
		// No colour given: the bar falls back to its default
		new BannerView(host, info, null);
		// Registered under its URL and the receiver enabled, so the type 6 broadcast reaches the
		// banner; it is unregistered only after the looper has delivered it.
		DownloadReceiver.getInstance().registerView(banner, info.getDownloadUrl(), "banner");
		DownloadReceiver.getInstance().setEnabled(true);
		app.sendBroadcast(new Intent(DownloadReceiver.downloadAction).putExtra("type", 6)
				.putExtra("file_url", info.getDownloadUrl()));
		shadowOf(Looper.getMainLooper()).idle();
		DownloadReceiver.getInstance().unregisterView(banner);
		// The banner must then read 下载中.
		assertNotNull(text(banner, "下载中"));

		String url = "http://127.0.0.1:18765/icons/1.png";
		BrowserWindow browser = new BrowserWindow(host, url);
		browser.show();
		List<ImageButton> buttons = find(browser.getWindow().getDecorView(), ImageButton.class,
				new ArrayList<ImageButton>());
		// The toolbar has five image buttons: the fourth opens the URL with ACTION_VIEW and the
		// fifth dismisses the window.
		assertEquals(5, buttons.size());
		buttons.get(3).performClick();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());
		buttons.get(4).performClick();
		assertTrue(!browser.isShowing());
	}
}
