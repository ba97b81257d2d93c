/*
 * Starts MainActivity from the splash screen, then finishes the splash and drops its reference, so
 * it can run only once; a second run would fail on the null reference.
 */
package com.calrefen.fontmaker.sketch;

import android.content.Intent;

final
class			SplashNavigator implements Runnable
{
	private SplashScreen	splash;
	
	SplashNavigator(SplashScreen splashScreen)					{this.splash	= splashScreen;}
	@Override public final void	run()
	{
		// Launch app
		Intent appIntent = new Intent(this.splash, MainActivity.class);
		this.splash.startActivity(appIntent);
		// Destroy splash activity
		this.splash.finish();
		this.splash	= null;
	}
	
}
