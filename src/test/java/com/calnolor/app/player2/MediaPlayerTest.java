/*
 * Tests the two player screens on Robolectric's shadow MediaPlayer, reading the screens' fields
 * directly and driving the player through the play button, the seek bar's listener and the
 * buffering listener. The media URL is registered before each test as 125000 ms long, so the total
 * time shows 02:05 and half the bar is 62500 ms.
 */
package com.calnolor.app.player2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.calnolor.PortalTest;
import com.calnolor.net.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** J9 MediaPlayerStudy, J10 MediaPlayerStudy2, on Robolectric's MediaPlayer. */
public class MediaPlayerTest extends PortalTest {

	private static final String URL = "http://127.0.0.1/media/1001.3gp";

	@Before
	public void registerMedia() {
		// MediaInfo takes the duration and the preparation delay, both in milliseconds, so
		// preparing this source finishes 100 ms after it starts.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(125000, 100));
	}

	private static int icon(MediaPlayerStudy screen) {
		// Robolectric records the resource a drawable was made from, which tells the play2 icon
		// from pause2.
		return shadowOf(screen.playButton.getBackground()).getCreatedFromResId();
	}

	@Test
	public void studyStartsAfterItsDelayAndShowsTheTimes() throws Exception {
		ActivityController<MediaPlayerStudy> controller = Robolectric.buildActivity(MediaPlayerStudy.class,
				new Intent().putExtra("PLAYERURL", URL)).setup();
		MediaPlayerStudy screen = controller.get();
		await(() -> "连接中...".equals(screen.bufferText.getText().toString()));
		await(() -> shadowOf(screen.mediaPlayer).getState() == State.STARTED);
		// the host reports the buffer full to the listener the screen registered
		screen.bufferingListener.onBufferingUpdate(screen.mediaPlayer, 100);
		await(() -> "播放中...".equals(screen.bufferText.getText().toString()));
		assertEquals("02:05", screen.totalTimeText.getText().toString());
		// A plain string comparison suffices because the times are zero-padded mm:ss.
		await(() -> screen.currentTimeText.getText().toString().compareTo("00:02") >= 0 && screen.seekBar.getProgress() > 0);
		controller.destroy();
		// Destroying the screen must release the player, which the shadow reports as END.
		assertEquals(State.END, shadowOf(screen.mediaPlayer).getState());
	}

	@Test
	public void studyButtonPausesAndResumesAndTheBarSeeks() throws Exception {
		MediaPlayerStudy screen = Robolectric.buildActivity(MediaPlayerStudy.class,
				new Intent().putExtra("PLAYERURL", URL)).setup().get();
		await(() -> screen.mediaPlayer != null && shadowOf(screen.mediaPlayer).getState() == State.STARTED);
		screen.playButton.performClick();
		assertEquals(State.PAUSED, shadowOf(screen.mediaPlayer).getState());
		assertEquals(R.drawable.play2, icon(screen));
		screen.playButton.performClick();
		assertEquals(State.STARTED, shadowOf(screen.mediaPlayer).getState());
		assertEquals(R.drawable.pause2, icon(screen));

		SeekBar.OnSeekBarChangeListener listener = shadowOf(screen.seekBar).getOnSeekBarChangeListener();
		// Calls the listener as a user's drag to 50 and release would; only a lower bound is
		// checked, since playback goes on after the seek.
		listener.onProgressChanged(screen.seekBar, 50, true);
		listener.onStopTrackingTouch(screen.seekBar);
		await(() -> screen.mediaPlayer.getCurrentPosition() >= 62500);
	}

	@Test
	public void study2PlaysOnItsPlayButton() throws Exception {
		ActivityController<MediaPlayerStudy2> controller = Robolectric.buildActivity(MediaPlayerStudy2.class,
				new Intent().putExtra("PLAYERURL", URL)).setup();
		MediaPlayerStudy2 screen = controller.get();
		screen.findViewById(R.id.play).performClick();
		// The player must be started right after the click, with the intent's URL as its data
		// source.
		assertEquals(State.STARTED, shadowOf(screen.mediaPlayer).getState());
		assertEquals(DataSource.toDataSource(URL), shadowOf(screen.mediaPlayer).getDataSource());
		controller.destroy();
		assertEquals(State.END, shadowOf(screen.mediaPlayer).getState());
	}
}
