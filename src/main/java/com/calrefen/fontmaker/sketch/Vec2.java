/*
 * Mutable pair of float coordinates; the package-visible fields are written directly, for example
 * by PathConverter.
 */
package com.calrefen.fontmaker.sketch;

class
Vec2
{
	float  x;
	float  y;
	
	public
	Vec2(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
