package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, run by the README's start command and kept out of the tests: Robolectric is the host.
 * It does only what Android would do (starts the service and hands over its binder, launches the
 * launcher activity, delivers output-mix captures, runs the main looper) and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class Start {
	@Test
	public void start() throws Exception {
		ServiceController<subwooferService> service = Host.startService();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo found = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, found.activityInfo.name);
		Activity main = Robolectric.buildActivity(Class.forName(found.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
		Host.idle();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// The skin whose art is the screen's background
		int shown = ((BitmapDrawable) main.findViewById(R.id.backgroundLayout).getBackground()).getBitmap().getPixel(0, 0);
		for (String skin : app.getResources().getStringArray(R.array.skinIDs)) {
			int id = app.getResources().getIdentifier(skin, "drawable", app.getPackageName());
			if (((BitmapDrawable) app.getResources().getDrawable(id)).getBitmap().getPixel(0, 0) == shown)
				System.out.println("skin: " + skin);
		}

		ISubwooferService binder = Host.binder(service);
		for (int bass : new int[] {100, 0}) {
			for (int i = 0; i < 5; i++) {
				Host.capture(bass);
				ShadowLooper.idleMainLooper(20, MILLISECONDS);
			}
			System.out.println((bass > 0 ? "music with bass" : "silence") + ": speaker scale " + binder.getSpeakerScale() + ", haptic magnitude " + Host.lastMagnitude());
		}
	}
}
