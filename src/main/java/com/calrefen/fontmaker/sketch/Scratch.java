/*
 * Constructing it allocates a list and drops it; the class keeps no state.
 */
package com.calrefen.fontmaker.sketch;

import java.util.ArrayList;

final
class			Scratch
{
	public
	Scratch()
	{
		new ArrayList<>();
	}
}
