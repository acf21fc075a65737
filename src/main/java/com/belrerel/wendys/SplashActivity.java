/*
 * Shows a full-screen splash image, then waits three seconds on a background thread before opening
 * MainActivity. The thread finishes this activity and starts the next one in a finally block, so
 * both still happen if the wait is interrupted.
 */
package com.belrerel.wendys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SplashActivity extends Activity {
	private Context context;
	private Thread splashThread;
	private static final int SPLASH_TIMEOUT = 3000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// This has to come before setContentView, because requesting a window feature after the
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_splash);
		
		View view = findViewById(R.id.activity_splash_bg);
		view.setBackground(getResources().getDrawable(R.drawable.img_splash));
		
		context = this;
		
		splashThread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                synchronized(this){
	                    // A timed wait on the thread's own monitor works here as a 3000 ms sleep.
	                    wait(SPLASH_TIMEOUT);
	                }
	            }
	            catch(InterruptedException e) {}
	            finally {	  
	            	 finish();

		              Intent i = new Intent(context, MainActivity.class);
		              startActivity(i);
	              
		            }
	            }
	        };

	        splashThread.start();
	}
}
