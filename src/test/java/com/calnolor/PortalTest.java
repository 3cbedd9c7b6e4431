/*
 * Base class for every Robolectric test here. Before each test it starts a portal from the stub
 * catalog, resets the static AppConfig values that tests change, sets a short connect timeout and
 * reports Wi-Fi as connected; after each test it stops the portal. Helpers start the plug-in as a
 * caller would, switch Wi-Fi, compute the caller's hashed identity and poll the main looper for
 * started activities and broadcasts.
 */
package com.calnolor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.os.Looper;

import com.calnolor.app.main.MainActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalStub;

/**
 * Runs each test against a fresh portal stand-in, with connected Wi-Fi (the host's part).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

	protected PortalStub portal;

	@Before
	public void startPortal() throws Exception {
		portal = new PortalStub("stubs/portal-catalog.json");
		portal.configure();
		// AppConfig fields are static and outlive a test within the process, so every one a test
		// may change is set back here.
		AppConfig.encryptionEnabled = true;
		AppConfig.permissionCode = 1;
		AppConfig.pollIntervalSec = 0;
		AppConfig.pendingCount = 0;
		AppConfig.cachedAccount = "";
		// A 50 ms connect timeout keeps failing requests short.
		AppConfig.connectTimeoutMs = 50;
		AppConfig.tokenRound = 1;
		AppConfig.serverTime = "";
		AppConfig.networkType = 1;
		Logger.logLevel = Log.ERROR;
		setWifi(true);
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** The caller starts the plug-in on a content. */
	protected static void start(String contentId) {
		Intent intent = new Intent(context(), MainActivity.class);
		intent.putExtra("Cmv_ContentID", contentId);
		intent.putExtra("Cmv_NodeID", "500");
		// setup drives the activity through create, start and resume, so onCreate runs and sends
		// the first request.
		Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected static void setWifi(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null active network info reports no connection at all.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** The caller's identity as the portal sees it. */
	protected static String caller() throws Exception {
		return com.calnolor.app.util.UIUtils.encryptMD5(AppConfig.imsiSource);
	}

	/** Runs the main looper, its clock going with the real one, until the condition holds, for up to ten seconds. */
	protected static <T> T await(Callable<T> condition) throws Exception {
		// 500 rounds of 20 ms make up the ten seconds.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			// Any non-null value other than Boolean.FALSE counts as met, so a condition can return
			// the object the test needs, such as an intent or a token.
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		// fail throws AssertionError, so the null return is never reached.
		fail("timed out");
		return null;
	}

	protected static Intent nextStarted() throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call yields the next
		// started activity.
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Every Cmv_ErrorCode broadcast to the caller so far. */
	protected static List<Integer> errorCodes() {
		List<Integer> codes = new java.util.ArrayList<Integer>();
		// Broadcasts without the extra are skipped, so the -1 default is never added.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (intent.hasExtra("Cmv_ErrorCode")) {
				codes.add(intent.getIntExtra("Cmv_ErrorCode", -1));
			}
		}
		return codes;
	}

	/** The first broadcast to the caller that carries the extra. */
	protected static Intent broadcast(String extra) throws Exception {
		return await(() -> {
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			for (Intent intent : sent) {
				// Only broadcasts with the caller's receive action and the extra count.
				if ("com.cmv.sdk.AppactReceive".equals(intent.getAction()) && intent.hasExtra(extra)) {
					return intent;
				}
			}
			return null;
		});
	}
}
