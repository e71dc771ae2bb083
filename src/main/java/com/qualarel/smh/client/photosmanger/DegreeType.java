package com.qualarel.smh.client.photosmanger;

/**
 * Which way up the device is held, from the orientation sensor's pitch and roll (degrees):
 * upright, turned left, upside down or turned right; DEGREE_ERROR when it lies too flat to tell.
 */
public enum DegreeType {
	DEGREE_0, DEGREE_90, DEGREE_180, DEGREE_270, DEGREE_ERROR;

	public static DegreeType fromAngles(float pitch, float roll) {
		if (Math.abs(pitch) > 45 && Math.abs(pitch) < 135) {
			return pitch < 0 ? DEGREE_0 : DEGREE_180;
		}
		if (Math.abs(roll) > 45) {
			return roll > 0 ? DEGREE_90 : DEGREE_270;
		}
		return DEGREE_ERROR;
	}
}
