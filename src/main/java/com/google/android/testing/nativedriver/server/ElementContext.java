/*
 * Keeps a static reference to the last resumed activity and clears it when that same activity
 * pauses. getCurrentActivity therefore gives the activity in front, or null between a pause and
 * the next resume. Each call to follow registers another set of callbacks.
 */
package com.google.android.testing.nativedriver.server;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the application's activities and keeps the one now in front.
 */
public class ElementContext {
	/**
	 * Written by lifecycle callbacks on the main thread and read on server threads.
	 */
	private static volatile Activity currentActivity = null;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void follow(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			public void onActivityPaused(Activity activity) {
				// Identity check, so a pause arriving after another activity resumed does not
				// clear the newer one.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
