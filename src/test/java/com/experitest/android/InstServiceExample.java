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
 * Starts InstService in Robolectric, which plays the host: an app activity shows the Crosswalk
 * stand-in and its process is in front, while the main looper turns for -Dseconds=N (60 by default).
 * Meanwhile a line "6*7" sent to InstService.PORT is answered "42".
 */
@RunWith(RobolectricTestRunner.class)
public class InstServiceExample {
	@Test
	public void run() throws InterruptedException {
		Robolectric.buildService(InstService.class).create();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new XWalkContentView(activity));
		InstServiceTest.report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
		while (System.currentTimeMillis() < end) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
