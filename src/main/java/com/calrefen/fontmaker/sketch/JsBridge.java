/*
 * Exposes methods to a WebView's JavaScript through @JavascriptInterface: logging, toasts, a
 * window-loaded notice and the receipt of a Base64-encoded font. Script calls arrive on a
 * background thread, so any work on the activity is posted with runOnUiThread. For that reason the
 * context must be an Activity, and a MainActivity for the load and save callbacks. outputPath must
 * be set before a save call, because it names the file that is written.
 */
package com.calrefen.fontmaker.sketch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import java.io.FileOutputStream;

public final
class	JsBridge
{
	private boolean debuggable = false;
	public Context context;
	public boolean windowLoaded;
	String outputPath;

	public
	JsBridge(Context context)
	{
		this.context = context;
		// Toasts are shown only when the app is built debuggable.
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	@JavascriptInterface public final
	void showToast(final String toast)
	{
		// Only debuggable builds show and log the toast, but every call still sets windowLoaded on
		// the UI thread.
		if(debuggable)
		{
			Toast.makeText(this.context, toast, Toast.LENGTH_SHORT).show();
			log(toast);
		}
		((Activity)this.context).runOnUiThread(new Runnable()
		{
			public final void
			run()
			{
				windowLoaded = true;
			}
		});
	}
	
	@JavascriptInterface
	public final void
	onWindowLoaded()
	{
		log("Window is loaded !");
		((Activity) this.context).runOnUiThread(new Runnable()
		{
			public final void
			run()
			{
				// The font is reloaded only after the page reports it has loaded, so the script it
				// calls already exists.
				windowLoaded = true;
				((MainActivity) context).reloadFont();
			}
		});
		
	}
	
	@JavascriptInterface
	public final void
	log(String msg)
	{
		// The thread name in the log shows that script calls run off the UI thread.
		Log.i("SMAIN", "JS -> " + msg + ">>>" + Thread.currentThread().getName());
	}

	private static
	boolean					writeBytes(String path, byte[] data)
	{
		// Any exception, including a null path, makes this return false and logs the exception's
		// message.
		boolean res = true;
		try{
			FileOutputStream out = new FileOutputStream(path);
			out.write(data);
			out.close();
		}catch(Exception e)
		{
			res = false;
			Log.i("SMAIN", e.getMessage());
		}
		return res;
	}

	@JavascriptInterface
	public final void
	saveFont2(String fontBase64)
	{
		Log.i("SMAIN", "RECEIVE F64: " + fontBase64.length());
		// Malformed Base64 makes decode throw IllegalArgumentException, so nothing is written and
		// onFontSaved is never called.
		byte[]	data		= Base64.decode(fontBase64, Base64.DEFAULT);												// decode
 		// The path is read once, so the callback reports the same file that was written even if
 		// outputPath changes meanwhile.
 		final String	path		= this.outputPath;
		// A failed write reports no path, so no font is taken as saved.
		final boolean	written		= JsBridge.writeBytes(path, data);
		if (written)
			showToast("TTF is completed");
		((Activity) this.context).runOnUiThread(new Runnable()
		{
			@Override
			public final void
			run()
			{
				((MainActivity)context).onFontSaved(written ? path : null);
			}
		});
	}

	@JavascriptInterface
	public final void
	saveFont2New(String fontBase64)
	{
		// Does the same as saveFont2, step for step.
		Log.i("SMAIN", "RECEIVE F64: " + fontBase64.length());
		byte[]	data		= Base64.decode(fontBase64, Base64.DEFAULT);												// decode
		final String	path		= this.outputPath;
		// A failed write reports no path, so no font is taken as saved.
		final boolean	written		= JsBridge.writeBytes(path, data);
		if (written)
			showToast("TTF is completed");
		((Activity) this.context).runOnUiThread(new Runnable()
		{
			@Override
			public final void
			run()
			{
				((MainActivity)context).onFontSaved(written ? path : null);
			}
		});
	}

	@JavascriptInterface
	public final void
	setTableInfo(String json)
	{
		// The JSON argument is not read; only a marker is logged.
		Log.i("SMAIN", "TABLES : ");
	}
}
