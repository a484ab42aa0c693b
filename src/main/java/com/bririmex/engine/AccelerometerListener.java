/*
 * Reads the accelerometer and passes a smoothed gravity vector to the app. init looks up the
 * sensor through Core's context. start resets the filter and registers for game-rate samples, and
 * stop unregisters. Each sample is copied and queued onto the view's thread, where the gravity and
 * restValues state is updated and the filtered x, y, z are sent to sensorChanged.
 */
package com.bririmex.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerListener implements SensorEventListener {

	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	
	/**
	 * Running filtered value per axis; it is read and written only inside the queued runnables.
	 */
	private float[] gravity = new float[3];
	private boolean restValues = true;
	
	public void init(Core core) {
		m_sensorManager = (SensorManager) core.context().getSystemService(Context.SENSOR_SERVICE);
		if(m_sensorManager != null) {
			m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}
	
	public boolean hasSensor() {
		return m_sensorManager != null && m_accelerometer != null;
	}
	
	public void start() {
		if(hasSensor()) {
			// Makes the first sample after start seed the filter directly instead of being blended
			// with values from an earlier session.
			restValues = true;
			m_sensorManager.registerListener(this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	public void stop () {
		if(m_sensorManager != null) {
			m_sensorManager.unregisterListener(this);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(final SensorEvent event) {
		
		if(event.sensor == m_accelerometer) {
			
 		    try {
 		    	if(Core.core != null && Core.core.m_view != null) {
					// Work is queued on m_view so that sensorChanged runs on that view's thread,
					// not the sensor thread. A missing view drops the sample. The event is reused by the
					// system, so its values are copied now.
					final float[] values = event.values.clone();
					Core.core.m_view.queueEvent(new Runnable() {
						
						@Override
						public void run() {
							try {
								float x = values[0];
								float y = values[1];
								float z = values[2];

								// filter
								final float alpha = 0.8f;

								if(restValues) {
									restValues = false;
									
									gravity[0] = x;
									gravity[1] = y;
									gravity[2] = z;
								}
								else {
									// Low-pass filter that keeps 80% of the old value and takes
									// 20% of the new sample. Example: gravity 0 and x 10 gives
									// 2.0; another 10 gives 3.6.
									gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
									gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
									gravity[2] = alpha * gravity[2] + (1 - alpha) * z;
								}
								
								x = gravity[0];
								y = gravity[1];
								z = gravity[2];

							 	Core.core.m_app.sensorChanged(x, y, z);
							}
							catch (Exception e) {
							}
						}
					});
				}
		    }
		    catch (Exception ex) {
		    }
		}
	}
}
