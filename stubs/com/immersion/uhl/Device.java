package com.immersion.uhl;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the haptic SDK's device, which is not rebuilt here: it drives no motor. The
 * effects it plays log (tag "uhl") the magnitude that the motor would get, so a run can
 * read it. Only the members that subwooferService calls are here.
 */
public class Device {
	static final String TAG = "uhl";

	public static Device newDevice(Context context) {
		Log.d(TAG, "device opened");
		return new Device();
	}

	public void stopAllPlayingEffects() {
		Log.d(TAG, "effects stopped");
	}

	public EffectHandle playMagSweepEffect(MagSweepEffectDefinition definition) {
		EffectHandle handle = new EffectHandle();
		handle.modifyPlayingMagSweepEffect(definition);
		return handle;
	}

	public void close() {
		Log.d(TAG, "device closed");
	}
}
