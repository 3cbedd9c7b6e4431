/*
 * Toggles playback when the portrait or landscape play/pause button is clicked. It keeps paused in
 * step with the native player and sets both buttons' icons. Once playback has ended, a click
 * restarts it through startPlay instead of resuming.
 */
package com.calnolor.cj.player;

import android.view.View;

import com.calnolor.net.R;

final class PlayPauseClickListener implements View.OnClickListener{
	final playeractivity activity;
	PlayPauseClickListener(playeractivity activity){
		super();
		this.activity=activity;
	}

	public final void onClick(View view){
		// The surface is made visible on every click, even when the view is neither button.
		activity.surfaceView.setVisibility(View.VISIBLE);
		if(view.getId() == R.id.play_pause || view.getId() == R.id.screenland_play_pause){
			// playEnded is set by PlayStateHandler's code 10, which also stops the native player,
			// so a plain nativeplay would not be enough then.
			if(!activity.playEnded){
				if(!activity.paused){
					activity.nativepause();
					activity.paused = true;
					activity.playPauseButton.setBackgroundResource(R.drawable.mediaplayer_play_n);
					activity.landPlayPauseButton.setBackgroundResource(R.drawable.mediaplayer_play_n);
				}else{
					activity.nativeplay();
					activity.paused = false;
					activity.playPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
					activity.landPlayPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
				}
			}else{
				activity.playEnded = false;
				activity.paused = false;
				activity.startPlay("");
				activity.playPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
				activity.landPlayPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
			}
		}
	}
}
