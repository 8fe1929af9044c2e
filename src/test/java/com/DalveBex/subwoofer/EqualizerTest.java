/*
 * Robolectric tests of the equalizer screen bound to the service. Gains are saved as percentages
 * under eq0 to eq5, shown on the gain bars at half, sent to the service as factors and saved back
 * on pause. The visualizer bars show the service's FFT values capped at 100, and their polling
 * stops and resumes with the service's connection.
 */
package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class EqualizerTest {
	@Test
	public void gainBarsShowSavedGainsDriveTheServiceAndAreSavedOnLeaving() throws Exception {
		// 150 percent is gain 1.5; a band with no saved value counts as 100 percent, gain 1, and
		// its bar shows 50.
		Host.prefs().edit().putInt("eq0", 150).commit();
		ServiceController<subwooferService> service = Host.startService();
		ActivityController<equalizerActivity> screen = Robolectric.buildActivity(equalizerActivity.class).setup();
		Host.idle();
		equalizerActivity equalizer = screen.get();

		// The bar holds half the saved percentage
		assertEquals(75, ((SeekBar) equalizer.findViewById(R.id.seekBar0)).getProgress());
		assertEquals(50, ((SeekBar) equalizer.findViewById(R.id.seekBar1)).getProgress());
		assertEquals("0hz", ((TextView) equalizer.findViewById(R.id.fqText0)).getText().toString());
		// Each label is the band index times the service's frequency step of 43 Hz: 1 × 43 = 43, 5
		// × 43 = 215.
		assertEquals("43hz", ((TextView) equalizer.findViewById(R.id.fqText1)).getText().toString());
		assertEquals("215hz", ((TextView) equalizer.findViewById(R.id.fqText5)).getText().toString());

		// The top of a bar is gain 2, the bottom gain 0
		SeekBar bar1 = equalizer.findViewById(R.id.seekBar1);
		// y 0 is the top of the bar, progress 100 and gain 2; y at the full height is the bottom,
		// gain 0.
		Host.touch(bar1, bar1.getWidth() / 2, 0);
		SeekBar bar5 = equalizer.findViewById(R.id.seekBar5);
		Host.touch(bar5, bar5.getWidth() / 2, bar5.getHeight());
		assertEquals(100, bar1.getProgress());
		Host.capture(100);
		float[] fft = Host.binder(service).getFFTArray();
		// Each bin of the capture has magnitude 100, so it reads 100 times its band's gain: 1.5
		// gives 150, 2 gives 200, an untouched 1 gives 100, and 0 gives 0.
		assertEquals(150f, fft[0], 0.01f);
		assertEquals(200f, fft[1], 0.01f);
		assertEquals(100f, fft[2], 0.01f);
		assertEquals(0f, fft[5], 0.01f);

		screen.pause();
		// Pausing saves each gain back as a percentage, so gain 2 is stored as 200.
		assertEquals(150, Host.prefs().getInt("eq0", -1));
		assertEquals(200, Host.prefs().getInt("eq1", -1));
		assertEquals(100, Host.prefs().getInt("eq2", -1));
		assertEquals(0, Host.prefs().getInt("eq5", -1));
	}

	@Test
	public void visualizerBarsFollowTheFftClampedTo100() {
		// eq1 at 60 percent turns bin 1 into 60, which is below the cap.
		Host.prefs().edit().putInt("eq0", 150).putInt("eq1", 60).commit();
		ServiceController<subwooferService> service = Host.startService();
		equalizerActivity equalizer = Robolectric.buildActivity(equalizerActivity.class).setup().get();
		Host.capture(100);
		// Polled 100 ms after binding, then every 25 ms
		ShadowLooper.idleMainLooper(125, MILLISECONDS);
		// Bins 0 and 2 hold 150 and 100, and both show as 100.
		assertEquals(100, ((SeekBar) equalizer.findViewById(R.id.visBar0)).getProgress());
		assertEquals(60, ((SeekBar) equalizer.findViewById(R.id.visBar1)).getProgress());
		assertEquals(100, ((SeekBar) equalizer.findViewById(R.id.visBar2)).getProgress());

		// Polling waits while the service is gone and starts again on its return
		Host.serviceDies();
		ShadowLooper.idleMainLooper(50, MILLISECONDS);
		Host.serviceRuns(service);
		// A silent capture after the return; visBar0 falling to 0 shows that polling has started
		// again.
		Host.capture(0);
		ShadowLooper.idleMainLooper(125, MILLISECONDS);
		assertEquals(0, ((SeekBar) equalizer.findViewById(R.id.visBar0)).getProgress());
	}
}
