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
	public final void handleMessage(Message paramMessage) {
		this.activity.log
				.debug("....---....---->>>>>sendOrderRequestHandler"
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

				String str3 = (String) localHashMap.get("code");
				this.activity.log.debug(">>>errCode = " + str3);
				if ((str3 == null) || ("".equals(str3))) {
					String str2 = (String) localHashMap.get("status");
					this.activity.log.debug(">>>>>>cj sendOrderRequestHandler = " +  str2);

					if ((str2 == null) || (!"true".equals(str2))) {
						if ((str2 != null) && ("false".equals(str2))) {
							Intent localIntent2 = new Intent();
							localIntent2.setAction("com.cmv.sdk.AppactReceive");
							localIntent2.putExtra("Cmv_ErrorCode",
									AppConfig.codeProgress);
							this.activity.sendBroadcast(localIntent2);

						} else {
							this.activity.log.debug("order activity ="
									+ AppConfig.extraParamB);
							this.activity
									.log
									.debug("播放的地址是什么====="
											+ ((String) localHashMap
													.get("playUrl")));

							if (AppConfig.permissionCode == 2) {
								this.activity
										.log
										.debug("-------------------order三方播放-----------------------");
								Intent localIntent = new Intent();
								localIntent.setAction("com.cmv.sdk.AppactReceive");
								localIntent.putExtra("PLAYERURL",
										(String) localHashMap.get("playUrl"));
								localIntent.putExtra("STARTTIME",
										(String) localHashMap.get("startTime"));
								localIntent.putExtra("ENDTIME",
										(String) localHashMap.get("endTime"));
								this.activity.sendBroadcast(localIntent);
							} else if (AppConfig.permissionCode == 1) {
								this.activity
										.log
										.debug("-------------------SDK播放-----------------------");
								Intent localIntent1 = new Intent(this.activity,
										playeractivity.class);
								localIntent1.putExtra("PLAYERURL",
										(String) localHashMap.get("playUrl"));
								localIntent1.putExtra("STARTTIME",
										(String) localHashMap.get("startTime"));
								localIntent1.putExtra("ENDTIME",
										(String) localHashMap.get("endTime"));
								this.activity.startActivity(localIntent1);
								this.activity.finish();
							}
						}

					} else {
						this.activity
								.log
								.debug(">>>>>>>>>>>>>>>>>>>>>>>>>do order again <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
						HttpTask task = new HttpTask(22, activity.playUrl);
						task.isEnabled = false;
						task.setHandler(activity.orderHandler);
						activity.taskController.execute(task);
						Intent localIntent1 = new Intent();
						localIntent1.setAction("com.cmv.sdk.AppactReceive");
						localIntent1.putExtra("Cmv_ErrorCode",AppConfig.codeResume);
						activity.sendBroadcast(localIntent1);
						Toast.makeText(activity, "订购成功", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					if (!"2002".equals(str3) && !"2003".equals(str3)) {
						Intent localIntent1 = new Intent();
						localIntent1.setAction("com.cmv.sdk.AppactReceive");
						if ("906".equals(str3))
							localIntent1.putExtra("Cmv_ErrorCode",
									AppConfig.codeCancel);
						else if ("907".equals(str3))
							localIntent1.putExtra("Cmv_ErrorCode",
									AppConfig.codeCancel);
						else if ("908".equals(str3))
							localIntent1.putExtra("Cmv_ErrorCode",
									AppConfig.codeError);
						else if ("909".equals(str3))
							localIntent1.putExtra("Cmv_ErrorCode",
									AppConfig.codeCancel);
						else if ("910".equals(str3))
							localIntent1.putExtra("Cmv_ErrorCode",
									AppConfig.codeCancel);
						this.activity.sendBroadcast(localIntent1);
					} else {
						this.activity.requestToken(this.activity.orderTask);
					}

				}

			}

			AppConfig.isRegistered = false;
			break;
		}

	}
}
