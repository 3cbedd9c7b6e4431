/*
 * Processes replies to NewOrderActivity's token query. A status of "0" stores the tempid token in
 * AppConfig and PreferenceStore, and on network types 1 or 2 it runs taskAwaitingToken and calls
 * onTokenReady. Other statuses resend the same query up to three times, one second apart, and may
 * then start a new token request. AppConfig.tokenRound records whether that second request was
 * made, so a "021" reply in round 2 ends the cycle instead of looping.
 */
package com.calnolor.cj.activity;

import android.os.Handler;
import android.os.Message;

import com.calnolor.app.util.CommonUtil;
import com.calnolor.app.util.PreferenceStore;
import com.calnolor.cj.config.AppConfig;

import java.util.HashMap;

final class TokenHandler extends Handler {
	private final NewOrderActivity activity;

	TokenHandler(NewOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.activity.log.debug("getLoginPackageHandler" + msg.what
				+ "/" + msg.obj);
		switch (msg.what) {
		case 1:
			if ((msg.obj != null) && ((msg.obj instanceof HashMap))) {
				HashMap map = (HashMap) msg.obj;
				this.activity.log.debug(">>>>>>>cj getTokenHandler ="
						+ map.get("status"));
				if ((map.containsKey("status"))
						&& (map.get("status") != null)) {
					String status = (String) map.get("status");
					if ("0".equals(status)) {
						// Success resets the round to 1 and persists imsiSource and randomSeed
						// alongside the token.
						AppConfig.tokenRound = 1;
						PreferenceStore.getInstance(this.activity).saveImsi(
								AppConfig.imsiSource);
						PreferenceStore.getInstance(this.activity).saveRandom(
								AppConfig.randomSeed);
						String token = (String) map.get("tempid");

						this.activity.log.debug("----------------0---------------------");
						try {
							this.activity.log
									.debug("----------------1---------------------");
							AppConfig.cachedAccount = token;
							AppConfig.isLocalCache = true;
							PreferenceStore.getInstance(this.activity).saveTempId(
									CommonUtil.toDigitString(token));
							this.activity.log.debug(">>>>>>>>>>>>>>>>>token received");

							// the pending task is only resent on network types 1 and 2
							if (((AppConfig.networkType == 1) || (AppConfig.networkType == 2))
									&& (this.activity.taskAwaitingToken != null)) {
								this.activity.taskController
										.execute(this.activity.taskAwaitingToken);

								this.activity.onTokenReady();

								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
					} else {
						// tokenRetryCount allows three resends of tokenQueryTask; a fourth failing
						// reply skips this block. The one-second sleep blocks the thread running
						// handleMessage before the resend.
						if (this.activity.tokenRetryCount < 3) {
							this.activity.tokenRetryCount += 1;

							try {
								Thread.sleep(1000L);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							this.activity.tokenQueryTask
									.setHandler(this.activity.tokenHandler);

							this.activity.taskController
									.execute(this.activity.tokenQueryTask);

							return;

						}
						// Once retries are spent, "021" in round 2 resets the round to 1 and
						// stops; any other case moves to round 2 and calls requestToken with null.
						if (("021".equals(status))
								&& (AppConfig.tokenRound == 2)) {
							AppConfig.tokenRound = 1;
							return;
						}
						this.activity.log
								.debug(">>>>>>>>>>>>get token agin");
						AppConfig.tokenRound = 2;
						this.activity.requestToken(null);
						return;
					}

				}

			}
			break;
		case 5:
			{
				break;
			}
		case 7:
			{
				break;
			}
		// Type 8 only logs; types 5 and 7 do nothing here.
		case 8:
			this.activity.log.warn("========getToken=====AirMode============");
			if (AppConfig.networkType == 1)
				this.activity.log.warn("========getToken=====AirMode============");
			break;
		default:
			break;
		}

	}
}
