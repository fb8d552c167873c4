package com.google.android.testing.nativedriver.server.web;

import org.apache.cordova.engine.SystemWebView;

/**
 * Controller of a Cordova 4 view; a SystemWebView is a WebView, so it works as ChromeClient does.
 */
public class CordovaClient extends ChromeClient {
	public CordovaClient(SystemWebView webView, int timeout) {
		super(webView, timeout);
	}
}
