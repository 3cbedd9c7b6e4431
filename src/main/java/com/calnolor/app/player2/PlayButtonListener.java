/*
 * Plays the activity's playerUrl on its surface when clicked: the shared MediaPlayer is reset,
 * given the source and display, prepared synchronously on the UI thread and started, and an
 * IOException is only logged.
 */
package com.calnolor.app.player2;

import android.util.Log;
import android.view.View;

import java.io.IOException;

/**
 * 播放按钮：在画面上播放 playerUrl
 */
final class PlayButtonListener implements View.OnClickListener {
	final MediaPlayerStudy2 activity;

	PlayButtonListener(MediaPlayerStudy2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		try {
			// Resetting first allows setDataSource whatever state the player was left in.
			activity.mediaPlayer.reset();
			activity.mediaPlayer.setDataSource(activity.playerUrl);
			activity.mediaPlayer.setDisplay(activity.surfaceHolder);
			activity.mediaPlayer.prepare();
			activity.mediaPlayer.start();
		} catch (IOException e) {
			Log.d("log", "e =" + e.getMessage());
		}
	}
}
