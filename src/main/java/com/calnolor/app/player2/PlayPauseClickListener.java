/*
 * Toggles playback on each click with the activity's isPaused flag: it flips the flag, swaps the
 * button background between the pause and play drawables, and starts or pauses mediaPlayer.
 */
package com.calnolor.app.player2;

import android.util.Log;
import android.view.View;

import com.calnolor.net.R;

/**  
 *   监听播放按钮
 *
 */
final class PlayPauseClickListener implements View.OnClickListener {
	final MediaPlayerStudy activity;	
					
    PlayPauseClickListener(MediaPlayerStudy activity) {
    	this.activity = activity;
	}
    @Override
    public final void onClick(View v) {
    	Log.d("log",">>>>>>"+activity.isPaused);
        // The drawable set in each branch shows what the next click will do, pause2 while playing
        // and play2 while paused.
        if (activity.isPaused) {  
        	activity.isPaused=false;                               			                
        	activity.playButton.setBackgroundDrawable((activity.getResources().getDrawable(R.drawable.pause2)));
        	activity.mediaPlayer.start();			            	 
        } else {
        	activity.isPaused=true;		            	
        	activity.playButton.setBackgroundDrawable((activity.getResources().getDrawable(R.drawable.play2)));
        	activity.mediaPlayer.pause();			                
        }
    }
 }
