/*
 * Runs once preparation finishes: it starts mediaPlayer and schedules progressTask on the
 * activity's Timer to run at once and then every 1000 ms.
 */
package com.calnolor.app.player2;

import android.media.MediaPlayer;

/**
 * 准备完成后开始播放并启动进度定时器
 */
final class PreparedListener implements MediaPlayer.OnPreparedListener {
	final MediaPlayerStudy activity;	
	PreparedListener(MediaPlayerStudy activity) {
    	this.activity = activity;		    		    	
	}
    @Override
    public final void onPrepared(MediaPlayer player) {	    	
    	this.activity.mediaPlayer.start();
    	// Timer.schedule throws IllegalStateException if progressTask was already scheduled or
    	// cancelled.
    	this.activity.timer.schedule(this.activity.progressTask, 0, 1000);						       
    }
}
