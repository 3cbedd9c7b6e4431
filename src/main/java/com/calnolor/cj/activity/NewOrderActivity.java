/*
 * Lets the user choose one of the order options stored in the settings map under "orderList" and
 * sends an order request for that option. The choices are shown as radio buttons, together with
 * the description of the chosen one. onCreate loads the options and calls buildUrls, which hashes
 * the IMSI and the cached account, reads the content and node IDs from the intent extras, builds
 * the play URL and rebuilds the whole screen. sendOrderRequest builds the order URL from the
 * selected option and the last computed hashes, then starts it on the task controller with replies
 * going to orderHandler. requestToken records the task that needs a token, resets the identity and
 * fetches the token on a new thread; onTokenReady then rebuilds the URLs.
 */
package com.calnolor.cj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.model.OrderItem;
import com.calnolor.app.util.PreferenceStore;
import com.calnolor.app.util.UIUtils;
import com.calnolor.net.R;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

public class NewOrderActivity extends Activity {

	RadioGroup orderRadioGroup;

	/**
	 * Index of the chosen option in orderFees. It is also that option's radio button id, because
	 * the buttons get ids 0 to n-1. It must stay below the option count, or the list lookups
	 * throw.
	 */
	int selectedIndex;

	List orderFees;

	Logger log = Logger.getInstance();

	private HashMap params = null;

	/**
	 * The last order URL built by sendOrderRequest.
	 */
	String orderUrl = null;

	String playUrl = null;

	protected TaskController taskController = null;

	RadioButton currentRadio = null;

	/**
	 * True from onCreate or onResume until onPause.
	 */
	boolean isResumed = false;

	boolean tokenRequired = true;

	/**
	 * Filled by buildUrls. They are null when hashing fails.
	 */
	String encryptedImsi = "";

	String tkInfo = "";

	private View.OnClickListener backClickListener = new StopServiceClickListener(
			this);

	private TextView titleView;

	private ImageButton backButton;

	private String contentId = null;

	private String nodeId = null;

	HttpTask orderTask = null;

	Handler orderHandler = new OrderRequestHandler(this);

	HttpTask tokenQueryTask = null;

	/**
	 * Set by requestToken to the task that asked for the token.
	 */
	HttpTask taskAwaitingToken = null;

	int orderMode = 1;

	Handler tokenHandler = new TokenHandler(this);

	// The confirm button sends the order only while this is set.
	boolean orderEnabled = true;

	// Set to fetch the token without first waiting for the activation SMS.
	boolean skipDelay = false;

	// Token requests answered with a non-zero status in the current round.
	int tokenRetryCount = 0;

	/**
	 * Starts a round of token requests with no retries counted.
	 */
	final void resetTokenState() {
		tokenRetryCount = 0;
	}

	/**
	 * The new token is cached, so the URLs are built again with its hash.
	 */
	final void onTokenReady() {
		buildUrls();
	}

