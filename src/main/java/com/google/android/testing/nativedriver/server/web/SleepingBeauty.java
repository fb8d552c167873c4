/*
 * Sleeps for the given time. An interrupt is logged and ends the sleep early, and the interrupt
 * flag stays cleared.
 */
package com.google.android.testing.nativedriver.server.web;

import android.util.Log;

/**
 * Thread.sleep without the checked exception.
 */
public class SleepingBeauty {
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Log.w("Experitest", "sleep interrupted");
		}
	}
}
