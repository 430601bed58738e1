/*
 * Callbacks a client implements; for one reading, any onShake comes before onAccelerationChanged.
 */
package com.galrolio.lib;

/**
 * Told by AccelerometerManager of each accelerometer reading and of each shake.
 */
public interface AccelerometerListener {
	public void onAccelerationChanged(float x, float y, float z);

	public void onShake(float force);
}
