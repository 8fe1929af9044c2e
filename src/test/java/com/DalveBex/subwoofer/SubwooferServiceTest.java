/*
 * Robolectric tests of the service alone, through its binder. The first follows one run: a capture
 * fills the FFT array, sets the speaker scale and reaches the haptic magnitude after the saved
 * delay. The array holds six gained bins, then the bottom envelope, the top envelope and the
 * energy. The run then checks gains, silence, the dropping of pending updates and what destroy
 * releases. The second test shows which envelope speed pairs are used and which fall back.
 */
package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class SubwooferServiceTest {
	@Test
	public void capturesBecomeVibrationAfterTheSavedDelay() throws Exception {
		Host.prefs().edit().putString("delay", "50").commit();
		ServiceController<subwooferService> service = Host.startService();
		ISubwooferService binder = Host.binder(service);

		// Six bins of magnitude 100: energy log10(100) * 100 = 200, far above the envelopes 30 and 20
		Host.capture(100);
		// Indices 6 and 7 are the bottom and top envelopes after one step at the default speeds 24
		// and 4.
		assertArrayEquals(new float[] {100, 100, 100, 100, 100, 100, 27.2f, 64f, 200f}, binder.getFFTArray(), 0.01f);
		assertEquals(1f, binder.getSpeakerScale(), 0f);
		// 512 bins from 0 to 22050 Hz
		assertEquals(43f, binder.getFreqStep(), 0f);
		ShadowLooper.idleMainLooper(49, MILLISECONDS);
		assertEquals(0, Host.lastMagnitude());
		ShadowLooper.idleMainLooper(1, MILLISECONDS);
		assertEquals(10000, Host.lastMagnitude());

		// One gain per band: bin 0 doubles to 200 and bin 5 drops to 0.
		binder.setEqualizer(new float[] {2, 1, 1, 1, 1, 0});
		Host.capture(100);
		assertEquals(200f, binder.getFFTArray()[0], 0.01f);
		assertEquals(0f, binder.getFFTArray()[5], 0f);

		for (int i = 0; i < 5; i++)
			Host.capture(0);
		assertTrue(binder.getSpeakerScale() <= 0);
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		assertTrue(Host.lastMagnitude() <= 0);

		// Pending updates are dropped
		int applied = Host.magnitudes().size();
		Host.capture(100);
		// Called straight after the capture, before its 50 ms delay ends, so no magnitude is
		// added.
		binder.removeCallbacks();
		ShadowLooper.idleMainLooper(100, MILLISECONDS);
		assertEquals(applied, Host.magnitudes().size());

		service.destroy();
		assertEquals("device closed", ShadowLog.getLogsForTag("uhl").get(ShadowLog.getLogsForTag("uhl").size() - 1).msg);
		try {
			// A released Visualizer throws IllegalStateException on use, so reaching fail means
			// destroy left it in use.
			ShadowOutputMixVisualizer.latest.visualizer.getEnabled();
			fail("the Visualizer is still in use");
		} catch (IllegalStateException released) {
		}
	}

	// The envelopes after one loud capture, from the 30 and 20 that each start command sets
	private float[] envelopes(ServiceController<subwooferService> service, int avgSpeedTop, int avgSpeedBottom) throws Exception {
		// A new start command runs before each pair, so every pair begins from the same envelopes.
		service.startCommand(0, 2);
		// Only the last two arguments, the top and bottom speeds, vary between calls.
		Host.binder(service).setCutoffThreshold(6, 100, 0, avgSpeedTop, avgSpeedBottom);
		Host.capture(100);
		float[] fft = Host.binder(service).getFFTArray();
		return new float[] {fft[6], fft[7]};
	}

	@Test
	public void badSpeedPairsFallBackTo4And24() throws Exception {
		ServiceController<subwooferService> service = Host.startService();
		// Speeds 4 and 24: top (30 * 4 + 200) / 5, bottom (20 * 24 + 200) / 25
		float[] fallback = {27.2f, 64f};
		assertArrayEquals(new float[] {25.81f, 48.89f}, envelopes(service, 8, 30), 0.01f);
		// 199 and 199 are still used: (30 × 199 + 200) / 200 = 30.85 and (20 × 199 + 200) / 200 =
		// 20.9.
		assertArrayEquals(new float[] {20.9f, 30.85f}, envelopes(service, 199, 199), 0.01f);
		// These fall back: a top above the bottom, a zero, a bottom of 200, and both at 200 or
		// more.
		assertArrayEquals(fallback, envelopes(service, 30, 8), 0.01f);
		assertArrayEquals(fallback, envelopes(service, 0, 24), 0.01f);
		assertArrayEquals(fallback, envelopes(service, 4, 200), 0.01f);
		assertArrayEquals(fallback, envelopes(service, 200, 300), 0.01f);
	}
}
