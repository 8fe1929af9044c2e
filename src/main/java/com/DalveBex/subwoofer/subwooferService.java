package com.DalveBex.subwoofer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.immersion.uhl.Device;
import com.immersion.uhl.EffectHandle;
import com.immersion.uhl.MagSweepEffectDefinition;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Captures the FFT of the output mix, turns the energy of the lowest six bins into a vibration
 * magnitude, and applies that magnitude after a configurable delay.
 */
public class subwooferService extends Service {

	private Visualizer mVisualizer;
	private Device m_device; 
	private EffectHandle m_hEffectMagSweep = null;
	/**
	 * Only the magnitude of this definition changes later, through setMagnitude.
	 */
	private MagSweepEffectDefinition m_defMagSweep = new MagSweepEffectDefinition(Integer.MAX_VALUE, 0, 0, 0, 0, 0, 0, 0);


	private float avgEnergy, avgEnergyTop, avgEnergyBottom;
	private float bassEnergy,magnitude;
	private float diff;

	/**
	 * Holds one entry per FFT capture. Each delayed post polls one entry, so a value is applied
	 * "delay" ms after its capture.
	 */
	private Queue<Float> queue= new LinkedList<Float>(); //queue used for power delay

	private float[] fftArray; //fftArray, used for getting values to activity
	/**
	 * setEqualizer copies newEq.length values, so an array longer than 6 throws.
	 */
	private float[] equalizer = new float[6]; //array used for setting equalizer settings, set by activity
	private int threshold, delay, avgSpeedTop, avgSpeedBottom, freqCutoff; //settings used by service
	

	@Override
	public IBinder onBind(Intent arg0) { //on service binding
		Log.d(getClass().getSimpleName(), "onBind()");
		return myRemoteServiceStub; //set binding
	} 

	private ISubwooferService.Stub myRemoteServiceStub = new ISubwooferService.Stub() {	//set methods here, for communication via activity			
		// FQ is ignored and the cutoff is fixed at 6. Pending updates and the queue are dropped
		// together, so the new delay applies only to fresh captures. Speeds are kept only when
		// both are nonzero, avgSTop <= avgSBottom and both are below 200; otherwise they fall back
		// to 4 and 24.
		public void setCutoffThreshold(int FQ, int TH, int Dl, int avgSTop, int avgSBottom) throws RemoteException {
			delay = Dl;
			delayedHandler.removeCallbacks(delayedRunnable);
			queue.clear();
			freqCutoff = 6;
			threshold = TH;
			updateFFTArray();
			if(avgSTop > avgSBottom) {
				avgSpeedTop = 4;
				avgSpeedBottom = 24;
			}
			else if(avgSTop==0 || avgSBottom==0) {
				avgSpeedTop = 4;
				avgSpeedBottom = 24;
			}
			else if(avgSTop < 200)
			{
				avgSpeedTop = avgSTop;
				if(avgSBottom < 200)
					avgSpeedBottom = avgSBottom;
				else
				{
					avgSpeedTop = 4;
					avgSpeedBottom = 24;
				}
			}
			else
			{
				avgSpeedTop = 4;
				avgSpeedBottom = 24;
			}
			Log.d(getClass().getSimpleName(), "frequency set !"); 
		} 

		public float getSpeakerScale() throws RemoteException {
			// diff is capped at 10000, so the scale is at most 1. It goes negative when energy
			// falls below the lower envelope.
			return diff/10000f;
		}

		public float[] getFFTArray() throws RemoteException {
			return fftArray;
		}

		public float getFreqStep() throws RemoteException {
			
			int n = mVisualizer.getCaptureSize();
			int Fs = mVisualizer.getSamplingRate();
			// The n/2 bins span 0 to Fs/2, so they are Fs/n apart. The sampling rate is in
			// milliHertz and this is integer division, so the step is truncated to whole Hz.
			// Example: 44100000 / 1024 / 1000 = 43.
			return Fs/n/1000;
		}

		public void removeCallbacks() throws RemoteException {
			delayedHandler.removeCallbacks(delayedRunnable);
			queue.clear();
		}

		public void setEqualizer(float[] newEq) throws RemoteException {
			for(int i=0; i<newEq.length; i++)
				equalizer[i]= newEq[i];
			Log.d(getClass().getSimpleName(), "eq arr = " + equalizer[0] + " " + equalizer[1] + " " + equalizer[2] + " " + equalizer[3] + " " + equalizer[4] + " " + equalizer[5] + " " );
		}
	};





