/*
 * Runs a small TCP server inside the app. Each connection sends one line, which runs as JavaScript
 * in the first web view under the window of the activity ElementContext reports in front, and the
 * value comes back as one line. startServer and stopServer open and close the socket under the
 * service lock. onDestroy sets destroyed under that same lock, so no later startServer can reopen
 * it. Each server socket gets its own thread, which serves clients one at a time until that socket
 * is closed.
 */
package com.experitest.android;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.experitest.cordova.WebViewController;
import com.google.android.testing.nativedriver.server.ElementContext;
import com.google.android.testing.nativedriver.server.service.ApplicationMonitor;
import com.google.android.testing.nativedriver.server.web.WebClientProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Objects;

/**
 * The service that runs inside the app under test. While the app is in front it listens on PORT: a
 * client sends one line of JavaScript and gets back one line, its value in the first web view of the
 * activity in front.
 */
public class InstService extends Service {
	public static final int PORT = 8889;
	private static final int TIMEOUT = 10000;
	private final String TAG = "Experitest";
	private ApplicationMonitor applicationMonitor;
	private ServerSocket serverSocket = null;
	/**
	 * Once set by onDestroy it stays true; startServer checks it under the lock.
	 */
	private boolean destroyed = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Only resumes after this call are seen, so an activity already in front stays unknown
		// until it resumes again.
		ElementContext.follow(getApplication());
		applicationMonitor = new ApplicationMonitor((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
		applicationMonitor.startApplicationWatchdog(this);
	}

	@Override
	public void onDestroy() {
		applicationMonitor.stop();
		// A startServer racing onDestroy either opens first and is closed here, or sees destroyed
		// and returns.
		synchronized (this) {
			destroyed = true;
			stopServer();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public synchronized void startServer() {
		// Repeated starts are ignored, so only one socket is ever listening.
		if (destroyed || serverSocket != null) {
			return;
		}
		try {
			final ServerSocket socket = new ServerSocket(PORT);
			// The thread keeps the local socket, so it stops with its own socket even after
			// stopServer clears the field.
			serverSocket = socket;
			new Thread("experitest server") {
				@Override
				public void run() {
					serve(socket);
				}
			}.start();
			Log.i(TAG, "server listening on port " + PORT);
		} catch (IOException e) {
			Log.e(TAG, "can not start server", e);
		}
	}

	public synchronized void stopServer() {
		if (serverSocket == null) {
			return;
		}
		try {
			// Closing makes the blocked accept in serve throw, which ends that thread's loop.
			serverSocket.close();
		} catch (IOException e) {
			Log.w(TAG, "can not close server", e);
		}
		// Cleared even when close failed, so a later startServer can open a new socket.
		serverSocket = null;
		Log.i(TAG, "server stopped");
	}

	private void serve(ServerSocket socket) {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				// Only the first line is read. It is null when the client closes without sending
				// one, and then nothing is written.
				String command = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine();
				if (command != null) {
					// Autoflush sends the line before try-with-resources closes the client.
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					out.println(runJavascript(command));
				}
			} catch (Exception e) {
				// Failures such as no activity in front (null from getCurrentActivity) or no web
				// view end in this log, and the client gets no answer.
				Log.w(TAG, "server: " + e);
			}
		}
	}

	private String runJavascript(String command) {
		View webView = findWebView(ElementContext.getCurrentActivity().getWindow().getDecorView());
		WebViewController controller = WebClientProvider.getWebViewClient(Objects.requireNonNull(webView, "no web view"), TIMEOUT);
		controller.runJavascript(command);
		// Blocks this server thread up to TIMEOUT; a missing value is printed as "null".
		return controller.getResult();
	}

	/**
	 * Depth-first in child order: for a group holding a plain View and then a web view, the second
	 * child is returned. A web view's own children are not searched.
	 */
	private static View findWebView(View view) {
		if (WebClientProvider.isWebViewType(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
