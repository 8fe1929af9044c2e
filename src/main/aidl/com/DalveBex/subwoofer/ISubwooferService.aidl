package com.DalveBex.subwoofer;

// Binder interface of subwooferService, called by MainActivity, equalizerActivity and calibrateActivity
interface ISubwooferService {
	void setCutoffThreshold(int FQ, int TH, int Dl, int avgSTop, int avgSBottom);
	float getSpeakerScale();
	float[] getFFTArray();
	float getFreqStep();
	void removeCallbacks();
	void setEqualizer(in float[] newEq);
}
