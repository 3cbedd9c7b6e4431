package com.calnolor.app.main;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class TitleHandler extends Handler {
	final MainActivity activity;
	
    TitleHandler(MainActivity paramMainActivity) {
    	super();
        this.activity = paramMainActivity;
    }

    @SuppressWarnings({ "unchecked", "unused" })
    @Override
	public final void handleMessage(Message paramMessage) {
    	
    	switch (paramMessage.what) {
          default:
            break;
          case 1:
            if (paramMessage.obj != null && 
              (paramMessage.obj instanceof HashMap)) {
              HashMap<String, Object> localHashMap = (HashMap<String, Object>) paramMessage.obj;

              if ("99".equals(localHashMap.get("status"))) break;
              localHashMap.put("title_name_2", activity.pendingData);
            }
            break;
        }
    }
}
