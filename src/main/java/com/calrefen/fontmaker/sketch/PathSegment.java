/*
 * One command recorded by RecordingPath: either a point with a command letter ('M', 'L' or 'z' as
 * RecordingPath uses them), or a quadratic 'Q' segment whose control point is x,y and whose end
 * point is x2,y2.
 */
package com.calrefen.fontmaker.sketch;

public final
class	PathSegment
{
    public float    x, y;
    public float    x2, y2;
    public char     command;

    public
	PathSegment(float x, float y, char cmd)
    {
        this.x       = x;
        this.y       = y;
        // y2 keeps its default of 0.
        this.x2      = 0;

        this.command = cmd;
    }

    public
	PathSegment(float x, float y, float x2, float y2)
    {
        this.x       = x;
        this.y       = y;
        this.x2      = x2;
        this.y2      = y2;

        this.command = 'Q';
    }
}
