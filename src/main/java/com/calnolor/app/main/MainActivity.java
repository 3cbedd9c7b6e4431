/*
 * Starts the plug-in. onCreate reads the content and node ids from the launching intent, registers
 * a receiver for clock and time-zone changes, shows a progress dialog and runs AsyncInitTask.
 * initNetworkState takes the network state and queues the version check on the shared
 * TaskController. Its handler either downloads an update through downloadApk or reaches
 * sendInitRequest through startPlayRequest. A request that needs a token is parked in
 * taskAwaitingToken while requestToken fetches a token on a background thread, and tokenRetryCount
 * counts the refused answers in the current round.
 */
package com.calnolor.app.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.calnolor.app.util.UIUtils;
import com.calnolor.cj.activity.NewOrderActivity;
import com.calnolor.cj.apn.SystemNetworkController;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.config.ServerUrls;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.DownloadTask;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;

import java.io.File;

/**
 * The start: reads the content to play from the caller's extras, checks the version, then sends
 * the play request (or the order list query) and hands the answer on.
 */
public class MainActivity extends Activity {

	Logger logger = Logger.getInstance();

	/**
	 * Read by HttpClientHelper: while neither this nor AppConfig.hasInit is set, every WLAN
	 * request carries the caller's identity and the encrypted path in its body.
	 */
	public static boolean initialized = false;

	/**
	 * Null until onCreate, and still null if the intent has no Cmv_ContentID extra; it is passed
	 * as it is to buildPlayUrl.
	 */
	String contentId = null;

	String nodeId = null;

	// The last message written, read by TitleHandler.
	Object pendingData = null;

	// Token requests answered with a non-zero status in the current round.
	int tokenRetryCount = 0;

	// The version check.
	HttpTask loginRequest = null;

	// The request that needed a token, sent again once the token is cached.
	HttpTask taskAwaitingToken = null;

	// The token request.
	HttpTask tokenQueryTask = null;

	Handler tokenResultHandler = new GetTokenHandler(this);

	/**
	 * The shared controller singleton: every HttpTask here is queued on it, while downloadApk uses
	 * the static execute instead.
	 */
	TaskController requestQueue = TaskController.getInstance();

	/**
	 * Built when the object is built, so onCreate registers and onDestroy unregisters the same
	 * instance; unregistering a receiver that was never registered throws
	 * IllegalArgumentException.
	 */
	private BroadcastReceiver timeReceiver = new TimeChangeReceiver(this);

	private ProgressDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Either extra may be missing, which leaves its field null.
		contentId = getIntent().getStringExtra("Cmv_ContentID");
		nodeId = getIntent().getStringExtra("Cmv_NodeID");
		// Both a clock change and a zone change reach the receiver; StartTest shows that a clock
		// change sends the play request again.
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		registerReceiver(timeReceiver, filter);
		// The dialog is shown before AsyncInitTask starts, so the field is set before the init
		// work begins.
		dialog = ProgressDialog.show(this, null, "加载中...");
		new AsyncInitTask(this).execute();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	/**
	 * Takes the network state, then sends the version check that starts the flow.
	 */
	final void initNetworkState() {
		// The network controller is initialised with the application context before the first
		// request is queued.
		resetNetworkState();
		dispatchLogin();
	}

	final void resetNetworkState() {
		SystemNetworkController.getInstance().initialize(getApplicationContext());
	}

	/**
	 * Version check: CheckVersionHandler downloads the update, or goes on to the play request.
	 */
	final void dispatchLogin() {
		// Task id 30; the version string is appended straight to the login URL, giving for example
		// ...login.ophone?version=01 as StartTest checks.
		loginRequest = new HttpTask(30, ServerUrls.loginUrl + UIUtils.getVersionString());
		loginRequest.setHandler(new CheckVersionHandler(this));
		requestQueue.startTask(loginRequest);
	}

	final void sendInitRequest() {
		// Task id 23. Both hashes come from md5 below and are null if hashing fails. The token
		// hash covers the cached account, the user agent and a literal 1, the same value the order
		// list query sends as tkInfo.
		HttpTask task = new HttpTask(23, NewOrderActivity.buildPlayUrl(contentId, nodeId,
				md5(AppConfig.imsiSource), md5(AppConfig.cachedAccount + AppConfig.userAgent + "1")));
		task.setHandler(new InitRequestHandler(this));
		requestQueue.startTask(task);
	}

	final void sendSearchOrderRequest() {
		// Task id 28; every value is appended to the query as it is, and counter is fixed at 1.
		HttpTask task = new HttpTask(28, AppConfig.sdkBaseUrl
				+ "msp/orderList.msp?packageName=" + AppConfig.packageName
				+ "&packageSign=" + AppConfig.packageSign
				+ "&securityCode=" + AppConfig.securityCode
				+ "&permissionCode=" + AppConfig.permissionCode
				+ "&imsi=" + md5(AppConfig.imsiSource)
				+ "&random=" + AppConfig.randomSeed
				+ "&counter=1&tkInfo=" + md5(AppConfig.cachedAccount + AppConfig.userAgent + "1"));
		task.setHandler(new SearchOrderListHandler(this));
		requestQueue.startTask(task);
	}

	/**
	 * As on the order screen: a new identity, the activation SMS, then the token is fetched off
	 * the UI thread.
	 */
	final void requestToken(HttpTask callerTask) {
		// Stored before the thread starts, so the answer to the token request can find the request
		// to send again.
		taskAwaitingToken = callerTask;
		// Runs on the calling thread, before the token thread is started.
		NewOrderActivity.resetIdentity(this);
		new Thread(new GetTokenRunnable(this)).start();
	}

	final void resetTokenState() {
		// Starts a new round, so refusals from an earlier round do not count.
		tokenRetryCount = 0;
	}

	final void writeMessage(String message) {
		pendingData = message;
	}

	/**
	 * Static wrapper that sends the play request for the given activity.
	 */
	static void startPlayRequest(MainActivity activity) {
		activity.sendInitRequest();
	}

	final void downloadApk(String url) {
		// The download goes to update.apk inside the app's cache directory, and UpdateHandler
		// receives the result.
		DownloadTask task = new DownloadTask(url, new File(getCacheDir(), "update.apk").getPath());
		task.setHandler(new UpdateHandler(this));
		// Run through the static TaskController.execute rather than through
		// requestQueue.startTask.
		TaskController.execute(task);
	}

	final void dismissDialog() {
		// Null until onCreate has shown the dialog.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Hashes through UIUtils.encryptMD5 and turns an MVException into null; in
	 * sendSearchOrderRequest the concatenation then writes the text null into the query.
	 */
	private static String md5(String text) {
		try {
			return UIUtils.encryptMD5(text);
		} catch (MVException e) {
			return null;
		}
	}
}
