package com.galrolio.fightsong.spiders;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.galrolio.lib.AccelerometerListener;
import com.galrolio.lib.AccelerometerManager;
import com.willowtreeapps.adserver.AdServerClient;

public class FightSong extends Activity implements AccelerometerListener {
	
	private static final float THRESHOLD = 0.005f;
	
	private static final int INTERVAL = 1;
	
	// This Class Variables
	private MediaPlayer mplayer;
	private AdRotationTask task = null;
	private boolean wasPlaying = false; // was playing, in case of pause/resume
	
	// Debugging Tag
	public static final String TAG = "CarrierFightsongSpiders";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.main);      // draw the screen
	    
	    // Get the ID Of the Phone to serve ads to..
		String UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Fall back to a placeholder when no ID is available
		if (TextUtils.isEmpty(UUID)) {
			// Keep the ad client from getting an empty device id.
			UUID = getString(R.string.status_unavailable);
		}
		final String apikey = getString(R.string.adserver_key);
	    
	    // Reuse the task retained across a configuration change, if any
	    task = (AdRotationTask) getLastNonConfigurationInstance();
	    // A task kept from before a configuration change comes back here. Reusing it keeps one ad
	    // rotation running instead of starting a second.
	    if (task == null) {
	    	// Create a New Task
	    	Log.v(TAG, "Creating new ad task!");
			task = new AdRotationTask(this, apikey, UUID);
			task.execute();
	    } else {
	    	// Attach To Existing Task
	    	Log.v(TAG, "Attaching To Existing task!");
	    	task.attach(this);
	    }
	    
	    // Set the volume control steam to music (rather than the default)
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // Add Listener to Info Button
	    findViewById(R.id.infobtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "Info Button Clicked!");
				Intent infoIntent = new Intent(FightSong.this,Info.class);
				startActivity(infoIntent);
			}
	    });
	    
	    findViewById(R.id.taptoplay).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manageSong();
			}
	    });
	    
	    findViewById(R.id.maingraphic).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				manageSong();
			}
	    });
	    
	    findViewById(R.id.AdBannerBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v(TAG, "Info Button Clicked!");
				// Track the click
				Intent clickIntent = task.click();
				// Launch the intent
				if (clickIntent!=null) { FightSong.this.startActivity(clickIntent); }
			}
	    });
	    
	    // Get the File We Are Going to Play
	    mplayer = MediaPlayer.create(this, R.raw.fightsong);
	}
	
	/**
	 * Runs on the UI thread through onProgressUpdate, and only while this activity is attached.
	 */
	public void updateAdImage(Drawable dImg) {
		// Get the Imageview
		ImageButton img = (ImageButton)findViewById(R.id.AdBannerBtn);
		
		// Set the ad image on the banner button
		img.setImageDrawable(dImg);
	    
		return;
	}
	/**
	 * Called from onPostExecute only when an activity is attached.
	 */
	public void markAsDone() {
		// Debug
        Log.v(TAG, "markAsDone");
	}
	
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Clear the task's link to this activity before handing it over, so the old screen is
    	// never updated after it is gone. onCreate attaches the new screen again.
    	task.detach();
        return(task);
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "BEING RESUMED");
		// Restart the Audio If There Was Any
		if (wasPlaying) {
			wasPlaying = false;
			manageSong();
		}
		// Reattach to Task
		if (task != null && task.activity == null) {
			task.attach(this);
		}
		// Register as a Listener
		if (AccelerometerManager.isSupported(this)) {
			AccelerometerManager.startListening(this, THRESHOLD, INTERVAL, this );
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "BEING PAUSED");
		// Pause the Music
		if (mplayer.isPlaying()) {
			wasPlaying = true;
			mplayer.pause();
		}
		// Detatch from Task
		task.detach();
		
		// Stop Listening to Accelerometer
		if (AccelerometerManager.isListening()) {
		    AccelerometerManager.stopListening();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "BEING DESTROYED");
		// Pause the Music and free the player; a new screen makes its own
		if (mplayer.isPlaying()) {
			mplayer.pause();
		}		
		mplayer.release();
		// Detatch from Task
		task.detach();
		// Stop Listening to Accelerometer
		if (AccelerometerManager.isListening()) {
		    AccelerometerManager.stopListening();
		}
	}
	
	// Starts Or Stops
	private void manageSong() {
		if (mplayer.isPlaying()) {
			mplayer.pause();
		} else {
			mplayer.start();
		}
	}
	
	// Event Callbacks //

	public void onAccelerationChanged(float x, float y, float z) {
		// Empty implementation    
	}

	public void onShake(float force) {
	}
	
	/*
	 * This class is used to get ads from the ad server
	 * 
	 * AsyncTask encapsulates the details of running a task
	 * on a thread separate from the UI. This is described in more
	 * detail in the Android documentation.
	 */
	static class AdRotationTask extends AsyncTask<Void, Void, Void> {
		// Currently Attached Activity
		FightSong activity = null;
		// Progress (not used)
		int progress = 0;
		// Display Image
		Drawable dImg;
		// The Ad Server Client
		private AdServerClient adClient;
		// Media URL, to store variable
		String mediaURL = "";
		// Whether or not we can get new ads or not
		private Boolean rotationPaused=true;
		// The app key to send to the ad server with
		private String appid;
		// Get the UUID to send to the ad server with
		private String udid;
		
		// This Handler is Executed on the Class UI thread.
		// It receives ad images from the ad server client
		// and hands them on to the attached activity
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message with what set to 0 leaves the current image unchanged.
				if(0 == msg.what)
				{
					// fail!
				} else{
			        // Debug
			        Log.v(TAG, "DRAWIN AD!");
					// GEt The Result
					dImg = (Drawable) msg.obj;
					// Push the new image to the attached activity
					publishProgress();
				}
			}
		};

		/**
		 * The handler is made as the task is built in onCreate, so its messages are handled on the
		 * UI thread. Attaching here starts rotation at once.
		 */
		AdRotationTask(FightSong activity, String inappid, String inudid) {
			appid = inappid;
			udid = inudid;
			adClient = new AdServerClient(appid, udid, activity, handler);
			attach(activity);
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// Only while a screen is attached; attach and detach may run meanwhile on the UI thread
			synchronized (this) {
				if (activity != null) { manageRotation(true); }
			}
			return(null);
		}
		
		@Override
		protected void onProgressUpdate(Void... unused) {
			// The activity may be detached between the post and this update, so the image is
			// dropped.
			if (activity == null) {
		        Log.w(TAG, "onProgressUpdate() skipped -- no activity");
			} else {
				activity.updateAdImage(dImg);
			}
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			if (activity == null) {
		        Log.w(TAG, "onPostExecute() skipped -- no activity");
			} else {
				activity.markAsDone();
			}
		}
		
		/**
		 * The activity reference is cleared and rotation paused together, so no ads are fetched
		 * while no screen can show them.
		 */
		synchronized void detach() {
			activity = null;
			pauseRotation();
		}
		
		synchronized void attach(FightSong activity) {
			this.activity = activity;
			manageRotation(true);
		}

		String getCurrentAd() {
			return mediaURL;
		}
		
		void pauseRotation() {
			manageRotation(false);
		}
		
		/**
		 * The ad client is called only when the state really changes. Repeated attach or detach
		 * calls therefore never start or stop it twice.
		 */
		void manageRotation(Boolean rotate) {
			// We are Currently paused and want to Enable
			if (rotationPaused && rotate) {
				adClient.startRotation();
				rotationPaused = false;
			} else if (!rotationPaused && !rotate) {
				// We are currently rotating and want to pause
				adClient.stopRotation();
				rotationPaused = true;
			}
		}

		Intent click() {
			// Tell the Ad server to track the click
			return adClient.click();
		}
	}
}
