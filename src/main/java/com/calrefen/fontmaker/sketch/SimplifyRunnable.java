/*
 * Calls the page's simplifySVGPath function with the path data placed in single quotes as a
 * JavaScript string, and hands the result to the callback. It must run on the UI thread, because
 * evaluateJavascript requires that, and the bridge's context must be a MainActivity.
 */
package com.calrefen.fontmaker.sketch;

import android.util.Log;
import android.webkit.ValueCallback;

public final
class	SimplifyRunnable implements Runnable
{
	private JsBridge     bridge;
	private ValueCallback callback;
	private String pathData;
	
	public
	SimplifyRunnable(JsBridge bridge, String data, ValueCallback callback)
	{
		this.bridge = bridge;
		this.pathData = data;
		this.callback = callback;
	}
	
	public final void
	run()
	{
		Log.i("SMAIN", "SEND TO SIMPLIFY: " + this.pathData.length());
		((MainActivity)this.bridge.context).
			webView.evaluateJavascript("simplifySVGPath(" +
									   "'" + this.pathData + "'"	+
									   ")",
			this.callback);
	}
}
