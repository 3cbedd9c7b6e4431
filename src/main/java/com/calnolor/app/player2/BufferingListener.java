/*
 * Forwards MediaPlayer buffering progress and, when it reaches 100 percent, posts message 2 to
 * statusHandler, which shows the playing text and the total duration.
 */
package com.calnolor.app.player2;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * 缓冲进度回调
 * */
final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final MediaPlayerStudy activity;	
	
    BufferingListener(MediaPlayerStudy activity) {
    	this.activity = activity;		
	}
    
    public final void onBufferingUpdate(MediaPlayer player, int percent) {	  
    	Log.d("log","percent = "+ percent);
        // Only a full buffer triggers the status change; every other percent value is just logged.
        if(100==percent){
        	this.activity.statusHandler.sendEmptyMessage(2);			        	
        }			           			        
    }
}
