/*
 * Hosts a streaming video player screen. onCreate binds the views and listeners, then schedules
 * DelayedStartTask, whose message reaches PrepareCallback, and that callback builds a MediaPlayer
 * for the URL passed in the intent. PrepareCallback swaps playbackHandler to a ProgressHandler.
 * Once PreparedListener starts playback, ProgressTask ticks every second on the Timer and
 * TimeHandler refreshes the seek bar and time labels. The helper classes each hold this activity
 * and read or write its package-visible fields directly, so those fields are shared state for the
 * whole player. onDestroy tears down the timer, the scheduler and the player.
 */
package com.calnolor.app.player2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.cj.logging.Logger;
import com.calnolor.net.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

 /**
  * 播放器
  */
 public class MediaPlayerStudy extends Activity{		
						
			/**
			 * Stays empty until onCreate reads the intent extra.
			 */
			String playerUrl= "";	
			
			 /**
			  * Last playback position in milliseconds, written by ProgressHandler; it keeps its
			  * previous value while mediaPlayer is null.
			  */
			 int currentPosition ;
			
		     /**   
		      * 毫秒转换为 分:秒 格式
		      */
		     public static String formatTime(long time){
		    	 // Integer division drops the sub-second part and minutes are not wrapped into
		    	 // hours, e.g. 125999 ms gives 125 s shown as 02:05, and 3725000 ms gives 62:05.
		    	 long second = time / 1000;
		         return String.format("%02d:%02d",second/60, second % 60);		         
		     }
			
			/**
			 * One-thread scheduler used for the delayed start message and shut down in onDestroy.
			 */
			private ScheduledExecutorService scheduler;
			/**
			 * Starts as a Handler wrapping PrepareCallback and is replaced by a ProgressHandler
			 * inside that callback, so later messages on this field go to the progress handler.
			 */
			Handler playbackHandler;
			
			@Override
			protected void onDestroy(){			
				 super.onDestroy(); 
				  // Cancels the progress task and its Timer and shuts down the scheduler before
				  // the player is touched, so no further ticks are scheduled against a released
				  // player.
				  progressTask.cancel();
				  timer.cancel();
				  scheduler.shutdown();
			    try{
			        // mediaPlayer stays null until PrepareCallback runs, hence the null checks;
			        // any exception from stop or release is only logged.
			        if(mediaPlayer!=null){
			            mediaPlayer.stop();
			        }
			        if (mediaPlayer != null) {
			            mediaPlayer.release ();
			        }
			    }catch(Exception e){
			        Log.d("log","e ="+ e.getMessage());
			    }
			}					
			   
			    private SurfaceView surfaceView;
			    SurfaceHolder surfaceHolder;
			   
			    
				MediaPlayer mediaPlayer;
				
				/**
				 * Starts false because PreparedListener starts playback on its own, so the first
				 * click pauses.
				 */
				boolean isPaused = false; 
				ImageButton playButton = null;
				SeekBar seekBar = null;
				TextView bufferText=null;
				TextView currentTimeText=null;
				TextView totalTimeText=null;
				
				/**
				 * Single Timer thread that runs progressTask; a TimerTask can be scheduled only
				 * once, so the schedule call in PreparedListener works once per activity instance.
				 */
				Timer timer = new Timer();	
				Logger logger = Logger.getInstance();
			    
			    /**
			     * Each listener is built during field initialisation and keeps a reference to this
			     * activity to reach the shared fields.
			     */
			    SeekBar.OnSeekBarChangeListener seekListener = new ProgressSeekListener(MediaPlayerStudy.this);
			    View.OnClickListener clickListener = new PlayPauseClickListener(MediaPlayerStudy.this);
			    MediaPlayer.OnPreparedListener preparedListener= new PreparedListener(MediaPlayerStudy.this);
	
			    /**
			     * statusHandler and timeHandler are created on the thread that constructs the
			     * activity, the main thread, so their handleMessage can touch views even when
			     * messages come from the buffering callback or the Timer thread.
			     */
			    Handler statusHandler= new StatusHandler(MediaPlayerStudy.this);
			    MediaPlayer.OnBufferingUpdateListener bufferingListener= new BufferingListener(MediaPlayerStudy.this);
			    
			    Handler timeHandler = new TimeHandler(MediaPlayerStudy.this);
			    TimerTask progressTask= new ProgressTask(MediaPlayerStudy.this);
			  
	
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);			
				setContentView(R.layout.player_layout2);
				// The stream address comes from the PLAYERURL extra and is handed to setDataSource
				// later; it is null if the extra is missing.
				playerUrl = this.getIntent().getStringExtra("PLAYERURL");
				playButton = (ImageButton) findViewById(R.id.playBtn);
	            seekBar = (SeekBar)findViewById(R.id.seekbar);
	            seekBar.setOnSeekBarChangeListener(seekListener);
	           
	            bufferText = (TextView)findViewById(R.id.buffer); //缓冲中
	            currentTimeText = (TextView)findViewById(R.id.currentTime);// 播放时间
				totalTimeText = (TextView)findViewById(R.id.totalTime);  //总时间
			    
				playButton.setOnClickListener(clickListener);
				logger.debug(">>MediaPlayerStudy>>>1111playerUrl = " + playerUrl);
				scheduler = Executors.newScheduledThreadPool(1);
				
				surfaceView = (SurfaceView) findViewById(R.id.SurfaceView01);				
				surfaceHolder = surfaceView.getHolder();			     
				// Push-buffer type lets the MediaPlayer render straight into this surface, which
				// PrepareCallback passes to setDisplay.
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			  	// A Handler built with a callback runs PrepareCallback on the main looper for
			  	// every message it gets, whatever its what value.
			  	playbackHandler = new Handler(new PrepareCallback(this));
			  	// The task runs on the scheduler thread, but its message is delivered back on the
			  	// main thread through playbackHandler.
			  	scheduler.schedule(new DelayedStartTask(this), 10000, TimeUnit.MICROSECONDS);	
			}

		
			protected void onResume(){
				super.onResume();
				onStart();				
			}
			 
  }
