package com.ironsource.mobilcore;

import android.app.Activity;

/**
 * Stand-in for the ad SDK, which is not rebuilt here: it shows no ads and no offer wall, and
 * holds only the members that MainActivity calls.
 */
public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	// Shows nothing
	public static void init(Activity activity, String devHash, LOG_TYPE logType) {
	}

	// No wall is shown, so it is confirmed at once and the caller goes on with its own exit
	public static void showOfferWall(Activity activity, ConfirmationResponse response) {
		response.onConfirmation(ConfirmationResponse.TYPE.CONFIRMED);
	}
}
