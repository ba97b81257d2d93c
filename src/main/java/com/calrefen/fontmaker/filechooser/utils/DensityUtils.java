/*
 * Converts millimetres and dp to pixels through one static DisplayMetrics that only initMetrics
 * fills from the default display, so every converter depends on initMetrics having run first.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public final class DensityUtils {
	private static final float MM_PER_INCH = 25.4f;
	private static DisplayMetrics metrics = new DisplayMetrics();

	/**
	 * Uses horizontal physical dpi and truncates: at 160 xdpi, 25.4 mm gives 160 px.
	 */
	public static int mmToPxX(float mm) {
		return (int)(metrics.xdpi * mm / MM_PER_INCH);
	}

	public static int mmToPxY(float mm) {
		return (int)(metrics.ydpi * mm / MM_PER_INCH);
	}

	/**
	 * Scales by physical xdpi over 160 and rounds, unlike dpToPx, which uses logical density and
	 * truncates.
	 */
	public static int dpToPxX(float dp) {
		return Math.round(metrics.xdpi * dp / DisplayMetrics.DENSITY_DEFAULT);
	}

	public static int dpToPxY(float dp) {
		return Math.round(metrics.ydpi * dp / DisplayMetrics.DENSITY_DEFAULT);
	}

	public static int scaleToDp(float size) {
		return dpToPx(6.3f * size);
	}

	public static int getDefaultIconSize() {
		return dpToPx(18.900002f);
	}

	public static int dpToPx(float dp) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
	}

	public static void initMetrics(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
			wm.getDefaultDisplay().getMetrics(metrics);
	}
}
