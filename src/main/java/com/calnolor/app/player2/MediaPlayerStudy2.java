/*
 * Sets up a second, simpler player screen: it reads the PLAYERURL extra, gives the surface a fixed
 * 100 by 100 size with push buffers, and hands this activity to PlayButtonListener for the play
 * button. Its MediaPlayer is created with the field, so it exists before any click, and is
 * released when the activity is destroyed.
 */
package com.calnolor.app.player2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.calnolor.cj.logging.Logger;
import com.calnolor.net.R;

public class MediaPlayerStudy2 extends Activity {
	private SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer=new MediaPlayer();
	private Button playButton;
	private Button pauseButton;
	private Button stopButton;
	
	private boolean isReady = false;
	
	String playerUrl= "";
	Logger logger = Logger.getInstance();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);
		// Null when the launching intent carries no PLAYERURL extra.
		playerUrl = this.getIntent().getStringExtra("PLAYERURL");	
		logger.debug(">>>>MediaPlayerStudy2>playerUrl = " + playerUrl);
		surfaceView = (SurfaceView) findViewById(R.id.SurfaceView01);
		
		surfaceHolder = surfaceView.getHolder();
		
		surfaceHolder.setFixedSize(100, 100); // 设置Surface分辨率
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不维护自己的缓冲区，而是等待屏幕的渲染引擎将内容推送到用户面前
     

		 
		playButton = (Button) this.findViewById(R.id.play);
		pauseButton = (Button) this.findViewById(R.id.pause);
		stopButton = (Button) this.findViewById(R.id.stop);

		playButton.setOnClickListener(new PlayButtonListener(this));

	}
	
	@Override
	protected void onDestroy() {
		// Releases the player before the superclass call; after release the instance cannot be
		// used again.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	
}
