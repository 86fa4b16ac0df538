package com.selnotor.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.OfferWallServer;

/**
 * Icons as the wall loads them: ImageLoader.getInstance(ctx, default asset).display(url, view)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
	private static final String BASE = "http://127.0.0.1:18765";
	private static final int ICON_COLOR = Color.parseColor("#3366cc");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private OfferWallServer server;
	private Context context;
	private ImageLoader loader;

	@Before
	public void setUp() throws Exception {
		File data = tmp.newFile("apps.json");
		// An app id no other test uses, so no earlier file-cache entry can answer for it.
		Files.write(data.toPath(), ("{\"apps\":[{\"app_id\":601,\"list_id\":1,\"app_name\":\"Icon\","
				+ "\"app_key\":\"com.example.icon\",\"file_size\":10,\"color\":\"#3366cc\"}]}").getBytes("UTF-8"));
		server = new OfferWallServer(data);
		server.start(18765);
		context = RuntimeEnvironment.getApplication();
		BitmapCache.getInstance().clearCache();
		loader = ImageLoader.getInstance(context, "dianjin_default_img.png");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Idles the main looper until the view no longer shows the loading placeholder. */
	private Bitmap shown(ImageView view) throws InterruptedException {
		for (int i = 0; i < 500 && view.getDrawable() instanceof ImageLoader.DownloadedDrawable; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse("still loading", view.getDrawable() instanceof ImageLoader.DownloadedDrawable);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void iconIsFetchedOnceThenComesFromTheCaches() throws Exception {
		String url = BASE + "/icons/601.png";
		ImageView first = new ImageView(context);
		loader.display(url, first);
		Bitmap icon = shown(first);
		assertEquals(ICON_COLOR, icon.getPixel(36, 36));

		// Memory cache: shown at once, the same bitmap.
		ImageView second = new ImageView(context);
		loader.display(url, second);
		assertSame(icon, ((BitmapDrawable) second.getDrawable()).getBitmap());

		// File cache once the memory levels are cleared.
		new CacheCleanupRunnable(BitmapCache.getInstance()).run();
		ImageView third = new ImageView(context);
		loader.display(url, third);
		assertEquals(ICON_COLOR, ((BitmapDrawable) third.getDrawable()).getBitmap().getPixel(36, 36));
		assertEquals(1, server.requestCount("/icons/601.png"));
	}

	@Test
	public void failedFetchShowsTheDefaultImage() throws Exception {
		ImageView view = new ImageView(context);
		loader.display(BASE + "/icons/602.png", view);
		Bitmap bitmap = shown(view);
		assertEquals(1, server.requestCount("/icons/602.png"));
		// dianjin_default_img.png is a grey #c8c8c8 square.
		assertEquals(Color.parseColor("#c8c8c8"), bitmap.getPixel(24, 24));
	}
}