	/**
	 * Rebuilds the hashes, the play URL and the whole order screen. Because it calls
	 * setContentView, each call discards the old radio buttons and creates them again.
	 */
	private void buildUrls() {

		encryptedImsi = null;
		try {
			encryptedImsi = UIUtils.encryptMD5(AppConfig.imsiSource);
		} catch (MVException e2) {
			e2.printStackTrace();
		}

		tkInfo = null;
		try {
			log.debug("******************************************************");
			// The cached account is logged masked, never in plain text.
			log.debug(">>>cj GlobalSetting.TOKEN = " + (AppConfig.cachedAccount == null ? null : "***"));
			log.debug(">>>cj GlobalSetting.userAgent = " + AppConfig.userAgent);
			// The hash covers the cached account, the user agent and "1". After resetIdentity has
			// cleared the account, the hash covers only the user agent and "1".
			tkInfo = UIUtils.encryptMD5(AppConfig.cachedAccount + AppConfig.userAgent + "1");
			log.debug(">>>cj md5Tkinfo = " + (tkInfo == null ? null : "***"));
		} catch (MVException e2) {
			e2.printStackTrace();
		}
		if (orderFees == null || orderFees.size() == 0) {
			// With no options, the method returns before any layout is set.
			Toast.makeText(this, "无订购内容", 1000).show();
			return;
		} else {
			Bundle bundle;
			// The activity must be started with extras, or the reads below throw a
			// NullPointerException.
			bundle = getIntent().getExtras();

			contentId = bundle.getString("Cmv_ContentID");
			nodeId = bundle.getString("Cmv_NodeID");

			playUrl = buildPlayUrl(contentId, nodeId, encryptedImsi, tkInfo);

			setContentView(R.layout.neworder);

			titleView = (TextView) findViewById(R.id.title_name);
			titleView.setText("订购");

			orderRadioGroup = (RadioGroup) findViewById(R.id.order_radio_group);

			backButton = (ImageButton) findViewById(R.id.back);
			backButton.setOnClickListener(backClickListener);
			TextView orderinfoTxt = (TextView) findViewById(R.id.orderinfo);

			// Each option's label is "name:price", or just the price when the name is null. Its id
			// is its list index.
			for (int i = 0; i < orderFees.size(); i++) {
				currentRadio = new RadioButton(this);
				currentRadio.setWidth(800);
				if (((OrderItem) orderFees.get(i)).name!=null)
				{
					currentRadio.setText(((OrderItem) orderFees.get(i)).name+":"+((OrderItem) orderFees.get(i)).price);
				}
				else{
					currentRadio.setText(((OrderItem) orderFees.get(i)).price);
				}
				currentRadio.setId(i);
				currentRadio.setButtonDrawable(R.drawable.radio_u);
				currentRadio.setOnClickListener(new RadioClickListener(this));
				orderRadioGroup.addView(currentRadio);
				// The selected option gets the radio_s drawable and the rest get radio_u.
				if (i == selectedIndex) {
					currentRadio.setButtonDrawable(R.drawable.radio_s);
				}
			}

			final Button confirmButton = (Button) findViewById(R.id.order_confirm);

			// The group is checked before the listener is attached, so this initial check does not
			// reach NewOrderCheckedListener.
			orderRadioGroup.check(selectedIndex);
			orderRadioGroup
					.setOnCheckedChangeListener(
					new NewOrderCheckedListener(this, orderinfoTxt));
			log
					.debug(">>>>>>>>>>>>desc>>>>>>>>>>>>>>>>"
							+ ((OrderItem) orderFees
									.get(selectedIndex)).desc);
			// The description view may be absent from the layout. Only then is the text skipped.
			if (orderinfoTxt != null){
				orderinfoTxt
						.setText(((OrderItem) orderFees
								.get(selectedIndex)).desc);
				log.debug("*******************000***********************");
			}
			else
			log.debug("*******************123***********************");

			confirmButton.setOnClickListener(new SubscribeClickListener(this));
		}

	}
	/**
	 * The play URL for a content; MainActivity sends the first play request on it too.
	 */
	public static String buildPlayUrl(String contentId, String nodeId,
			String encryptedImsi, String tkInfo) {
		String playUrl;
		// There are four variants. Network type 0 uses the backup base URL without identity
		// fields, and any other type uses the main base URL with imsi, random, counter=1 and
		// tkInfo. A pending count of 1 leaves out contentId, objType, sdkVersion, netSpeed and
		// isSupContSet. For example, network type 1 with a pending count of 1 gives sdkBaseUrl +
		// "data/sdk/playUrl.jsp?nodeId=N&packageName=…&imsi=…&random=…&counter=1&tkInfo=…&playerType=…".
		if (AppConfig.networkType == 0) {
			if (1 == AppConfig.pendingCount) {
				Logger.getInstance()
						.debug("ContentID----456----->>><<>"
								+ contentId);
				playUrl = AppConfig.sdkBackupUrl
						+ "data/sdk/playUrl.jsp?nodeId=" + nodeId
						+ "&packageName=" + AppConfig.packageName
						+ "&packageSign=" + AppConfig.packageSign
						+ "&securityCode=" + AppConfig.securityCode
						+ "&permissionCode=" + AppConfig.permissionCode
						+ "&playerType=" + AppConfig.playerType;
			} else {
				playUrl = AppConfig.sdkBackupUrl
						+ "data/sdk/playUrl.jsp?nodeId=" + nodeId
						+ "&contentId=" + contentId + "&packageName="
						+ AppConfig.packageName + "&packageSign="
						+ AppConfig.packageSign + "&securityCode="
						+ AppConfig.securityCode + "&permissionCode="
						+ AppConfig.permissionCode
						+ "&objType=content&sdkVersion="
						+ UIUtils.getVersionString()
						+ "&playerType=" + AppConfig.playerType
						+ "&netSpeed=2&isSupContSet=1";
			}
		} else {
			if (1 == AppConfig.pendingCount) {
				playUrl = AppConfig.sdkBaseUrl + "data/sdk/playUrl.jsp?nodeId="
						+ nodeId + "&packageName=" + AppConfig.packageName
						+ "&packageSign=" + AppConfig.packageSign
						+ "&securityCode=" + AppConfig.securityCode
						+ "&permissionCode=" + AppConfig.permissionCode
						+ "&imsi=" + encryptedImsi + "&random="
						+ AppConfig.randomSeed
						+ "&counter=1&tkInfo=" + tkInfo
						+ "&playerType=" + AppConfig.playerType;
			} else {
				playUrl = AppConfig.sdkBaseUrl
						+ "data/sdk/playUrl.jsp?nodeId=" + nodeId
						+ "&contentId=" + contentId + "&packageName="
						+ AppConfig.packageName + "&packageSign="
						+ AppConfig.packageSign + "&securityCode="
						+ AppConfig.securityCode + "&permissionCode="
						+ AppConfig.permissionCode
						+ "&objType=content&sdkVersion="
						+ UIUtils.getVersionString()
						+ "&playerType=" + AppConfig.playerType
						+ "&netSpeed=2&isSupContSet=1&imsi="
						+ encryptedImsi + "&random="
						+ AppConfig.randomSeed
						+ "&counter=1&tkInfo=" + tkInfo;
			}
		}
		return playUrl;
	}

