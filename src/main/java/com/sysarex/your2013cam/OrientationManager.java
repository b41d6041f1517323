/*
 * Registers one static SensorEventListener on the default orientation sensor and forwards each
 * reading's azimuth, pitch and roll to the listener given most recently. All state is static and
 * shared by every caller. startListening first calls stopListening, so the shared
 * SensorEventListener is unregistered before it is registered again. stopListening unregisters
 * only if a SensorManager was ever obtained, and always clears running.
 */
package com.sysarex.your2013cam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the phone's orientation sensor through the SensorManager of CameraAct.getContext() and
 * passes each reading on to one OrientationListener.
 */
public class OrientationManager {

	private static SensorManager sensorManager;
	private static OrientationListener listener;
	private static boolean running = false;

	private static SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// values: azimuth, pitch and roll in degrees
			listener.onOrientationChanged(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static SensorManager getSensorManager() {
		return (SensorManager) CameraAct.getContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public static boolean isSupported() {
		return getSensorManager().getDefaultSensor(Sensor.TYPE_ORIENTATION) != null;
	}

	public static boolean isListening() {
		return running;
	}

	public static void startListening(OrientationListener orientationListener) {
		stopListening(); // a listener is registered once only
		sensorManager = getSensorManager();
		listener = orientationListener;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// running is false when the phone has no orientation sensor or registration fails, so
		// isListening then reports false.
		running = sensor != null
				&& sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public static void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		running = false;
	}
}
