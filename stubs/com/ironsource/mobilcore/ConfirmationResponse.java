package com.ironsource.mobilcore;

/**
 * Stand-in for the ad SDK's callback (see MobileCore): told when the offer wall is done with.
 */
public interface ConfirmationResponse {
	enum TYPE { CONFIRMED }

	void onConfirmation(TYPE type);
}
