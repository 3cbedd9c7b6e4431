/*
 * Handles message 1 by copying mediaPlayer's current position into currentPosition and onto the
 * seek bar, then posting itself again after 1000 ms, so once started it polls the player every
 * second.
 */
package com.calnolor.app.player2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 播放进度和状态更新
 */
final class ProgressHandler extends Handler {
	
	final MediaPlayerStudy activity;	
						
    ProgressHandler(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
	public final void handleMessage(Message msg) {
		super.handleMessage(msg); 
		
		switch(msg.what){
		 case 1: 
			 
			 if(this.activity.mediaPlayer!=null){
				 this.activity.currentPosition = this.activity.mediaPlayer.getCurrentPosition();
			 }									 
			 this.activity.seekBar.setProgress(this.activity.currentPosition);
			 Log.d("log",">>>>>>currentPosition>>>>>>"+this.activity.currentPosition);		            	
			// The loop continues only while playbackHandler still points at this handler; any
			// other what value is ignored and starts no loop.
			this.activity.playbackHandler.sendEmptyMessageDelayed(1, 1000);
            break;
        }
	}
 };
