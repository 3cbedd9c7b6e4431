/*
 * Plays a stream through native player libraries inside an activity that has separate portrait and
 * landscape controls. onCreate reads the URL and the program's start and end strings from the
 * intent. When AppConfig.pendingCount is 1 it also queues a live-list HTTP request. It then loads
 * the native libraries, initialises the player and opens the URL. The native side reports events
 * through PEChangeEventFunc, which posts UI work to handlers as message codes, and the surface
 * callbacks keep surfaceHolder current and send the surface size to the native side.
 */
package com.calnolor.cj.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.download.HttpTask;
import com.calnolor.cj.error.MVException;
import com.calnolor.cj.logging.Logger;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.app.util.CommonUtil;
import com.calnolor.app.util.UIUtils;
import com.calnolor.net.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class playeractivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Set to the application context in onCreate; it is public and static, so other code can read
	 * it without an activity instance.
	 */
	public static Context appContext = null;
	TextView updatePercentView;

	SurfaceView surfaceView;

	private SurfaceHolder surfaceHolder;
	private LinearLayout playerContainer;
	/**
	 * Shared by formatTime, which clears the builder before each call; because both are static,
	 * every instance and call writes into this one buffer.
	 */
	static StringBuilder timeBuilder = new StringBuilder();
	static Formatter timeFormatter = new Formatter(timeBuilder,
			Locale.getDefault());

	int lastPosition;
	int bufferPercent;
	ImageButton playPauseButton;
	private ImageButton backButton;
	private TextView videoNameView;
	SeekBar playSeekBar;
	TextView currentTimeView;
	TextView totalTimeView;

	ImageButton landPlayPauseButton;
	SeekBar landSeekBar;
	TextView landCurrentTimeView;
	TextView landTotalTimeView;
	private RelativeLayout topBar;
	private RelativeLayout bottomBar;
	private RelativeLayout landBottomBar;
	/**
	 * Server-time offset from CommonUtil.getServerTimeOffset, added to CommonUtil.now() to place
	 * the current moment inside the program window.
	 */
	private long startOffset;
	int duration;
	Logger logger = Logger.getInstance();
	boolean paused = false;
	boolean stopped = false;
	String playUrl = null;
	private boolean landscape = false;
	private boolean controlsVisible = true;
	/**
	 * True from nativeinit in onCreate until unInitialPlayer; the back key releases the native
	 * player only while it is set.
	 */
	boolean nativeReady = false;
	/**
	 * Set only when AppConfig.pendingCount is 1; it makes the prepared event take the total length
	 * from startTime and endTime instead of from the native player.
	 */
	boolean isCjRequest = false;
	/**
	 * Milliseconds from the program's start to the server-adjusted current time, set in onCreate
	 * and in updateProgramTime.
	 */
	long timeOffset;
	/**
	 * These AppConfig defaults are overwritten in onCreate by the intent extras, which are null
	 * when the extras are missing.
	 */
	String startTime = AppConfig.liveStartTime;
	String endTime = AppConfig.liveEndTime;
	int progress = 0;
	List items;
	HashMap extras = null;
	int pendingSeek = 0;
	int bufferCount;
	/**
	 * Called in onCreate and on the prepared event when isCjRequest is set, and its result is
	 * stored in totalDuration.
	 */
	public final int getDurationMillis() {
		// Only the time of day is read, from fixed offsets of a "yyyy-MM-dd HH:mm:ss" string; the
		// date part is ignored, and an end before the start is on the next day. Both strings need
		// at least 19 characters, or this throws. For 10:15:30 to 11:00:00 it gives
		// 3600 - 900 - 30 = 2670 s, so 2670000 ms; 23:30:00 to 00:30:00 gives 3600 s.
		int startHour = Integer.parseInt(startTime
				.subSequence(11, 13).toString());
		int endHour = Integer.parseInt(endTime.subSequence(11,
				13).toString());
		int startMin = Integer.parseInt(startTime
				.subSequence(14, 16).toString());
		int endMin = Integer.parseInt(endTime.subSequence(14,
				16).toString());
		int startSec = Integer.parseInt(startTime
				.subSequence(17, 19).toString());
		int endSec = Integer.parseInt(endTime.subSequence(17,
				19).toString());
		int timeLength = (endHour - startHour) * 60 * 60
				+ (endMin - startMin) * 60 + (endSec - startSec);
		if (timeLength < 0) {
			timeLength += 24 * 60 * 60;
		}
		return timeLength * 1000;
	}

	/**
	 * These are bound to the libraries loaded with System.load in onCreate; calling one before
	 * those loads throws UnsatisfiedLinkError.
	 */
	final native int nativerelease();

	final native void nativeplay();

	final native int nativepause();

	private native int redrawframenative();

	final native int nativestop();

	final native int nativegetstate();

	final native int nativeseek(int offset);

	private native int nativegetinfo(int infoID);

	private native void nativeopen(String path, int openVideo);

	/**
	 * surfaceChanged passes a null Surface and origin 0,0, so what reaches the native side is the
	 * frame's width and height plus a holder.
	 */
	private native void nativesendparam(Surface surface, int x, int y, int w,
			int h, PlayerActivityHolder holder);

	private native int nativeskiarender(Canvas canvas);

	private native void nativeinit();
	// 做seekbar的拖动控制
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

	// Called from the native player with an event id
	private void PEChangeEventFunc(int eventID) {
		// Each known id either posts a message code to a handler, calls the native player, or
		// broadcasts a result code; any other id is only logged.
		int percent = 0;
		switch (eventID) {
		case 205649550:
			// 更新renderview的当前缓冲百分比
			bufferPercent = (Integer) getNativeInfo(209520535);
			if (bufferPercent >= 0) {
				// The native value is scaled by 100/1000 with integer division, so 735 gives 73;
				// negative values post nothing. The percent travels as the message's what.
				percent = bufferPercent * 100 / 1000;
				bufferingHandler.sendEmptyMessage(percent);
			}
			break;
		case 205587672:
			logger.debug("### IN PE_EVENT_BUFFER_FINISH");
			// Playback restarts after buffering unless the native state is 4 or 5; the state is
			// read twice.
			if (nativegetstate() != 4
					&& nativegetstate() != 5) {
				nativeplay();
			}
			break;
		case 259114588:
			logger.debug("### IN PE_EVENT_ERROR");
			// Shows the play-error text and broadcasts codeRetry, the same response openUrl gives
			// for a missing URL.
			updatePercentView.setText(R.string.playError);
			Intent intent = new Intent();
			intent.setAction("com.cmv.sdk.AppactReceive");
			intent.putExtra("Cmv_ErrorCode", AppConfig.codeRetry);
			sendBroadcast(intent);
			break;
		case 442041560:
			logger.debug("### IN PE_EVENT_PLAYBACK_FINISH");
			// Message 10 goes to eventHandler before the codeSeek broadcast is sent.
			eventHandler.sendEmptyMessage(10);
			Intent intent2 = new Intent();
			intent2.setAction("com.cmv.sdk.AppactReceive");
			intent2.putExtra("Cmv_ErrorCode", AppConfig.codeSeek);
			sendBroadcast(intent2);
			break;
		case 443610766:
			logger.debug("### IN PE_EVENT_PREPARED");
			// Message 11 or 12 is posted only when totalDuration is positive, so a zero total
			// leaves the time views as they are. progress is also capped at 100 on this path.
			if (isCjRequest) {
				totalDuration = getDurationMillis();
				if (progress >= 100) {
					progress = 100;
				}
			} else {
				totalDuration = (Integer) getNativeInfo(243122910);
			}
			if (totalDuration > 0) {
				if (isCjRequest) {
					eventHandler.sendEmptyMessage(11);
				} else {
					eventHandler.sendEmptyMessage(12);
				}
			}
			break;
		case 477451467:
			// redraw the current frame onto the surface
			SurfaceHolder holder = surfaceHolder;
			if (holder != null) {
				Canvas c = null;
				synchronized (this) {
					c = holder.lockCanvas();
					// lockCanvas returns null when the surface can't be drawn, and then this frame
					// is skipped.
					if (c != null) {
						nativeskiarender(c);
						holder.unlockCanvasAndPost(c);
					}
				}
			}
			break;
		case 443864209:
			// Message 9 is posted only after duration has been refreshed from the native player.
			duration = (Integer) getNativeInfo(442120087);
			eventHandler.sendEmptyMessage(9);
			break;
		default:
			logger.debug("### IN default");
			break;
		}
	}

	/**
	 * Receives the buffer percent from the buffering event as the message's what value.
	 */
	private Handler bufferingHandler = new BufferingHandler(this);

	/**
	 * The views are changed only from this handler, which is created with the activity, rather
	 * than straight from the native callback.
	 */
	private Handler eventHandler = new PlayStateHandler(this);
	/**
	 * The live-list request started in onCreate posts here.
	 */
	Handler liveRequestHandler = new LiveRequestHandler(this);

	/**
	 * One listener serves both the portrait and the landscape play button.
	 */
	private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);

	private View.OnClickListener backListener = new StopClickListener(this);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// In landscape the window goes fullscreen and the surface takes the display's full pixel
		// size. In portrait the flag is cleared and the surface matches the parent's width with a
		// wrapped height; the landscape flag then gates onTouchEvent.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
					dm.widthPixels, dm.heightPixels));
			landscape = true;
			showLandscapeControls();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			surfaceView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			landscape = false;
			showPortraitControls();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing PLAYERURL extra leaves playUrl null, and openUrl then reports an error and
		// finishes the activity.
		playUrl = getIntent().getStringExtra("PLAYERURL");
		startTime = getIntent().getStringExtra("STARTTIME");
		endTime = getIntent().getStringExtra("ENDTIME");
		logger.debug("---------1-----------------" + playUrl);
		logger.debug("startTime====>" + startTime);
		logger.debug("endTime====>" + endTime);
		logger.debug("playerUrl====>" + playUrl);
		// The live-list request is queued before any layout work; counter stays 1 and goes into
		// both the tkInfo hash and the URL.
		if (AppConfig.pendingCount == 1) {
			isCjRequest = true;
			int counter = 1;
			String md5Tkinfo = null;
			String md5Imsi = null;
			String url = null;

			logger.debug(">>>>>>>>>>>>>>>>>>cj playurlRequest");
			try {
				// If hashing fails, the exception is printed and the value stays null, so string
				// concatenation puts the text "null" into the URL.
				md5Imsi = UIUtils.encryptMD5(AppConfig.imsiSource);
			} catch (MVException e) {
				e.printStackTrace();
			}
			try {
				logger.debug("******************************************************");
				
				logger.debug(">>>cj GlobalSetting.TOKEN = ***");
				logger.debug(">>>cj GlobalSetting.userAgent = " + AppConfig.userAgent);
				md5Tkinfo = UIUtils.encryptMD5(String.valueOf(AppConfig.cachedAccount)
						+ AppConfig.userAgent + counter);
				logger.debug(">>>cj md5Tkinfo = ***");
			} catch (MVException e) {
				e.printStackTrace();
			}
			// With networkType 0 the backup base URL is used and the imsi, random, counter and
			// tkInfo parameters are left out.
			if (AppConfig.networkType == 0) {
				url = AppConfig.sdkBackupUrl
						+ "data/sdk/livingList.jsp?nodeId="
						+ AppConfig.extraParamC + "&packageName="
						+ AppConfig.packageName + "&packageSign="
						+ AppConfig.packageSign + "&securityCode="
						+ AppConfig.securityCode + "&permissionCode="
						+ AppConfig.permissionCode;

			} else {
				url = AppConfig.sdkBaseUrl
						+ "data/sdk/livingList.jsp?nodeId="
						+ AppConfig.extraParamC + "&packageName="
						+ AppConfig.packageName + "&packageSign="
						+ AppConfig.packageSign + "&securityCode="
						+ AppConfig.securityCode + "&permissionCode="
						+ AppConfig.permissionCode + "&imsi=" + md5Imsi
						+ "&random=" + AppConfig.randomSeed + "&counter=" + counter
						+ "&tkInfo=" + md5Tkinfo;
			}
			logger.debug("111111111111111111===============================1111111111111111");
			// The handler is set before execute, so the task's result is delivered to
			// liveRequestHandler.
			liveTask = new HttpTask(27, url);
			TaskController _controller = TaskController.getInstance();
			liveTask.isEnabled = false;
			liveTask.setHandler(liveRequestHandler);
			_controller.execute(liveTask);
			logger.debug("222222222222222222===============================222222222222222222");
			logger.debug("ispems=============" +isCjRequest);
		} 

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = this.getApplicationContext();
		setContentView(R.layout.native_player);
		// The surface is created in code and added to the player container; registering this
		// activity as its callback delivers the size changes that surfaceChanged passes to the
		// native side.
		surfaceView = new SurfaceView(this);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);

		topBar = (RelativeLayout) findViewById(R.id.player_top);
		bottomBar = (RelativeLayout) findViewById(R.id.player_bottom);
		landBottomBar = (RelativeLayout) findViewById(R.id.screenland_player_bottom);

		playerContainer = (LinearLayout) findViewById(R.id.player);
		playerContainer.addView(surfaceView);

		videoNameView = (TextView) findViewById(R.id.video_name);
		videoNameView.setText(R.string.videoName);

		playPauseButton = (ImageButton) findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(playPauseListener);

		landPlayPauseButton = (ImageButton) findViewById(R.id.screenland_play_pause);
		landPlayPauseButton.setOnClickListener(playPauseListener);

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(backListener);

		currentTimeView = (TextView) findViewById(R.id.playerView_currentTime);
		totalTimeView = (TextView) findViewById(R.id.playerView_totalTime);
		updatePercentView = (TextView) findViewById(R.id.update_percent);

		landCurrentTimeView = (TextView) findViewById(R.id.screenland_playerView_currentTime);
		landTotalTimeView = (TextView) findViewById(R.id.screenland_playerView_totalTime);

		playSeekBar = (SeekBar) this.findViewById(R.id.playerView_seekBar);
		playSeekBar.setFocusable(true);
		playSeekBar.setOnSeekBarChangeListener(seekBarListener);

		landSeekBar = (SeekBar) this
				.findViewById(R.id.screenland_playerView_seekBar);
		landSeekBar.setFocusable(true);
		landSeekBar.setOnSeekBarChangeListener(seekBarListener);
		// The libraries are loaded by absolute path before nativeinit; if a file is missing,
		// System.load throws and onCreate stops here.
		System.load("/data/data/com.calnolor.net/lib/libmediaplayer_huawei.so");
		System.load("/data/data/com.calnolor.net/lib/libPELog.so");
		System.load("/data/data/com.calnolor.net/lib/libPEHttpBase.so");
		System.load("/data/data/com.calnolor.net/lib/libPE.so");
		// Drawable alpha runs from 0 to 255, so 100 makes both bar backgrounds partly transparent.
		bottomBar.getBackground().setAlpha(100);
		landBottomBar.getBackground().setAlpha(100);

		surfaceView.setVisibility(View.VISIBLE);

		// nativeinit must come before openUrl, which calls nativeopen.
		nativeinit();
		nativeReady = true;
		openUrl(playUrl);

		// The starting orientation is handled in the same way as onConfigurationChanged.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					dm.widthPixels, dm.heightPixels);
			surfaceView.setLayoutParams(linearParams);
			landscape = true;
			showLandscapeControls();
		} else {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			surfaceView.setLayoutParams(linearParams);
			landscape = false;
			showPortraitControls();
		}
		Intent intent = new Intent();
		intent.setAction("com.cmv.sdk.AppactReceive");
		intent.putExtra("Cmv_ErrorCode", AppConfig.codeStart);
		sendBroadcast(intent);
		
		// For example, a start of 10:00:00 with a server-adjusted now of 10:05:00 gives a
		// timeOffset of 300000 ms.
		if(isCjRequest){
			totalDuration = getDurationMillis();
			startOffset = CommonUtil.getServerTimeOffset();
			long now = CommonUtil.now();
			timeOffset = (int)((now + startOffset) - parseDateTime(startTime));
		}
	}

	/**
	 * The string is parsed in the default time zone; on a ParseException the trace is printed and
	 * 0 is returned.
	 */
	private static long parseDateTime(String datetime) {
		long ret = 0;
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = format.parse(datetime);
			ret = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Only these four ids reach nativegetinfo; any other id returns null.
	 */
	private Object getNativeInfo(int id) {
		Integer result = null;
		switch (id) {
		case 243122910:
		case 240768654:
		case 209520535:
		case 442120087:
			result = nativegetinfo(id);
			break;
		default:
			;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The native player is released only if it was initialised, a service is stopped by its
		// action, and the key then goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nativeReady) {
				nativerelease();
			}
			Intent service = new Intent();
			service.setAction("com.cmcc.cmvsdkplug.service");
			stopService(service);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Both play buttons show the play icon, because either layout may be visible when the
		// activity comes back.
		nativepause();
		paused = true;
		playPauseButton.setBackgroundResource(R.drawable.mediaplayer_play_n);
		landPlayPauseButton
				.setBackgroundResource(R.drawable.mediaplayer_play_n);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// This runs after onCreate as well, so playback starts here and both buttons switch to the
		// pause icon whatever the earlier state was.
		nativeplay();

		paused = false;
		playPauseButton.setBackgroundResource(R.drawable.mediaplayer_pause_n);
		landPlayPauseButton
				.setBackgroundResource(R.drawable.mediaplayer_pause_n);
		super.onResume();

	} 

	private void showLandscapeControls() {
		landBottomBar.setVisibility(View.VISIBLE);
		topBar.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
	}

	private void showPortraitControls() {
		topBar.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		landBottomBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In landscape each ACTION_DOWN toggles the landscape bar, starting from visible; portrait
		// taps are passed straight to the default handling.
		if (landscape) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (controlsVisible) {
					landBottomBar.setVisibility(View.GONE);
					controlsVisible = false;
				} else {
					landBottomBar.setVisibility(View.VISIBLE);
					controlsVisible = true;
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The width and height are the frame's right minus left and bottom minus top, so a frame
		// of 0,0,1280,720 sends 1280 by 720. redrawframenative runs after the size has been sent.
		surfaceHolder = holder;

		PlayerActivityHolder holder2 = new PlayerActivityHolder(
				playeractivity.this);
		final Rect surfaceRect;
		if (surfaceHolder != null) {
			surfaceHolder.setKeepScreenOn(true);
			surfaceRect = surfaceHolder.getSurfaceFrame();
			surfaceHolder.setKeepScreenOn(true);
			surfaceHolder.setFormat(PixelFormat.RGB_565);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		} else {
			surfaceRect = null;
		}
		if (surfaceHolder != null) {
			nativesendparam(null, 0, 0, surfaceRect.right - surfaceRect.left,
					surfaceRect.bottom - surfaceRect.top, holder2);
		} else {
			nativesendparam(null, 0, 0, surfaceRect.right - surfaceRect.left,
					surfaceRect.bottom - surfaceRect.top, null);
		}
		redrawframenative();

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With the holder set to null, the redraw event skips drawing until a surface exists
		// again.
		surfaceHolder = null;
	}

	private void openUrl(String url) {
		// On a null URL, the calling thread sleeps for one second after the retry broadcast and
		// then closes the screen.
		if (url != null) {
			nativeopen(url, 0);
		} else {
			updatePercentView.setText(R.string.playError);
			Intent intent = new Intent();
			intent.setAction("com.cmv.sdk.AppactReceive");
			intent.putExtra("Cmv_ErrorCode", AppConfig.codeRetry);
			sendBroadcast(intent);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
	}

	/**
	 * Reads the time of day only, from the same fixed offsets used by getDurationMillis; "...
	 * 12:34:56" gives 45296 s, so 45296000 ms.
	 */
	public static int parseTime(String timeStr) {
		String oHour = timeStr.subSequence(11, 13).toString();
		String oMin = timeStr.subSequence(14, 16).toString();
		String oSec = timeStr.subSequence(17, 19).toString();

		int hour = Integer.parseInt(oHour);
		int min = Integer.parseInt(oMin);
		int sec = Integer.parseInt(oSec);

		int parseTime = hour * 60 * 60 + min * 60 + sec;
		return parseTime * 1000;
	}

	// Formats milliseconds as mm:ss, or hh:mm:ss when at least an hour
	static String formatTime(int timeMs) {
		// For example, 3725000 ms is 3725 s, which prints as "01:02:05", while 59000 ms prints as
		// "00:59"; hours are not wrapped at 24.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60 % 60;
		int hours = totalSeconds / 3600;
		// The formatter appends to the shared builder, so clearing it keeps the previous result
		// out of this one.
		timeBuilder.setLength(0);
		if (hours > 0) {
			return timeFormatter.format("%02d:%02d:%02d", hours, minutes,
					seconds).toString();
		} else {
			return timeFormatter.format("%02d:%02d", minutes, seconds)
					.toString();
		}
	}

	/**
	 * Created only in onCreate's branch for AppConfig.pendingCount equal to 1; otherwise it stays
	 * null.
	 */
	protected HttpTask liveTask = null;
	/**
	 * Milliseconds; it stays 0 until onCreate or the prepared event sets it.
	 */
	int totalDuration = 0;
	// Set at the end of play, so the next play click restarts the stream.
	boolean playEnded = false;
	// The percent a seek bar was last dragged to.
	int seekProgress = 0;
	// Position reached within the current program, and the position at which it began.
	int segmentElapsed = 0;
	int segmentStart = 0;

	/**
	 * Opens the stream again from its start. The text replaces the end-of-play label.
	 */
	final void startPlay(String percentText) {
		// openUrl runs before nativeplay so that the player has a source to play.
		updatePercentView.setText(percentText);
		openUrl(playUrl);
		nativeplay();
	}

	/**
	 * Releases the native player and closes the screen.
	 */
	final void unInitialPlayer() {
		// nativeReady is cleared so that a later back key does not release the native player a
		// second time.
		nativerelease();
		nativeReady = false;
		finish();
	}

	/**
	 * After a change of program: how far now already is into the new program's window.
	 */
	final void updateProgramTime() {
		// This uses the same formula as onCreate, so startTime must already hold the new program's
		// start when it is called.
		timeOffset = (CommonUtil.now() + startOffset) - parseDateTime(startTime);
	}

}
