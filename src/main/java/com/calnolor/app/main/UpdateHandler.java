/*
 * For code 1, installs the APK file carried in the message through UIUtils.installApk and logs any
 * failure. Code 10 and all other codes cause no action.
 */
package com.calnolor.app.main;

import android.os.Handler;
import android.os.Message;

import com.calnolor.app.util.UIUtils;

import java.io.File;

final class UpdateHandler extends Handler {
	final MainActivity activity;
	
    UpdateHandler(MainActivity activity) {
        this.activity = activity;
    }

	@Override
	public final void handleMessage(Message msg) {
	    switch (msg.what)
	    {
	    default:
	      break;
        case 1:
          if (msg.obj != null) {
            File file = (File)msg.obj;
            // A file must exist and be longer than 10 bytes to be installed; for example, an empty
            // file or one of exactly 10 bytes is skipped.
            if ((file == null) || (!file.exists()) || (file.length() <= 10L))
              break;

            try {
            	activity.logger.debug(">>>>updateHandler = " + file.getAbsolutePath());
            	UIUtils.installApk(file.getAbsolutePath(),activity);
            } catch(Exception e) {
            	activity.logger.logError(e);
            }
          }
          break;
        case 10:
          if (msg.obj != null)
          {
            Object result = msg.obj;
          }
          break;
	    }
	}
}
