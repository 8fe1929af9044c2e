package com.DalveBex.subwoofer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VerticalSeekBar;

import java.util.ArrayList;

/**
 * Screen with six gain bars and six visualizer bars. It binds to subwooferService, sends the gains
 * on every bar change, and polls the service's FFT array to drive the visualizer bars.
 */
public class equalizerActivity extends Activity { 

	private RemoteServiceConnection conn = null; 
	private ISubwooferService remoteService; 

	private VerticalSeekBar seekBar;
	private Button playBtn;
	private TextView delayText;

	private MediaPlayer mp;
	
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;

	/**
	 * One gain per band, where 1 leaves the band unchanged. Index i matches the view seekBar{i}
	 * and the preference key "eq{i}".
	 */
	private float[] equalizer = {1, 1, 1, 1, 1, 1}; //default eq settings
	private float[] FFTArray ;
	
	private int threshold;
	private int delay;
	private int avgSpeedTop;
	private int avgSpeedBottom;
	private int freqCutoff;
	
	private ArrayList<VerticalSeekBar> seekBars = new ArrayList<VerticalSeekBar>();  //array of vertical seekbars
	private ArrayList<VerticalSeekBar> visBars = new ArrayList<VerticalSeekBar>();  //array of additional vertical seekbars as visualizer
	
	
	private Handler updateHandler = new Handler(); //used to update values every ~25 ms
	

    @Override
    protected void onCreate(Bundle savedInstanceState) { //when equalizer opened
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.equalizer);
        bindService(); //connect to a running service
    	
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
  	    editor = prefs.edit();
		
