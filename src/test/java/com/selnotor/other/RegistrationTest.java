package com.selnotor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalnorio.android.jbaoshi3.MainA;
import stubserver.OfferWallServer;

/** Registration as MainA starts it: the session id is kept, and with no answer it is sent again after 30 s. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	private ActivityController<MainA> main;
	private OfferWallServer server;

	@Before
	public void setUp() {
		PlatformDataHub.sessionId = null;
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		if (server != null) {
			server.stop();
		}
	}

	private void startServer() throws Exception {
		File data = File.createTempFile("apps", ".json");
		data.deleteOnExit();
		FileWriter writer = new FileWriter(data);
		writer.write("{\"apps\":[]}");
		writer.close();
		server = new OfferWallServer(data);
		server.start(18765);
	}

	/** Waits for the registration's background request, then runs its answer on the main thread. */
	private static void awaitRequest() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		BackgroundExecutor.execute(done::countDown);
		assertTrue(done.await(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void registrationKeepsSessionIdFromServer() throws Exception {
		startServer();
		main = Robolectric.buildActivity(MainA.class).setup();
		awaitRequest();
		assertEquals(1, server.requestCount("/register"));
		assertNotNull(PlatformDataHub.sessionId);
		assertTrue(PlatformDataHub.sessionId.length > 0);
	}

	@Test
	public void withServerDownRegistrationIsSentAgainAfter30s() throws Exception {
		main = Robolectric.buildActivity(MainA.class).setup();
		awaitRequest();
		assertNull(PlatformDataHub.sessionId);
		startServer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		awaitRequest();
		assertEquals(0, server.requestCount("/register"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRequest();
		assertEquals(1, server.requestCount("/register"));
		assertNotNull(PlatformDataHub.sessionId);
	}
}
