/*
 * Keeps a single static accelerometer registration and turns its readings into callbacks.
 * startListening stores threshold, interval and listener, clears the shake baseline and registers
 * the shared sensorEventListener at the game rate. stopListening unregisters it. Calling
 * startListening again replaces the settings and the listener behind that same shared listener
 * object.
 */
package com.galrolio.lib;

import java.util.List;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the device's accelerometer for one AccelerometerListener at a time.
 */
public class AccelerometerManager {
	private static SensorManager sensorManager;
	private static AccelerometerListener listener;
	private static boolean running = false;
	private static float threshold;
	private static int interval;

	// The last reading compared for a shake, and its time in milliseconds (-1: none yet)
	private static long lastUpdate;
	private static float lastX, lastY, lastZ;

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// Event timestamps are in nanoseconds; this gives milliseconds, the unit of interval
			// and lastUpdate.
			long now = event.timestamp / 1000000;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			// Closer readings are not compared and don't move the baseline, so the gap to it keeps
			// growing until it reaches interval.
			if (lastUpdate < 0 || now - lastUpdate >= interval) {
				// The first reading after startListening only sets the baseline.
				if (lastUpdate >= 0) {
					// The shake force: how far the reading moved on all three axes, per millisecond
					float force = (Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ))
							/ (now - lastUpdate);
					if (force > threshold) {
						listener.onShake(force);
					}
				}
				lastUpdate = now;
				lastX = x;
				lastY = y;
				lastZ = z;
			}
			// Every reading reaches the listener, after any onShake for the same reading.
			listener.onAccelerationChanged(x, y, z);
		}
	};

	public static boolean isSupported(Context context) {
		SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return manager != null && !manager.getSensorList(Sensor.TYPE_ACCELEROMETER).isEmpty();
	}

	public static boolean isListening() {
		return running;
	}

	/**
	 * threshold: the shake force, in m/s² per millisecond, above which onShake is called.
	 * interval: the time in milliseconds that two readings compared for a shake lie apart at least.
	 */
	public static void startListening(Context context, float threshold, int interval,
			AccelerometerListener accelerometerListener) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is stored and running keeps its previous value.
		if (sensors.isEmpty()) {
			return;
		}
		AccelerometerManager.threshold = threshold;
		AccelerometerManager.interval = interval;
		listener = accelerometerListener;
		lastUpdate = -1;
		// running is true only if registration succeeded.
		running = sensorManager.registerListener(sensorEventListener, sensors.get(0),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public static void stopListening() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		running = false;
	}
}
