/*
 * For code 1, adds the activity's pendingData under title_name_2 to the delivered HashMap unless
 * its status is 99. Other codes and non-map objects are ignored.
 */
package com.calnolor.app.main;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class TitleHandler extends Handler {
	final MainActivity activity;
	
    TitleHandler(MainActivity activity) {
    	super();
        this.activity = activity;
    }

    @SuppressWarnings({ "unchecked", "unused" })
    @Override
	public final void handleMessage(Message msg) {
    	
    	switch (msg.what) {
          default:
            break;
          case 1:
            if (msg.obj != null && 
              (msg.obj instanceof HashMap)) {
              HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;

              // status is compared as an Object, so only the String "99" skips the update.
              if ("99".equals(map.get("status"))) break;
              map.put("title_name_2", activity.pendingData);
            }
            break;
        }
    }
}
