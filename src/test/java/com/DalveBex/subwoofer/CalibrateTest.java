/*
 * Robolectric tests of the calibration screen, run against the service that Host starts. The first
 * test covers three things: Play and leaving the screen, where the bar's delay shows and is saved,
 * and when the service's next haptic magnitude lands, both with the service bound and after it is
 * gone. The second checks how a saved delay beyond the bar's range is shown.
 */
package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class CalibrateTest {
	private ShadowMediaPlayer player;

	@Before
	public void giveTheSoundItsInfo() {
		// The player can only be prepared for a source Robolectric knows, so this gives the
		// calibrate resource a 2000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.DalveBex.subwoofer/" + R.raw.calibrate), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Keeps the shadow of the latest MediaPlayer created, whose state the assertions below
		// read.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
				player = shadow;
			}
		});
	}

	@Test
	public void playAndTheDelayBarTuneTheServiceDelay() throws Exception {
		// Saved as a string before the service starts, so the run begins with a delay of 50.
		Host.prefs().edit().putString("delay", "50").commit();
		Host.startService();
		ActivityController<calibrateActivity> screen = Robolectric.buildActivity(calibrateActivity.class).setup();
		calibrateActivity calibrate = screen.get();
		Host.idle();

		calibrate.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		// Leaving stops the sound; back on the screen Play plays it again
		screen.pause().stop().restart().start().resume();
		Host.idle();
		// After the pause, stop and restart, the player is expected back in PREPARED, ready for
		// Play to start it again.
		assertEquals(ShadowMediaPlayer.State.PREPARED, player.getState());
		calibrate.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// An update is pending when the bar is released at its end
		Host.capture(100);
		SeekBar bar = calibrate.findViewById(R.id.delayBar);
		// A tap at the bar's right end gives its maximum, 100, which the label shows with "ms" and
		// the preference keeps as a string.
		Host.touch(bar, bar.getWidth(), bar.getHeight() / 2);
		assertEquals("100ms", ((TextView) calibrate.findViewById(R.id.delayView)).getText().toString());
		assertEquals("100", Host.prefs().getString("delay", null));
		// Even 100 ms later the last magnitude is still 0, so the update pending at release is not
		// applied.
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertEquals(0, Host.lastMagnitude());

		Host.capture(100);
		// A new capture now lands after exactly the new delay: 0 at 99 ms, 10000 at 100 ms.
		ShadowLooper.idleMainLooper(99, MILLISECONDS);
		assertEquals(0, Host.lastMagnitude());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(10000, Host.lastMagnitude());

		// Released while the service is gone, the delay is still shown and saved
		Host.serviceDies();
		Host.touch(bar, 0, bar.getHeight() / 2);
		assertEquals("0ms", ((TextView) calibrate.findViewById(R.id.delayView)).getText().toString());
		assertEquals("0", Host.prefs().getString("delay", null));
	}

	@Test
	public void savedDelayAbove100ShowsAs100() {
		// 250 lies above the bar's maximum of 100, so the label and the bar both show 100.
		Host.prefs().edit().putString("delay", "250").commit();
		Host.startService();
		calibrateActivity calibrate = Robolectric.buildActivity(calibrateActivity.class).setup().get();
		assertEquals("100ms", ((TextView) calibrate.findViewById(R.id.delayView)).getText().toString());
		assertEquals(100, ((SeekBar) calibrate.findViewById(R.id.delayBar)).getProgress());
	}
}
