/*
 * Static sound layer over one SoundPool: init loads every SFX id from the Sounds asset folder and
 * records per id its pool sample, replay delay, loop flag and priority. The three playSound
 * overloads funnel into the last, which throttles repeats, randomizes rate and remembers the
 * stream of looping sounds so stop, pause and resume can reach it. The positional overload pans by
 * screen position, read along the axis chosen by the orientation onSensorChanged derives from the
 * accelerometer. init must run before any other call, and the single instance only receives sensor
 * events between resumeAllSounds and pauseAllSounds.
 */
package com.lorroza.shaveme;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.util.HashMap;

import org.cocos2d.types.CGPoint;

public class SoundManager implements SensorEventListener {
	// Sound Defines
	public static final int SFX_TAP = 0;
	/**
	 * Like SFX_TAP above, each id keys the per-sound maps and must match a loadSound call in init.
	 */
	public static final int SFX_SHAVE_SKIN = 1;
	public static final int SFX_SHAVE_CUT = 2;
	public static final int SFX_HAIR_GROW = 3;
	public static final int SFX_TWEEZER = 4;
	public static final int SFX_TOILET_PAPER = 5;
	public static final int SFX_TONIC = 6;
	public static final int SFX_SIZZLE = 7;
	public static final int SFX_HAIR_STUBBLE = 8;
	public static final int SFX_HAIR_SHORT = 9;
	public static final int SFX_HAIR_MEDIUM = 10;
	public static final int SFX_HAIR_LONG = 11;
	public static final int SFX_HAIR_CREAM = 12;
	public static final int SFX_ELECTRIC_STUBBLE = 13;
	public static final int SFX_ELECTRIC_SHORT = 14;
	public static final int SFX_ELECTRIC_MEDIUM = 15;
	public static final int SFX_ELECTRIC_LONG = 16;
	public static final int SFX_SHAVING_CREAM_LOOP = 17;
	public static final int SFX_ELECTRIC_LOOP = 18;
	
	/**
	 * The sole instance, used only as the accelerometer listener.
	 */
	private static SoundManager	mSoundManager;
	private static SoundPool	mSoundPool;
	private static AudioManager	mAudioManager;
	private static Context		mContext;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static HashMap<Integer, Long> mSoundTimerMap;
	private static HashMap<Integer, Long> mSoundDelayMap;
	private static HashMap<Integer, Integer> mSoundLoopMap;
	private static HashMap<Integer, Integer> mSoundPriorityMap;
	/**
	 * Sound id to the stream id of its latest looping play; only looping sounds are stored here.
	 */
	private static HashMap<Integer, Integer> mSoundPoolLoopingMap;
	private static int deviceOrientation;
	private static SensorManager mSensorManager;
	private static Sensor mAccelerometer;
	/**
	 * Time of the last handled sensor event, for the 50 ms throttle.
	 */
	private long lastUpdate;

	/**
	 * Refuses a second instance; init only builds one while none exists, so calling init again
	 * reloads sounds without throwing.
	 */
	public SoundManager() {
		if (mSoundManager != null)
			throw new Error("Already initialized SoundManager");
	}
	
