/*
 * Handler callback that builds the activity's MediaPlayer when a playback message arrives. It sets
 * the music stream, attaches the prepared and buffering listeners, points the player at playerUrl
 * and the surface, and then starts asynchronous preparation. Before preparing it replaces
 * playbackHandler with a ProgressHandler and posts message 1 to statusHandler so the connecting
 * text is shown.
 */
package com.calnolor.app.player2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * 播放准备回调
 */
 final class PrepareCallback implements Handler.Callback {
	final MediaPlayerStudy activity;	
	
    PrepareCallback(MediaPlayerStudy activity) {
    	this.activity = activity;		    		    	
	}
	 
    @Override
    public final boolean handleMessage(Message msg) {			    	
    	 // Every message reaching this callback creates a new player, since msg.what is not
    	 // checked.
    	 this.activity.mediaPlayer = new MediaPlayer();
         this.activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
         // Listeners must be attached before prepareAsync, otherwise the prepared and buffering
         // events would not reach the activity.
         this.activity.mediaPlayer.setOnPreparedListener(this.activity.preparedListener);
         this.activity.mediaPlayer.setOnBufferingUpdateListener(this.activity.bufferingListener);			        
         
         try {
        	 // 设置要播放的文件
        	 this.activity.mediaPlayer.setDataSource(this.activity.playerUrl);			            			           
        	 this.activity.mediaPlayer.setDisplay(this.activity.surfaceHolder);
        	 // From here on playbackHandler points at a ProgressHandler; the Handler that called
        	 // this callback is no longer reachable through the field.
        	 this.activity.playbackHandler = new ProgressHandler(this.activity);
            
            
        	 this.activity.statusHandler.sendEmptyMessage(1);
        	 // Returns at once; PreparedListener starts playback when the stream is ready.
        	 this.activity.mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException	e) {
            // Setup errors are only printed, so the status text stays on connecting and nothing is
            // played.
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
         // Returning false lets the Handler also run its own handleMessage, which does nothing for
         // a plain Handler.
         return false;
    }
 };