	public final void sendOrderRequest() {

		// The selected option's extra, tt and productId become the ys, tt and productId query
		// fields.
		String ys = ((OrderItem) orderFees.get(selectedIndex)).extra;
		String tt = ((OrderItem) orderFees.get(selectedIndex)).tt;
		String productId = ((OrderItem) orderFees
				.get(selectedIndex)).productId;
		// This overwrites the contentId field itself, so the blank value lasts until buildUrls
		// reads the extras again.
		if (1 == AppConfig.pendingCount) {
			contentId = "";
		}

		log.warn("-------------ys =" + ys);
		log.warn("-------------tt =" + tt);
		log.warn("-------------productId =" + productId);

		// Same network split as the play URL. The hashes come from the last buildUrls call, so a
		// newly cached token only shows up here after onTokenReady.
		if (AppConfig.networkType == 0) {
			orderUrl = AppConfig.sdkBackupUrl
					+ "msp/order.msp?nodeId=" + nodeId
					+ "&contentId=" + contentId + "&productId="
					+ productId
					+ "&tt=" + tt + "&ys=" + ys + "&packageName="
					+ AppConfig.packageName + "&packageSign="
					+ AppConfig.packageSign + "&securityCode="
					+ AppConfig.securityCode + "&permissionCode="
					+ AppConfig.permissionCode + "&sdkVersion="
					+ UIUtils.getVersionString() + "&playerType="
					+ AppConfig.playerType + "&netSpeed=2&isSupContSet=1";
		} else {
			orderUrl = AppConfig.sdkBaseUrl + "msp/order.msp?nodeId="
					+ nodeId + "&contentId="
					+ contentId + "&productId="
					+ productId + "&tt=" + tt + "&ys=" + ys
					+ "&packageName=" + AppConfig.packageName
					+ "&packageSign=" + AppConfig.packageSign
					+ "&securityCode=" + AppConfig.securityCode
					+ "&permissionCode=" + AppConfig.permissionCode
					+ "&sdkVersion=" + UIUtils.getVersionString()
					+ "&playerType=" + AppConfig.playerType
					+ "&netSpeed=2&isSupContSet=1&imsi=" + encryptedImsi
					+ "&random=" + AppConfig.randomSeed
					+ "&counter=1&tkInfo=" + tkInfo;
		}

		// The caller's identity and token hash are masked in the log.
		log.warn("-------------orderUrl =" + orderUrl.replaceAll("&imsi=.*", "&imsi=***"));

		// The order task reports through orderHandler.
		orderTask = new HttpTask(25, orderUrl);
		orderTask.isEnabled = false;
		orderTask.setHandler(orderHandler);
		taskController.startTask(orderTask);
	}

	/**
	 * resetIdentity, including the activation SMS, runs on the calling thread before the token
	 * thread starts.
	 */
	protected final void requestToken(HttpTask callerTask) {
		log.debug("------------need to get Token--------------");
		
		taskAwaitingToken = callerTask;

		resetIdentity(this);

		Thread t = new Thread(new TokenRequestRunnable(this));
		t.start();
	}

	/**
	 * The identity part of a token request, which MainActivity makes too.
	 */
	public static void resetIdentity(Context context) {
		PreferenceStore.getInstance(context).saveTempId("");
		// The new seed, between 0 and 9999, appears as random= in every URL built afterwards.
		AppConfig.randomSeed = new SecureRandom().nextInt(10000);
		// Clearing the account changes the token hash computed by the next buildUrls.
		AppConfig.cachedAccount = "";

		try {
			// If the SMS fails, the error is printed and the sequence number is still reset.
			UIUtils.sendActivationSms();
		} catch (MVException e) {
			e.printStackTrace();
		}

		AppConfig.sequenceNo = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Rebuilding after a configuration change re-inflates the layout for the new configuration
		// and recreates the buttons.
		buildUrls();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		taskController = TaskController.getInstance();
		// Unlike MyOrderActivity, this requires a non-null settings map.
		params = MVApplication.getInstance().getSettingsMap();
		this.orderFees = (List) params.get("orderList");
		log.debug(">>>>>>>>>>>>>fee  = " + orderFees);
		buildUrls();

		// Sends AppConfig.codePause under Cmv_ErrorCode to receivers of the
		// com.cmv.sdk.AppactReceive action, after the screen is built.
		Intent intent = new Intent();
		intent.setAction("com.cmv.sdk.AppactReceive");
		intent.putExtra("Cmv_ErrorCode", AppConfig.codePause);
		sendBroadcast(intent);

		isResumed = true;
	}

	@Override
	protected void onPause() {
		isResumed = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isResumed = true;
		super.onResume();
	}
}
