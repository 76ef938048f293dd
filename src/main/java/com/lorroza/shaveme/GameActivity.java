/*
 * Hosts the game in a full-screen portrait activity. onCreate places the cocos2d GL surface inside
 * the layout, then starts the director, sound, save data and GameConfig, measures the screen, sets
 * up ads and runs the menu scene. The game, sounds and director are paused and resumed with the
 * activity lifecycle. A screen broadcast receiver holds back resumption until the user unlocks the
 * device. onDestroy saves the game and releases what onCreate started.
 */
package com.lorroza.shaveme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admob.android.ads.AdView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

public class GameActivity extends Activity {	
	/****************************************/
	/********** Members *********************/
	/****************************************/
	
	// Autopause vars
	private CCGLSurfaceView mGLSurfaceView;
	/**
	 * mScreenAwake gates resumption in onResume, and mResumed gates it in the unlock broadcast, so
	 * the game does not restart under the lock screen or while another activity is in front.
	 */
	private boolean mScreenAwake;
	private boolean mResumed;
	
	/**
	 * Display size in pixels and its ratio to the reference layout (768x1024 on HD, 320x480
	 * otherwise), set in onCreate and shared statically.
	 */
	public static CGSize screenSize;
	public static float screenScaleX;
	public static float screenScaleY;
	
	/**
	 * Applies ad changes on the UI thread: message 0 hides the ad, 1 shows it, 2 pins it to the
	 * top of the game container and 3 pins it to the bottom. It stays null when the game is
	 * upgraded.
	 */
	protected Handler mAdHandler;
	
	// Receiver to do on sleep/wake methods for us
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Screen on and off only update the flag; the game resumes on unlock, and only if this
	        // activity is in front.
	        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
	            // Sleep
	            mScreenAwake = false;
	        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
	            // Woke from sleep, update flag
	        	mScreenAwake = true;
	        } else if (Intent.ACTION_USER_PRESENT.equals(action) && mResumed) {
	            // Screen unlocked, with this activity in front
	        	GameLayer.game().onResume();
				SoundManager.resumeAllSounds();
				
	        	CCDirector.sharedDirector().resume();
	        }
	            
	    }
	};
	
	/****************************************/
	/********** Methods *********************/
	/****************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		
		// Init Core Engine Components
		mGLSurfaceView = new CCGLSurfaceView(this);

		setContentView(R.layout.main);
		LinearLayout llcontainer = (LinearLayout)findViewById(R.id.llcontainer);
	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	    llcontainer.addView(mGLSurfaceView, lp);
		
		// The director renders into the surface view added above, targeting 60 frames per second.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		CCDirector.sharedDirector().setDeviceOrientation( CCDirector.kCCDeviceOrientationPortrait );
		CCDirector.sharedDirector().setAnimationInterval(1.0f/60.0f);
		
		// Initialize managers
		SaveDataHandler.setContext(this.getBaseContext());
		// While this activity is in front, the hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    SoundManager.init(this);
	    
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    
	    screenSize = CGSize.make(display.getWidth(), display.getHeight());
	    
	    GameConfig.init();
	    GameConfig.determineDevice(screenSize.width);
	    
	    // Float ratios against the reference layout; for example, a 480x800 non-HD display gives
	    // 480/320 = 1.5 and 800/480 ≈ 1.67.
	    if( GameConfig.isHD() ) {
	    	screenScaleX = screenSize.width / 768;
	    	screenScaleY = screenSize.height / 1024;
	    } else {
	    	screenScaleX = screenSize.width / 320;
	    	screenScaleY = screenSize.height / 480;
	    }
	    
	    final AdView adView = (AdView)findViewById(R.id.ad);
	    
	    if( !GameConfig.isUpgraded ) {
	    	AdMobHandler.init(this);
		    
		    adView.setRequestInterval(30);
		    
		    // Created during onCreate on the main thread, so messages sent to it from other
		    // threads are handled on that thread.
		    mAdHandler = new Handler() {
		    	@Override
		        public void handleMessage(Message msg) {
		            switch (msg.what) {
		            
		                case 0:
		                	adView.setVisibility(View.GONE);
		                	break;
		                case 1:
		                	adView.setVisibility(View.VISIBLE);
		                	break;
		                case 2:
		                	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    				lp.setMargins(0, 8, 0, 8);
		    				lp.addRule(RelativeLayout.ALIGN_TOP, R.id.llcontainer);
		    				adView.setLayoutParams(lp);
		    				break;
		                case 3:
		                	RelativeLayout.LayoutParams lpa = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    				lpa.setMargins(0, 8, 0, 8);
		    				lpa.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.llcontainer);
		    				adView.setLayoutParams(lpa);
		    				break;
		            }
		        }
		    };
	    } else {
	    	// Disable and clean up the ad view
	    	adView.setEnabled(false);
	    	adView.cleanup();
	    }
	    
	    // The lifecycle methods and the receiver call GameLayer.game(), so it is initialised here
	    // before the first scene runs.
	    GameLayer.init(this);
	    
		switchToMenuScene();
		// The screen is on at creation, so the first onResume resumes directly.
		mScreenAwake = true;
		
		// Setup listener to sleep on ScreenOff, for other events that send device to sleep
	    IntentFilter filter = new IntentFilter();
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_USER_PRESENT);
	    // Registered on the base context; onDestroy unregisters from that same context.
	    this.getBaseContext().registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onStart() {
		super.onStart();	
	}
	
	@Override
	public void onPause()
	{
		// Pauses the game, sounds and director before calling super. Clearing mResumed stops a
		// later unlock from resuming while the activity is not in front.
		GameLayer.game().onPause();
		SoundManager.pauseAllSounds();
		CCDirector.sharedDirector().pause();
		mResumed = false;
		super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    mResumed = true;
	    // This boolean is to make sure the onResume doesn't get called after the Idle Receiver already assumes it is resumed after user presence
	    if( mScreenAwake ) {
	    	GameLayer.game().onResume();
			SoundManager.resumeAllSounds();
			CCDirector.sharedDirector().resume();
	    }
	}
	
	@Override
	public void onDestroy() {
		// Save game state
		GameLayer.game().saveToDefaults();
		
	    // Sound and the director are shut down only after the game state has been saved.
	    SoundManager.release();
	    CCDirector.sharedDirector().end();
	    this.getBaseContext().unregisterReceiver(mReceiver);
	    super.onDestroy();
	}
	
	private void switchToMenuScene() {
		// Build scene & push it to stack
		CCScene scene = MenuLayer.scene();
    	// runWithScene starts the director with the menu as its first scene.
    	CCDirector.sharedDirector().runWithScene(scene);
    }
	
	/**
	 * Sets the ad's layout directly rather than through mAdHandler, so callers must already be on
	 * the UI thread.
	 */
	public void positionAd(RelativeLayout.LayoutParams lp) {
		AdView ad = (AdView) findViewById(R.id.ad);
		ad.setLayoutParams(lp);
	}
}
