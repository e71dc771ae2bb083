/*
 * Registers itself with the device's first orientation sensor as soon as it is constructed, caches
 * each reading's azimuth, pitch and roll, and forwards them to an optional callback; readings that
 * arrive before setCallback is called are stored but not forwarded.
 */
package com.qualarel.smh.client.photosmanger;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensorListener implements SensorEventListener {

	OrientationListener callback = null;
	float azimuth;
	float pitch;
	float roll;
	
	public OrientationSensorListener(Context context){
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// On a device with no orientation sensor nothing is registered, so onSensorChanged never
		// runs and the callback never fires.
		if(sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size()!=0){
			sensorManager.registerListener(this, sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).get(0), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void setCallback(OrientationListener callback){
		this.callback = callback;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The length check protects the three index reads below from a shorter values array.
		if(event.sensor.getType()==Sensor.TYPE_ORIENTATION && event.values.length>=3){
			azimuth = event.values[0];
			pitch = event.values[1];
			roll = event.values[2];
			if(callback!=null){
				callback.onOrientationChange(azimuth, pitch, roll);
			}
		}
	}
}
