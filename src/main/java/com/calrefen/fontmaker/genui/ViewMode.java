/*
 * Int constants for the two view modes, with values() listing them as TABLE, then GLYPH.
 */
package com.calrefen.fontmaker.genui;

final class ViewMode {
	public static final int GLYPH = 2;
	public static final int TABLE = 1;
	private static final int[] VALUES = new int[]{TABLE, GLYPH};

	public static int[] values() {
		// Returns a clone so callers cannot reorder or change VALUES.
		return VALUES.clone();
	}
}
