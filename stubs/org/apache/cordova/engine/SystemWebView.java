package org.apache.cordova.engine;

import android.content.Context;
import android.webkit.WebView;

/**
 * Stand-in for Apache Cordova 4's SystemWebView: a WebView.
 */
public class SystemWebView extends WebView {
	public SystemWebView(Context context) {
		super(context);
	}
}
