package dalnorio.android.jbaoshi3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.selnotor.activity.selnotorOfferAppActivity;
import com.selnotor.other.AppInfo;
import com.selnotor.other.AppManager;
import com.selnotor.other.BackgroundExecutor;
import com.selnotor.service.selnotorPackageChangedService;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OfferWallServer;

/** MainA as the app joins it: launch, trial dialog, offer wall and activation by an install. */
@RunWith(RobolectricTestRunner.class)
public class MainATest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainA> main;
	private ServiceController<selnotorPackageChangedService> service;
	private OfferWallServer server;

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	private Activity launch(boolean first, boolean activated) {
		SettingIsFirst.getInstance(app).setFirst(first);
		SettingIsFirst.getInstance(app).setJh(activated);
		main = Robolectric.buildActivity(MainA.class).setup();
		return main.get();
	}

	@Test
	public void firstLaunchOpensMenuClearsFlagAndFinishesWhenMenuReturns() {
		Activity activity = launch(true, false);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		assertFalse(SettingIsFirst.getInstance(app).isFirst());
		shadowOf(activity).receiveResult(menu, Activity.RESULT_CANCELED, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void laterLaunchShowsTrialDialogAndOkOpensOfferWall() {
		Activity activity = launch(false, false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("试用期已过"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent wall = shadowOf(activity).getNextStartedActivity();
		assertEquals(selnotorOfferAppActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals(2, wall.getIntExtra("oriention", -1));
	}

	@Test
	public void activatedLaunchOpensMenu() {
		Activity activity = launch(false, true);
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void installOfWallAppIsReportedAndOnlyAnswer7Activates() throws Exception {
		File data = File.createTempFile("apps", ".json");
		data.deleteOnExit();
		FileWriter writer = new FileWriter(data);
		writer.write("{\"apps\":[" + app(1, "com.example.a") + "," + app(2, "com.example.b") + "]}");
		writer.close();
		server = new OfferWallServer(data);
		server.start(18765);

		launch(false, false);
		// The host's part: run the service the platform started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(selnotorPackageChangedService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(selnotorPackageChangedService.class, started).create();

		install(1, "com.example.a");
		assertEquals("激活失败", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(SettingIsFirst.getInstance(app).isJh());

		server.setActivate(true);
		install(2, "com.example.b");
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
		assertTrue(SettingIsFirst.getInstance(app).isJh());
		assertEquals(2, server.requestCount("/action"));
		for (int i = 0; i < 100 && server.requestCount("/packages") < 2; i++) {
			Thread.sleep(50);
		}
		assertTrue(server.requestCount("/packages") >= 2);
	}

	private static String app(int id, String pkg) {
		return "{\"app_id\":" + id + ",\"list_id\":1,\"app_name\":\"A" + id + "\",\"app_key\":\"" + pkg
				+ "\",\"app_version\":\"1.0\",\"app_time\":\"2026-01-01\",\"app_introduce\":\"text\","
				+ "\"app_downloads\":10,\"file_size\":2000,\"color\":\"#3366cc\",\"screenshots\":1}";
	}

	/** A wall app downloaded before is installed (the host's part), and its report is answered. */
	private void install(int id, String pkg) throws Exception {
		AppInfo bean = new AppInfo();
		bean.setId(id);
		bean.setPackageName(pkg);
		AppManager.getInstance().addDownloadBean(bean);
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).installPackage(info);
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
		shadowOf(Looper.getMainLooper()).idle();
		// The report runs on the background executor; its answer comes back to the main thread.
		CountDownLatch done = new CountDownLatch(1);
		BackgroundExecutor.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
