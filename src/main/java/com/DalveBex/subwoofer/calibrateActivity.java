/*
 * Lets the user tune the delay the subwoofer service applies, while a bundled calibration clip
 * plays on demand. The activity binds to the service on create and resume, and unbinds on pause;
 * the remote interface is usable only after the connection callback sets it. Saved preferences
 * supply five values and the delay bar edits one of them. When a drag ends, all five are pushed to
 * the service and the delay is saved back as a string.
 */
package com.DalveBex.subwoofer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.IOException;

public class calibrateActivity extends Activity {
	private TextView delayText;
	private SeekBar delayBar;
	private MediaPlayer mp;
	private SharedPreferences prefs;
	private Editor editor;
	/**
	 * Local copies of the settings; every update sends all five together, so each must hold a
	 * valid value before the first drag ends.
	 */
	private int delay, freqCutoff, threshold, avgSpeedTop, avgSpeedBottom;
	private Button playBtn;
	private ISubwooferService remoteService;
	private RemoteServiceConnection conn = null;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calibrate);
		
		// Binding starts here so the connection has time to arrive before the user finishes a
		// drag; until it does, updates are only logged.
		bindService();
		
		// The player is stopped and prepared again in onPause, and released only in onDestroy.
		mp = MediaPlayer.create(this, R.raw.calibrate);
		playBtn = (Button) findViewById(R.id.playBtn);
		playBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mp.start();
			}
		});
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();
		
		// A result of -1 means the key is absent; the default of 100 is written back so later
		// reads find it.
		threshold = prefs.getInt("volume", -1);
		if (threshold == -1) {
			threshold = 100;
			editor.putInt("volume", threshold);
			editor.commit();
		}
		freqCutoff = prefs.getInt("frequency", -1);
		if (freqCutoff == -1) {
			freqCutoff = 3;
			editor.putInt("frequency", freqCutoff);
			editor.commit();
		}
		// Numeric settings stored as strings: an empty string falls back to the default instead of
		// being parsed.
		String tempPref = prefs.getString("delay", "0");
		if(!"".equals(tempPref))
		delay = Integer.parseInt(prefs.getString("delay", "0"));
		else
		delay = 0;
		
		// Caps the delay; for example, a stored 250 becomes 100 and the label reads 100ms.
		if(delay>100)
		delay = 100;
		
		tempPref = prefs.getString("avgSpeedTop", "4");
		if(!"".equals(tempPref))
		avgSpeedTop = Integer.parseInt(prefs.getString("avgSpeedTop", "4"));
		else
		avgSpeedTop = 4;
		
		tempPref = prefs.getString("avgSpeedBottom", "24");
		if(!"".equals(tempPref))
		avgSpeedBottom = Integer.parseInt(prefs.getString("avgSpeedBottom", "24"));
		else
		avgSpeedBottom = 24;
		
		delayText = (TextView)findViewById(R.id.delayView);
		delayText.setText(delay + "ms");
		
		delayBar = (SeekBar)findViewById(R.id.delayBar);
		// The listener is attached after this call, so restoring the saved position does not
		// trigger onProgressChanged.
		delayBar.setProgress(delay);
		delayBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			
			// Runs once per drag. It sends the values to the service, then asks the service to
			// remove its callbacks, then stores the delay as a string, which is how MainActivity
			// and this screen read it back. If the service is not connected yet, only the save
			// takes effect.
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				updateService();
				removeCallbacks();	
				editor.putString("delay", delay + "");
				editor.commit();
			}
			
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
			
				// Only tracks the value and label while dragging; nothing reaches the service
				// until the drag ends.
				delay = delayBar.getProgress();	
				delayText.setText(delay + "ms");		
			}
		});
	}

	protected void onResume() {
		// After onCreate this second call only logs, since conn is already set; after onPause it
		// binds again.
		bindService();
		super.onResume();
	}
	protected void onPause() {
		mp.stop();
		// A stopped player must be prepared again before the play button can start it.
		try {
			mp.prepare();
		} catch (IOException e) {
			Log.e(getClass().getSimpleName(), "IOException");
		}
		// Clearing conn here makes updateService and removeCallbacks only log until onResume binds
		// again.
		releaseService();
		super.onPause();
	}
	protected void onDestroy() {
		mp.stop();
		mp.release();
		releaseService();
		super.onDestroy();
	}

	// ========Service connection stuff========
	private void startService() {
		Intent i = new Intent();
		i.setClassName("com.DalveBex.subwoofer",
				"com.DalveBex.subwoofer.subwooferService");
		startService(i);
		Log.d(getClass().getSimpleName(), "startService() ");
	}

	private void stopService() {
		Intent i = new Intent();
		i.setClassName("com.DalveBex.subwoofer",
				"com.DalveBex.subwoofer.subwooferService");
		stopService(i);
		Log.d(getClass().getSimpleName(), "stopService()");
	}

	// Call when service is created and needs to be bound
	private void bindService() {
		if (conn == null) {
			conn = new RemoteServiceConnection();
			Intent i = new Intent();
			i.setClassName("com.DalveBex.subwoofer",
					"com.DalveBex.subwoofer.subwooferService");
			bindService(i, conn, Context.BIND_AUTO_CREATE);
			Log.d(getClass().getSimpleName(), "bindService()");
		} else {
			Log.e(getClass().getSimpleName(), "Cannot bind - bound");
		}
	}

	// Unbinds from service
	private void releaseService() {
		if (conn != null) {
			unbindService(conn);
			conn = null;
			Log.d(getClass().getSimpleName(), "releaseService()");
		} else {
			Log.e(getClass().getSimpleName(),
					"Cannot unbind - service not bound");
		}
	}
	class RemoteServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className,
				IBinder boundService) {
			// Wraps the binder in the service interface; from here on, updateService and
			// removeCallbacks can reach the service.
			remoteService = ISubwooferService.Stub.asInterface(boundService);
			Log.d(getClass().getSimpleName(), "onServiceConnected()");
		}
		public void onServiceDisconnected(ComponentName className) {
			remoteService = null;
			Log.d(getClass().getSimpleName(), "onServiceDisconnected");
		}
	}
	private void updateService() {
		// Both checks are needed: conn is set as soon as binding is requested, but remoteService
		// stays null until onServiceConnected and returns to null on disconnect.
		if (conn == null || remoteService == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				remoteService.setCutoffThreshold(freqCutoff, threshold, delay, avgSpeedTop, avgSpeedBottom);
				Log.d(getClass().getSimpleName(), "setFrequency()");
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
	}
	private void removeCallbacks() {
		if (conn == null || remoteService == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				remoteService.removeCallbacks();
				Log.d(getClass().getSimpleName(), "callbacks removed from service");
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
	}
}
