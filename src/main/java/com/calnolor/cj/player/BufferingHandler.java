/*
 * Shows buffering progress, with message.what read as a percentage; once it reaches 100 the label
 * is cleared and native playback may resume.
 */
package com.calnolor.cj.player;

import android.os.Handler;
import android.os.Message;

final class BufferingHandler extends Handler{
	final playeractivity activity;
	BufferingHandler(playeractivity activity){
		super();
		this.activity=activity;
	}

	public final void handleMessage(Message message){
		int percent = message.what;
		if(percent<100)
			activity.updatePercentView.setText("缓冲:" + percent + "%");
		else{
			// Playback resumes only when bufferPercent exceeds 1000 and the native state is
			// neither 5 nor 4.
			if(activity.bufferPercent>1000&&activity.nativegetstate()!=5&&activity.nativegetstate()!=4)
				activity.nativeplay();
			activity.updatePercentView.setText("");
		}
	}
}
