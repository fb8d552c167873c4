package com.experitest.cordova;

import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;

/**
 * Cordova 3 helpers.
 */
public class Cordova3 {
	/** A Cordova 3 view is built from its activity, which implements CordovaInterface. */
	public static CordovaInterface extractCordovaInterface(WebView webView) {
		return (CordovaInterface) webView.getContext();
	}
}
