/*
 * Callback receiving the device's azimuth, pitch and roll on each orientation change.
 */
package com.qualarel.smh.client.photosmanger;

public interface OrientationListener {
    void onOrientationChange(float azimuth, float pitch, float roll);
}
