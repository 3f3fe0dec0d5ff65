package com.telrito.jiazhengapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;

import backend.Backend;

/** Starts the backend replacement for a test class, points the app at it, and gives every test a fresh seed on the same port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
	protected static Backend backend;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = Backend.start(0);
		System.setProperty("jiazheng.url", "http://127.0.0.1:" + backend.getPort() + "/app/");
	}

	/** The application reads the address before this runs, so the port stays the same. */
	@Before
	public void freshBackend() throws Exception {
		int port = backend.getPort();
		backend.stop();
		backend = Backend.start(port);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	/** Logs in through the login screen, as a person does, and returns the application holding the session. */
	protected static JiaZhengApplication logIn(String phone, String password) {
		LoainActivity login = Robolectric.buildActivity(LoainActivity.class).setup().get();
		((EditText) login.findViewById(R.id.nameEdit)).setText(phone);
		((EditText) login.findViewById(R.id.passEdit)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		JiaZhengApplication application = (JiaZhengApplication) login.getApplication();
		waitFor(() -> login.isFinishing());
		return application;
	}

	/** Sends a request straight to the backend (another device's doing) and requires success. */
	protected static void post(String php, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jiazheng.url") + php).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":\"1\""));
	}

	/** The text of the TextView with that id under a view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The live Volley dispatcher threads: five for each request queue started and not stopped. */
	protected static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && (t instanceof NetworkDispatcher || t instanceof CacheDispatcher)).count();
	}

	/** Starts the screen, pauses and resumes it twice with one request queue, and closes it with none left. */
	protected static void keepsOneRequestQueue(ActivityController<?> screen) {
		long before = volleyThreads();
		screen.setup();
		long running = volleyThreads();
		screen.pause().resume().pause().resume();
		assertEquals(running, volleyThreads());
		screen.pause().stop().destroy();
		waitFor(() -> volleyThreads() == before);
	}

	/**
	 * Runs the main looper, its clock following real time, until the condition holds; Volley
	 * answers arrive from its own threads.
	 */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