	/////////////////////////sound and visualizer ////////////

	//initialise visualizer - get data, get player, play effect on player
	private void initVisualizer() {
		try {
			m_device = Device.newDevice(this);
			// Haptic setup errors are only logged. The visualizer still starts, and
			// delayedRunnable swallows the failures that follow.
			m_device.stopAllPlayingEffects();
			m_defMagSweep.setMagnitude(0);
			m_hEffectMagSweep = m_device.playMagSweepEffect(m_defMagSweep);
			Log.e("Recording failed", "device + play effect is good");
		} catch (RuntimeException re) {
			Log.e("Recording failed", "shit = " + re);      
		}

		// Session 0 captures the global output mix.
		mVisualizer = new Visualizer(0);
		// The capture size can only be changed while the visualizer is disabled.
		mVisualizer.setEnabled(false);
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
					int samplingRate) {
			}

			public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
					int samplingRate) {
				vibrateByFFT(bytes);
			}
		};

		mVisualizer.setDataCaptureListener(captureListener,
				Visualizer.getMaxCaptureRate(), false, true);
		mVisualizer.setEnabled(true);
	}

	//called on each FFT capture, vibrates by calculated values. Makes fftArray, then avgEnergyBottom, avgEnergyTop
	private void vibrateByFFT(byte[] data) {
		bassEnergy=0;
		for(int i=0; i<6; i++){
			// FFT bytes hold real and imaginary pairs per bin. For i = 0 the pair holds the DC and
			// Nyquist real parts.
			byte rfk = data[i*2];
			byte ifk = data[i*2+1];
			
			// Signed bytes are promoted to int, so the magnitude is at most about 181.
			magnitude = (float) Math.sqrt(rfk * rfk + ifk * ifk); //via magnitude, find most bassy energy
			if(i<fftArray.length-2)
				fftArray[i] = magnitude * equalizer[i];
			// bassEnergy is the mean of the six gain-weighted magnitudes.
			bassEnergy += magnitude/6 * equalizer[i]; 
		}
		
		// Gives a log scale times 100: a mean of 10 becomes 100 and a mean of 100 becomes 200.
		// Zero stays 0.
		if(bassEnergy > 0)
			bassEnergy = (float) Math.log10(bassEnergy) * 100;
		
		//if energy > than top average
		if(bassEnergy > avgEnergyTop)
			avgEnergyTop = (avgEnergyTop*avgSpeedTop + bassEnergy)/(avgSpeedTop+1); 
		else
			avgEnergyTop = (avgEnergyTop*avgSpeedBottom + bassEnergy)/(avgSpeedBottom+1); //if less than average
		
		//if energy < than bottom average
		if(bassEnergy < avgEnergyBottom)
			avgEnergyBottom = (avgEnergyBottom*avgSpeedTop + bassEnergy)/(avgSpeedTop+1);
		else
			avgEnergyBottom = (avgEnergyBottom*avgSpeedBottom + bassEnergy)/(avgSpeedBottom+1); //if not less than average
		
		// The last three slots hold the bottom envelope, the top envelope and the raw energy. They
		// are written before the clamps below.
		fftArray[fftArray.length-3] = avgEnergyBottom; //used in activity - to make UI to make second equalizer with avgEnergy on it
		fftArray[fftArray.length-2] = avgEnergyTop; //used in activity - to make UI to make second equalizer with avgEnergy on it
		fftArray[fftArray.length-1] = bassEnergy; //used in activity - to make UI to make second equalizer with avgEnergy on it
		
		// Keeps top >= 10 and the gap between envelopes >= 10, so the divisor below is never less
		// than 10.
		if(avgEnergyTop < 10)
			avgEnergyTop = 10;
		if(avgEnergyTop - avgEnergyBottom < 10){
			avgEnergyBottom = avgEnergyTop - 10;
			if(avgEnergyBottom < 0)
				avgEnergyBottom = 0;
		}
		
		// Maps bottom to 0 and top to 10000. Example: bottom 100, top 150, energy 125 gives 5000.
		diff = 10000 * (bassEnergy - avgEnergyBottom)/(avgEnergyTop - avgEnergyBottom);
		
		if(avgEnergyTop < 150)
			diff = diff * avgEnergyTop * threshold / 15000; //when avgEnergyTop is low, scale diff down by it
		else
			diff = diff * threshold / 100;
		
		if(diff > 10000)
			diff = 10000;
		
		// Each capture adds one entry and one post, so the queue and the pending posts stay in
		// step.
		queue.add(diff);
		delayedHandler.postDelayed(delayedRunnable, delay); //apply to the vibration effect after "delay" ms

	}

	@Override 
	public void onCreate() { //when service is created, call super onCreate()
		super.onCreate(); 
	}

	@Override 
	public void onDestroy() { //when service is destoyed, destoy all
		if(m_device != null) {
				  m_device.stopAllPlayingEffects();
		        m_device.close();
		        m_device = null;
		}
		if(mVisualizer != null) {
			mVisualizer.setEnabled(false);
			mVisualizer.release();
			mVisualizer = null;
		}
			Log.d(getClass().getSimpleName(), "onDestroy()");
			super.onDestroy(); 
		}

	

		@Override 
		public int onStartCommand(Intent intent, int flags, int startId) { //when service is called/started
			super.onStartCommand(intent, flags, startId); 
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(subwooferService.this); //get int's from prefs, set service variables according to it
			// -1 marks an unset value.
			threshold = prefs.getInt("volume", -1); //get threshold
			if(threshold==-1)
				threshold = 100;

			freqCutoff = 6;
			updateFFTArray(); //updates the array size according to freqcutoff

			// Empty strings fall back to the defaults. Non-numeric text throws
			// NumberFormatException.
			if(!prefs.getString("delay", "0").equals(""))
				delay = Integer.parseInt( prefs.getString("delay", "0"));
			else
				delay=0;
			if(!prefs.getString("avgSpeedTop", "4").equals(""))
				avgSpeedTop = Integer.parseInt( prefs.getString("avgSpeedTop", "4") ); //if no avgSpeed is set, default will be 4
			else
				avgSpeedTop = 4;
			if(!prefs.getString("avgSpeedBottom", "24").equals(""))
				avgSpeedBottom = Integer.parseInt( prefs.getString("avgSpeedBottom", "24") ); //if no avgSpeed is set, default will be 24
			else
				avgSpeedBottom = 24;

			// Created once per service instance. Later start commands only reload the settings.
			if(mVisualizer == null)
				initVisualizer();


			avgEnergy=0; //average energy set to 0
			// The envelopes restart on every start command.
			avgEnergyTop=30;
			avgEnergyBottom=20;

			for(int i=0; i<6; i++){ //make equalizer array
				equalizer[i] = prefs.getInt("eq"+i, 100) / 100f;
			}
			
			Log.d(getClass().getSimpleName(), "onStart()"); 
			return START_STICKY; //restart service automaticaly
		}

		//updates fftArray with new size according to freqcutff
		private void updateFFTArray(){
			// Six band slots plus three slots for the energy values.
			fftArray = new float[freqCutoff+3];
		}
		
		
		//////////delayed vibration updates

		private Handler delayedHandler = new Handler(); //delay for updating vibration

		private Runnable delayedRunnable = new Runnable() { //updates vibration magnitude
			public void run() {
				try{
					// poll returns null when the queue is empty. The unboxing exception is caught
					// along with any device failure.
					m_defMagSweep.setMagnitude(  Math.round(queue.poll())  );
					m_hEffectMagSweep.modifyPlayingMagSweepEffect(m_defMagSweep);
				}
				catch (RuntimeException re) {}
			}
		};
}
