/*
 * Chooses and builds a WebViewController for a given view. It first classifies the view's class as
 * Cordova 3, Cordova 4, plain WebView or a Chromium-based view, then creates the matching
 * controller on the UI thread. The calling thread then polls a shared volatile field until the
 * controller appears or a timeout passes. Class checks by name keep working when the Cordova
 * classes are absent from the app.
 */
package com.google.android.testing.nativedriver.server.web;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.experitest.cordova.WebViewController;
import com.google.android.testing.nativedriver.server.ElementContext;

import org.apache.cordova.engine.SystemWebView;

public class WebClientProvider {

	private enum WebViewType {CORDOVA3, CORDOVA4, WEBKIT, CHROMIUM};
	/**
	 * Written on the UI thread and polled by the calling thread; volatile makes the write visible
	 * to the polling loop.
	 */
	private static volatile WebViewController webViewController = null;
	private static WebViewType webviewClassType = WebViewType.WEBKIT; 


	/**
	 * Returns false when the named class cannot be loaded, so a missing Cordova library reads as
	 * "not that type".
	 */
	private static boolean isInstanceof(View v, String className){
		try {
			Class<?> klass = Class.forName(className );
			return klass.isAssignableFrom(v.getClass());
		} catch (Exception e) {
			Log.w("Experitest", "Not "+ className + ". " + e.getClass().getName());
			return false;
		}

	}

	/**
	 * Synchronized so that only one call at a time uses the shared static type and controller
	 * fields.
	 */
	public static synchronized WebViewController getWebViewClient(final View view, final int timeout){    
		try {
			// The first match wins, so a view that is both a CordovaWebView and a WebView is
			// handled as CORDOVA3.
			if (isInstanceof(view, "org.apache.cordova.CordovaWebView")) {
				webviewClassType = WebViewType.CORDOVA3;
			} 
			else if (isInstanceof(view, "org.apache.cordova.engine.SystemWebView")) {
				Log.i("Experitest", "Cordova SystemWebView identify ");
				webviewClassType = WebViewType.CORDOVA4;
			}
			else if (view instanceof WebView){
				webviewClassType = WebViewType.WEBKIT;
				Log.i("Experitest", "WebView class is a webkit webview: " + view.getClass());
			} 
			else if (isChromiumClass(view)) {
				webviewClassType = WebViewType.CHROMIUM;
				Log.i("Experitest", "WebView class is chromium: " + view.getClass());
			} 
			else {
				webviewClassType = WebViewType.WEBKIT;
				Log.w("Experitest", "WebView class is a webkit webview: " + view.getClass());
			} 
		} 
		catch (Exception e) {
			Log.w("Experitest", "can not get webview type , will try webkit webview", e);
			webviewClassType = WebViewType.WEBKIT;
		}
		
		// Cleared before posting, so the wait below cannot return a controller left over from an
		// earlier call.
		webViewController = null;
		ElementContext.getCurrentActivity().runOnUiThread(new Runnable() {
			
			public void run() {
				WebView webView = null;
				// For a Chromium view, webView stays null and the view itself is passed to
				// ExperiChromiumClient.
				if (view instanceof WebView){
					webView = (WebView)view;
				}
				switch (webviewClassType) {
				case CORDOVA3:
					try {
						float cordovaversion = CordovaWebViewControllerProvider.getVersion();
						Log.d("Experitest", "Cordova version: " + cordovaversion);
						// For example, a version of 3.5 takes the Cordova client, while 3.4 or
						// lower tries ChromeClient first and then the Cordova client. Both
						// branches use a fixed 3000 ms rather than the timeout argument.
						if (cordovaversion > 3.4f) {
							webViewController = new CustomCordovaChromeClient(webView,3000);
						} else {
							try {
								Log.d("Experitest", "Device has an old version, will use webkit webview");
								webViewController = new ChromeClient(webView,3000);
							} catch (Exception e) {
								try{
									Log.d("Experitest", "Try cordova chrome client");
									webViewController = new CustomCordovaChromeClient(webView,3000);
								} catch (Exception e1) {
									Log.e("Experitest", "CordovaChromeClient", e1);
								}
							}
						}
					} catch (Exception e) {
						// If the version lookup or the chosen client fails, plain ChromeClient is
						// used instead. If that fails too, the field stays null.
						Log.w("Experitest", "CordovaWebViewControllerProvider exception", e);
						try {
							webViewController = new ChromeClient(webView, timeout);
						} catch (Exception e1) {
							Log.e("Experitest", "ChromeClient", e1);
						}
					}
					break;
				case CORDOVA4:
					try {
						// If the CordovaClient cannot be built, ChromeClient is tried next; on a
						// non-WebView view, webView is null there.
						webViewController = new CordovaClient((SystemWebView)view, timeout);
					} catch (Exception e) {
						Log.w("Experitest", "CordovaWebViewControllerProvider exception", e);
						try {
							webViewController = new ChromeClient(webView,timeout);
						} catch (Exception e1) {
							Log.e("Experitest", "ChromeClient", e1);
						}
					}
					break;						
				case CHROMIUM:
					webViewController = new ExperiChromiumClient(view,timeout);
					break;

				case WEBKIT:
					webViewController = new ChromeClient(webView,timeout);
					break;

				default:
					break;
				}

			}
		});
		// wait for the UI thread to create the controller
		long startTime = System.currentTimeMillis();
		// Polls every 249 ms for up to ExperiWebClient.getTimeOut() plus 100 ms; with a 3000 ms
		// timeout the caller gives up after about 3.1 s and gets null.
		while (webViewController ==null &&  ((System.currentTimeMillis()-startTime )<ExperiWebClient.getTimeOut()+100)){
			SleepingBeauty.sleep(249L);
		}

		Log.w("Experitest", "return ccc;");
		return  webViewController;
	}



	/**
	 * Accepts both WebView subclasses and the Chromium-based views that are not WebViews.
	 */
	public static boolean isWebViewType(View view) {
		if (view == null) return false;
		return (view instanceof WebView || isChromiumClass(view)); 
	}

	private static boolean isChromiumClass(View view) {
		// Class.toString gives "class " plus the full name, so a substring match finds these
		// classes without loading them.
		return view.getClass().toString().contains("org.chromium.content.browser.JellyBeanContentView") 
				|| view.getClass().toString().contains("org.xwalk.core.internal.XWalkContentView");
	}

}
