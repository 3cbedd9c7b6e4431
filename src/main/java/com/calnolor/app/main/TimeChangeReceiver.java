/*
 * Reacts to a change of system time or time zone by resetting the activity's network state and
 * sending a new init request. Other actions are only logged.
 */
package com.calnolor.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TimeChangeReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
    TimeChangeReceiver(MainActivity activity) {
    	super();
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The action is logged before the check, so ignored broadcasts still appear in the log.
      activity.logger.info("onReceive(), Got Intent: " + action);

      if ((action.equalsIgnoreCase("android.intent.action.TIME_SET")) || (action.equalsIgnoreCase("android.intent.action.TIMEZONE_CHANGED")))
      {
    	  activity.resetNetworkState();

        activity.sendInitRequest();
	 }
	}
}
