/*
 * Runnable that the activity's scheduler runs once; it posts message 0 to playbackHandler, whose
 * PrepareCallback then creates and prepares the player.
 */
package com.calnolor.app.player2;

/**
 * 第一次开始自动播放的延迟
 */
final class DelayedStartTask implements Runnable {
	final MediaPlayerStudy activity;	
					
    DelayedStartTask(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
    @Override
    public final void run() {
    	this.activity.playbackHandler.sendEmptyMessage(0);
    }
};