  	  // Views are looked up by resource name, so the layout must define seekBar0..seekBar5 and
  	  // visBar0..visBar5.
  	  for(int i=0; i<6; i++){ // assign listener for each seekbar, assign saved values from prefs to it and prepare second row of vertical seekbars
		  int resID = getResources().getIdentifier("seekBar" + i, "id", getPackageName());
		  seekBar = (VerticalSeekBar) findViewById(resID);
		  
		  ////code for main bars
		  seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				updateEqArr(); //used to refresh array and send to service
				if(remoteService != null)
					updateServiceEQ();
			}
			public void onStartTrackingTouch(SeekBar arg0) {}
			public void onStopTrackingTouch(SeekBar arg0) {}
		  });
		  
		  // The listener is already attached, so this call can fire it. Preferences hold the gain
		  // in percent and the bar holds half of that: a stored 150 gives progress 75, which maps
		  // back to a gain of 1.5.
		  seekBar.setProgress(prefs.getInt("eq"+i, 100)/2);
		  
		  seekBars.add(seekBar);
		  
		  // Taken from preferences directly, replacing whatever the listener computed from the
		  // bars that were not yet set.
		  equalizer[i] = prefs.getInt("eq"+i, 100) / 100f;
		  
		  //code for visualiser
		  resID = getResources().getIdentifier("visBar" + i, "id", getPackageName());
		  visBars.add((VerticalSeekBar) findViewById(resID));
	  }
	  
	 } 
	 

	    private void updatePrefs(){ //update preferences
		  for(int i=0; i<6; i++)
			  editor.putInt("eq"+i, (int) Math.abs(equalizer[i] * 100f));
	      editor.commit();
	    }
	  
	  
	  private void updateEqArr(){ //update arr with new values
		  for(int i=0; i<6; i++){
			  seekBar = (VerticalSeekBar) findViewById(getResources().getIdentifier("seekBar" + i, "id", getPackageName()));
			  // This is the inverse of the mapping in onCreate: progress 75 gives 2*75/100 = 1.5.
			  equalizer[i] = 2f*seekBar.getProgress()/ 100f;
		  }
	  }
	  
	  @Override
	protected void onResume() { //if resume program
		// bindService only binds while conn is null. The first resume after onCreate therefore
		// only logs "Cannot bind - bound".
		bindService(); //bind to running service
		super.onResume();
	}
		
	 @Override
	protected void onPause() { //if pause program
		// Saved here because releaseService clears conn and onPause may be the last callback that
		// runs.
		updatePrefs(); //save preferences
		releaseService(); //release service and stop the update loop
		// The runnable reposts itself, so without this it keeps polling after the service is
		// released.
		updateHandler.removeCallbacks(updateRunnable);
		super.onPause();
	}
	
	 @Override
	protected void onDestroy() { //OnDestroy
		// After onPause this normally only logs, because conn is already null.
		releaseService(); //unbind service
		updateHandler.removeCallbacks(updateRunnable);
		super.onDestroy();
	}
	 
    /////runnables
    
    private Runnable updateRunnable = new Runnable() { //Runnable to update values
        public void run() {
        	FFTArray = getFFTArray();
        	if(FFTArray != null)
            	for(int i=0; i<seekBars.size();i++){
            		// Visualizer bars take progress from 0 to 100, so the value is clamped to that
            		// range.
            		int level = Math.round(FFTArray[i]);
            		if(level > 100)
            			level = 100;
            		if(level < 0)
            			level = 0;
            		visBars.get(i).setProgress(level);
            	}
        	
        	// Reposts unconditionally. Only removeCallbacks in onPause, onDestroy or
        	// onServiceDisconnected stops the loop.
        	updateHandler.postDelayed(updateRunnable, 25); //again after 25ms, =~ 40 updates per second
        }
    };
	
	
    ////service and communication between
	
    class RemoteServiceConnection implements ServiceConnection { //connection used to communicate between UI and service. Used to pass all variables and call general methods
    	public void onServiceConnected(ComponentName className, IBinder boundService ) {
    		remoteService = ISubwooferService.Stub.asInterface(boundService);
   		  	setFreqLabels(); //now we can setup text labels to Frequencies
   		    // Polling starts only once a binder exists. Each reconnect posts a new loop, which is
   		    // why pause and a disconnect must remove the old one.
   		    updateHandler.postDelayed(updateRunnable, 100); //run update after 100ms, when we are sure that everything is conected
    		Log.d(getClass().getSimpleName(), "onServiceConnected()"); 
    	}
        public void onServiceDisconnected(ComponentName className) {
        	updateHandler.removeCallbacks(updateRunnable); //polling starts again on reconnect
        	remoteService = null; 
        	Log.d(getClass().getSimpleName(), "onServiceDisconnected"); 
        }
    }; 
    
    private void setFreqLabels(){
    	float frequencyStep = getFreqStep();
    	int resID;
    	TextView tv;
    	for(int i=0; i < 6; i++){ //find TextViews and give them values from getFreqStep()
    		resID = getResources().getIdentifier("fqText" + i, "id", getPackageName());
    		tv = (TextView) findViewById(resID);
    		// Label i shows i times the step, rounded: a step of 21.5 gives 0, 22, 43 and so on. A
    		// failed lookup returns a step of 0, so every label shows 0hz.
    		tv.setText(Math.round(i * frequencyStep) + "hz");
    	}
    }
   
    	private void startService() { 
    		Intent i = new Intent();
    		// The service is addressed by its literal class name, so renaming the package or class
    		// requires changing these strings.
    		i.setClassName("com.DalveBex.subwoofer", "com.DalveBex.subwoofer.subwooferService"); //find subwooferService class
    		startService(i); //start service
    		Log.d(getClass().getSimpleName(), "startService() "); 
    	} 

    	private void stopService() { //stop service
    		Intent i = new Intent();
    		i.setClassName("com.DalveBex.subwoofer", "com.DalveBex.subwoofer.subwooferService");  //find subwooferService class
    		stopService(i); 
    		Log.d(getClass().getSimpleName(), "stopService()"); 
    	}

    	private void bindService() {
    		// conn doubles as the "bound" flag. BIND_AUTO_CREATE creates the service if it is not
    		// running.
    		if (conn == null) {
    			conn = new RemoteServiceConnection();
    			Intent i = new Intent();
    			i.setClassName("com.DalveBex.subwoofer", "com.DalveBex.subwoofer.subwooferService"); //bind the service
    			bindService(i, conn, Context.BIND_AUTO_CREATE); 
    			Log.d(getClass().getSimpleName(), "bindService()"); 
    		} else {
    			Log.e(getClass().getSimpleName(), "Cannot bind - bound"); 
    		}
    	} 

    	private void releaseService() { //release service
    		if (conn != null) {
    			unbindService(conn); //disconnect 
    			// Cleared so that a later bindService can bind again. remoteService is left as it
    			// was.
    			conn = null; 
    			Log.d(getClass().getSimpleName(), "releaseService()"); 
    		} else {
    			Log.e(getClass().getSimpleName(), "Cannot unbind - service not bound"); 
    		}
    	} 

    	private void updateServiceEQ(){ //calls the service, gives it equalizer array and sets the setter to change values
    		if(conn==null)
    			Log.e(getClass().getSimpleName(), "Cannot invoke - service not bound");
    		else{ 
    			try { 
    				remoteService.setEqualizer(equalizer); //calls a service's setter to refresh equalizer
    			} catch (RemoteException e) { 
    				Log.e(getClass().getSimpleName(), "RemoteException");
    			} 
    		} 	
    	}

    	/**
    	 * Returns null when unbound or on RemoteException. The poll loop skips drawing for that
    	 * tick.
    	 */
    	private float[] getFFTArray(){ //calls the service for the FFTArray, returns the array it gets from the service
    		float[] FFTArray = null;
    		if(conn==null){
    			Log.e(getClass().getSimpleName(), "Cannot invoke - service not bound"); 

    		}
    		else{ 
    			try { 
    				FFTArray = remoteService.getFFTArray();
    			} catch (RemoteException e) { 
    				Log.e(getClass().getSimpleName(), "RemoteException");
    			} 
    		} 	
    		return FFTArray;
    	}
    	
    	private float getFreqStep(){ //calls the service to get the frequency step of the visualiser, returns float 
    		// Stays 0 when unbound or when the call fails.
    		float freqStep = 0;
    		if(conn==null){
    			Log.e(getClass().getSimpleName(), "Cannot invoke - service not bound"); 

    		}
    		else{ 
    			try { 
    				Log.d(getClass().getSimpleName(), "setFrequency()"); 
    				freqStep = remoteService.getFreqStep();
    			} catch (RemoteException e) { 
    				Log.e(getClass().getSimpleName(), "RemoteException");
    			} 
    		} 	
    		return freqStep;
    	}
}