	public static void init(Context context) {
		mContext = context;
		deviceOrientation = 0;
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// At most three streams play at once; beyond that SoundPool drops a lowest-priority
		// stream.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 100);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mSoundPoolLoopingMap = new HashMap<Integer, Integer>();
		mSoundDelayMap = new HashMap<Integer, Long>();
		mSoundTimerMap = new HashMap<Integer, Long>();
		mSoundLoopMap = new HashMap<Integer, Integer>();
		mSoundPriorityMap = new HashMap<Integer, Integer>();
		mAudioManager	= (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		
		loadSound(SFX_TAP, "tap.ogg", 0, 1);
		loadSound(SFX_SHAVE_SKIN, "shave-skin.ogg", 0, 0);
		loadSound(SFX_SHAVE_CUT, "skin-cut.ogg", 0, 0);
		loadSound(SFX_HAIR_GROW, "hair-grow.ogg", 0, 0);
		loadSound(SFX_TWEEZER, "tweezer_pluck.ogg", 0, 0); 
		loadSound(SFX_TOILET_PAPER, "toiletpaper_stick.ogg", 0, 0);
		loadSound(SFX_TONIC, "rogaine_droplet.ogg", 0, 0);
		loadSound(SFX_SIZZLE, "sizzle_skin.ogg", 0, 0);
		loadSound(SFX_HAIR_STUBBLE, "hair_stubble.ogg", 0, 0);
		loadSound(SFX_HAIR_SHORT, "hair_short.ogg", 0, 0);
		loadSound(SFX_HAIR_MEDIUM, "hair_medium.ogg", 0, 0);
		loadSound(SFX_HAIR_LONG, "hair_long.ogg", 0, 0);
		loadSound(SFX_HAIR_CREAM, "long_w_cream.ogg", 0, 0);
		loadSound(SFX_ELECTRIC_STUBBLE, "electric_razor_stubble.ogg", 0, 0);
		loadSound(SFX_ELECTRIC_SHORT, "electric_razor_short.ogg", 0, 0);
		loadSound(SFX_ELECTRIC_MEDIUM, "electric_razor_medium.ogg", 0, 0);
		loadSound(SFX_ELECTRIC_LONG, "electric_razor_long.ogg", 0, 0);
		// Loop -1 makes SoundPool repeat until stopped; priority 2 ranks the loops above the tap
		// at 1 and the rest at 0.
		loadSound(SFX_SHAVING_CREAM_LOOP, "shavingcream_loop.ogg", -1, 2);
		loadSound(SFX_ELECTRIC_LOOP, "electric_razor_loop.ogg", -1, 2);

		
		if (mSoundManager == null) {
			mSoundManager = new SoundManager();
		}
	}

    /**
     * On an IOException the id gets no map entries and only a stack trace is printed.
     */
    private static void loadSound(int id, String filePath, int loop, int priority)
    {
        try {       
            AssetFileDescriptor afd = mContext.getAssets().openFd("Sounds/" + filePath);
            mSoundPoolMap.put(id, mSoundPool.load(afd, 0));
            mSoundTimerMap.put(id, 0L);
            // Replay delay in milliseconds is the asset's byte length over 50; a 25,000-byte file
            // gives 500 ms between starts.
            mSoundDelayMap.put(id, afd.getLength()/50);
            mSoundLoopMap.put(id, loop);
            mSoundPriorityMap.put(id, priority);
        	afd.close();
        } catch (IOException e) {
            e.printStackTrace();   
        } 
    }
    
	public static void playSound(int soundId) {
		float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		// Ratio of current to maximum music volume; for example 7 of 15 gives about 0.47 on both
		// channels.
		volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		playSound(soundId, volume, volume, 0);
	}
	
	public static void playSound(int soundId, CGPoint worldPos, float rateVar) {
		float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float volumeLeft, volumeRight;
		
		volume = volume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		float width = display.getWidth();
		float height = display.getHeight();
		float sfxPos = 1.0f;
		
		// Orientation decides which screen axis runs left to right for the listener; at 0, width
		// 480 and x 120 give sfxPos 0.25.
		switch (deviceOrientation) {
		case 0: // vertical 
			sfxPos = worldPos.x / width;
			break;
		case 270: // horizontal, landscape
			sfxPos = worldPos.y / height;
			break;
		case 90: // horizontal, landscape, opposite side
			sfxPos = (height - worldPos.y) / height;
			break;
		case 180: // vertical, flipped 
			sfxPos = (width - worldPos.x) / width;
			break;
		default:
			break;
		}
		
		// Clamping keeps the pan within 0 to 1; at 0.25 the left gets 0.75 and the right 0.25
		// before volume scaling.
		if (sfxPos <= 0.f) {
			volumeLeft = 1.f;
			volumeRight = 0.f;
		} else {
			sfxPos = sfxPos > 1.f ? 1.f : sfxPos;
			volumeLeft = 1.f - sfxPos; 
			volumeRight = sfxPos;
		}
		// scale by the current stream volume
		volumeLeft *= volume;
		volumeRight *= volume;
		
		playSound(soundId, volumeLeft, volumeRight, rateVar);
	}
	
	public static void playSound(int soundId, float volumeLeft, float volumeRight, float rateVar) {
		long curTime = System.currentTimeMillis();
		
		// check curTime against last time the sound was started
		// if delay has passed, continue
		if (curTime - mSoundTimerMap.get(soundId) > mSoundDelayMap.get(soundId))
		{
			mSoundTimerMap.put(soundId, curTime);
			if (mSoundPoolMap.containsKey(soundId)) {
				// A loop value of -1 marks the sound as looping.
				int looping = mSoundLoopMap.get(soundId) == -1 ? 1 : 0;
				// Rate is uniform between 1 - rateVar and 1 + rateVar; rateVar 0.1 gives 0.9 to
				// 1.1, and 0 gives exactly 1.
				float rate = (float)(-rateVar + (Math.random() * (2.f * rateVar)) + 1.);
				int poolId = mSoundPool.play(mSoundPoolMap.get(soundId), volumeLeft, volumeRight, mSoundPriorityMap.get(soundId), mSoundLoopMap.get(soundId), rate);
				// remember the stream of a looping sound
				if (looping != 0) 
					mSoundPoolLoopingMap.put(soundId, poolId);
			}
		}
	}
	
	/**
	 * Acts only on a recorded looping stream and forgets it, so later pause or resume calls for
	 * this id do nothing.
	 */
	public static void stopSound(int soundId) {
		if (mSoundPoolLoopingMap.containsKey(soundId)) {
			mSoundPool.stop(mSoundPoolLoopingMap.get(soundId));
			mSoundPoolLoopingMap.remove(soundId);
		}
	}
	
	public static void stopAllSounds() {
		for (int soundId : mSoundPoolLoopingMap.keySet()) {
			mSoundPool.stop(mSoundPoolLoopingMap.get(soundId));
		}
		mSoundPoolLoopingMap.clear();
	}
	
	public static void release() {
		// release sound resources
		mSoundPool.release();
	}
	
	/**
	 * Keeps the stream id, so resumeSound can continue it.
	 */
	public static void pauseSound(int soundId) {
		if (mSoundPoolLoopingMap.containsKey(soundId)) {
			mSoundPool.pause(mSoundPoolLoopingMap.get(soundId));
		}
	}
	
	public static void pauseAllSounds() {
		for (int soundId : mSoundPoolLoopingMap.keySet()) {
			mSoundPool.pause(mSoundPoolLoopingMap.get(soundId));
		}
		// Unregistering stops orientation updates while paused; resumeAllSounds only re-registers
		// the listener and leaves paused streams paused.
		mSensorManager.unregisterListener(mSoundManager);
	}
	
	public static void resumeSound(int soundId) {
		if (mSoundPoolLoopingMap.containsKey(soundId)) {
			mSoundPool.resume(mSoundPoolLoopingMap.get(soundId));
		}
	}
	
	public static void resumeAllSounds() {
		mSensorManager.registerListener(mSoundManager, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events closer than 50 ms to the last handled one are ignored.
		long now = System.currentTimeMillis();
		if ((now - lastUpdate) > 50) {
			lastUpdate = now;
			int newOrientation = 0;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			
			float magnitude = x*x + y*y;
			// Computes an angle only when x*x + y*y is at least a quarter of z*z, that is when the
			// device is tilted enough; lying flat leaves orientation 0.
			if (4*magnitude >= z*z) {
				float OneEightyOverPi = (float)(180.0f / Math.PI);
				float angle = (float)Math.atan2(-y, x);
				angle = Math.round(angle * OneEightyOverPi);
				// Shifts the angle by 90 degrees; held upright, x 0 and y 9.8 give atan2 -90, then
				// 180-(90+90) = 0.
				angle = 180 - (90 - angle);
				
				int normalizedAngle = (int)angle;
				while (normalizedAngle >= 360) {
					normalizedAngle -= 360;
				}
				while (normalizedAngle < 0) {
					normalizedAngle += 360;
				}
				newOrientation = normalizedAngle;
			}

			// Snaps to the nearest quarter turn: 136 to 224 becomes 180, 46 to 135 becomes 90, 225
			// to 314 becomes 270, the rest 0.
			if ((newOrientation > 135 && newOrientation < 225))
				newOrientation = 180;
			else if (newOrientation > 45 && newOrientation <= 135)
				newOrientation = 90;
			else if (newOrientation >= 225 && newOrientation < 315)
				newOrientation = 270;
			else
				newOrientation = 0;
			
			if (deviceOrientation != newOrientation) {
				deviceOrientation = newOrientation;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
