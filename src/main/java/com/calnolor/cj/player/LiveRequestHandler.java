/*
 * Handles results of the live program request posted to the player activity. For code 1 it reads a
 * HashMap from message.obj: a non-empty "code" entry becomes an error broadcast; otherwise the map
 * is stored on the application object and the first program's start and end times go into
 * AppConfig. Code 1 always ends by clearing isRegistered. Codes 5, 7 and 8 set isRegistered and
 * clear hasInit. Other codes are ignored.
 */
package com.calnolor.cj.player;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.app.main.MVApplication;
import com.calnolor.app.util.UIUtils;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.model.UpdateInfo;

import java.util.List;

final class LiveRequestHandler extends Handler{
	final playeractivity activity;
	LiveRequestHandler(playeractivity activity){
		super();
		this.activity=activity;
	}

	@SuppressWarnings("unchecked")
	public final void handleMessage(Message message){
		activity.logger.debug("....---....---->>>>>sendLiveRequestHandler"+ message.what+"/"+message.obj);
		switch (message.what) {
		case 1: {
			// A null or non-map obj skips straight to clearing isRegistered.
			if (message.obj != null && message.obj instanceof java.util.HashMap) {
				java.util.HashMap<String, Object> map = (java.util.HashMap<String, Object>) message.obj;
				String errCode = (String) map.get("code");
				if (errCode != null && !"".equals(errCode)) {// 错误
					activity.logger.debug(">>>errCode = "+ errCode);
					Intent intent = new Intent();
					intent.setAction("com.cmv.sdk.AppactReceive");
					// Codes 906, 907, 909 and 910 map to codeCancel and 908 maps to codeError; any
					// other non-empty code still sends the broadcast, but with no Cmv_ErrorCode
					// extra.
					if ("906".equals(errCode)) {
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
					} else if ("907".equals(errCode)) {
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
					} else if ("908".equals(errCode)) {
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeError);
					} else if ("909".equals(errCode)) {
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
					} else if ("910".equals(errCode)) {
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
					}
					activity.sendBroadcast(intent);
				} else {
					List<UpdateInfo> liveProgramList = (List<UpdateInfo>) map.get("liveProgramList");
					// PlayStateHandler later reads this stored map to find the next program when
					// the current window ends.
					MVApplication.getInstance().setExtraMap(map);
					activity.logger.debug("------MVApplication.getInstance().setHashMap(map)-------------");
					// An MVException here is only printed, so the program list is still handled.
					try {
						UIUtils.encryptMD5(AppConfig.imsiSource);
					} catch (MVException e1) {
						e1.printStackTrace();
					}
					try {
						activity.logger.debug("************************");
						activity.logger.debug(">>>cj GlobalSetting.TOKEN set = "+ (AppConfig.cachedAccount != null));
						activity.logger.debug(">>>cj GlobalSetting.userAgent = "+ AppConfig.userAgent);
						String md5Tkinfo = UIUtils.encryptMD5(AppConfig.cachedAccount+ AppConfig.userAgent+ "1");
						activity.logger.debug(">>>cj md5Tkinfo set = "+ (md5Tkinfo != null));
					} catch (MVException e) {
						e.printStackTrace();
					}
					if (liveProgramList != null && liveProgramList.size() != 0) {
						activity.logger.debug("----------3-----------" + liveProgramList.get(0).getUrl());
						activity.logger.debug("----------3-----------"	+ AppConfig.serverTime);
						activity.logger.debug("----------3-----------" + liveProgramList.get(0).getMd5());
						activity.logger.debug("----------3-----------" + liveProgramList.get(0).getDescription());

						// A program's md5 and description fields hold its start and end time
						// strings, which PlayStateHandler parses with parseTime.
						AppConfig.liveStartTime = liveProgramList.get(0).getMd5();
						AppConfig.liveEndTime = liveProgramList.get(0).getDescription();

					} else {
						// A missing or empty list is reported as codeTimeout, and the plug-in
						// service is then stopped by its intent action.
						Intent intent = new Intent();
						intent.setAction("com.cmv.sdk.AppactReceive");
						intent.putExtra("Cmv_ErrorCode", AppConfig.codeTimeout);
						activity.sendBroadcast(intent);
						
						Intent service = new Intent();
						service.setAction("com.cmcc.cmvsdkplug.service");
						activity.stopService(service);
					}

				}
			}
			// Reached by every code-1 message, whatever the map held.
			AppConfig.isRegistered = false;
		}
			break;
		// Codes 5, 7 and 8 all make the same flag change.
		case 5:
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;
			break;

		case 7: {
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;
		}
			break;

		case 8:
			AppConfig.isRegistered = true;
			AppConfig.hasInit = false;

			break;

		}
	}

}
