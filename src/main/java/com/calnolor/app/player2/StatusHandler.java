/*
 * Updates the status text on the main thread: message 1 shows the connecting text, message 2 shows
 * the playing text and the formatted total duration.
 */
package com.calnolor.app.player2;

import android.os.Handler;
import android.os.Message;

/**
 * 播放器状态改变
 */
final class StatusHandler extends Handler{
	final MediaPlayerStudy activity;	
					
    StatusHandler(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
        switch(msg.what){
        case 1:
	    	this.activity.bufferText.setText("连接中...");
        	break;
        case 2:
        	this.activity.bufferText.setText("播放中...");			        	
	    	// Message 2 is sent only by BufferingListener at 100 percent, after mediaPlayer
	    	// exists, so the duration is read from the live player.
	    	this.activity.totalTimeText.setText(MediaPlayerStudy.formatTime(this.activity.mediaPlayer.getDuration()));
        	break;
        }			
	}					
}
