/*
 * Mutable holder for one Path, so a path can be passed around or swapped by reference.
 */
package com.calrefen.fontmaker.sketch;

import android.graphics.Path;

public final
class		PathHolder
{
	public Path	path;
}
