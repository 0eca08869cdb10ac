/*
 * Runs the Wi-Fi hand-over screens against Robolectric's Wi-Fi shadow and local HTTP servers.
 * joined sets the network the phone is on, and scanned sets what a scan finds. added looks for a
 * saved configuration of the heater network with the key 88888888. WifiCheckActivity goes straight
 * to device setup when already on a WaterHeater network. Otherwise it adds one found by the scan
 * and polls until the phone joins it. The poll stops on success or when the screen is destroyed.
 * DeviceSetModeActivity sends the chosen home network and password to the heater, then opens
 * HomeActivity on success or shows wifi_hint2 on refusal or silence.
 */
package com.jalmetra.ecp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.jalmetra.ecp.AppTest;
import com.jalmetra.ecp.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class WifiTest extends AppTest {

	private static WifiManager wifi() {
		return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WifiInfo reports SSIDs wrapped in double quotes, so the screen has to match the name with
	 * the quotes present or stripped.
	 */
	private static void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("\"" + ssid + "\"");
		shadowOf(wifi()).setConnectionInfo(info);
	}

	private static void scanned(String... ssids) {
		List<ScanResult> results = new ArrayList<>();
		// The BSSID's last group is 5 followed by the result's index (50, 51, and so on), so past
		// ten results it grows to three digits.
		for (String ssid : ssids)
			results.add(ShadowScanResult.newInstance(ssid, "00:11:22:33:44:5" + results.size(), "[WPA2-PSK]", -50, 2437));
		shadowOf(wifi()).setScanResults(results);
	}

	private static boolean added(String ssid) {
		// Both SSID and key are compared in the quoted form that WifiConfiguration stores.
		for (WifiConfiguration c : wifi().getConfiguredNetworks())
			if (c.SSID.equals("\"" + ssid + "\"") && c.preSharedKey.equals("\"88888888\""))
				return true;
		return false;
	}

	@Test
	public void nextJoinsTheHeatersNetworkAndOpensDeviceSetup() {
		joined("WaterHeater");
		WifiCheckActivity onHeater = Robolectric.buildActivity(WifiCheckActivity.class).setup().get();
		onHeater.findViewById(R.id.btNext).performClick();
		assertEquals(DeviceSetModeActivity.class, classOf(shadowOf(onHeater).getNextStartedActivity()));

		joined("HomeNet");
		scanned("HomeNet", "WaterHeater");
		WifiCheckActivity a = Robolectric.buildActivity(WifiCheckActivity.class).setup().get();
		a.findViewById(R.id.btNext).performClick();
		// The configuration appears before the phone joins, and joined then simulates the
		// connection the poll is waiting for.
		waitFor("the heater's network added", () -> added("WaterHeater"));
		joined("WaterHeater");
		waitFor("device setup", () -> started(a) == DeviceSetModeActivity.class);
		assertEquals("連線成功", toast());
	}

	@Test
	public void aJoinedHeaterNetworkWithASuffixOpensOnlyDeviceSetupAndLeavingStopsThePoll() throws Exception {
		joined("HomeNet");
		scanned("WaterHeater-5G");
		WifiCheckActivity a = Robolectric.buildActivity(WifiCheckActivity.class).setup().get();
		a.findViewById(R.id.btNext).performClick();
		// Waits until the poll is running before switching networks, so the switch is seen by the
		// poll and not by the first check.
		waitFor("the poll", () -> a.m_bRunConnect);
		joined("WaterHeater-5G");
		waitFor("device setup", () -> started(a) == DeviceSetModeActivity.class);
		waitFor("the poll's end", () -> !a.m_bRunConnect);
		// After device setup opens, the stopped poll has launched nothing more.
		assertNull(shadowOf(a).getNextStartedActivity());

		// Once the screen is left, joining the heater's network opens nothing
		joined("HomeNet");
		ActivityController<WifiCheckActivity> left = Robolectric.buildActivity(WifiCheckActivity.class).setup();
		left.get().findViewById(R.id.btNext).performClick();
		waitFor("the poll", () -> left.get().m_bRunConnect);
		left.pause().stop().destroy();
		joined("WaterHeater");
		// Sleeps and then runs pending main-thread work, so anything a poll tick would post after
		// destruction gets a chance to run before the null check.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}

	@Test
	public void noHeaterNetworkShowsTheToastAndCheckOpensWifiSettings() {
		joined("HomeNet");
		scanned("HomeNet");
		WifiCheckActivity a = Robolectric.buildActivity(WifiCheckActivity.class).setup().get();
		a.findViewById(R.id.btNext).performClick();
		// The scan result is checked in the background, so the toast is awaited rather than
		// asserted at once.
		waitFor("the toast", () -> "未搜尋到熱水器Wifi..".equals(toast()));

		a.findViewById(R.id.btncheck).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void deviceSetupSendsTheHomeWifiToTheHeater() {
		scanned("HomeNet", "Neighbour");
		DeviceSetModeActivity a = Robolectric.buildActivity(DeviceSetModeActivity.class).setup().get();
		a.findViewById(R.id.imvSearch).performClick();
		Intent wheel = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(StringWheelActivity.class, classOf(wheel));
		// The wheel lists scan results in scan order: index 1 is Neighbour.
		assertEquals("Neighbour", wheel.getStringArrayListExtra("duration").get(1));
		shadowOf(a).receiveResult(wheel, Activity.RESULT_OK, new Intent().putExtra("duration", "HomeNet"));
		assertEquals("HomeNet", ((EditText) a.findViewById(R.id.editWifiName)).getText().toString());

		a.findViewById(R.id.btNext).performClick();
		// An empty password is refused with wifi_hint3 before any request is made.
		assertEquals(a.getString(R.string.wifi_hint3), toast());
		((EditText) a.findViewById(R.id.editWifiPWD)).setText("secret99");
		// The setup request is a GET to the heater's setting path with ssid and pass first,
		// followed by Year and further fields not checked here.
		assertTrue(a.getWifiURL().startsWith(heater.url() + "/setting?ssid=HomeNet&pass=secret99&Year="));
		a.findViewById(R.id.btNext).performClick();
		waitFor("the heater's answer", () -> started(a) == HomeActivity.class);
		assertEquals(a.getString(R.string.wifi_hint1), toast());
	}

	@Test
	public void aRefusedOrUnansweredSetupShowsTheHint() throws Exception {
		// Port 0 lets the system pick a free port. Every request is answered with 200 and the body
		// Fail, which the screen must treat as refused.
		HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		List<String> queries = new ArrayList<>();
		refusing.createContext("/", exchange -> {
			queries.add(exchange.getRequestURI().getQuery());
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("Fail".getBytes());
			exchange.close();
		});
		refusing.start();
		setting("DeviceURL", "http://127.0.0.1:" + refusing.getAddress().getPort());
		DeviceSetModeActivity a = Robolectric.buildActivity(DeviceSetModeActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editWifiName)).setText("Home Net&2");
		((EditText) a.findViewById(R.id.editWifiPWD)).setText("p#ss 99");
		a.findViewById(R.id.btNext).performClick();
		waitFor("the refusal", () -> a.getString(R.string.wifi_hint2).equals(toast()));
		// URI.getQuery decodes percent escapes, so the typed space, & and # are compared as typed.
		// The # can only arrive in the query if the request escaped it.
		assertTrue(queries.get(0).startsWith("ssid=Home Net&2&pass=p#ss 99&Year="));
		refusing.stop(0);

		// Clears the earlier toast, so the wait below only passes on a new one from the unanswered
		// attempt.
		ShadowToast.reset();
		a.findViewById(R.id.btNext).performClick();
		waitFor("no answer", () -> a.getString(R.string.wifi_hint2).equals(toast()));
		// The progress dialog is closed after a failed attempt as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
