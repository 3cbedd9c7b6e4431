/*
 * Seeks when the user releases either seek bar. onProgressChanged keeps the last user-set
 * percentage in seekProgress, and onStopTrackingTouch turns it into a position. For live playback
 * the bars are instead reset to activity.progress and no seek is made.
 */
package com.calnolor.cj.player;

import android.widget.SeekBar;

import com.calnolor.net.R;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener{
	final playeractivity activity;
	SeekBarListener(playeractivity activity){
		super();
		this.activity=activity;
	}


	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
		if(fromUser)
			activity.seekProgress = progress;
	}

	
	public final void onStartTrackingTouch(SeekBar seekBar){
	}

	
	public final void onStopTrackingTouch(SeekBar seekBar){
		double d1=0;
		if(activity.isCjRequest){
			activity.playSeekBar.setProgress(activity.progress);
			activity.landSeekBar.setProgress(activity.progress);
		}else{
			// Only a drag on the portrait bar is copied to both bars.
			if(seekBar==activity.playSeekBar){
				activity.playSeekBar.setProgress(activity.seekProgress);
				activity.landSeekBar.setProgress(activity.seekProgress);
			}
			// Example: seekProgress 25 with totalDuration 200000 seeks to 50000, and formatTime
			// then shows that value.
			d1 = activity.seekProgress / 100D * activity.totalDuration;
			activity.nativeseek((int)d1);
			// Here only the icons and the paused flag change; nativeplay is not called.
			if(activity.paused){
				activity.playPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
				activity.landPlayPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
				activity.paused = false;
			}
			activity.currentTimeView.setText(activity.formatTime((int)d1));
			activity.landCurrentTimeView.setText(activity.formatTime((int)d1));
		}
	}
}
