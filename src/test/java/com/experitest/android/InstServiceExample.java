/*
 * Keeps an InstService running under Robolectric for a set time, so a client can connect to PORT
 * by hand. The activity in front shows a view that answers evaluateJavascript.
 */
package com.experitest.android;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager.RunningAppProcessInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xwalk.core.internal.XWalkContentView;

/**
 * Starts InstService in Robolectric, with an activity in front that shows the Crosswalk stand-in,
 * for -Dseconds=N (60 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class InstServiceExample {
	@Test
	public void run() throws InterruptedException {
		Robolectric.buildService(InstService.class).create();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new XWalkContentView(activity));
		// Reporting the package in front is what opens the port, as watchdogOpensPortInFrontOnly
		// checks.
		InstServiceTest.report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		// With -Dseconds=5, end is 5000 ms from now.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
		while (System.currentTimeMillis() < end) {
			// Posted main-looper work, such as the controller's evaluate, runs only when idled
			// here. Without it, every request would wait out the timeout.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
