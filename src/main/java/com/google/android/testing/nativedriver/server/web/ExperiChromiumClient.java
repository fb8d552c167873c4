package com.google.android.testing.nativedriver.server.web;

import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

/**
 * Controller of a chromium content view that is no WebView. Its class is known by name only, so
 * evaluateJavascript is called by reflection.
 */
public class ExperiChromiumClient extends ExperiWebClient {
	public ExperiChromiumClient(View view, int timeout) {
		super(view, timeout);
	}

	@Override
	protected void evaluate(String browserElementCommand) {
		try {
			view.getClass().getMethod("evaluateJavascript", String.class, ValueCallback.class).invoke(view,
					browserElementCommand, new ValueCallback<String>() {
						public void onReceiveValue(String value) {
							setResult(value);
						}
					});
		} catch (Exception e) {
			Log.e("Experitest", "evaluateJavascript exception", e);
		}
	}
}
