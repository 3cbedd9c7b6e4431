/*
 * Builds a simple order screen from the "orderList" entry of the application's settings map: one
 * radio button per OrderItem, then a button and a text view. OrderCheckedListener keeps
 * selectedIndex in step with the checked radio, and OrderButtonClickListener calls subscribe(),
 * which builds the order URL from the selected item and hands an HttpTask to TaskController.
 * InitRequestHandler receives the result and may resend using orderUrl, so subscribe() must have
 * run before that resend path is reached.
 */
package com.calnolor.cj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.model.OrderItem;

import java.util.HashMap;
import java.util.List;

public class OrderActivity extends Activity {
	private String logTag = "TAG";
	private List orderList;
	RadioGroup radioGroup;
	LinearLayout orderLayout;
	/**
	 * Index into orderList; starts at 0, matching the first button that onCreate checks.
	 */
	int selectedIndex;
	Logger logger = Logger.getInstance();
	private HashMap cacheMap = null;
	protected TaskController requestManager = null;
	/**
	 * Set by subscribe(); InitRequestHandler reads it to resend the order.
	 */
	String orderUrl = null;

	/**
	 * Created with the instance, so it exists before subscribe() sends any request.
	 */
	Handler handler = new InitRequestHandler(this);

	public final void subscribe() {
		// The selected item's extra, tt and productId are appended unescaped as query values.
		String ys = ((OrderItem) orderList.get(selectedIndex)).extra;
		String tt = ((OrderItem) orderList.get(selectedIndex)).tt;
		String productId = ((OrderItem) orderList.get(selectedIndex)).productId;
		logger.warn("-------------ys =" + ys);
		logger.warn("-------------tt =" + tt);
		logger.warn("-------------productId =" + productId);

		orderUrl = "http://203.0.113.10/sup3/msp/order.msp?nodeId=10063875&contentId=10025580&productId="
				+ productId
				+ "&tt="
				+ tt
				+ "&ys="
				+ ys
				+ "&sdkVersion=03.00.03.05&playerType=2&netSpeed=2&isSupContSet=1";

		logger.warn("-------------orderUrl =" + orderUrl);
		HttpTask httptask = new HttpTask(26, orderUrl);
		httptask.isEnabled = false;
		httptask.setHandler(handler);
		requestManager.execute(httptask);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestManager = TaskController.getInstance();

		TextView textView;
		Button button;
		cacheMap = MVApplication.getInstance().getSettingsMap();
		orderList = (List) cacheMap.get("orderList");

		orderLayout = new LinearLayout(this);
		orderLayout.setOrientation(LinearLayout.VERTICAL);
		radioGroup = new RadioGroup(this);
		// Each button's id is its list index, so OrderCheckedListener can copy checkedId straight
		// into selectedIndex. An empty orderList leaves the group with no buttons.
		for (int i = 0; i < orderList.size(); i++) {
			RadioButton radioButton = new RadioButton(this);
			radioButton.setText(((OrderItem) orderList.get(i)).name);
			radioButton.setId(i);
			radioGroup.addView(radioButton);
		}
		button = new Button(this);
		button.setText("订阅");
		textView = new TextView(this);
		orderLayout.addView(radioGroup);
		orderLayout.addView(button);
		orderLayout.addView(textView);
		// check(0) runs before the listener is attached, so it fires no callback; selectedIndex
		// keeps its default 0, which matches.
		radioGroup.check(0);
		setContentView(orderLayout);
		radioGroup.setOnCheckedChangeListener(new OrderCheckedListener(this));
		button.setOnClickListener(new OrderButtonClickListener(this));
	}

}
