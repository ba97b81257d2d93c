/*
 * A Vec2 used as a point; the no-argument constructor places it at the origin.
 */
package com.calrefen.fontmaker.sketch;

final
class			Point2 extends Vec2
{
	public Point2()	{super(0,0);}
	Point2(float x, float y)
	{
		super(x, y);
	}
}
