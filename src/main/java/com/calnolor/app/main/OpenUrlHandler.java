/*
 * Ignores the message contents: dismisses the activity's dialog, then opens AppConfig.autoPwdToken
 * with an ACTION_VIEW intent. That field is parsed as a URI when each message arrives.
 */
package com.calnolor.app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.calnolor.cj.config.AppConfig;

final class OpenUrlHandler extends Handler {
	final MainActivity activity;
	
    OpenUrlHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
    	//关闭对话框  
    	activity.dismissDialog();
    	//启动浏览器访问URL  
    	Intent autopwd_intent = new Intent("android.intent.action.VIEW",Uri.parse(AppConfig.autoPwdToken));
    	activity.startActivity(autopwd_intent);
	}
}
