package com.DalveBex.subwoofer;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The host's side of the output-mix Visualizer: Robolectric's shadow, plus the capture size range
 * that Robolectric leaves unanswered, and the last Visualizer that was given a capture listener so
 * that a run can deliver captures to it.
 */
@Implements(Visualizer.class)
public class ShadowOutputMixVisualizer extends ShadowVisualizer {
	static ShadowOutputMixVisualizer latest;
	@RealObject Visualizer visualizer;

	@Implementation
	protected static int[] getCaptureSizeRange() {
		return new int[] {128, 1024};
	}

	@Implementation
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
		latest = this;
		return super.setDataCaptureListener(listener, rate, waveform, fft);
	}
}
