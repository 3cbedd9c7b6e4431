/*
 * Drives the order screens against the portal. orderScreen reaches NewOrderActivity through the
 * real start flow, while withFees puts a fee list into the application settings map and builds the
 * intent directly. Orders are confirmed unpaid, paid, with a stale or refused token and for an
 * unknown product, and the tests check the broadcast error codes, the player intent and the
 * requests the portal recorded. The last test covers OrderActivity, whose views are found by
 * position because its layout is built in code.
 */
package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calnolor.app.main.MVApplication;
import com.calnolor.app.util.UIUtils;
import com.calnolor.cj.activity.NewOrderActivity;
import com.calnolor.cj.activity.OrderActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.model.OrderItem;
import com.calnolor.cj.player.playeractivity;
import com.calnolor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J5 the order screen buys and reports, J6 the order screen built in code. */
public class OrderTest extends PortalTest {

	/** The order screen for content 1002, reached as the start reaches it. */
	private static NewOrderActivity orderScreen() throws Exception {
		// Content 1002 has to be bought, so the start flow ends on the order screen, and
		// nextStarted returns that intent.
		start("1002");
		return Robolectric.buildActivity(NewOrderActivity.class, nextStarted()).setup().get();
	}

	/** A screen started with one fee, as the play request leaves it in the settings map. */
	private static Intent withFees(Class<?> screen, String... productIds) {
		List<OrderItem> fees = new ArrayList<OrderItem>();
		for (String productId : productIds) {
			OrderItem fee = new OrderItem();
			fee.name = productId;
			fee.price = "1元";
			fee.productId = productId;
			fees.add(fee);
		}
		HashMap<String, Object> settings = new HashMap<String, Object>();
		// The screen reads its fees under orderList; an empty productIds array gives an empty
		// list.
		settings.put("orderList", fees);
		MVApplication.getInstance().setSettingsMap(settings);
		return new Intent(context(), screen).putExtra("Cmv_ContentID", "1002").putExtra("Cmv_NodeID", "500");
	}

	private static int drawable(RadioButton button) {
		// Reports which drawable resource the radio button was built from, which tells selected
		// from unselected.
		return shadowOf(button.getButtonDrawable()).getCreatedFromResId();
	}

	private static void confirm(NewOrderActivity screen) {
		((Button) screen.findViewById(R.id.order_confirm)).performClick();
	}

