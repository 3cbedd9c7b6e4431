package com.calnolor.cj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.player.playeractivity;

import java.util.HashMap;

final class InitRequestHandler extends Handler {
	private final OrderActivity activity;

	InitRequestHandler(OrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message paramMessage) {
		this.activity.logger
				.debug("....---....---->>>>>sendInitRequestHandler"
						+ paramMessage.what + "/" + paramMessage.obj);
		switch (paramMessage.what) {
		default:
			break;
		case 5:
		case 7:
		case 8:
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;
			break;
		case 1:

			if ((paramMessage.obj != null)
					&& ((paramMessage.obj instanceof HashMap))) {
				HashMap localHashMap = (HashMap) paramMessage.obj;
				String str2 = (String) localHashMap.get("status");
				this.activity.logger.debug(">>>>>>cj sendInitRequestHandler = "
						+ str2);
				if ((str2 == null) || (!"success".equals(str2))) {

					this.activity.logger.debug("order activity ="
							+ AppConfig.extraParamB);

					Intent localIntent1 = new Intent(this.activity,
							playeractivity.class);
					localIntent1.putExtra("PLAYERURL",
							(String) localHashMap.get("playUrl"));
					this.activity.startActivity(localIntent1);
					this.activity.finish();
				} else {
					this.activity
							.logger
							.debug(">>>>>>>>>>>>>>>>>>>>>>>>>do order again <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					HttpTask httptask = new HttpTask(22,
							this.activity.orderUrl);
					httptask.isEnabled = false;
					httptask.setHandler(this.activity.handler);
					this.activity.requestManager.execute(httptask);
				}

			}
			AppConfig.isRegistered = false;
			break;
		}

	}
}
