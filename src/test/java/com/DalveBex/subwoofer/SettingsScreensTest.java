/*
 * Robolectric tests that the settings screens reach the main screen and the service. The
 * preferences screen's skin list and visualizer checkbox change the main screen's background and
 * add bars to its preview. Advanced's delay and envelope speeds change the service's envelopes and
 * haptic timing, and emptied fields fall back to defaults. changeAdvanced follows the order of a
 * visit to Advanced: menu click, pause, edits, resume.
 */
package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class SettingsScreensTest {
	/**
	 * Native graphics mode, so that drawing the preview into a bitmap gives real pixels to read
	 * below.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void preferencesPickTheSkinAndTheVisualizerBars() {
		Host.startService();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class).setup().get();
		((ListPreference) prefs.findPreference("skinList")).setValue("kicker");
		((CheckBoxPreference) prefs.findPreference("visualizer")).setChecked(true);

		// Built only after the preferences change, so it shows them from its creation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();
		BitmapDrawable background = (BitmapDrawable) main.findViewById(R.id.backgroundLayout).getBackground();
		assertEquals(0xff00303a, background.getBitmap().getPixel(0, 0)); // the kicker skin
		Host.capture(100);
		// The screen polls the service 16 ms after binding, then every 5 ms
		ShadowLooper.idleMainLooper(20, MILLISECONDS);
		View preview = main.findViewById(R.id.visualizerView);
		// The preview is drawn off screen into a bitmap of its own size, so that single pixels can
		// be checked.
		Bitmap drawn = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
		preview.draw(new Canvas(drawn));
		// Low in the first bar, outside the speaker: drawn only with the bars on
		assertNotEquals(0, drawn.getPixel(10, preview.getHeight() - 50));
	}

	// Opens Advanced from the main screen's menu, fills it in and goes back
	private void changeAdvanced(ActivityController<MainActivity> main, String delay, String avgSpeedTop, String avgSpeedBottom) {
		// The menu click only records the intent, since Robolectric starts no activity from it, so
		// the test pauses main and builds Advanced itself.
		shadowOf(main.get()).clickMenuItem(R.id.advanced);
		main.pause();
		advancedActivity advanced = Robolectric.buildActivity(advancedActivity.class).setup().get();
		((EditTextPreference) advanced.findPreference("delay")).setText(delay);
		((EditTextPreference) advanced.findPreference("avgSpeedTop")).setText(avgSpeedTop);
		((EditTextPreference) advanced.findPreference("avgSpeedBottom")).setText(avgSpeedBottom);
		// Resuming main and idling the looper bring the user back, where the checks below expect
		// the new values to hold.
		main.resume();
		Host.idle();
	}

	@Test
	public void advancedSettingsReachTheServiceAndEmptiedOnesGiveDefaults() throws Exception {
		ServiceController<subwooferService> service = Host.startService();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// A delay of 50, with speed 8 for the top envelope and 30 for the bottom.
		changeAdvanced(main, "50", "8", "30");

		Host.capture(100);
		// Speeds 8 and 30 from the envelopes 30 and 20 of the start
		assertEquals(48.89f, Host.binder(service).getFFTArray()[7], 0.01f);
		assertEquals(25.81f, Host.binder(service).getFFTArray()[6], 0.01f);
		// The delay of 50 holds the magnitude at 0 until exactly 50 ms.
		ShadowLooper.idleMainLooper(49, MILLISECONDS);
		assertEquals(0, Host.lastMagnitude());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(10000, Host.lastMagnitude());

		changeAdvanced(main, "", "", "");
		Host.capture(0);
		Host.idle();
		// Delay 0: silence is applied at once
		assertTrue(Host.lastMagnitude() <= 0);
	}
}
