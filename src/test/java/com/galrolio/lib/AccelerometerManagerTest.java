/*
 * Tests AccelerometerManager against a shadow SensorManager with one added accelerometer, feeding
 * readings with chosen millisecond timestamps and recording what reaches the listener. listen()
 * adds the sensor and starts listening, read() sends one event to every registered listener, and
 * tearDown stops listening so the static state does not reach the next test.
 */
package com.galrolio.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest {
	private final List<float[]> readings = new ArrayList<>();
	private final List<Float> shakes = new ArrayList<>();
	private SensorManager sensors;
	private Sensor accelerometer;

	private void listen(float threshold, int interval) {
		Context context = RuntimeEnvironment.getApplication();
		sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		AccelerometerManager.startListening(context, threshold, interval, new AccelerometerListener() {
			public void onAccelerationChanged(float x, float y, float z) {
				readings.add(new float[] { x, y, z });
			}

			public void onShake(float force) {
				shakes.add(force);
			}
		});
	}

	private void read(long millis, float x, float y, float z) {
		// Timestamps go in as nanoseconds, since the manager divides by 1,000,000 to get
		// milliseconds.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z }).setTimestamp(millis * 1000000).build());
	}

	@After
	public void tearDown() {
		AccelerometerManager.stopListening();
	}

	@Test
	public void everyReadingReachesTheListenerAndOnlyASharpChangeShakes() {
		listen(0.5f, 1);
		read(0, 0, 0, 9.8f);
		// Same values 10 ms later: force 0 / 10 = 0, not above 0.5, so no shake.
		read(10, 0, 0, 9.8f);
		assertEquals(2, readings.size());
		assertArrayEquals(new float[] { 0, 0, 9.8f }, readings.get(1), 0);
		assertTrue(shakes.isEmpty());
		// Change 6 + 4 + 0 = 10 over 20 - 10 = 10 ms gives force 1.0, above 0.5.
		read(20, 6, -4, 9.8f);
		assertEquals(1, shakes.size());
		assertEquals(1f, shakes.get(0), 0.0001f);
	}

	@Test
	public void readingsCloserThanTheIntervalAreNotComparedForAShake() {
		listen(0.01f, 100);
		read(0, 0, 0, 9.8f);
		// Only 50 ms after the baseline at 0, below the 100 ms interval: passed to the listener
		// but not compared, and the baseline stays at 0.
		read(50, 8, 8, 9.8f);
		assertTrue(shakes.isEmpty());
		// 200 ms from the baseline: (8 + 8 + 0) / 200 = 0.08 > 0.01. A baseline moved to the
		// reading at 50 would give a change of 0 and no shake.
		read(200, 8, 8, 9.8f);
		assertEquals(1, shakes.size());
		assertTrue(shakes.get(0) > 0.01f);
	}
}
