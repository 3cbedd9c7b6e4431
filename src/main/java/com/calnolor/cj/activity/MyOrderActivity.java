/*
 * Shows the user's orders, read from the application's settings map under "orderList2", in a list
 * view, and can send an order-cancel request for a product through the shared task controller.
 * onCreate must run before sendOrderCancelRequest, because it fetches the controller that the
 * request is started on. The list adapter is built only when the list has entries. Cancel replies
 * go to cancelHandler, and messages from the adapter go to messageHandler.
 */
package com.calnolor.cj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.app.main.MVApplication;
import com.calnolor.app.util.UIUtils;
import com.calnolor.net.R;

import java.util.HashMap;
import java.util.List;

public class MyOrderActivity extends Activity {

	/**
	 * Raw list taken from the settings map. It stays null when the map is null or has no
	 * "orderList2" entry, and the list view then gets no adapter.
	 */
	List orders;

	ListView orderListView;

	OrderListAdapter orderAdapter;

	int position;

	Logger log = Logger.getInstance();

	private HashMap params = null;

	protected TaskController taskController = null;
	
	/**
	 * Static, so it is shared by every instance and outlives a recreated activity. It starts at
	 * -1.
	 */
	public static int selectedId = -1;
	
	/**
	 * The listeners and handlers are built while the instance is constructed, each holding this
	 * activity.
	 */
	AdapterView.OnItemClickListener itemClickListener = new MyOrderItemClickListener(
			this);
	
	Handler messageHandler = new MyOrderHandler(this);

	/**
	 * The most recent cancel task. Each call to sendOrderCancelRequest replaces it.
	 */
	protected HttpTask currentTask = null;

	Handler cancelHandler = new SearchOrderHandler(this);

	protected final void sendOrderCancelRequest(String productId) {
		
		log.debug(">cj sendOrderCancelRequest");
		
		String encryptedImsi = null;
		// If hashing fails, the value stays null and the URL built below carries the text "null".
		try {
			encryptedImsi = UIUtils.encryptMD5(AppConfig.imsiSource);
		} catch (MVException e2) {
			e2.printStackTrace();
		}

		String tkInfo = null;
		try {
			tkInfo = UIUtils.encryptMD5(AppConfig.cachedAccount + AppConfig.userAgent + "1");
		} catch (MVException e2) {
			e2.printStackTrace();
		}

		String cancelUrl = null;

		// Network type 0 uses the backup base URL without identity fields. Any other type uses the
		// main base URL and adds the hashed IMSI, the random seed, counter=1 and the token hash.
		if (AppConfig.networkType == 0) {
			cancelUrl = AppConfig.sdkBackupUrl
					+ "msp/orderCancel.msp?productId=" + productId + "&packageName="
					+ AppConfig.packageName + "&packageSign="
					+ AppConfig.packageSign + "&securityCode="
					+ AppConfig.securityCode + "&permissionCode="
					+ AppConfig.permissionCode + "&objType=content&sdkVersion="
					+ UIUtils.getVersionString() + "&playerType="
					+ AppConfig.playerType + "&netSpeed=2&isSupContSet=1";
		} else {
			cancelUrl = AppConfig.sdkBaseUrl + "msp/orderCancel.msp?productId=" + productId
					+ "&packageName=" + AppConfig.packageName + "&packageSign="
					+ AppConfig.packageSign + "&securityCode="
					+ AppConfig.securityCode + "&permissionCode="
					+ AppConfig.permissionCode + "&objType=content&sdkVersion="
					+ UIUtils.getVersionString() + "&playerType="
					+ AppConfig.playerType
					+ "&netSpeed=2&isSupContSet=1&imsi=" + encryptedImsi
					+ "&random=" + AppConfig.randomSeed
					+ "&counter=1&tkInfo=" + tkInfo;
		}

		log.debug(">>>>cancelUrl = " + cancelUrl);

		// The task reports back through cancelHandler. startTask resets its stage and hands it to
		// the shared thread pool.
		currentTask = new HttpTask(29,
				cancelUrl);
		currentTask.isEnabled = false;
		currentTask.setHandler(cancelHandler);
		// taskController is only set in onCreate, so calling this earlier throws a
		// NullPointerException.
		taskController.startTask(currentTask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		taskController = TaskController.getInstance();

		setContentView(R.layout.p_my_order);
		params = MVApplication.getInstance().getSettingsMap();
		if (params != null){
			orders = (List) params.get("orderList2");
		}

		findViewById(R.id.right_text_title);
		// Any exception during view setup is printed, and the screen keeps whatever was set up
		// before it.
		try {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(R.string.order_my_title);
			// With an empty or missing list, only the title is set.
			if (orders != null && orders.size() != 0) {
				orderListView = (ListView) findViewById(R.id.order_list);
				orderAdapter = new OrderListAdapter(this, orders,messageHandler);
				orderListView.setAdapter(orderAdapter);
				orderListView.setOnItemClickListener(itemClickListener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
