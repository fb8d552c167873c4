package com.experitest.cordova;

/**
 * Runs JavaScript in a web view and hands back its value.
 */
public interface WebViewController {
	void runJavascript(String browserElementCommand);

	String getResult();

	void setResult(String result);
}
