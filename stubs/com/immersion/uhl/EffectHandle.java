package com.immersion.uhl;

import android.util.Log;

/**
 * Stand-in for a playing haptic effect (see Device): keeps and logs the magnitude it was last
 * given.
 */
public class EffectHandle {
	private int magnitude;

	public void modifyPlayingMagSweepEffect(MagSweepEffectDefinition definition) {
		magnitude = definition.magnitude;
		Log.d(Device.TAG, "magnitude " + magnitude);
	}
}
