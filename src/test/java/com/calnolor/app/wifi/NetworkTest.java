/*
 * Tests the plug-in's connection check with its queued retry, and the Wi-Fi connector. Handler
 * messages go into got as "what", or as "what:id" when obj holds a string resource id. Connector
 * tests call connect, then play the platform's Wi-Fi broadcasts to it and check the reported
 * steps. Request tests switch Wi-Fi and airplane mode, then check the HttpTask's result code and
 * that nothing reached the portal.
 */
package com.calnolor.app.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;

import com.calnolor.PortalTest;
import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.player.playeractivity;
import com.calnolor.net.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J12 connection check and queued retry, J13 Wi-Fi connect. */
public class NetworkTest extends PortalTest {

	/** What a caller's handler was sent: what, and the string id where there is one. */
	private final List<String> got = new ArrayList<String>();
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// An obj that is not an Integer is dropped, so such messages record only their what,
			// for example "100".
			got.add(msg.obj instanceof Integer ? msg.what + ":" + msg.obj : String.valueOf(msg.what));
		}
	};

	private final WifiConnector connector = WifiConnector.getInstance(context());

	@After
	public void wifiBackOn() {
		// Runs after every test because several of them switch the connector's Wi-Fi off.
		connector.wifiManager.setWifiEnabled(true);
	}

	/** The host's Wi-Fi broadcast, delivered. */
	private void deliver(Intent intent) {
		connector.context.sendBroadcast(intent);
		// The broadcast is only queued; idling the main looper runs the receivers before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent supplicant(SupplicantState state) {
		// The cast selects the Parcelable overload of putExtra, which SupplicantState implements.
		return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (Parcelable) state);
	}

	/**
	 * Starts a connect to a network with a quoted SSID and waits for its first step, so got then
	 * holds one entry and the next report lands at index 1.
	 */
	private WifiConfiguration connecting() throws Exception {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"home\"";
		config.networkId = connector.wifiManager.addNetwork(config);
		connector.connect(config, recorder);
		await(() -> got.contains("102:" + R.string.wifi_init_connection));
		return config;
	}

	private HttpTask versionCheck() {
		HttpTask task = new HttpTask(30, "http://media2.videoportal.example/sup/ophoneV2/login.ophone?version=01");
		task.setHandler(recorder);
		TaskController.getInstance().startTask(task);
		return task;
	}

	@Test
	public void requestMadeWhileDisconnectedCompletesOnceConnected() throws Exception {
		setWifi(false);
		start("1001");
		// Gives the queued start time to try; with Wi-Fi off, nothing may reach the portal.
		Thread.sleep(1500);
		await(() -> true);
		assertEquals(0, portal.requests.size());
		setWifi(true);
		assertEquals(playeractivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void queuedRequestFailsWith8InAirplaneModeAnd5WhenNoConnectionComes() throws Exception {
		setWifi(false);
		// With airplane mode on, the request is expected to fail with 8 instead of waiting for a
		// connection.
		Settings.System.putInt(context().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		versionCheck();
		await(() -> got.contains("8"));

		Settings.System.putInt(context().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		versionCheck();
		Thread.sleep(1500);
		// Ten seconds of looper time with no connection must end the queued request with 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("5", got.get(got.size() - 1));
		assertEquals(0, portal.requests.size());
	}

	@Test
	public void mobileDataOnCmnetCountsAsConnected() throws Exception {
		connector.wifiManager.setWifiEnabled(false);
		setWifi(false);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("cmnet");
		shadowOf((ConnectivityManager) context().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Running onCreate again makes the application read the mobile network set just above,
		// which must count as connected type 2 because its extra info is cmnet.
		MVApplication.getInstance().onCreate();
		assertEquals(2, AppConfig.networkType);
		versionCheck();
		await(() -> got.contains("1"));
	}

	@Test
	public void connectReportsEachStepThenConnected() throws Exception {
		connecting();
		deliver(supplicant(SupplicantState.AUTHENTICATING));
		deliver(supplicant(SupplicantState.COMPLETED));
		deliver(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		// Each supplicant step reports 102 with its string, and the connected network state ends
		// with 101.
		assertEquals(List.of("102:" + R.string.wifi_init_connection, "102:" + R.string.wifi_authenticating,
				"102:" + R.string.wifi_obtainIPing, "101:" + R.string.wifi_connected_successed), got);
	}

	@Test
	public void supplicantErrorOrDisconnectFailsAndDisablesTheNetwork() throws Exception {
		WifiConfiguration config = connecting();
		// A supplicant error must fail the attempt with 100 and disable the network it was trying.
		deliver(supplicant(SupplicantState.DISCONNECTED).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		assertEquals("100", got.get(1));
		assertFalse(shadowOf(connector.wifiManager).isNetworkEnabled(config.networkId));

		// The platform reports the SSID of the network being tried in quotes, as the configuration holds it.
		got.clear();
		config = connecting();
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("home");
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		shadowOf(connector.wifiManager).setConnectionInfo(info);
		deliver(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
		// A plain disconnect from the network being tried fails the same way.
		assertEquals("100", got.get(1));
		assertFalse(shadowOf(connector.wifiManager).isNetworkEnabled(config.networkId));
	}

	@Test
	public void wifiTurnedOffReports103() throws Exception {
		connecting();
		connector.wifiManager.setWifiEnabled(false);
		// This broadcast carries no extras; with Wi-Fi just switched off, it must report 103.
		deliver(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		assertEquals("103", got.get(1));
	}

	@Test
	public void noEventFor90SecondsTimesOutTheLatestAttempt() throws Exception {
		connecting();
		// Timing: the first attempt starts at 0 s and a second at 60 s. At 100 s no 100 may have
		// come, even though the first attempt's 90 s ran out at 90 s, so only the latest attempt
		// times out. By 151 s the second attempt's 90 s have ended at 150 s, and 100 arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		connector.connect(connector.wifiConfig, recorder);
		await(() -> got.size() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		assertFalse(got.contains("100"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("100", got.get(2));
	}
}
