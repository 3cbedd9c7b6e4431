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
	public final void handleMessage(Message paramMessage) {
		this.activity.log.debug("....---....---->>>>>sendSearchOrderListHandler"
				+ paramMessage.what + "/" + paramMessage.obj);
		switch (paramMessage.what) {
		case 1:
			if ((paramMessage.obj != null) && (paramMessage.obj instanceof HashMap)) {
				HashMap localHashMap = (HashMap) paramMessage.obj;
				String str = (String) localHashMap.get("code");
				if ((str != null) && (!"".equals(str))) {
					this.activity.log.debug(">>>errCode = " + str);
					Intent localIntent1 = new Intent();
					localIntent1.setAction("com.cmv.sdk.AppactReceive");
					if ("906".equals(str))
						localIntent1.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("907".equals(str))
						localIntent1.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("908".equals(str))
						localIntent1.putExtra("Cmv_ErrorCode",
								AppConfig.codeError);
					else if ("909".equals(str))
						localIntent1.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					else if ("910".equals(str))
						localIntent1.putExtra("Cmv_ErrorCode",
								AppConfig.codeCancel);
					this.activity.sendBroadcast(localIntent1);
				} else {
					String strStatus = (String) localHashMap.get("status");
					if ((strStatus != null) && (!"".equals(strStatus)) &&
							"true".equals(strStatus)) {
						Iterator iterator = null;
						OrderItem item = null;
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
							activity.orders.remove(item);
							activity.orderAdapter.notifyDataSetChanged();
						}
						activity.log.debug("5");
					}
				}
			}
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
