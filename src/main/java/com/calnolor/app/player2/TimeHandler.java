/*
 * Refreshes the seek bar and both time labels from mediaPlayer each time ProgressTask posts a
 * message. Any exception, such as a call made in an invalid player state, is logged and that
 * update is skipped.
 */
package com.calnolor.app.player2;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 播放进度更新处理
 * */			
final class TimeHandler extends Handler {
	
	final MediaPlayerStudy activity;	
					
    TimeHandler(MediaPlayerStudy activity) {
    	this.activity = activity;
	}			    	      
   public final void handleMessage(Message msg) {					
		try{
			int currentPosition=activity.mediaPlayer.getCurrentPosition();				    	        
	        int total = activity.mediaPlayer.getDuration();
		    
		    // A duration of zero or less, for example before it is known, leaves the bar untouched
		    // and avoids dividing by zero.
		    if (total > 0) {					    	
		    	// Maps milliseconds onto the bar's range, e.g. 30000 ms of 120000 ms with max 100
		    	// gives 25.
		    	long pos = currentPosition * activity.seekBar.getMax() / total; 
		    	activity.seekBar.setProgress((int) pos);
		    } 				    	
		   activity.totalTimeText.setText(MediaPlayerStudy.formatTime(activity.mediaPlayer.getDuration())); //总时间				            
		   activity.currentTimeText.setText(MediaPlayerStudy.formatTime(activity.mediaPlayer.getCurrentPosition())); //已播放时间
		    Log.d("log", ">>>>time =" + MediaPlayerStudy.formatTime(activity.mediaPlayer.getCurrentPosition()));						    
		}catch(Exception e){
			 Log.d("log","e2 = "+ e.getMessage());
		 }			    		
		        				
	}
};
