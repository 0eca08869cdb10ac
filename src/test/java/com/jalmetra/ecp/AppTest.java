/*
 * Base of the app's Robolectric tests. Before each test it starts a Cloud server and a Heater on
 * the broker as DEVICE, and points the "ECP" settings at them. After each test it uninits any
 * MqttManager and stops both. The main looper is paused, so tests advance it through waitFor or
 * idleFor. Helpers read and write settings, call the cloud directly, and read toasts and started
 * activities.
 */
package com.jalmetra.ecp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.Cloud;
import standin.Heater;

/** Runs the app under Robolectric against the local broker and the heater and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
	/**
	 * Nothing here starts a broker; one must already listen on this address.
	 */
	public static final String BROKER = "tcp://127.0.0.1:1883";
	public static final String DEVICE = "TESTDEV01";
	protected Heater heater;
	protected Cloud cloud;

	@Before
	public void startStandIns() throws Exception {
		cloud = new Cloud();
		cloud.start();
		heater = new Heater();
		heater.start(BROKER, DEVICE);
		setting("MqttURI", BROKER);
		setting("CloudURL", cloud.url());
		setting("DeviceURL", heater.url());
		// The key keeps its trailing space, the same key BaseActivity reads.
		setting("deviceid ", DEVICE);
	}

	@After
	public void stopStandIns() throws Exception {
		// The manager is uninited before the servers it talks to stop.
		if (MqttManager.getinstace() != null)
			MqttManager.getinstace().uninit();
		heater.stop();
		cloud.stop();
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static void setting(String key, String value) {
		// Mode 0 is MODE_PRIVATE, the mode BaseActivity uses; commit writes before returning.
		context().getSharedPreferences("ECP", 0).edit().putString(key, value).commit();
	}

	public static String setting(String key) {
		return context().getSharedPreferences("ECP", 0).getString(key, "");
	}

	/** Runs the main looper until the condition holds, for at most 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// The sandbox's clock stands still while the looper idles, so the wait counts its naps.
		for (int i = 0; ; i++) {
			// Idling runs everything posted to the main looper, including handler messages from
			// worker threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// Sleeps run for i = 0 to 750, 751 naps of 20 ms, about 15 s before failing.
			if (i > 750)
				fail("timed out waiting for " + what);
			try {
				// A real sleep gives worker and MQTT threads time to deliver.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Sends one request to the cloud stand-in and gives the reply's body. */
	public String cloud(String method, String path, String body) throws Exception {
		// This goes straight to the server, bypassing the app, to seed or read documents.
		HttpURLConnection http = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
		http.setRequestMethod(method);
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// From status 400 up the error stream is read, and it may be null.
		try (InputStream in = http.getResponseCode() < 400 ? http.getInputStream() : http.getErrorStream()) {
			if (in != null)
				in.transferTo(reply);
		}
		return reply.toString("UTF-8");
	}

	public static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	public static Class<?> started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Null when nothing was started or the intent names no component.
		return intent == null || intent.getComponent() == null ? null : classOf(intent);
	}

	public static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
