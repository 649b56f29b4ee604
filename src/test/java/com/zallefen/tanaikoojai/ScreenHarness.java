package com.zallefen.tanaikoojai;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Opens the app's screens against the stand-in server (stubs/server), which the build starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenHarness {
	static final String MEMBER = "member", MEMBER_PASS = "member-pass";
	static final String LAWYER = "lawyer", LAWYER_PASS = "lawyer-pass";

	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void startServerTasks() throws Exception {
		for (int i = 0; i < 600; i++) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				break;
			} catch (Exception notYet) {
				Thread.sleep(100);
			}
		}
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void resetServerTasks() {
		ShadowPausedAsyncTask.reset();
	}

	/** Runs the background calls and what they post to the main thread, until all is done. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** Opens a screen with extras given as name, value, ...; a null value leaves the extra out. */
	<A extends Activity> A open(Class<A> screen, String... extras) {
		Intent intent = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return open(screen, intent);
	}

	<A extends Activity> A open(Class<A> screen, Intent intent) {
		A activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the screen that the given one started last. */
	Activity follow(Activity from) throws Exception {
		Intent next = started(from);
		assertNotNull("no screen was started", next.getComponent());
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	Intent started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		return next;
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	boolean choose(Activity activity, String title) {
		RoboMenuItem item = new RoboMenuItem();
		item.setTitle(title);
		boolean handled = activity.onContextItemSelected(item);
		settle();
		return handled;
	}

	/** The row view at a position of a list, as the list's adapter makes it. */
	View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the list's header, then pages down in it before the reload answers. */
	void refresh(ListView list) {
		row(list, 0).performClick();
		list.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		settle();
	}

	/** A camera photo for a screen that is rebuilt while the camera is in front. */
	<A extends Activity> A photoAfterRebuild(Class<A> screen, Intent intent) throws Exception {
		ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
		choose(controller.get(), "ถ่ายรูปใหม่");
		Intent camera = started(controller.get());
		controller.recreate();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(photo.getPath()));
		shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
		return controller.get();
	}

	void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, 0);
		settle();
	}

	String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A photo as the camera or the gallery leaves it: a JPEG file. */
	static void writePhoto(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks the stand-in server directly, for what a test needs outside the screen under test. */
	static JSONObject server(String path) throws Exception {
		return answer(new URL("https://www.app-host.example/services/" + path).openConnection());
	}

	static JSONObject answer(URLConnection connection) throws Exception {
		try (InputStream in = connection.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The row of a server list whose key has the given value; fails when there is none. */
	static JSONObject row(String listPath, String key, String value) throws Exception {
		JSONArray rows = server(listPath).getJSONArray("result_list");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) return rows.getJSONObject(i);
		}
		throw new AssertionError("no row with " + key + " " + value + " in " + listPath);
	}

	static String token(String user, String pass) throws Exception {
		URLConnection login = new URL("https://www.app-host.example/services/login").openConnection();
		login.setDoOutput(true);
		login.getOutputStream().write(("user=" + user + "&pass=" + pass).getBytes(StandardCharsets.UTF_8));
		return answer(login).getString("access_token");
	}
}
