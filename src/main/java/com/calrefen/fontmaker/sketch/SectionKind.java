/*
 * Integer constants for two section kinds; values() returns a fresh copy, so callers cannot change
 * VALUES.
 */
package com.calrefen.fontmaker.sketch;

final
class			SectionKind
{
	public static final int	TABLE		= 1;
	public static final int GLYPH		= 2;
	private static final int[] VALUES	= new int[]{TABLE, GLYPH};
	
	private SectionKind(String variableName, int value){
	}
	
	public static int[]	values()
	{
		return VALUES.clone();
	}
}
