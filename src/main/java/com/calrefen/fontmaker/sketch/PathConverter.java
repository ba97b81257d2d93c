package com.calrefen.fontmaker.sketch;

import android.graphics.Path;

/**
 * Conversion state lives in static fields, so only one conversion may run at a time.
 */
final
class	PathConverter
{
	/**
	 * Struct-alike object to store a path segment in Point2 coordinates
	 *
	 */
	private Point2 anchor, control, endPoint;
	private static float[]	ctrlBuffer;
	private static boolean  first;
	private static float	prevX, prevY, curX, curY;
	private static float	ctrl1X, ctrl1Y, ctrl2X, ctrl2Y;
	
	/**
	 * Full constructor
	 */
	private PathConverter()
	{
		this.anchor		= new Point2(0,0);
		this.control	= new Point2(0,0);
		this.endPoint	= new Point2(0,0);
	}
	/**
	 *
	 * @param values	The contours, six floats per segment: anchor point,
	 * 					control offset and end point offset; null contours are skipped
	 * @param outTo		The path the contours are appended to
	 *
	 * @return 'outTo'
	 *
	 */
	public static<P extends Path>P	convertToPath(float[][]values, P outTo)
	{
		PathConverter	pc		= new PathConverter();
		for(int c = 0; c < values.length; c++)
		{
			if(values[c] == null) continue;
			first		= true;
			ctrlBuffer	= new float[6];
			ctrl2X		= ctrlBuffer[0]	= 0;
			ctrl2Y		= ctrlBuffer[1]	= 0;
			prevX		= curX			= 0;
			prevY		= curY			= 0;
			ctrl1X		= ctrlBuffer[2]	= 0;
			ctrl1Y		= ctrlBuffer[3]	= 0;
			// Floats past a multiple of six are ignored: a length of 14 gives 2 segments.
			int count 		= values[c].length/6;
			for(int i = 0; i < count; i++)
			{
				int vi			= i*6;
				pc.anchor.x		= values[c][vi + 0];
				pc.anchor.y		= values[c][vi + 1];
				pc.control.x	= values[c][vi + 2];
				pc.control.y	= values[c][vi + 3];
				pc.endPoint.x	= values[c][vi + 4];
				pc.endPoint.y	= values[c][vi + 5];
				PathConverter.emitSegment(pc, false, outTo);
			}
			// The first segment is emitted again with closing set, to draw the curve from the last
			// anchor back to the first. A contour with fewer than six floats throws
			// ArrayIndexOutOfBoundsException here.
			pc.anchor.x			= values[c][0];
			pc.anchor.y			= values[c][1];
			pc.control.x		= values[c][2];
			pc.control.y		= values[c][3];
			pc.endPoint.x		= values[c][4];
			pc.endPoint.y		= values[c][5];
			PathConverter.emitSegment(pc, true, outTo);
			outTo.close();
		}
		return outTo;
	}
	
	/**
	 * The cubic runs from the previous anchor to this one. Its first handle is the previous anchor
	 * plus its endPoint offset, and its second is this anchor plus its control offset. For
	 * example, previous anchor (0,0) with offset (1,1) gives ctrl1 (1,1).
	 */
	private static void		emitSegment(PathConverter pc, boolean closing, Path to)
	{
		int ci						= 0;
		ctrlBuffer[ci++]			= pc.anchor.x;
		ctrlBuffer[ci++]			= pc.anchor.y;
		if(pc.control != null)
		{
			ctrlBuffer[ci++]		= pc.anchor.x + pc.control.x;
			ctrlBuffer[ci++]		= pc.anchor.y + pc.control.y;
		}
		if(pc.endPoint != null)
		{
			ctrlBuffer[ci++]		= pc.anchor.x + pc.endPoint.x;
			ctrlBuffer[ci++]		= pc.anchor.y + pc.endPoint.y;
		}
		curX						= ctrlBuffer[0];
		curY						= ctrlBuffer[1];
		if(first)
		{
			to.moveTo(curX, curY);
			first	= false;
		}else{
			ctrl2X		= ctrlBuffer[2];
			ctrl2Y		= ctrlBuffer[3];
			// When both handles sit on their anchors, a straight line is drawn; on the closing
			// segment nothing is drawn, and close() finishes the contour.
			if(ctrl2X == curX && ctrl2Y == curY && ctrl1X == prevX && ctrl1Y == prevY)
			{
				//Path is degenerate into quad curve or line, so just draw line
				if(!closing) to.lineTo(curX, curY);
			}else{
				to.cubicTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, curX, curY);
			}
		}
		prevX		= curX;
		prevY		= curY;
		ctrl1X		= ctrlBuffer[4];
		ctrl1Y		= ctrlBuffer[5];
	}
}
