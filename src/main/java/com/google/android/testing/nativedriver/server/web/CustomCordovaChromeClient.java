/*
 * The Cordova counterpart of ChromeClient: it extends Cordova's chrome client, so Cordova's own
 * prompt and plugin plumbing stays intact, and forwards prompts and the WebViewController calls to
 * an ExperiWebClient.
 */
package com.google.android.testing.nativedriver.server.web;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.experitest.cordova.Cordova3;
import com.experitest.cordova.WebViewController;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;

public class CustomCordovaChromeClient extends CordovaChromeClient implements WebViewController{
	private ExperiWebClient webClient = null;
	public CustomCordovaChromeClient(WebView webView,int timeout) throws Exception {
		// The view must be a CordovaWebView, or the cast fails before the ExperiWebClient is
		// built. The Cordova interface is taken from the view itself.
		super(Cordova3.extractCordovaInterface(webView),(CordovaWebView) webView);

		try {
			webClient = new ExperiWebClient(webView, timeout, this);
		}
		catch(Exception e){
			Log.e("Experitest", "CordovaChromeClient ExperiWebClient constructor exception",e);
			// The failure is rethrown so the provider can try ChromeClient instead.
			throw e;
		}
	}
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		// Prompts go to the ExperiWebClient, not to the Cordova superclass handler.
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
