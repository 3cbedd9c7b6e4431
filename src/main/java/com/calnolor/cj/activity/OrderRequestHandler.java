/*
 * Interprets the result of NewOrderActivity's order request. For a type 1 message holding a
 * HashMap, a non-empty "code" entry is treated as an error: codes 2002 and 2003 lead to a new
 * token request for orderTask, and the others are broadcast as Cmv_ErrorCode. Without a code,
 * "status" decides: "true" resends with playUrl, reports codeResume and shows a toast; "false"
 * broadcasts codeProgress; anything else starts playback, by broadcast or in playeractivity
 * depending on AppConfig.permissionCode.
 */
package com.calnolor.cj.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.player.playeractivity;

import java.util.HashMap;

final class OrderRequestHandler extends Handler {
	private final NewOrderActivity activity;

	OrderRequestHandler(NewOrderActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		this.activity.log
				.debug("....---....---->>>>>sendOrderRequestHandler"
						+ msg.what + "/" + msg.obj);
		switch (msg.what) {
		default:
			break;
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

				String errCode = (String) map.get("code");
				this.activity.log.debug(">>>errCode = " + errCode);
				// A null or empty code means no error, and only then is status read.
				if ((errCode == null) || ("".equals(errCode))) {
					String status = (String) map.get("status");
					this.activity.log.debug(">>>>>>cj sendOrderRequestHandler = " +  status);

					if ((status == null) || (!"true".equals(status))) {
						// A missing status, or any value other than "true" or "false", falls
						// through to the playback branch below.
						if ((status != null) && ("false".equals(status))) {
							Intent intent = new Intent();
							intent.setAction("com.cmv.sdk.AppactReceive");
							intent.putExtra("Cmv_ErrorCode",
									AppConfig.codeProgress);
							this.activity.sendBroadcast(intent);

						} else {
							this.activity.log.debug("order activity ="
									+ AppConfig.extraParamB);
							this.activity
									.log
									.debug("播放的地址是什么====="
											+ ((String) map
													.get("playUrl")));

							// permissionCode 2 hands the play URL and time range to whatever
							// receives the broadcast action; 1 opens playeractivity and closes
							// this screen; any other value does nothing.
							if (AppConfig.permissionCode == 2) {
								this.activity
										.log
										.debug("-------------------order三方播放-----------------------");
								Intent intent = new Intent();
								intent.setAction("com.cmv.sdk.AppactReceive");
								intent.putExtra("PLAYERURL",
										(String) map.get("playUrl"));
								intent.putExtra("STARTTIME",
										(String) map.get("startTime"));
								intent.putExtra("ENDTIME",
										(String) map.get("endTime"));
								this.activity.sendBroadcast(intent);
							} else if (AppConfig.permissionCode == 1) {
								this.activity
										.log
										.debug("-------------------SDK播放-----------------------");
								Intent intent = new Intent(this.activity,
										playeractivity.class);
								intent.putExtra("PLAYERURL",
										(String) map.get("playUrl"));
								intent.putExtra("STARTTIME",
										(String) map.get("startTime"));
								intent.putExtra("ENDTIME",
										(String) map.get("endTime"));
								this.activity.startActivity(intent);
								this.activity.finish();
							}
						}

					} else {
						this.activity
								.log
								.debug(">>>>>>>>>>>>>>>>>>>>>>>>>do order again <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
						// Resends to activity.playUrl with activity.orderHandler as the target, so
						// the reply goes to whichever handler that field holds.
						HttpTask task = new HttpTask(22, activity.playUrl);
						task.isEnabled = false;
						task.setHandler(activity.orderHandler);
						activity.taskController.execute(task);
						// The codeResume broadcast and the toast are sent right away, not after
						// the resent request completes.
						Intent intent = new Intent();
						intent.setAction("com.cmv.sdk.AppactReceive");
						intent.putExtra("Cmv_ErrorCode",AppConfig.codeResume);
						activity.sendBroadcast(intent);
						Toast.makeText(activity, "订购成功", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					// Codes 2002 and 2003 are not broadcast; orderTask is passed to requestToken
					// instead.
					if (!"2002".equals(errCode) && !"2003".equals(errCode)) {
						Intent intent = new Intent();
						intent.setAction("com.cmv.sdk.AppactReceive");
						// Codes 906, 907, 909 and 910 all map to codeCancel and 908 to codeError;
						// any other code still sends the broadcast, with no Cmv_ErrorCode extra.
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
						this.activity.requestToken(this.activity.orderTask);
					}

				}

			}

			// Runs for every type 1 message, whatever msg.obj held.
			AppConfig.isRegistered = false;
			break;
		}

	}
}
