/*
 * setUp serves six records from a temp JSON file. Ids 1 to 4 are 101000 to 104000 bytes, and ids 5
 * and 6 are BIG, so those two are still running when a test pauses, cancels or drops the network.
 * Robolectric only records started services, so runServices passes each started intent to one
 * selnotorDownloadService built on demand. await alternates that with idling the main looper while
 * download threads work. Results come from AppInfo states, from recorded broadcasts filtered by
 * URL and type, and from the downloaded file and installer intents.
 */
package com.selnotor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.selnotor.DianJinPlatform;
import com.selnotor.appdownload.DownloadReceiver;
import com.selnotor.appdownload.selnotorDownloadService;
import com.selnotor.other.AppInstallStates.AppInstallState;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.OfferWallServer;

/**
 * Downloads as the app joins them: DownloadController -> selnotorDownloadService (driven here, the
 * host's part) -> DownloadManager/DownloadTask -> broadcasts -> DownloadReceiver -> AppManager,
 * with the files served by the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Large enough that ids 5 and 6 are still downloading when a test pauses, cancels or drops the
	 * network.
	 */
	private static final int BIG = 20000000;

	private OfferWallServer server;
	private Application app;
	private NetworkStateMonitor monitor;
	private selnotorDownloadService service;
	/**
	 * Increases with every onStartCommand, so each command gets its own start id.
	 */
	private int startId;
	/**
	 * Installer intents already drained from the application. They are kept across
	 * assertDownloadedAndInstalling calls because each call empties that queue.
	 */
	private final List<Intent> started = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		File data = File.createTempFile("apps", ".json");
		data.deleteOnExit();
		StringBuilder apps = new StringBuilder();
		for (int id = 1; id <= 6; id++) {
			// Hand-built JSON with a comma before every object but the first; the server's list_id
			// is 1 for all, whatever list wallApp puts a record in.
			apps.append(id > 1 ? "," : "").append("{\"app_id\":").append(id).append(",\"list_id\":1,\"app_key\":\"com.example.a")
					.append(id).append("\",\"app_name\":\"A").append(id).append("\",\"file_size\":").append(size(id)).append("}");
		}
		FileWriter writer = new FileWriter(data);
		writer.write("{\"apps\":[" + apps + "]}");
		writer.close();
		server = new OfferWallServer(data);
		server.start(18765);
		// What DianJinPlatform.initialize does for downloads
		app = RuntimeEnvironment.getApplication();
		// Set directly, so code that reads the platform's context finds the application without a
		// full initialize.
		DianJinPlatform.sContext = app;
		app.registerReceiver(DownloadReceiver.getInstance(), new IntentFilter(DownloadReceiver.downloadAction));
		AppDownloadUtils.getAppList(1).clear();
		AppDownloadUtils.getAppList(2).clear();
		AppDownloadUtils.init(app);
		// Started so the connectivity broadcast in the network test reaches it; tearDown stops it.
		monitor = new NetworkStateMonitor(app);
		monitor.start();
	}

	@After
	public void tearDown() {
		monitor.stop();
		app.unregisterReceiver(DownloadReceiver.getInstance());
		server.stop();
	}

	private static int size(int id) {
		// Example: id 3 gives 103000 bytes and id 5 gives BIG.
		return id >= 5 ? BIG : 100000 + id * 1000;
	}

	/** A wall app as the list pages hold it; the server's file is /files/<id>.apk */
	private AppInfo wallApp(int id, int listId) {
		AppInfo info = new AppInfo();
		info.setId(id);
		info.setName("A" + id);
		info.setPackageName("com.example.a" + id);
		info.setDownloadUrl("http://127.0.0.1:18765/files/" + id + ".apk");
		info.setSize(size(id));
		// Records in list 2 are the ones getGameList counts, as the four-download test checks.
		AppDownloadUtils.getAppList(listId).add(info);
		return info;
	}

	/** The row button's 下载 (OfferAppAdapter.handleAction 0) */
	private void download(AppInfo info) {
		// The record goes into AppManager before the start request, because broadcasts for a URL
		// with no record are ignored.
		AppManager.getInstance().addDownloadBean(info);
		DownloadController.startDownload(app, info.getDownloadUrl(), info.getName());
		runServices();
	}

	/** The host's part: runs the started service intents on the download service */
	private void runServices() {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			assertEquals(selnotorDownloadService.class.getName(), intent.getComponent().getClassName());
			// One service instance handles all commands until a test drops it; building it runs
			// onCreate once.
			if (service == null) {
				service = Robolectric.buildService(selnotorDownloadService.class, intent).create().get();
			}
			// Called directly, so the command handler runs on the test thread.
			service.onStartCommand(intent, 0, ++startId);
		}
	}

	private void await(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Each round idles the main looper so queued broadcasts are delivered, then runs any
		// service intents those started, for up to 30 s.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			runServices();
			Thread.sleep(10);
		}
	}

	private void awaitState(AppInfo info, AppInstallState state) throws InterruptedException {
		await(info.getName() + " " + state, () -> info.getAppInstallState() == state);
	}

	private List<Intent> broadcasts(String url, int type) {
		List<Intent> list = new ArrayList<Intent>();
		// The recorded broadcasts stay in send order for the whole test, so their indexes show
		// what happened first.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (DownloadReceiver.downloadAction.equals(intent.getAction()) && url.equals(intent.getStringExtra("file_url"))
					&& intent.getIntExtra("type", -1) == type) {
				list.add(intent);
			}
		}
		return list;
	}

	private int indexOf(Intent wanted) {
		// Intent does not override equals, so indexOf finds this exact intent object.
		return shadowOf(app).getBroadcastIntents().indexOf(wanted);
	}

	private File file(AppInfo info) {
		return new File(DownloadTaskData.getFilePath(app, info.getDownloadUrl()));
	}

	/** The file has the server's bytes, and the installer was started on it */
	private void assertDownloadedAndInstalling(AppInfo info) throws Exception {
		assertEquals(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, info.getAppInstallState());
		assertEquals(100f, info.getProgress(), 0f);
		// For id n, byte i of the served file is i*31+n cut to a byte; for id 1, byte 2 is 63.
		byte[] bytes = Files.readAllBytes(file(info).toPath());
		assertEquals(info.getSize(), bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] != (byte) (i * 31 + info.getId())) {
				throw new AssertionError(info.getName() + " differs at byte " + i);
			}
		}
		// No task record may remain once the download is complete.
		assertNull(DownloadTaskData.getStatus(app, info.getDownloadUrl()));
		// Drains newly started activities into started, so installers from earlier calls are still
		// found.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(next);
		}
		for (Intent install : started) {
			// The installer is matched by the file URI of this app's downloaded apk.
			if (Uri.fromFile(file(info)).equals(install.getData())) {
				assertEquals(Intent.ACTION_VIEW, install.getAction());
				assertEquals("application/vnd.android.package-archive", install.getType());
				return;
			}
		}
		throw new AssertionError("no installer for " + info.getName());
	}

	@Test
	public void downloadRunsToCompletionWithProgressAndStartsTheInstaller() throws Exception {
		AppInfo a = wallApp(1, 1);
		// No history before the first download, and a history entry after it.
		assertFalse(DownloadHistory.hasDownloadedBefore(a));
		download(a);
		awaitState(a, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);

		List<Intent> progress = broadcasts(a.getDownloadUrl(), 0);
		assertFalse(progress.isEmpty());
		// The progress extra is a string that must parse as a float, or parseFloat throws.
		Float.parseFloat(progress.get(0).getStringExtra("progress_progress"));
		assertDownloadedAndInstalling(a);
		assertTrue(AppManager.getInstance().getApplicationList().contains(a));
		assertTrue(DownloadHistory.hasDownloadedBefore(a));
	}

	@Test
	public void aFourthDownloadWaitsUntilOneOfThreeEnds() throws Exception {
		AppInfo[] apps = { wallApp(1, 1), wallApp(2, 1), wallApp(3, 2), wallApp(4, 2) };
		for (AppInfo info : apps) {
			download(info);
		}
		String fourth = apps[3].getDownloadUrl();
		// With three downloads running, the fourth is stored as waiting.
		assertEquals("waiting", DownloadTaskData.getStatus(app, fourth));
		for (AppInfo info : apps) {
			awaitState(info, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		}

		// The type 6 broadcast of the fourth carries is_waiting true, and those of the first three
		// carry false.
		assertTrue(broadcasts(fourth, 6).get(0).getBooleanExtra("is_waiting", false));
		int firstEnd = Integer.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			assertFalse(broadcasts(apps[i].getDownloadUrl(), 6).get(0).getBooleanExtra("is_waiting", true));
			// firstEnd is the earliest index of a type 1 broadcast among the first three, and the
			// fourth's type 5 must come after it, so it started only once a slot was free.
			firstEnd = Math.min(firstEnd, indexOf(broadcasts(apps[i].getDownloadUrl(), 1).get(0)));
		}
		Intent started = broadcasts(fourth, 5).get(0);
		assertFalse(started.getBooleanExtra("is_waiting", true));
		assertTrue(firstEnd < indexOf(started));
		for (AppInfo info : apps) {
			assertDownloadedAndInstalling(info);
		}
		// Apps 3 and 4 were put in list 2.
		assertEquals(2, AppManager.getInstance().getGameList().size());
	}

	@Test
	public void pauseThenContinueInANewManagerGoesOnFromTheStoredProgress_andCancelRemovesFileAndRecord()
			throws Exception {
		AppInfo a = wallApp(5, 1);
		download(a);
		long end = System.currentTimeMillis() + 10000;
		// Waits up to 10 s for bytes to reach the file, so the pause lands on a download that is
		// under way.
		while (file(a).length() == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(1);
		}
		DownloadController.pauseDownload(app, a.getDownloadUrl());
		runServices();
		awaitState(a, AppInstallState.APP_DOWNLOAD_PAUSE);
		assertEquals("pause", DownloadTaskData.getStatus(app, a.getDownloadUrl()));
		// The stored progress must be positive and equal to the record's.
		float stored = Float.parseFloat(DownloadTaskData.getProgress(app, a.getDownloadUrl()));
		assertTrue(stored > 0);
		assertEquals(stored, a.getProgress(), 0f);

		// a restart: the next command creates the service again, whose DownloadManager restores the task
		service.onDestroy();
		service = null;
		int before = shadowOf(app).getBroadcastIntents().size();
		DownloadController.resumeDownload(app, a.getDownloadUrl());
		runServices();
		awaitState(a, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		// Progress sent after the resume must not fall below the stored value, which shows the
		// download carried on instead of starting over.
		for (Intent progress : broadcasts(a.getDownloadUrl(), 0)) {
			if (indexOf(progress) > before) {
				assertTrue(Float.parseFloat(progress.getStringExtra("progress_progress")) >= stored);
			}
		}
		assertDownloadedAndInstalling(a);

		// 取消 while downloading
		AppInfo b = wallApp(6, 1);
		download(b);
		// Cancel follows the start at once, while the large file is still arriving.
		DownloadController.cancelDownload(app, b.getDownloadUrl());
		runServices();
		// Waits for both the record's removal and a type 4 broadcast for the URL.
		await("record removed", () -> AppManager.getInstance().getDownloadBeanByUrl(b.getDownloadUrl()) == null
				&& !broadcasts(b.getDownloadUrl(), 4).isEmpty());
		assertEquals(AppInstallState.APP_NOT_INSTALLED, b.getAppInstallState());
		assertFalse(file(b).exists());
		assertNull(DownloadTaskData.getStatus(app, b.getDownloadUrl()));
		// No task may remain in DownloadTaskData, including A5's finished one.
		assertTrue(DownloadTaskData.getTasks(app).isEmpty());
	}

	@Test
	public void losingTheNetworkPausesDownloads() throws Exception {
		AppInfo a = wallApp(5, 1);
		download(a);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network together with the connectivity broadcast stands for a lost
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch handled = new CountDownLatch(1);
		// The latch task is queued on BackgroundExecutor behind the work the broadcast handling
		// put there, and the test waits for it before running services.
		BackgroundExecutor.execute(handled::countDown);
		assertTrue(handled.await(10, TimeUnit.SECONDS));
		runServices();

		awaitState(a, AppInstallState.APP_DOWNLOAD_PAUSE);
		assertEquals("pause", DownloadTaskData.getStatus(app, a.getDownloadUrl()));
		// With its only download paused, AppManager must report nothing downloading.
		assertFalse(AppManager.getInstance().isAppDownloading());
	}

	@Test
	public void anInstalledWallAppShowsInstalledAfterSync() throws Exception {
		AppInfo installed = wallApp(1, 1);
		AppInfo downloaded = wallApp(2, 2);
		download(downloaded);
		awaitState(downloaded, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);

		PackageInfo pi = new PackageInfo();
		pi.packageName = installed.getPackageName();
		// Registers the package with the shadow PackageManager, so it counts as installed.
		shadowOf(app.getPackageManager()).installPackage(pi);
		// the wall reloaded: new objects for the same apps
		AppDownloadUtils.getAppList(1).clear();
		AppDownloadUtils.getAppList(2).clear();
		AppInfo installedAgain = wallApp(1, 1);
		AppInfo downloadedAgain = wallApp(2, 2);
		// what selnotorOfferAppActivity.onResume does
		InstallUtils.refresh();
		// The new objects must get their states from the sync alone: A1 as installed through its
		// package, A2 as downloaded but not installed.
		AppDownloadUtils.syncStates(app);
		assertEquals(AppInstallState.APP_INSTALLED, installedAgain.getAppInstallState());
		assertEquals(AppInstallState.APP_DOWNLOADED_NOT_INSTALL, downloadedAgain.getAppInstallState());
		// isInstalled is queried by download URL, and the app that is only downloaded counts as
		// not installed.
		assertTrue(InstallUtils.isInstalled(app, installed.getDownloadUrl()));
		assertFalse(InstallUtils.isInstalled(app, downloaded.getDownloadUrl()));
	}

	@Test
	public void pauseAndFileExistsForAUrlWithNoRecordAreIgnored() {
		String url = "http://127.0.0.1:18765/files/7.apk";
		// Type 3 and type 99 broadcasts for a URL with no AppManager record must not create one.
		app.sendBroadcast(new Intent(DownloadReceiver.downloadAction).putExtra("type", 3).putExtra("file_url", url)
				.putExtra("progress_progress", "40.0"));
		app.sendBroadcast(new Intent(DownloadReceiver.downloadAction).putExtra("type", 99).putExtra("file_url", url)
				.putExtra("error_code", 4));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(AppManager.getInstance().getDownloadBeanByUrl(url));
	}

	@Test
	public void aFailedDownloadToastsAndPauses_andAFileAlreadyThereInstallsAtOnce() throws Exception {
		// Id 9 is not in the server's data, so its download fails; the test expects a toast naming
		// the app and a paused task.
		AppInfo unknown = wallApp(9, 1);
		download(unknown);
		awaitState(unknown, AppInstallState.APP_DOWNLOAD_PAUSE);
		assertEquals("A9 下载失败", ShadowToast.getTextOfLatestToast());
		assertEquals("pause", DownloadTaskData.getStatus(app, unknown.getDownloadUrl()));

		AppInfo a = wallApp(1, 1);
		File whole = file(a);
		// Written in advance with the exact bytes the server would send for id 1.
		whole.getParentFile().mkdirs();
		byte[] bytes = new byte[size(1)];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (i * 31 + 1);
		}
		Files.write(whole.toPath(), bytes);
		download(a);
		awaitState(a, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
		// The start reports type 99 with error_code 4, and the record still goes straight to
		// downloaded with the installer started.
		assertEquals(4, broadcasts(a.getDownloadUrl(), 99).get(0).getIntExtra("error_code", -1));
		assertDownloadedAndInstalling(a);
	}
}
