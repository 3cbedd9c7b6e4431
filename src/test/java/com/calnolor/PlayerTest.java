/*
 * Runs playeractivity on a media file served by the portal. The tests cover the play and pause
 * icons kept in step between the portrait and landscape bars, seeking by a share of the seek bar,
 * the end of play, leaving through back, the landscape bar toggle, and the error for a missing or
 * unplayable URL. The live tests pass a start and an end time and let the player fetch its program
 * list before it starts. They then check the times shown, the progress inside the window (also
 * over midnight) and what happens when the window has already ended.
 */
package com.calnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calnolor.app.main.MVApplication;
import com.calnolor.cj.config.AppConfig;
import com.calnolor.cj.controller.TaskController;
import com.calnolor.cj.player.playeractivity;
import com.calnolor.net.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J7 the native player, J8 its live window. */
public class PlayerTest extends PortalTest {

	/**
	 * With STARTTIME and ENDTIME left null the player plays on demand; with both set it shows a
	 * live window.
	 */
	private static ActivityController<playeractivity> player(String url, String start, String end) {
		Intent intent = new Intent(context(), playeractivity.class);
		intent.putExtra("PLAYERURL", url).putExtra("STARTTIME", start).putExtra("ENDTIME", end);
		return Robolectric.buildActivity(playeractivity.class, intent);
	}

