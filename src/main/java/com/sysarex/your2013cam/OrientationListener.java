package com.sysarex.your2013cam;

/**
 * Receives the phone's orientation from OrientationManager, in degrees.
 */
public interface OrientationListener {

	public void onOrientationChanged(float azimuth, float pitch, float roll);
}
