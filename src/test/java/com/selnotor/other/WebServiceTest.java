package com.selnotor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selnotor.DianJinPlatform;
import com.selnotor.webservice.WebServiceListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.OfferWallServer;

/** The web-service layer as the wall and the detail screen use it: RequestQueue, the stand-in server, the main thread. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private OfferWallServer server;

	/** Records what reaches a listener and whether it came on the main thread. */
	static class Recorder<T> extends WebServiceListener<T> {
		Integer code;
		T result;
		boolean onMain;

		@Override
		public void onResponse(int code, T result) {
			this.code = code;
			this.result = result;
			onMain = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Before
	public void setUp() throws Exception {
		DianJinPlatform.sContext = RuntimeEnvironment.getApplication();
		// 12 apps in list 1 (two pages of 10), one in list 2.
		StringBuilder apps = new StringBuilder();
		for (int id = 1; id <= 13; id++) {
			apps.append(id > 1 ? "," : "").append("{\"app_id\":").append(id).append(",\"list_id\":")
					.append(id <= 12 ? 1 : 2).append(",\"app_name\":\"App ").append(id)
					.append("\",\"app_key\":\"com.example.a").append(id)
					.append("\",\"app_version\":\"1.0\",\"file_size\":").append(1000 + id)
					.append(",\"color\":\"#3366cc\",\"screenshots\":2}");
		}
		File data = File.createTempFile("apps", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("{\"apps\":[" + apps + "]}").getBytes("UTF-8"));
		server = new OfferWallServer(data);
		server.start(18765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper while the background work runs, until every recorder has heard. */
	private static void await(Recorder<?>... recorders) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean all = true;
			for (Recorder<?> r : recorders) {
				all &= r.code != null;
			}
			if (all) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no response in time");
	}

	private static List<Integer> ids(AppListResponse response) {
		List<Integer> ids = new ArrayList<Integer>();
		for (AppInfo app : response.getApps()) {
			ids.add(app.getId());
		}
		return ids;
	}

	@Test
	public void listPagesDetailAndPackageReportComeFromServerOnMainThread() throws Exception {
		Recorder<AppListResponse> first = new Recorder<AppListResponse>();
		Recorder<AppListResponse> last = new Recorder<AppListResponse>();
		Recorder<AppInfo> detail = new Recorder<AppInfo>();
		Recorder<Void> report = new Recorder<Void>();
		RequestQueue.add(new AppListTask(1, 1, 10, first));
		RequestQueue.add(new AppListTask(1, 2, 10, last));
		RequestQueue.add(new AppDetailTask(12, detail));
		RequestQueue.add(new SendRequestTask(report));
		await(first, last, detail, report);

		assertEquals(0, (int) first.code);
		assertTrue(first.onMain);
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), ids(first.result));
		assertTrue(first.result.hasMore());

		assertEquals(0, (int) last.code);
		assertTrue(last.onMain);
		assertEquals(List.of(11, 12), ids(last.result));
		assertFalse(last.result.hasMore());

		assertEquals(0, (int) detail.code);
		assertTrue(detail.onMain);
		AppInfo app = detail.result;
		assertEquals(12, app.getId());
		assertEquals("App 12", app.getName());
		assertEquals("com.example.a12", app.getPackageName());
		assertEquals(1012, app.getSize());
		assertEquals("http://127.0.0.1:18765/files/12.apk", app.getDownloadUrl());
		assertEquals(2, app.getScreenshotshotsUrl().size());

		assertEquals(0, (int) report.code);
		assertTrue(report.onMain);
		assertEquals(1, server.requestCount("/packages"));
		// app_list goes as a JSON array of the package names
		JSONObject body = new JSONObject(new String(new PackageListRequest(DianJinPlatform.sContext).buildBody(), "UTF-8"));
		assertEquals(DianJinPlatform.sContext.getPackageName(), body.getJSONArray("app_list").getString(0));
	}

	@Test
	public void withServerDownListenersGetNonZeroCodeAndNoData() throws Exception {
		server.stop();
		Recorder<AppListResponse> list = new Recorder<AppListResponse>();
		Recorder<AppInfo> detail = new Recorder<AppInfo>();
		RequestQueue.add(new AppListTask(1, 1, 10, list));
		RequestQueue.add(new AppDetailTask(1, detail));
		await(list, detail);

		assertNotEquals(0, (int) list.code);
		assertTrue(list.onMain);
		assertNotNull(list.result);
		assertTrue(list.result.getApps().isEmpty());
		assertNotEquals(0, (int) detail.code);
		assertNull(detail.result);
	}

	@Test
	public void taskPoolReusesAnIdleWorker() throws Exception {
		final AtomicReferenceArray<Thread> ranOn = new AtomicReferenceArray<Thread>(2);
		BackgroundTask[] tasks = new BackgroundTask[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			tasks[i] = new BackgroundTask() {
				@Override
				public Object execute(Object... params) {
					ranOn.set(n, Thread.currentThread());
					return null;
				}

				@Override
				public void handleResult(Object response, WorkerThread workerThread) {
				}
			};
		}
		WorkerThread first = TaskPool.getInstance().execute(tasks[0]);
		long end = System.currentTimeMillis() + 10000;
		while ((first.getTask() != null || first.getStatus() != 0) && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		WorkerThread second = TaskPool.getInstance().execute(tasks[1]);
		while (ranOn.get(1) == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertSame(first, second);
		assertSame(first, ranOn.get(0));
		assertSame(first, ranOn.get(1));
	}
}
