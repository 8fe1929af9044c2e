package com.immersion.uhl;

/**
 * Stand-in for a haptic effect's definition (see Device). Of its eight values only the magnitude
 * matters to a stand-in that drives no motor.
 */
public class MagSweepEffectDefinition {
	int magnitude;

	public MagSweepEffectDefinition(int duration, int magnitude, int style, int attackTime, int attackLevel, int fadeTime, int fadeLevel, int actuator) {
		this.magnitude = magnitude;
	}

	public void setMagnitude(int magnitude) {
		this.magnitude = magnitude;
	}
}
