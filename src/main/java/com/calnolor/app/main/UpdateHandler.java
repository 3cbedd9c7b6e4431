package com.calnolor.app.main;

import android.os.Handler;
import android.os.Message;

import com.calnolor.app.util.UIUtils;

import java.io.File;

final class UpdateHandler extends Handler {
	final MainActivity activity;
	
    UpdateHandler(MainActivity paramMainActivity) {
        this.activity = paramMainActivity;
    }

	@Override
	public final void handleMessage(Message paramMessage) {
	    switch (paramMessage.what)
	    {
	    default:
	      break;
        case 1:
          if (paramMessage.obj != null) {
            File localObject = (File)paramMessage.obj;
            if ((localObject == null) || (!localObject.exists()) || (localObject.length() <= 10L))
              break;

            try {
            	activity.logger.debug(">>>>updateHandler = " + localObject.getAbsolutePath());
            	UIUtils.installApk(localObject.getAbsolutePath(),activity);
            } catch(Exception e) {
            	activity.logger.logError(e);
            }
          }
          break;
        case 10:
          if (paramMessage.obj != null)
          {
            Object result = paramMessage.obj;
          }
          break;
	    }
	}
}
