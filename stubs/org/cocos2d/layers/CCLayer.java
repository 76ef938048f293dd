/* Stand-in for cocos2d-android's CCLayer: gets the view's touches while touch-enabled, and the accelerometer's values while that is enabled. */
package org.cocos2d.layers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;

public class CCLayer extends CCNode {
	protected boolean isTouchEnabled_ = false;

	private final SensorEventListener accelerometer_ = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			ccAccelerometerChanged(event.values[0], event.values[1], event.values[2]);
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public boolean isTouchEnabled() {
		return isTouchEnabled_;
	}

	/**
	 * Only sets the flag, read at each touch; cocos2d's CCLayer also adds or removes the layer at
	 * its touch dispatcher while running.
	 */
	public void setIsTouchEnabled(boolean enabled) {
		isTouchEnabled_ = enabled;
	}

	public void setIsAccelerometerEnabled(boolean enabled) {
		SensorManager sensors = (SensorManager) CCDirector.sharedDirector().getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensors.unregisterListener(accelerometer_);
		if (enabled) {
			sensors.registerListener(accelerometer_, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void ccAccelerometerChanged(float accelX, float accelY, float accelZ) {
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesMoved(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesCancelled(MotionEvent event) {
		return false;
	}
}
