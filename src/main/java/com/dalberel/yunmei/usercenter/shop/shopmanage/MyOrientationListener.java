/*
 * Forwards the device heading from the deprecated orientation sensor to a single callback. start()
 * registers this object with the sensor service and stop() unregisters it. Between those calls,
 * onSensorChanged reads the azimuth and passes it on only when it moved more than one degree. The
 * callback can be set before or after start(). While the callback is null, readings are still
 * tracked but nothing is delivered.
 */
package com.dalberel.yunmei.usercenter.shop.shopmanage;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 方向传感器监听，把设备朝向（顺时针0-360度）交给OnOrientationListener
 */
public class MyOrientationListener implements SensorEventListener {

	private SensorManager sensorManager;
	private OnOrientationListener onOrientationListener;
	private float lastX;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * 开始监听；设备没有方向传感器时不做任何事
	 */
	@SuppressWarnings("deprecation")
	public void start() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// DATA_X holds the azimuth. lastX starts at 0, so a first reading of 90 passes the
			// threshold. lastX is overwritten on every event, so the threshold compares
			// consecutive readings, not the last delivered one.
			float x = event.values[SensorManager.DATA_X];
			// 变化超过1度才通知，避免频繁重绘地图
			if (Math.abs(x - lastX) > 1.0f && onOrientationListener != null) {
				onOrientationListener.onOrientationChanged(x);
			}
			lastX = x;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}
}
