package com.lorroza.shaveme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class SplashScreenActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstance) {
		
		super.onCreate(savedInstance);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set activity to full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // Keep the screen on
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //set this so that each time it can be viewed only as portrait mode
		
		// set content
		setContentView(R.layout.splash);
		
		// 1. detect device solution
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();					
		float width = display.getWidth();
		float height = display.getHeight();
		
		// 2. choose correspond image
		int splashID;
		// Width decides first: any screen 320 wide or less gets the 320x480 image whatever its
		// height.
		if (width <= 320)
		{
			splashID = R.raw.android320x480;
		}
		else
			if (width <=480 && height <=800)
		{
			splashID = R.raw.android480x800;
		}
		else
		{
			// Reached by screens wider than 480 or taller than 800; a 480x854 screen lands here.
			if(width < 600)
			{
				splashID = R.raw.android480x854;
			}
			else
			{
				// use hi-res
				splashID = R.raw.android600x1024;
			}			
		}
		
		// 3. find imageview object and set image
		ImageView ivSplash = (ImageView) findViewById(R.id.splash_image);
		ivSplash.setImageResource(splashID);
		
		// 4. set timer to finish this activity and start GameActivity
		Thread thd = new Thread() {
			int wait = 0;
			
			@Override
			public void run() {
				try {
					super.run();
					// Ten 100 ms sleeps keep the splash up for about one second.
					while(wait<1000) {
						sleep(100);
						wait+=100;
					}
				} catch(Exception e) {
					// The finally block still starts the game if the wait is interrupted.
					System.out.println("EXc="+e);
				} finally {
					// start game activity here
					startActivity(new Intent(SplashScreenActivity.this,GameActivity.class));
					// Finishing removes the splash so Back does not return to it.
					finish();
				}
			}
		};
		thd.start();
	}
}
