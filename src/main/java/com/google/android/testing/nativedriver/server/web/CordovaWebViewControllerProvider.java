package com.google.android.testing.nativedriver.server.web;

import org.apache.cordova.CordovaWebView;

/**
 * Reads the Cordova 3 version of the app.
 */
public class CordovaWebViewControllerProvider {
	/** The version as major.minor, 3.5 for "3.5.1". */
	public static float getVersion() {
		String[] parts = CordovaWebView.CORDOVA_VERSION.split("\\.");
		return Float.parseFloat(parts[0] + "." + parts[1]);
	}
}
