import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import dalnorio.android.jbaoshi3.MainA;
import stubserver.OfferWallServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test): runs the app under Robolectric, which stands in for Android. It starts the
 * offer-wall stand-in with stubs/data/sample.json, launches MainA as the launcher activity, does the
 * host's part (starts the activities and services that the app asks for) and prints what each screen
 * shows, with a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	private final File out = new File(System.getProperty("screens.dir", "target/screens"));

	@Test
	public void start() throws Exception {
		OfferWallServer server = new OfferWallServer(new File("stubs/data/sample.json"));
		server.start(18765);
		try {
			out.mkdirs();
			System.out.println("== launch 1");
			launch();
			System.out.println("== launch 2");
			launch();
		} finally {
			server.stop();
		}
	}

	/** Android's part of a launcher tap: MainA, then whatever it starts. */
	private void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, MainA.class);
		ActivityController<MainA> controller = Robolectric.buildActivity(MainA.class, main).setup();
		hostPart(controller.get(), 0);
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			show("MainA dialog", dialog.getWindow().getDecorView());
			((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
			hostPart(controller.get(), 0);
		}
		controller.pause().stop().destroy();
		idle();
	}

	/** Starts the services and activities the given activity asked for, and shows each screen. */
	private void hostPart(Activity from, int depth) throws Exception {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			System.out.println("service started: " + cls.getSimpleName());
			Robolectric.buildService(cls, service).create().startCommand(0, 1);
		}
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next == null || depth > 2) {
			return;
		}
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, next).setup();
		waitForContent();
		show(cls.getSimpleName(), child.get().getWindow().getDecorView());
		hostPart(child.get(), depth + 1);
		// Back from the child: it finishes, and a caller that asked for a result gets it.
		child.get().finish();
		try {
			shadowOf(from).receiveResult(next, Activity.RESULT_CANCELED, null);
		} catch (RuntimeException notForResult) {
			// the child was not started for a result
		}
		idle();
		System.out.println("back from " + cls.getSimpleName() + ": " + from.getClass().getSimpleName()
				+ (from.isFinishing() ? " finishes" : " stays"));
	}

	/** Lets background work (server answers) reach the screen: up to 5 s. */
	private void waitForContent() throws InterruptedException {
		// Polls: the stand-in answers off the main thread.
		for (int i = 0; i < 25; i++) {
			idle();
			Thread.sleep(200);
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void show(String name, View root) throws Exception {
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("screen " + name + ":" + text);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(out, name.replace(' ', '_') + ".png");
		try (FileOutputStream stream = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("  picture: " + png.getPath());
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), text);
			}
		}
	}
}
