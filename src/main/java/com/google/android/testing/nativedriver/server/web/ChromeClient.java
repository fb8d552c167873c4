/*
 * A WebChromeClient that passes JavaScript prompts and the WebViewController calls to an
 * ExperiWebClient built for the given WebView and timeout.
 */
package com.google.android.testing.nativedriver.server.web;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.experitest.cordova.WebViewController;

public class ChromeClient extends WebChromeClient implements WebViewController{
	private ExperiWebClient webClient = null;
	/**
	 * The ExperiWebClient gets this object as its controller, so it can reach the WebView through
	 * this chrome client.
	 */
	public ChromeClient(WebView webView,int timeout) {
		 try {
			 webClient = new ExperiWebClient(webView, timeout, this);
		 }
		 catch(Exception e){
			 // The failure is logged and rethrown, so callers such as WebClientProvider can fall
			 // back to another client.
			 Log.e("Experitest", "chrome ExperiWebClient constructor exception",e);
			throw e;
		 }
	}
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// The returned flag tells the WebView whether the prompt was handled here or should get
		// the default dialog.
		return webClient.onJsPrompt(view, url, message, defaultValue, result);

	}
	@Override
	public void runJavascript(String browserElementCommand) {
		webClient.runJavascript(browserElementCommand);
		
	}
	@Override
	public String getResult() {
		return webClient.getResult();

	}
	@Override
	public void setResult(String result) {
		webClient.setResult(result);
	}
}
