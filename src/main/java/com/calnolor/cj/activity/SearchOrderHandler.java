/*
 * Handles request results for MyOrderActivity. A non-empty "code" entry is broadcast as a
 * Cmv_ErrorCode; otherwise a "status" of exactly "true" removes the order matching the row at
 * activity.position and refreshes orderAdapter. Because position is set by the click listener and
 * MyOrderHandler, it must still point at the same row when the reply arrives.
 */
package com.calnolor.cj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.model.OrderItem;

import java.util.HashMap;
import java.util.Iterator;

final class SearchOrderHandler extends Handler {
	private final MyOrderActivity activity;

	SearchOrderHandler(MyOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.activity.log.debug("....---....---->>>>>sendSearchOrderListHandler"
				+ msg.what + "/" + msg.obj);
		switch (msg.what) {
		case 1:
			if ((msg.obj != null) && (msg.obj instanceof HashMap)) {
				HashMap map = (HashMap) msg.obj;
				String errCode = (String) map.get("code");
				// Codes map as in OrderRequestHandler: 908 to codeError, 906, 907, 909 and 910 to
				// codeCancel, and others are broadcast with no extra.
				if ((errCode != null) && (!"".equals(errCode))) {
					this.activity.log.debug(">>>errCode = " + errCode);
					Intent intent = new Intent();
					intent.setAction("com.cmv.sdk.AppactReceive");
					if ("906".equals(errCode))
						intent.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("907".equals(errCode))
						intent.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("908".equals(errCode))
						intent.putExtra("Cmv_ErrorCode",
								AppConfig.codeError);
					else if ("909".equals(errCode))
						intent.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("910".equals(errCode))
						intent.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					this.activity.sendBroadcast(intent);
				} else {
					String status = (String) map.get("status");
					if ((status != null) && (!"".equals(status)) &&
							"true".equals(status)) {
						Iterator iterator = null;
						OrderItem item = null;
						// Finds the first order whose productId equals that of the row at
						// position; item is reset to null on each mismatch, so a loop with no
						// match leaves nothing to remove. Example: productIds A, B, A with
						// position 2 matches index 0 first, and that entry is removed.
						if(activity.orders != null){
							iterator = activity.orders.iterator();
							while(iterator.hasNext())
							{
								item = (OrderItem)iterator.next();
								if(item.productId != null && item.productId.equals(((OrderItem) activity.orders.get(activity.position)).productId))
								{
									activity.log.debug("3");
									break;
								}else{
									item = null;
								}

							}
						}
						if(item != null){
							activity.log.debug("4");
							// remove(Object) drops the first equal element, and
							// notifyDataSetChanged then redraws the list.
							activity.orders.remove(item);
							activity.orderAdapter.notifyDataSetChanged();
						}
						activity.log.debug("5");
					}
				}
			}
			// Runs for every type 1 message.
			AppConfig.isRegistered = false;
			break;
		case 5:
		case 7:
		case 8:
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;
			break;
		default:
			break;
		}
	}
}
