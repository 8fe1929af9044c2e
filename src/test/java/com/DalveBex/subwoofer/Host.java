package com.DalveBex.subwoofer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Does what Android does for the app under Robolectric: creates and starts subwooferService, hands
 * its binder to the screens' bindService, and delivers output-mix captures to its Visualizer.
 */
class Host {
	// The sampling rate in milliHertz, as the Visualizer gives it
	static final int SAMPLING_RATE = 44100000;
	private static int bass;

	static ServiceController<subwooferService> startService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent().setClassName(app, subwooferService.class.getName());
		ServiceController<subwooferService> service = Robolectric.buildService(subwooferService.class, intent).create().startCommand(0, 1);
		IBinder binder = service.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, subwooferService.class), binder);
		// The output mix that the service's Visualizer listens to
		ShadowOutputMixVisualizer.latest.setSource(new ShadowVisualizer.VisualizerSource() {
			public int getSamplingRate() {
				return SAMPLING_RATE;
			}

			public int getFft(byte[] fft) {
				for (int i = 0; i < 6; i++)
					fft[i * 2] = (byte) bass;
				return 0;
			}
		});
		return service;
	}

	// What Android tells the bound screens when the service's process dies, and when it runs again
	static void serviceDies() {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections())
			conn.onServiceDisconnected(new ComponentName(app, subwooferService.class));
	}

	static void serviceRuns(ServiceController<subwooferService> service) {
		Application app = RuntimeEnvironment.getApplication();
		for (ServiceConnection conn : shadowOf(app).getBoundServiceConnections())
			conn.onServiceConnected(new ComponentName(app, subwooferService.class), service.get().onBind(null));
	}

	static ISubwooferService binder(ServiceController<subwooferService> service) {
		return ISubwooferService.Stub.asInterface(service.get().onBind(null));
	}

	// Delivers one FFT capture whose six lowest bins have the real part bass and no imaginary part
	static void capture(int bass) {
		Host.bass = bass;
		ShadowOutputMixVisualizer.latest.triggerDataCapture();
	}

	// The magnitudes the haptic stand-in was given, in order
	static List<Integer> magnitudes() {
		List<Integer> list = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("uhl"))
			if (item.msg.startsWith("magnitude "))
				list.add(Integer.parseInt(item.msg.substring(10)));
		return list;
	}

	static int lastMagnitude() {
		List<Integer> list = magnitudes();
		return list.get(list.size() - 1);
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	// A finger put down and lifted at (x, y) of the view, as a tap or the end of a drag
	static void touch(View view, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}
}