	private static String text(playeractivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int icon(playeractivity screen, int id) {
		// Reports the resource a view's background was built from, which tells the play icon from
		// the pause icon.
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Now moved by some minutes, as "yyyy-MM-dd HH:mm:ss". */
	private static String minutesFromNow(int minutes) {
		// Uses the default time zone; the L makes the product a long, so -1380 minutes gives
		// -82,800,000 ms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
	}

	@Test
	public void playsPausesAndShowsTheTimes() throws Exception {
		playeractivity screen = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		// codeStart is the first code broadcast once playing begins.
		assertEquals(AppConfig.codeStart, (int) errorCodes().get(0));
		// The test file lasts two minutes, which shows as 02:00.
		await(() -> "02:00".equals(text(screen, R.id.playerView_totalTime)));
		await(() -> text(screen, R.id.playerView_currentTime).startsWith("00:0"));
		assertEquals(R.drawable.mediaplayer_pause_n, icon(screen, R.id.play_pause));

		screen.findViewById(R.id.play_pause).performClick();
		assertEquals(R.drawable.mediaplayer_play_n, icon(screen, R.id.play_pause));
		assertEquals(R.drawable.mediaplayer_play_n, icon(screen, R.id.screenland_play_pause));
		screen.findViewById(R.id.screenland_play_pause).performClick();
		assertEquals(R.drawable.mediaplayer_pause_n, icon(screen, R.id.play_pause));
		assertEquals(R.drawable.mediaplayer_pause_n, icon(screen, R.id.screenland_play_pause));
	}

	@Test
	public void seekingGoesToThatShareOfTheLength() throws Exception {
		playeractivity screen = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		await(() -> "02:00".equals(text(screen, R.id.playerView_totalTime)));
		SeekBar bar = screen.findViewById(R.id.playerView_seekBar);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		// Progress 50 on a 02:00 file seeks to 01:00, and the landscape bar is moved to the same
		// value.
		listener.onProgressChanged(bar, 50, true);
		listener.onStopTrackingTouch(bar);
		assertEquals("01:00", text(screen, R.id.playerView_currentTime));
		assertEquals(50, ((SeekBar) screen.findViewById(R.id.screenland_playerView_seekBar)).getProgress());
		// Passes once playing has gone on past the seek point.
		await(() -> text(screen, R.id.playerView_currentTime).startsWith("01:0")
				&& !"01:00".equals(text(screen, R.id.playerView_currentTime)));
	}

	@Test
	public void endOfPlayShowsItAndAClickRestarts() throws Exception {
		playeractivity screen = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		await(() -> "02:00".equals(text(screen, R.id.playerView_totalTime)));
		SeekBar bar = screen.findViewById(R.id.playerView_seekBar);
		// Progress 99 seeks to 99% of 120 s, that is 118.8 s, so playback soon reaches the end.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 99, true);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		await(() -> "播放结束".equals(text(screen, R.id.update_percent)));
		assertEquals(R.drawable.mediaplayer_play_n, icon(screen, R.id.play_pause));
		assertTrue(errorCodes().contains(AppConfig.codeSeek));

		screen.findViewById(R.id.play_pause).performClick();
		// A click after the end clears the message and plays again from the start.
		assertEquals("", text(screen, R.id.update_percent));
		assertEquals(R.drawable.mediaplayer_pause_n, icon(screen, R.id.play_pause));
		await(() -> text(screen, R.id.playerView_currentTime).startsWith("00:0"));
	}

	@Test
	public void backButtonAndBackKeyReleaseAndStopThePlugin() throws Exception {
		playeractivity screen = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		screen.findViewById(R.id.back).performClick();
		assertEquals("com.cmcc.cmvsdkplug.service", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
		assertTrue(screen.isFinishing());

		playeractivity other = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		// The back key stops the service just as the back button does.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("com.cmcc.cmvsdkplug.service", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
	}

	@Test
	public void landscapeTapTogglesTheBar() throws Exception {
		// Landscape qualifiers show the screenland bar and hide the portrait one.
		RuntimeEnvironment.setQualifiers("+land");
		playeractivity screen = player(portal.baseUrl() + "media/1001.3gp", null, null).setup().get();
		View bar = screen.findViewById(R.id.screenland_player_bottom);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.player_bottom).getVisibility());
		// Each down touch flips the landscape bar between visible and gone.
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.GONE, bar.getVisibility());
		screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void missingOrUnplayableUrlShowsTheError() throws Exception {
		// A null URL shows the error, broadcasts codeRetry and finishes; an ftp URL that cannot be
		// played shows the same message.
		playeractivity missing = player(null, null, null).setup().get();
		assertEquals("播放失败", text(missing, R.id.update_percent));
		assertTrue(errorCodes().contains(AppConfig.codeRetry));
		assertTrue(missing.isFinishing());

		playeractivity unplayable = player("ftp://127.0.0.1/none", null, null).setup().get();
		assertEquals("播放失败", text(unplayable, R.id.update_percent));
	}

	/**
	 * The live player, shown once its program list is answered. The answer's server time must
	 * come after the player has taken its offset from it (with Wi-Fi down while it starts), as the
	 * blank date pattern turns a server time already there into an offset of minus now. No task
	 * controller is made yet, as when the player is the first screen of its process.
	 */
	private playeractivity live(String start, String end) throws Exception {
		// Clearing the singleton makes the player create the TaskController itself.
		ReflectionHelpers.setStaticField(TaskController.class, "instance", null);
		AppConfig.pendingCount = 1;
		// Only create runs while Wi-Fi is down; turning it back on lets the program list request
		// reach the portal.
		setWifi(false);
		ActivityController<playeractivity> controller = player(portal.baseUrl() + "media/live2001.3gp", start, end).create();
		setWifi(true);
		// The single request so far must be the live program list.
		await(() -> portal.requests.size() == 1);
		assertTrue(portal.requests.get(0).startsWith("data/sdk/livingList.jsp"));
		// The sleep and the idle let the list answer be handled before start and resume run.
		Thread.sleep(100);
		await(() -> true);
		return controller.start().resume().visible().get();
	}

	@Test
	public void liveWindowShowsProgressInsideIt() throws Exception {
		String start = minutesFromNow(-1);
		String end = minutesFromNow(1);
		playeractivity screen = live(start, end);
		// substring(11, 16) is the HH:mm part; in a live window the bar shows the window's start
		// and end instead of elapsed and total time.
		assertEquals(start.substring(11, 16), text(screen, R.id.playerView_currentTime));
		assertEquals(end.substring(11, 16), text(screen, R.id.playerView_totalTime));
		SeekBar bar = screen.findViewById(R.id.playerView_seekBar);
		// One minute into a two-minute window puts the progress near 50.
		await(() -> bar.getProgress() >= 45 && bar.getProgress() <= 55);
	}

	@Test
	public void liveWindowOverMidnightShowsProgressInsideIt() throws Exception {
		String start = minutesFromNow(-23 * 60);
		String end = minutesFromNow(30);
		playeractivity screen = live(start, end);
		assertEquals(start.substring(11, 16), text(screen, R.id.playerView_currentTime));
		assertEquals(end.substring(11, 16), text(screen, R.id.playerView_totalTime));
		SeekBar bar = screen.findViewById(R.id.playerView_seekBar);
		// 1380 of 1410 minutes gone is about 97.9, inside 95 to 100.
		await(() -> bar.getProgress() >= 95 && bar.getProgress() < 100);
	}

	@Test
	public void endOfTheWindowMovesToTheProgramOnNow() throws Exception {
		// A window that ended a minute ago makes the player move to the program running now and
		// keep the list in the extra map.
		playeractivity screen = live(minutesFromNow(-2), minutesFromNow(-1));
		assertTrue(MVApplication.getInstance().getExtraMap().containsKey("liveProgramList"));
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		// The expected start is the eight-hour slot that holds now; at 09:30, for example, it is
		// 08:00.
		String programStart = now.compareTo("08:00") < 0 ? "00:00" : now.compareTo("16:00") < 0 ? "08:00" : "16:00";
		await(() -> programStart.equals(text(screen, R.id.playerView_currentTime)));
	}

	@Test
	public void endOfTheWindowWithoutProgramsCloses() throws Exception {
		// With a token issued first, the ended window finds no program, and the screen closes
		// after broadcasting codeRetry.
		portal.issueToken(caller());
		playeractivity screen = live(minutesFromNow(-2), minutesFromNow(-1));
		await(() -> errorCodes().contains(AppConfig.codeRetry));
		assertTrue(screen.isFinishing());
	}
}
