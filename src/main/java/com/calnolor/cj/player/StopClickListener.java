/*
 * When the stop control is clicked, it releases the native player if it was initialised and then
 * stops the plug-in service by its intent action.
 */
package com.calnolor.cj.player;

import android.content.Intent;
import android.view.View;

final class StopClickListener implements View.OnClickListener{
	final playeractivity activity;
	StopClickListener(playeractivity activity){
		super();
		this.activity=activity;
	}

	public final void onClick(View view){
		if(activity.nativeReady)
			activity.unInitialPlayer();
		Intent intent = new Intent();
		intent.setAction("com.cmcc.cmvsdkplug.service");
		activity.stopService(intent);
	}
}
