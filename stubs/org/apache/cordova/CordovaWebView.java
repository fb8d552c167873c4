package org.apache.cordova;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for Apache Cordova 3's CordovaWebView: a WebView carrying the Cordova version.
 */
public class CordovaWebView extends WebView {
	public static String CORDOVA_VERSION = "3.5.1";

	public CordovaWebView(Context context) {
		super(context);
	}
}
