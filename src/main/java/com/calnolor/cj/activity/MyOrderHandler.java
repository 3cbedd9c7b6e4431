/*
 * Receives messages whose obj is a clicked row's child view, records that row's position on
 * MyOrderActivity, and for type 2 asks the activity to cancel the order at that row. The position
 * is stored before the switch, so other types still update it.
 */
package com.calnolor.cj.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.calnolor.cj.model.OrderItem;

final class MyOrderHandler extends Handler {
	private final MyOrderActivity activity;

	MyOrderHandler(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		// obj must be a View; getPositionForView maps it back to a list index.
		View view = (View) msg.obj;
		this.activity.position = this.activity.orderListView
				.getPositionForView(view);
		switch (msg.what) {
		default:
			return;

		case 2:
			this.activity.log.debug(">cj feeName = "
					+ ((OrderItem) this.activity.orders.get(this.activity.position)).name);
			this.activity.log.debug(">cj productId= "
					+ ((OrderItem) this.activity.orders.get(this.activity.position)).productId);
			// A null entry or an empty productId stops the cancel request.
			if ((this.activity.orders.get(this.activity.position) == null)
					|| ("".equals(((OrderItem) this.activity.orders
							.get(this.activity.position)).productId))) {
				return;
			}
			this.activity
					.sendOrderCancelRequest(((OrderItem) this.activity.orders
							.get(this.activity.position)).productId);
			return;
		}
	}
}
