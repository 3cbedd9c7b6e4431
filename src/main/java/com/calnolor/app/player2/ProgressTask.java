/*
 * TimerTask run every second on the Timer thread that asks timeHandler to refresh the UI; ticks
 * are skipped while the player is null or the seek bar is pressed, so the thumb is not moved under
 * the finger.
 */
package com.calnolor.app.player2;

import java.util.TimerTask;

/**
 * 根据时间定时更新播放进度
 * */
final class ProgressTask extends TimerTask{
	
	final MediaPlayerStudy activity;	
					
    ProgressTask(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
	public final void run() {					
        if (null != this.activity.mediaPlayer && !this.activity.seekBar.isPressed()) {	            	
        	this.activity.timeHandler.sendEmptyMessage(0);
        }												
	}					
}
