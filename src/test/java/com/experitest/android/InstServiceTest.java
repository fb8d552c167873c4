/*
 * Checks under Robolectric which controller WebClientProvider picks for each kind of view. Checks
 * that a value comes back from a WebView through the prompt hook and from a chromium view through
 * evaluateJavascript. Checks that the port follows the reported foreground state and answers a
 * socket client. Each test gets a new service and activity. Posted UI work runs only when a test
 * idles the main looper.
 */
package com.experitest.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.experitest.cordova.WebViewController;
import com.google.android.testing.nativedriver.server.web.ChromeClient;
import com.google.android.testing.nativedriver.server.web.CordovaClient;
import com.google.android.testing.nativedriver.server.web.CustomCordovaChromeClient;
import com.google.android.testing.nativedriver.server.web.ExperiChromiumClient;
import com.google.android.testing.nativedriver.server.web.WebClientProvider;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.xwalk.core.internal.XWalkContentView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class InstServiceTest {
	/**
	 * Implements CordovaInterface so a Cordova 3 view built on it has a context that
	 * Cordova3.extractCordovaInterface can cast.
	 */
	public static class CordovaActivity extends Activity implements CordovaInterface {
	}

	private ServiceController<InstService> service;
	private Activity activity;

	@Before
	public void setUp() {
		service = Robolectric.buildService(InstService.class).create();
		activity = Robolectric.buildActivity(CordovaActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// onDestroy closes the socket, so the next test's service can bind PORT again.
		service.destroy();
	}

	private WebViewController controllerOf(View view) {
		activity.setContentView(view);
		// The 500 ms timeout goes into a static field of ExperiWebClient, so it holds for every
		// controller until another is made.
		return WebClientProvider.getWebViewClient(view, 500);
	}

	@Test
	public void webViewCommandReachesPageAndValueComesBack() {
		final WebView view = new WebView(activity);
		WebViewController controller = controllerOf(view);
		assertEquals(ChromeClient.class, controller.getClass());
		controller.runJavascript("6*7");
		shadowOf(getMainLooper()).idle();
		final WebChromeClient page = shadowOf(view).getWebChromeClient();
		// A prompt without the marker is refused and leaves the result unset, as the next assert
		// confirms.
		assertFalse(page.onJsPrompt(view, "", "page prompt", "", new JsPromptResult(r -> {})));
		long start = System.currentTimeMillis();
		// Robolectric does not run the javascript: URL, so nothing arrives and getResult gives
		// null after the 500 ms timeout.
		assertNull(controller.getResult());
		assertTrue(System.currentTimeMillis() - start < 5000);
		// Runs the loaded script in Rhino, with prompt bound to the page's onJsPrompt, so
		// String(6*7) reaches it as "42".
		try (org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter()) {
			rhino.setInterpretedMode(true);
			Scriptable scope = rhino.initStandardObjects();
			scope.put("prompt", scope, new BaseFunction() {
				@Override
				public Object call(org.mozilla.javascript.Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
					return page.onJsPrompt(view, "", (String) args[0], (String) args[1], new JsPromptResult(r -> {}));
				}
			});
			// Dropping the "javascript:" prefix leaves prompt(marker, String(6*7));.
			rhino.evaluateString(scope, shadowOf(view).getLastLoadedUrl().substring("javascript:".length()), "page", 1, null);
		}
		assertEquals("42", controller.getResult());
	}

	@Test
	public void cordova3ViewGetsClientByVersion() {
		// getVersion reads "3.5.1" as 3.5 and "3.4.0" as 3.4, and each version gets a different
		// client.
		CordovaWebView.CORDOVA_VERSION = "3.5.1";
		assertEquals(CustomCordovaChromeClient.class, controllerOf(new CordovaWebView(activity)).getClass());
		CordovaWebView.CORDOVA_VERSION = "3.4.0";
		assertEquals(ChromeClient.class, controllerOf(new CordovaWebView(activity)).getClass());
	}

	@Test
	public void cordova4ViewGetsCordovaClient() {
		// SystemWebView is a WebView, yet gets CordovaClient rather than ChromeClient.
		assertEquals(CordovaClient.class, controllerOf(new SystemWebView(activity)).getClass());
	}

	@Test
	public void crosswalkViewGetsChromiumClientAndValueComesBack() {
		WebViewController controller = controllerOf(new XWalkContentView(activity));
		assertEquals(ExperiChromiumClient.class, controller.getClass());
		controller.runJavascript("6*7");
		// Runs the posted reflective evaluateJavascript, whose callback sets the result before
		// getResult is called.
		shadowOf(getMainLooper()).idle();
		assertEquals("42", controller.getResult());
	}

	@Test
	public void isWebViewType() {
		assertFalse(WebClientProvider.isWebViewType(null));
		assertTrue(WebClientProvider.isWebViewType(new WebView(activity)));
		assertTrue(WebClientProvider.isWebViewType(new XWalkContentView(activity)));
		assertFalse(WebClientProvider.isWebViewType(new View(activity)));
	}

	/** Reports one running process, of the given package. */
	static void report(Context context, String packageName, int importance) {
		// setProcesses replaces the list, so each report undoes the previous one.
		RunningAppProcessInfo process = new RunningAppProcessInfo(packageName, 1, new String[] {packageName});
		process.importance = importance;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
	}

	/**
	 * Tries up to 40 times, 50 ms apart (about 2 s), and returns as soon as the port is in the
	 * expected state. For example, if it opens on the third try, the result is true after about
	 * 100 ms. If the state never comes, it returns the opposite of expected.
	 */
	private boolean portAnswers(boolean expected) throws InterruptedException {
		for (int i = 0; i < 40; i++) {
			try (Socket socket = new Socket("localhost", InstService.PORT)) {
				if (expected) {
					return true;
				}
			} catch (Exception e) {
				if (!expected) {
					return false;
				}
			}
			Thread.sleep(50);
		}
		return !expected;
	}

	@Test
	public void watchdogOpensPortInFrontOnly() throws Exception {
		report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertTrue(portAnswers(true));
		// A cached process must close the port, and so must another package in front, below.
		report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_CACHED);
		assertFalse(portAnswers(false));
		report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertTrue(portAnswers(true));
		report(activity, "other.app", RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertFalse(portAnswers(false));
	}

	@Test
	public void serverAnswersWithValueFromActivityInFront() throws Exception {
		activity.setContentView(new XWalkContentView(activity));
		report(activity, activity.getPackageName(), RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		assertTrue(portAnswers(true));
		// The client runs on its own thread because this thread must keep idling the main looper
		// for the posted evaluate.
		FutureTask<String> answer = new FutureTask<>(() -> {
			try (Socket socket = new Socket("localhost", InstService.PORT)) {
				// The newline ends the line the server's readLine waits for.
				socket.getOutputStream().write("6*7\n".getBytes());
				return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
			}
		});
		new Thread(answer).start();
		while (!answer.isDone()) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("42", answer.get());
	}
}
