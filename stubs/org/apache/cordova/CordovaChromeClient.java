package org.apache.cordova;

import android.webkit.WebChromeClient;

/**
 * Stand-in for Apache Cordova 3's CordovaChromeClient: a WebChromeClient of a Cordova view.
 */
public class CordovaChromeClient extends WebChromeClient {
	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
	}
}
