/*
 * Checks the my-orders screen. Its rows come either from the portal's subscriptions, reached
 * through the start flow, or from a list put straight into the settings map. A row's cancel button
 * sends a cancel request, and the row is removed only when the portal knows the product.
 */
package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.activity.MyOrderActivity;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.model.OrderItem;
import com.calnolor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** J4: my orders are listed, and a row's cancel button cancels it. */
public class MyOrdersTest extends PortalTest {

	/**
	 * Builds the screen and forces a measure and a layout at 480 by 800 so the ListView creates
	 * child rows for getChildAt; the idle then runs the work posted to the main looper.
	 */
	private static ListView shown(Intent intent) {
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.order_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	@Test
	public void subscriptionsAreListedAndCancelRemovesTheRow() throws Exception {
		portal.subscribe(caller(), "PMONTH");
		portal.subscribe(caller(), "P1002");
		AppConfig.pollIntervalSec = 1;
		start("1001");
		// With both products subscribed, starting on content 1001 ends on MyOrderActivity instead
		// of the player.
		Intent intent = nextStarted();
		assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
		ListView list = shown(intent);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("影视包月", ((TextView) list.getChildAt(0).findViewById(R.id.myorder_text)).getText().toString());

		list.getChildAt(0).findViewById(R.id.my_order_button).performClick();
		// The cancel answer arrives later, so the test polls until the adapter is down to one row.
		await(() -> list.getAdapter().getCount() == 1);
		assertFalse(portal.subscribedProducts(caller()).contains("PMONTH"));
	}

	@Test
	public void cancelThePortalDoesNotKnowKeepsTheRow() throws Exception {
		OrderItem unknown = new OrderItem();
		unknown.name = "已失效";
		unknown.productId = "NOPE";
		List<OrderItem> orders = new ArrayList<OrderItem>();
		orders.add(unknown);
		HashMap<String, Object> settings = new HashMap<String, Object>();
		// Under orderList2 the screen finds its rows when it is started directly, without the
		// start flow.
		settings.put("orderList2", orders);
		MVApplication.getInstance().setSettingsMap(settings);
		ListView list = shown(new Intent(context(), MyOrderActivity.class));
		list.getChildAt(0).findViewById(R.id.my_order_button).performClick();
		// Waits for the cancel request, then sleeps and idles once more so a late answer is
		// handled before the rows are counted.
		await(() -> portal.requests.size() == 1);
		Thread.sleep(300);
		await(() -> true);
		assertEquals(1, list.getAdapter().getCount());
	}
}
