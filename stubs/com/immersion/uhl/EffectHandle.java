package com.immersion.uhl;

import android.util.Log;

/**
 * Stand-in for a playing haptic effect (see Device): logs each magnitude it is given.
 */
public class EffectHandle {
	public void modifyPlayingMagSweepEffect(MagSweepEffectDefinition definition) {
		Log.d(Device.TAG, "magnitude " + definition.magnitude);
	}
}
