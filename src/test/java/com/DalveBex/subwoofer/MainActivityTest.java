/*
 * Robolectric tests of the main screen, with the service started before each test through Host.
 * They cover the launch toast and skin, the threshold bar, and the background checkbox that
 * decides whether pausing stops the service. They also cover the options menu reached by the menu
 * key or a click on the preview, the back key, and AppRater's rate dialog. serviceStopped takes
 * Robolectric's record of stopped services one entry at a time, so each check sees only stops not
 * yet read.
 */
package com.DalveBex.subwoofer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowOutputMixVisualizer.class)
public class MainActivityTest {
	private ServiceController<subwooferService> service;
	/**
	 * The application's shadow, which records the activities started and the services stopped.
	 */
	private ShadowApplication app;

	@Before
	public void startService() {
		service = Host.startService();
		app = shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sets the activity up through create, start and resume, then runs what it posted; each launch
	 * also adds one to AppRater's count, which the dialog tests rely on.
	 */
	private ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.idle();
		return main;
	}

	private boolean serviceStopped() {
		// getNextStoppedService takes the oldest stop off the record, or gives null when none is
		// left.
		Intent stopped = app.getNextStoppedService();
		return stopped != null && subwooferService.class.getName().equals(stopped.getComponent().getClassName());
	}

	@Test
	public void launchShowsToastSkinAndSendsSavedThreshold() throws Exception {
		// The service runs with the threshold it read at its start; the screen sends the saved 0
		Host.prefs().edit().putInt("volume", 0).commit();
		MainActivity main = launch().get();

		assertEquals("Put some music in the background to hear the effect", ShadowToast.getTextOfLatestToast());
		BitmapDrawable background = (BitmapDrawable) main.findViewById(R.id.backgroundLayout).getBackground();
		assertEquals(0xff303038, background.getBitmap().getPixel(0, 0)); // the metalic skin
		Host.capture(100);
		// Under the saved threshold 0, a loud capture gives speaker scale 0, so the screen's value
		// has reached the service.
		assertEquals(0f, Host.binder(service).getSpeakerScale(), 0f);
	}

	@Test
	public void thresholdBarDrivesServiceAndIsSavedOnRelease() throws Exception {
		MainActivity main = launch().get();
		View bar = main.findViewById(R.id.minAvgBar);

		Host.touch(bar, 0, bar.getHeight() / 2);
		assertEquals(0, Host.prefs().getInt("volume", -1));
		Host.capture(100);
		assertEquals(0f, Host.binder(service).getSpeakerScale(), 0f);

		// The right end saves 200, the bar's maximum, and the same capture now gives scale 1.
		Host.touch(bar, bar.getWidth(), bar.getHeight() / 2);
		assertEquals(200, Host.prefs().getInt("volume", -1));
		Host.capture(100);
		assertEquals(1f, Host.binder(service).getSpeakerScale(), 0f);

		// While the service is gone the bar is still saved and the preview waits; on its return it
		// gets the threshold
		Host.serviceDies();
		Host.touch(bar, 0, bar.getHeight() / 2);
		ShadowLooper.idleMainLooper(20, MILLISECONDS);
		assertEquals(0, Host.prefs().getInt("volume", -1));
		Host.serviceRuns(service);
		Host.capture(100);
		// Reconnecting delivers the 0 saved while the service was gone, so the scale drops back to
		// 0.
		assertEquals(0f, Host.binder(service).getSpeakerScale(), 0f);
	}

	@Test
	public void backgroundCheckboxDecidesWhetherServiceOutlivesScreen() {
		ActivityController<MainActivity> main = launch();
		// Checking the box saves backgroundBool as true, and pausing then leaves the service
		// running; unchecking it makes the next pause stop it.
		main.get().findViewById(R.id.backgroundCheckBox).performClick();
		assertTrue(Host.prefs().getBoolean("backgroundBool", false));
		main.pause();
		assertFalse(serviceStopped());

		main.resume();
		main.get().findViewById(R.id.backgroundCheckBox).performClick();
		assertFalse(Host.prefs().getBoolean("backgroundBool", true));
		main.pause();
		assertTrue(serviceStopped());
	}

	// The options panel that the window shows (the only list on screen), or null
	private ListView menuPanel() {
		// Looks through every root view that WindowManagerGlobal holds and takes the first list
		// that is shown, so a panel that exists but is hidden counts as closed.
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			ListView list = findList(WindowManagerGlobal.getInstance().getRootView(name));
			if (list != null && list.isShown())
				return list;
		}
		return null;
	}

	/**
	 * Searches depth-first, with children in order, and returns null when the view is neither a
	 * list nor a group holding one.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = findList(((ViewGroup) view).getChildAt(i));
			if (list != null)
				return list;
		}
		return null;
	}

	@Test
	public void menuFromKeyOrPreviewOpensEachScreenAndKeepsServiceOn() {
		// Listed in the menu's item order, so index i is both the position clicked and the screen
		// expected to start.
		Class<?>[] screens = {PrefsActivity.class, equalizerActivity.class, advancedActivity.class, calibrateActivity.class};
		for (int i = 0; i < screens.length; i++) {
			ActivityController<MainActivity> main = launch();
			assertNull(menuPanel());
			// Even indices open the menu by clicking the preview and odd ones by pressing and
			// releasing the menu key, so each way is tried twice.
			if (i % 2 == 0) {
				main.get().findViewById(R.id.visualizerView).performClick();
			} else {
				main.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
				main.get().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
			}
			Host.idle();
			ListView panel = menuPanel();
			assertEquals(4, panel.getCount());
			// Clicks the i-th item, which must be the i-th child laid out in the panel.
			panel.performItemClick(panel.getChildAt(i), i, i);
			assertEquals(screens[i].getName(), app.getNextStartedActivity().getComponent().getClassName());
			main.pause().stop().destroy();
			// Even with the box left unchecked, leaving for another of the app's screens must keep
			// the service running.
			assertFalse(serviceStopped());
		}
	}

	@Test
	public void backEndsWithToastStoppedServiceAndFinish() {
		MainActivity main = launch().get();
		// Back alone shows a toast, stops the service and finishes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Try Vibetone - Ringtone Vibrator, it will make your phone vibe only when it rings!", ShadowToast.getTextOfLatestToast());
		assertTrue(serviceStopped());
		assertTrue(main.isFinishing());
	}

	@Test
	public void rateDialogFromFifthLaunchUntilDeclined() {
		// Launches 1 to 4 stay below AppRater's threshold of 5, so no dialog is shown yet.
		for (int i = 1; i < 5; i++)
			launch().pause().stop().destroy();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// "Later" asks again on the next launch
		launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		// Clears the recorded dialogs, so the next getLatestAlertDialog can only return one shown
		// by the next launch.
		ShadowAlertDialog.reset();
		launch();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// On launch 6, "No thanks" sets dontshowagain, so launch 7 shows nothing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idle();
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void rateOpensTheStorePageAndStopsAsking() {
		for (int i = 1; i < 5; i++)
			launch().pause().stop().destroy();
		launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent store = app.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link carries the package name; "Rate" also sets dontshowagain, which the next
		// launch confirms.
		assertEquals("market://details?id=com.DalveBex.subwoofer", store.getDataString());
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