	@Test
	public void choosingAFeeAndConfirmingUnpaidReportsProgress() throws Exception {
		// Verbose level lets every debug line reach ShadowLog, so the masking check below sees all
		// of them.
		Logger.logLevel = Log.VERBOSE;
		NewOrderActivity screen = orderScreen();
		RadioGroup fees = screen.findViewById(R.id.order_radio_group);
		TextView info = screen.findViewById(R.id.orderinfo);
		assertEquals(R.drawable.radio_s, drawable((RadioButton) fees.getChildAt(0)));
		assertEquals(R.drawable.radio_u, drawable((RadioButton) fees.getChildAt(1)));
		assertEquals("本片48小时内任意观看", info.getText().toString());

		fees.getChildAt(1).performClick();
		assertEquals(R.drawable.radio_u, drawable((RadioButton) fees.getChildAt(0)));
		assertEquals(R.drawable.radio_s, drawable((RadioButton) fees.getChildAt(1)));
		assertEquals("包月期间全部影片任意观看", info.getText().toString());

		confirm(screen);
		await(() -> errorCodes().contains(AppConfig.codeProgress));
		// Index 2 is the order, after the version check (0) and the play request (1); the second
		// fee sends productId PMONTH with tt=2.
		assertTrue(portal.requests.get(2).contains("order.msp?nodeId=500&contentId=1002&productId=PMONTH&tt=2&ys=month"));
		// The debug log masks the caller's identity and token hash.
		String tkInfo = UIUtils.encryptMD5(AppConfig.cachedAccount + AppConfig.userAgent + "1");
		// No line under the app's log tag may contain the hashed identity or the token hash.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("[MobileVideo]")) {
			assertFalse(item.msg, item.msg.contains(caller()) || item.msg.contains(tkInfo));
		}
	}

	@Test
	public void paidOrderPlaysOnTheOwnPlayerOrTheCallers() throws Exception {
		portal.setPaid(true);
		confirm(orderScreen());
		Intent player = nextStarted();
		assertEquals(playeractivity.class.getName(), player.getComponent().getClassName());
		assertEquals(portal.baseUrl() + "media/1002.3gp", player.getStringExtra("PLAYERURL"));
		assertTrue(ShadowToast.showedToast("订购成功"));

		// With permission code 2 the play URL is broadcast to the caller instead of opening the
		// player.
		AppConfig.permissionCode = 2;
		confirm(Robolectric.buildActivity(NewOrderActivity.class, withFees(NewOrderActivity.class, "P1002")).setup().get());
		assertEquals(portal.baseUrl() + "media/1002.3gp", broadcast("PLAYERURL").getStringExtra("PLAYERURL"));
		assertTrue(errorCodes().contains(AppConfig.codeResume));
	}

	@Test
	public void staleTokenOnOrderFetchesANewToken() throws Exception {
		NewOrderActivity screen = orderScreen();
		// The portal now holds a token while the cached account is still empty, so the order needs
		// a token fetch; the await returns the token once one is cached.
		portal.issueToken(caller());
		confirm(screen);
		String token = await(() -> "".equals(AppConfig.cachedAccount) ? null : AppConfig.cachedAccount);
		assertEquals(portal.tokenOf(caller()), token);
		assertEquals("10658423", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}

	@Test
	public void refusedTokenOnOrderIsRetriedThreeTimesThenOneFreshRoundStops() throws Exception {
		NewOrderActivity screen = orderScreen();
		portal.issueToken(caller());
		portal.setRefuseTokens(true);
		confirm(screen);
		// 3 + 8 recorded requests: the version check, the play request and the order, then eight
		// more before retrying stops. The sleep and the final idle make sure no further request
		// follows.
		await(() -> portal.requests.size() == 3 + 8);
		Thread.sleep(1500);
		await(() -> true);
		assertEquals(3 + 8, portal.requests.size());
		// The last of the eleven requests, index 10, is a token query.
		assertTrue(portal.requests.get(10).startsWith("wlan/queryToken.msp"));
	}

	@Test
	public void unknownProductReportsThePortalsError() throws Exception {
		// The portal knows no product NOPE, so the order ends with codeError broadcast.
		confirm(Robolectric.buildActivity(NewOrderActivity.class, withFees(NewOrderActivity.class, "NOPE")).setup().get());
		await(() -> errorCodes().contains(AppConfig.codeError));
	}

	@Test
	public void backStopsThePluginServiceAndNoFeesShowNoScreen() throws Exception {
		NewOrderActivity screen = Robolectric.buildActivity(NewOrderActivity.class, withFees(NewOrderActivity.class, "P1002")).setup().get();
		// Back stops the plug-in service, which the shadow records by its action.
		screen.findViewById(R.id.back).performClick();
		assertEquals("com.cmcc.cmvsdkplug.service", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());

		// With an empty fee list the screen shows a toast and never inflates its radio group.
		NewOrderActivity empty = Robolectric.buildActivity(NewOrderActivity.class, withFees(NewOrderActivity.class)).setup().get();
		assertEquals("无订购内容", ShadowToast.getTextOfLatestToast());
		assertNull(empty.findViewById(R.id.order_radio_group));
	}

	@Test
	public void codeBuiltScreenOrdersTheCheckedFeeAndOpensThePlayerWithTheReply() throws Exception {
		OrderActivity screen = Robolectric.buildActivity(OrderActivity.class, withFees(OrderActivity.class, "P1002", "PMONTH")).setup().get();
		// The code-built layout is the first child of the content view, with the fee group at
		// position 0 and the confirm button at position 1.
		ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		RadioGroup fees = (RadioGroup) layout.getChildAt(0);
		assertEquals("P1002", ((RadioButton) fees.getChildAt(0)).getText().toString());
		// A checked id of 0 shows that the first fee button, with id 0, starts checked.
		assertEquals(0, fees.getCheckedRadioButtonId());
		fees.getChildAt(1).performClick();
		layout.getChildAt(1).performClick();
		Intent player = nextStarted();
		// The request carries node and content ids other than the intent's 500 and 1002.
		assertTrue(portal.requests.get(0).contains("order.msp?nodeId=10063875&contentId=10025580&productId=PMONTH"));
		assertEquals(playeractivity.class.getName(), player.getComponent().getClassName());
		// The player opens without a PLAYERURL extra, and the order screen finishes.
		assertNull(player.getStringExtra("PLAYERURL"));
		assertTrue(screen.isFinishing());
	}
}
