package com.DalveBex.subwoofer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.DalveBex.visualizer.VisualizerView;
import com.DalveBex.visualizer.renderer.vibeGraphRenderer;
import com.ironsource.mobilcore.ConfirmationResponse;
import com.ironsource.mobilcore.ConfirmationResponse.TYPE;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;

/**
 * Main screen. It draws the speaker preview from data polled from subwooferService and pushes the
 * threshold and timing settings to it. It binds in onResume and unbinds in onPause, so the link
 * only lasts while the screen is in front.
 */
public class MainActivity extends Activity {
	private Bitmap grillBM, driverBM, coneBM;
	private SharedPreferences prefs;
	private Editor editor;
	private int threshold, delay, avgSpeedTop, avgSpeedBottom;
	private CheckBox bgCheckBox;
	private Boolean vibeOn;
	private String skinId;
	private SeekBar thrsBar, freqBar;
	private ISubwooferService remoteService;
	private RemoteServiceConnection conn = null;
	private VisualizerView mVisualizerView;
	private vibeGraphRenderer vibeRendererInst;
	private Boolean visOn, stayOnTmp;
	private Handler speakerUpdateHandler = new Handler();
	/**
	 * Polls the speaker scale and FFT data every 5 ms and hands them to the renderer. It reposts
	 * itself until cleanUp or a disconnect removes it. While unbound, the getters give 0 and null.
	 */
	private Runnable speakerUpdateRunnable = new Runnable() {
		public void run() {
			vibeRendererInst.setScale(getSpeakerScale());
			vibeRendererInst.setFFTArray(getFFTArray());
			speakerUpdateHandler.postDelayed(speakerUpdateRunnable, 5);
		}
	};

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main);
		AppRater.app_launched(this);
		MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", LOG_TYPE.PRODUCTION);
		Toast toast = Toast.makeText(getApplicationContext(),"Put some music in the background to hear the effect", Toast.LENGTH_LONG);
		toast.show();

		// Read shared preferences from file
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Every listener here shares this one editor, and each change is committed at once.
		editor = prefs.edit();
		// Bind UI objects to code
		bgCheckBox = (CheckBox) findViewById(R.id.backgroundCheckBox);
		bgCheckBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Commit checkbox status to shared prefs
				editor.putBoolean("backgroundBool", bgCheckBox.isChecked());
				editor.commit();
			}
		});

		// Setup threshold bar
		thrsBar = (SeekBar) findViewById(R.id.minAvgBar);
		thrsBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// This also fires for changes made in code, so the setProgress call in init pushes the
			// saved threshold to the service.
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				threshold = progress;
				updateService();
			}
			
			public void onStartTrackingTouch(SeekBar arg0) {				
			}

			// Saved only when the drag ends, so there is one commit per gesture rather than one
			// per step.
			public void onStopTrackingTouch(SeekBar arg0) {
				editor.putInt("volume", threshold);
				editor.commit();
			}
		});
	}

	// ========Menu stuff========
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.more_tab_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		// Setting stayOnTmp keeps cleanUp from stopping the service while a settings screen is in
		// front.
		switch (item.getItemId()) {
		case R.id.preferences:
			i = new Intent(this, PrefsActivity.class);
			stayOnTmp = true;
			startActivity(i);
			break;
		case R.id.equalizer:
			i = new Intent(this, equalizerActivity.class);
			stayOnTmp = true;
			startActivity(i);
			break;
		case R.id.advanced:
			i = new Intent(this, advancedActivity.class);
			stayOnTmp = true;
			startActivity(i);
			break;
		case R.id.calibrate:
			i = new Intent(this, calibrateActivity.class);
			stayOnTmp = true;
			startActivity(i);
			break;
		}
		return true;
	}

	// ========Create / Destroy stuff========
	protected void onResume() {
		super.onResume();
		init();
	}

	protected void onPause() {
		cleanUp();
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	// ========Key up handle stuff=========
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// The key is consumed here. The activity cleans up and finishes only in the offer wall's
		// confirmation callback, so the service keeps running until then.
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_BACK:
			// Show the offer wall, then clean up and exit once it is confirmed
			MobileCore.showOfferWall(this, new ConfirmationResponse() {
		        public void onConfirmation(TYPE anEnumVal) {
		        	Toast toast = Toast.makeText(getApplicationContext(),"Try Vibetone - Ringtone Vibrator, it will make your phone vibe only when it rings!", Toast.LENGTH_LONG);
		    		toast.show();
		    		cleanUp();
					MainActivity.this.finish();
		        }
		    });
			ret = true;
			break;
		}
		return ret;
	}

	// ========Custom functions=======
	// Initialize variables etc
	private void init() {
		// Reset on every resume, so a menu choice made before one pause does not carry into the
		// next.
		stayOnTmp = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Get indicator states (on/off) bool
		vibeOn = prefs.getBoolean("vibe", true);
		// Get indicator skin id from settings
		skinId = prefs.getString("skinList", "metalic"); 
		// Visualizer on/off state
		visOn = prefs.getBoolean("visualizer", false);
		
		// An empty string falls back to the default. A value that is not a number makes parseInt
		// throw NumberFormatException.
		String tempPref = prefs.getString("delay", "0");
		if(!"".equals(tempPref))
		delay = Integer.parseInt(prefs.getString("delay", "0"));
		else
		delay = 0;
		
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
		
		// -1 means the value was never saved. The default of 100 is written back so the other
		// screens read the same value.
		threshold = prefs.getInt("volume", -1);
		if (threshold == -1) {
			threshold = 100;
			editor.putInt("volume", threshold);
			editor.commit();
		}
		
		
		// Initialize and set skin to the renderer
		vibeRendererInst = new vibeGraphRenderer();
		// A new renderer is built on each resume, so the skin and visualizer setting follow any
		// change made in the preference screens.
		setSkinFromPrefs(vibeRendererInst);
		vibeRendererInst.setVisIsOn(visOn);
		// Visualizer stuff
		mVisualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		mVisualizerView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				openOptionsMenu();
			}

		});
		mVisualizerView.link(vibeRendererInst);


		// Get and set background checkbox state from preferences
		bgCheckBox.setChecked(prefs.getBoolean("backgroundBool", false));
		// Set threshold bar based on saved prefs
		thrsBar.setProgress(threshold);
		// Start service and bind to it
		startService();
		// Started before binding so that the service outlives the unbind in cleanUp when
		// background mode is checked.
		bindService();
	}

	// Called on exit / pause
	private void cleanUp() {
		// Polling stops before unbinding, so the runnable never runs after the connection is
		// released.
		speakerUpdateHandler.removeCallbacks(speakerUpdateRunnable);

		releaseService();
		// Stop the service if background checkbox is not checked
		if (!bgCheckBox.isChecked() && !stayOnTmp) {
			stayOnTmp = false;
			stopService();
		}
	}

	// Set the skin stuff based on skinId
	private void setSkinFromPrefs(vibeGraphRenderer rendererInstance) {
		driverBM = BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier(skinId + "_driver", "drawable", getPackageName()));
		coneBM = BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier(skinId + "_cone", "drawable", getPackageName()));
		grillBM = BitmapFactory.decodeResource(getResources(), getResources()
				.getIdentifier(skinId + "_grill", "drawable", getPackageName()));
		rendererInstance.setSkin(coneBM, driverBM, grillBM);
		// Set background
		LinearLayout linl = (LinearLayout) findViewById(R.id.backgroundLayout);
		linl.setBackgroundDrawable(getResources().getDrawable(
				getResources().getIdentifier(skinId, "drawable",
						getPackageName())));
	}

	// ========Service connection stuff========
	private void startService() {
		Intent i = new Intent();
		// The same explicit package and class name is used in stopService and bindService, and it
		// must name the service's declared class.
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
		// conn also works as the bound flag. It is non-null from bindService until releaseService.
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

	// Service interaction
	private void updateService() {
		// remoteService is null from bindService until the connection arrives, and again after a
		// disconnect.
		if (conn == null || remoteService == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				// The first argument is fixed at 6 here. calibrateActivity passes its stored
				// "frequency" value in that place.
				remoteService.setCutoffThreshold(6, threshold, delay, avgSpeedTop, avgSpeedBottom);
				Log.d(getClass().getSimpleName(), "setFrequency()");
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
	}

	// Get frequency step from the service
	private float getFreqStep() {
		// Gives 0 when unbound or on RemoteException. getSpeakerScale works the same way, and
		// getFFTArray gives null.
		float freqStep = 0;
		if (conn == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				Log.d(getClass().getSimpleName(), "setFrequency()");
				freqStep = remoteService.getFreqStep();
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
		return freqStep;
	}

	// Get speaker scale from the service
	private float getSpeakerScale() {
		float scale = 0;

		if (conn == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				scale = remoteService.getSpeakerScale();
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
		return scale;
	}

	// Get FFT array from the service
	private float[] getFFTArray() {
		float array[] = null;

		if (conn == null) {
			Log.e(getClass().getSimpleName(),
					"Cannot invoke - service not bound");
		} else {
			try {
				array = remoteService.getFFTArray();
			} catch (RemoteException e) {
				Log.e(getClass().getSimpleName(), "RemoteException");
			}
		}
		return array;
	}

	// Auxiliary class for defining behaviour on connecting to service
	class RemoteServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			// remoteService must be set before updateService and the getters run, since they all
			// call through it. Polling starts 16 ms later.
			remoteService = ISubwooferService.Stub.asInterface(boundService);
			updateService();
			// Start updating preview area
			speakerUpdateHandler.postDelayed(speakerUpdateRunnable, 16);
			vibeRendererInst.setFreqStep(getFreqStep());
			Log.d(getClass().getSimpleName(), "onServiceConnected()");
		}

		public void onServiceDisconnected(ComponentName className) {
			// conn stays set, so unbinding in cleanUp still works after the service process goes
			// away. Polling stops until onServiceConnected starts it again.
			speakerUpdateHandler.removeCallbacks(speakerUpdateRunnable);
			remoteService = null;
			Log.d(getClass().getSimpleName(), "onServiceDisconnected");
		}
	}
}
