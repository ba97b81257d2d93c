package com.calrefen.fontmaker.sketch;

import android.webkit.ValueCallback;

/**
 * Must run on the UI thread, which evaluateJavascript requires; script (Gson's JSON, which escapes
 * single quotes) is placed inside single quotes with its backslashes doubled, so the page reads the
 * JSON as it was written.
 */
final
class	SaveChangesRunnable implements Runnable
{
	private ValueCallback callback;
	private String script;
	private JsBridge bridge;
	
	SaveChangesRunnable(JsBridge bridge, String script, ValueCallback callback)
	{
		this.bridge = bridge;
		this.script = script;
		this.callback = callback;
	}
	
	@Override
	public final void
	run()
	{
		((MainActivity)this.bridge.context).webView.evaluateJavascript("saveFontChangesAndGenerate('" + this.script.replace("\\", "\\\\") + "')", this.callback);
	}
}
