/*
 * Turns seek bar moves into player seeks: each progress change stores the matching millisecond
 * offset in seekPosition, and releasing the thumb seeks mediaPlayer there.
 */
package com.calnolor.app.player2;

import android.util.Log;
import android.widget.SeekBar;

/**
 * 进度控制
 */
final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	int seekPosition;
	final MediaPlayerStudy activity;	
							
    ProgressSeekListener(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser ) {
		// Scales the bar value to the duration, e.g. progress 50 of max 100 on a 200000 ms stream
		// gives 100000 ms; it also runs for setProgress calls from the handlers, since fromUser is
		// not checked.
		seekPosition = (progress * this.activity.mediaPlayer.getDuration() / seekBar.getMax());	        		
		Log.d("log",">>>>progress ="+progress);
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
		this.activity.mediaPlayer.seekTo(seekPosition); 
    }        
}
