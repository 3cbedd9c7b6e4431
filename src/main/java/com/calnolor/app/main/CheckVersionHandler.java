/*
 * Handles the reply to a version check sent by the owning activity. Result codes 5, 7 and 8 mark
 * registration as done and clear hasInit. Code 1 carries a HashMap of string fields. If that map
 * has an error code, codes 2002 and 2003 ask for a new token with the saved login request, and
 * other codes are broadcast to com.cmv.sdk.AppactReceive. Without an error code, an update flag of
 * true downloads the APK at the given url. Any other update value moves the activity on to the
 * order search or the init request.
 */
package com.calnolor.app.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.config.AppConfig;

import java.util.HashMap;

final class CheckVersionHandler extends Handler {
	final MainActivity activity;
	
    CheckVersionHandler(MainActivity activity) {
    	super();
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
	public final void handleMessage(Message msg) {
    	activity.logger.debug("....---....---->>>>>sendCheckVersionHandler" + msg.what + "/" + msg.obj);
        
    	// Codes 5, 7 and 8 return before any map parsing. Every code other than 1 falls to default
    	// and does nothing.
    	switch (msg.what) {
          default:
            break;
          case 8:
              AppConfig.isRegistered = true;
              AppConfig.hasInit = false;
              return;
          case 7:
            AppConfig.isRegistered = true;
            AppConfig.hasInit = false;
            return;
          case 5:
            AppConfig.isRegistered = true;
            AppConfig.hasInit = false;
            return;
          case 1:
        	  // The instanceof check guards the unchecked cast below, so a null or non-map obj
        	  // leaves the message ignored.
        	  if (msg.obj != null && 
                      msg.obj instanceof HashMap) {
                  	HashMap<String, String> map = (HashMap<String, String>)msg.obj;
          	
          	
              	String errCode = map.get("code");
              	// An empty code string counts as no error, so the map is then read as an update
              	// answer.
              	if(errCode != null && !"".equals(errCode)){
              		activity.logger.debug(">>>errCode = " + errCode);
	              	//重新向服务器申请token
              		if ("2002".equals(errCode) || "2003".equals(errCode)) {
              			activity.requestToken(activity.loginRequest);
              		}
              		else{
    	            	//定义隐式intent
	            		Intent intent = new Intent();
	            		
	            		intent.setAction("com.cmv.sdk.AppactReceive");
	            		
	            		// A code outside 906 to 910 still sends the broadcast, only without a
	            		// Cmv_ErrorCode extra.
	            		if ("906".equals(errCode)) {
	            			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
	            		}else if ("907".equals(errCode)) {
	            			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
	            		}else if ("908".equals(errCode)) {
	            			intent.putExtra("Cmv_ErrorCode", AppConfig.codeError);
	            		}else if ("909".equals(errCode)) {
	            			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
	            		}else if ("910".equals(errCode)) {
	            			intent.putExtra("Cmv_ErrorCode", AppConfig.codeCancel);
	            		}
	            		
	            		//发送广播
	            		activity.sendBroadcast(intent);
              		} 
              	}
              	else{
              		String update = map.get("update");
                  	if(update != null && !"".equals(update)){
                  		if("true".equals(update)){
                  			String url = map.get("url");
		                  	if(url != null && !"".equals(url)){
		                  		activity.downloadApk(url);
		            		}
                  		}
                  		else{
                  			// For example, a pollIntervalSec of 1 searches orders next, while any
                  			// other value, such as 30, sends the init request instead.
                  			if (AppConfig.pollIntervalSec == 1)
					           activity.sendSearchOrderRequest();
					          else
					        	  activity.sendInitRequest();
                  		}
                  	}
              	}
          	}
        }
    }
}
