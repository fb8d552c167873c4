package com.google.android.testing.nativedriver.server.web;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.experitest.cordova.WebViewController;

/**
 * Runs a command in the view on the UI thread and waits up to the timeout for its value. A WebView
 * hands the value back through a prompt() that carries MARK.
 */
public class ExperiWebClient implements WebViewController {
	private static final String MARK = "experitest.result";
	private static int timeOut = 30000;
	protected final View view;
	private volatile String result = null;

	public ExperiWebClient(WebView webView, int timeout, WebChromeClient chromeClient) {
		this(webView, timeout);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(chromeClient);
	}

	protected ExperiWebClient(View view, int timeout) {
		this.view = view;
		timeOut = timeout;
	}

	public static int getTimeOut() {
		return timeOut;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		if (!MARK.equals(message)) {
			return false;
		}
		setResult(defaultValue);
		result.confirm();
		return true;
	}

	@Override
	public void runJavascript(final String browserElementCommand) {
		result = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				evaluate(browserElementCommand);
			}
		});
	}

	/** Runs the command on the UI thread; the value must reach setResult. */
	protected void evaluate(String browserElementCommand) {
		((WebView) view).loadUrl("javascript:prompt('" + MARK + "', String(" + browserElementCommand + "));");
	}

	@Override
	public String getResult() {
		long startTime = System.currentTimeMillis();
		while (result == null && System.currentTimeMillis() - startTime < timeOut) {
			SleepingBeauty.sleep(50L);
		}
		return result;
	}

	@Override
	public void setResult(String result) {
		this.result = result;
	}
}
