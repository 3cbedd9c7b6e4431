/*
 * Handles the result messages of OrderActivity's order request, and for type 1 results decides
 * between starting playback and resending the order. A HashMap in msg.obj carries the response
 * fields, and its "status" entry picks the branch. The static AppConfig flags isRegistered and
 * hasInit are shared with the other handlers in this package, which set them the same way for
 * types 5, 7 and 8.
 */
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
	public final void handleMessage(Message msg) {
		this.activity.logger
				.debug("....---....---->>>>>sendInitRequestHandler"
						+ msg.what + "/" + msg.obj);
		switch (msg.what) {
		default:
			break;
		// Types 5, 7 and 8 share one outcome: isRegistered is set and hasInit cleared, the same
		// pairing every handler here uses.
		case 5:
		case 7:
		case 8:
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;
			break;
		case 1:

			if ((msg.obj != null)
					&& ((msg.obj instanceof HashMap))) {
				HashMap map = (HashMap) msg.obj;
				String status = (String) map.get("status");
				this.activity.logger.debug(">>>>>>cj sendInitRequestHandler = "
						+ status);
				// Any status other than exactly "success", including a missing one, opens
				// playeractivity with the response's playUrl and closes this screen; "success"
				// resends the order instead.
				if ((status == null) || (!"success".equals(status))) {

					this.activity.logger.debug("order activity ="
							+ AppConfig.extraParamB);

					Intent intent = new Intent(this.activity,
							playeractivity.class);
					intent.putExtra("PLAYERURL",
							(String) map.get("playUrl"));
					this.activity.startActivity(intent);
					this.activity.finish();
				} else {
					this.activity
							.logger
							.debug(">>>>>>>>>>>>>>>>>>>>>>>>>do order again <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
					// The resend targets the orderUrl built by subscribe() and reports back to
					// this same handler, so its result passes through this switch again.
					HttpTask httptask = new HttpTask(22,
							this.activity.orderUrl);
					httptask.isEnabled = false;
					httptask.setHandler(this.activity.handler);
					this.activity.requestManager.execute(httptask);
				}

			}
			// Runs for every type 1 message, whether or not msg.obj held a map.
			AppConfig.isRegistered = false;
			break;
		}

	}
}
