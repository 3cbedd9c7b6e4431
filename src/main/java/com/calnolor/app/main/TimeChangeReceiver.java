package com.calnolor.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeChangeReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
    TimeChangeReceiver(MainActivity paramMainActivity) {
    	super();
        this.activity = paramMainActivity;
    }

    @Override
    public final void onReceive(Context paramContext, Intent paramIntent) {
      String action = paramIntent.getAction();
      activity.logger.info("onReceive(), Got Intent: " + action);

      if ((action.equalsIgnoreCase("android.intent.action.TIME_SET")) || (action.equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED")))
      {
    	  activity.resetNetworkState();

        activity.sendInitRequest();
	 }
	}
}
