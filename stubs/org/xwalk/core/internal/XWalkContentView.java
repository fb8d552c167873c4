package org.xwalk.core.internal;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import org.mozilla.javascript.Scriptable;

/**
 * Stand-in for Crosswalk's content view: a plain View, no WebView, whose scripts run in Rhino.
 */
public class XWalkContentView extends View {
	public XWalkContentView(Context context) {
		super(context);
	}

	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		try (org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context.enter()) {
			rhino.setInterpretedMode(true);
			Scriptable scope = rhino.initStandardObjects();
			callback.onReceiveValue(org.mozilla.javascript.Context.toString(rhino.evaluateString(scope, script, "xwalk", 1, null)));
		}
	}
}
