/*
 * Extends Path so that, as well as drawing, it records its moveTo, lineTo, quadTo and close calls
 * as PathSegment entries, which can be written back as SVG path data, either raw or offset and
 * scaled. No cubic is stored: cubicTo turns each cubic into one or two quadratics through quadTo,
 * taking lastX/lastY as the curve's start point. The static helpers walk a path's contours with
 * PathMeasure. simplifyContours samples each contour, reduces the points with Simplify.fitNativeS
 * and redraws the path through PathConverter. smoothContours rewrites the sampled points as
 * quadratics. contourHash hashes the sampled points.
 */
package com.calrefen.fontmaker.sketch;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Vector;

import simplify.Simplify;

public final
class			RecordingPath extends Path
{
    private ArrayList<PathSegment>  segments = new ArrayList<>();
    private float           lastX = 0;
    private float           lastY = 0;
	private StringBuilder	svgBuilder = new StringBuilder();
	
    public
	RecordingPath()
    {
        super();
    }
    
    public
	RecordingPath(byte unused)
    {
    }
    
    public
	RecordingPath(char unused)
    {
        this((byte) 0);
    }
    
    
    public final String
    toSvgString()
    {
        // The builder is shared between calls, so it is emptied first; the returned String does
        // not change when the builder is reused.
        this.svgBuilder.delete(0, this.svgBuilder.length());

        for(PathSegment seg : this.segments)
        {
            if (seg.command == 'Q')
            {
                // %.0f rounds to whole units, and no space or separator follows the letter: a quad
                // (1.4, 2.6) to (3, 4) becomes "Q1,3,3,4".
                this.svgBuilder.append("Q")
                        .append(String.format(Locale.US, "%.0f,%.0f,%.0f,%.0f",
                                seg.x,     seg.y,
                                seg.x2, seg.y2));
            }
            else if (seg.command == 'z')
            {
                this.svgBuilder.append("z");
            }
            else
            {
                // Move and line segments print as the letter followed by "x,y", for example
                // "M10,20".
                this.svgBuilder.append(seg.command)
                        .append(String.format(Locale.US, "%.0f,%.0f",
                                seg.x, seg.y));
            }
        }

        return this.svgBuilder.toString();
    }
	
	public final String
	toScaledSvgString(float x, float y, float dx, float dy)
	{
		this.svgBuilder.delete(0, this.svgBuilder.length());
		
		this.segments.size();
		
		for(PathSegment seg: this.segments)
		{
			if(seg.command == 'Q')
			{
				// Each coordinate is first offset by (x, y) and then multiplied by (dx, dy): the
				// point (10, 5) with x=2, y=0, dx=3, dy=-1 prints as "36,-5".
				this.svgBuilder.append("Q")
					.append(String.format(Locale.US, "%.0f,%.0f,%.0f,%.0f",
						  (seg.x + x)*dx,  (seg.y + y)*dy,
						  (seg.x2+ x)*dx, (seg.y2 + y)*dy));
			}else if(seg.command == 'z')
			{
				this.svgBuilder.append("z");
			}else{
				this.svgBuilder.append(seg.command)
					.append(String.format(Locale.US, "%.0f,%.0f",
						(seg.x + x)*dx, (seg.y + y)*dy));
			}
		}
		
		return this.svgBuilder.toString();
	}
    
    @Override
	public final void
	addPath(Path src)
    {
        // The geometry is always added, but segments are copied only from another RecordingPath,
        // so a plain Path source is missing from the SVG output. lastX/lastY are not moved to the
        // end of the added path.
        super.addPath(src);
        if(src instanceof RecordingPath)
        {
            RecordingPath recording = (RecordingPath)src;
            this.segments.addAll(recording.segments);
        }
    }
    
    @Override
	public final void
	close()
    {
        super.close();
        // The coordinates of a 'z' entry are never printed.
        this.segments.add(new PathSegment(0,0, 'z'));
    }
    
    @Override
	public final void
	cubicTo(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        // Nearly !
        if (lastX == x1 && lastY == y1 && x2 == x3 && y2 == y3)
        {
            // The first control point sits on the start point and the second on the end point, so
            // the curve is a straight run. A quad with its control point at the midpoint draws the
            // same line: start (0,0), controls (0,0) and (10,10), end (10,10) give
            // quadTo(5,5,10,10).
            this.quadTo((lastX+x3)/2.f, (lastY+y3)/2.f, x3, y3);
            return;
        }

        // Flat !
        float dx = ( 3 * (x1-x2) + x3 - lastX);
        float dy = (3 * (y1-y2) + y3 - lastY);
        if (dx*dx + dy*dy <= 4)
        {
            this.addQuadFromCubic(x1,y1, x2,y2, x3,y3);
            return;
        }

        // Big
        float xA		= 3 * x2 + x3 +3 * x1 + lastX;			xA /= 8;
        float yA		= 3 * y2 + y3 +3 * y1 + lastY;			yA /= 8;
        this.addQuadFromCubic(
                (lastX + x1)/2, (lastY + y1)/2,
                (lastX + 2*x1 + x2)/4, (lastY + 2 * y1 + y2)/4,
                xA, yA);

        // This call uses the midpoint xA, yA as its start, because the first quadTo moved
        // lastX/lastY there.
        this.addQuadFromCubic(
                (x3 + x1 + 2 * x2)/4,   (y3 + y1 + 2 * y2)/4,
                (x2 + x3)/2,            (y2 + y3)/2,
                x3,                     y3);
    }
    
    @Override
	public final void
	lineTo(float x1, float y1)
    {
        // Like moveTo and quadTo, this moves lastX/lastY, which cubicTo and addQuadFromCubic read
        // as the start of the next curve.
        super.lineTo(x1, y1);
        this.segments.add(new PathSegment(x1,y1,'L'));
        this.lastX      = x1;
        this.lastY      = y1;
    }
    
    @Override
	public final void
	moveTo(float x1, float y1)
    {
        super.moveTo(x1,y1);
        this.segments.add(new PathSegment(x1,y1,'M'));
        this.lastX      = x1;
        this.lastY      = y1;
    }
    
    @Override
	public final void
	quadTo(float x1, float y1, float x2, float y2)
    {
        super.quadTo(x1,y1, x2,y2);
        this.segments.add(new PathSegment(x1,y1, x2,y2));
        this.lastX      = x2;
        this.lastY      = y2;
    }
    
    @Override
	public final void
	reset()
    {
        // reset and rewind both clear the recorded segments and move lastX/lastY back to the
        // origin.
        super.reset();
        this.lastY      = 0;
        this.lastX      = 0;
        this.segments.clear();
    }
    
    @Override
	public final void
	rewind()
    {
        super.rewind();
        this.lastY      = 0;
        this.lastX      = 0;
        this.segments.clear();
    }
	
	/**
	 * Walks each contour of srcPath at 5-unit steps, keeping three sampled points A, B and C.
	 * While the direction from A to B matches the direction from B to C within 1 degree, the
	 * window slides on without drawing. At a bend it draws quads into out, then restarts the
	 * window at C. Each contour in out is closed.
	 */
	public static void		smoothContours(Path srcPath, Path out)
	{
		PathMeasure pathMeasure		= new PathMeasure(srcPath, false);
		// do/while handles the first contour before calling nextContour, so an empty path still
		// gives out a moveTo(0,0) and a close.
		do{
			float [] contourStartPoint = new float[] { 0, 0 };
			float[] pA					= new float[] { 0, 0 };
			float[] pB					= new float[] { 0, 0 };
			float[] pC					= new float[] { 0, 0 };
			pathMeasure.getPosTan(0, contourStartPoint, null);			//beginning of the contour
			out.moveTo((0 + contourStartPoint[0]) * 1, (0 + contourStartPoint[1]) * 1);
			pA[0]		= contourStartPoint[0]; pA[1] = contourStartPoint[1];
			float offset= 5;
			pathMeasure.getPosTan(offset, pB, null);
			pB[0]		= (0 + pB[0]) * 1;
			pB[1]		= (0 + pB[1]) * 1;
			offset 		+=  5;
			pathMeasure.getPosTan(offset, pC, null);
			pC[0]		= (0 + pC[0]) * 1;
			pC[1]		= (0 + pC[1]) * 1;
			// Sample distances past the end are pinned to the contour length, so the last samples
			// can repeat the end point.
			while(offset < pathMeasure.getLength())
			{
				double cosAlpha = 180 - Math.toDegrees(Math.atan2((pA[1] - pB[1]), (pA[0] - pB[0])));
				double cosBeta  = 180 - Math.toDegrees(Math.atan2((pB[1] - pC[1]), (pB[0] - pC[0])));
				// On a straight run the angles match: A(0,0), B(5,0), C(10,0) both give 0, so
				// nothing is drawn.
				if(Math.abs(cosAlpha-cosBeta) > 1)
				{
					// A lead-in quad to A, with its control point halfway between A and the last
					// drawn point, is added only when A differs from that point in both x and y.
					if(contourStartPoint[0] != pA[0] && contourStartPoint[1] != pA[1])
					{
						out.quadTo((pA[0]+contourStartPoint[0])/2, (pA[1]+contourStartPoint[1])/2, pA[0], pA[1]);
					}
					out.quadTo(pB[0], pB[1], pC[0], pC[1]);
					contourStartPoint[0] = pC[0];
					contourStartPoint[1] = pC[1];
					pA[0]					= pC[0];	pA[1]		= pC[1];
					offset 					+= 5; 		pathMeasure.getPosTan(offset, pB, null);
					pB[0]					= (0 + pB[0]) * 1;
					pB[1]					= (0 + pB[1]) * 1;
					offset 					+= 5; 		pathMeasure.getPosTan(offset, pC, null);
					pC[0]					= (0 + pC[0]) * 1;
					pC[1]					= (0 + pC[1]) * 1;
					// The walk stops as soon as the two new samples pass the contour's end.
					if(offset > pathMeasure.getLength())
						break;
				}else{
					pA[0]					= pB[0];
					pA[1]					= pB[1];
					pB[0]					= pC[0];
					pB[1]					= pC[1];
					offset 					+= 5; 		pathMeasure.getPosTan(offset, pC, null);
					pC[0]					= (0 + pC[0]) * 1;
					pC[1]					= (0 + pC[1]) * 1;
				}
			}
			// close joins the last drawn point back to the contour's start, which also covers any
			// straight stretch left after the last bend.
			out.close();
		}while(pathMeasure.nextContour());
	}
	
	/**
	 * set is not overridden here, so the copy it makes records no segments. simplifyContours then
	 * resets out and redraws it through moveTo, lineTo and cubicTo, which do record.
	 */
	public static void	simplifyInto(Path srcPath, RecordingPath out, float epsilon)
	{
		out.set(srcPath);
		RecordingPath.simplifyContours(out, 5, epsilon);
	}
	
	private void addQuadFromCubic(float x1, float y1, float x2, float y2, float p5x, float p5y)
	{
		float xA3, yB3;
		// The control point is the average of the two one-quad estimates (3·x1−start)/2 and
		// (3·x2−end)/2, so the current point must be the curve's start when this runs.
		xA3				= 3 *  x2 - p5x + 3 * x1 -lastX; xA3 /=4;
		yB3				= 3 *  y2 - p5y + 3 * y1 -lastY; yB3 /=4;
		quadTo(xA3, yB3, p5x, p5y);
	}
	
	/**
	 * Replaces srcPath with a simplified version. Each contour is sampled at evenly spaced points,
	 * those points are reduced with fitNativeS using epsilon, and the whole path is rebuilt from
	 * the results.
	 */
	public static void	simplifyContours(Path srcPath, float step, float epsilon)
	{
		System.currentTimeMillis();
		PathMeasure pathMeasure		= new PathMeasure(srcPath, false);
		new Scratch();
		ArrayList<float[]>	list	= new ArrayList<>(30);
		do{
			float[] pc;
			float[] contourLengths	= new float[]{0, pathMeasure.getLength()};
			pc				= new float[]{0,0};
			// sampling always uses a fixed 5 unit spacing
			int vpp			= (int)(contourLengths[1]/5)+1;
			// floor(length/5)+1 samples include both ends: a 23-unit contour gives 5 samples
			// spaced 5.75 apart. A zero-length contour gives 1 sample; inc is then NaN, but no
			// later sample reads it.
			float[]	mesh	= new float[vpp*2];
			int  m			= 0;
			float offset	= 0;
			float inc		= (contourLengths[1] - contourLengths[0])/(vpp - 1);
			for(int v = 0; v < vpp; v++)
			{
				pathMeasure.getPosTan(contourLengths[0] + offset, pc, null);
				offset		+= inc;
				mesh[m++]	= pc[0];						//x
				mesh[m++]	= pc[1];						//y
			}
			// Results are kept in contour order, and each must use the layout convertToPath reads:
			// six floats per segment.
			list.add(Simplify.fitNativeS(mesh, epsilon));
		}while(pathMeasure.nextContour());
		list.size();
		float[][]				simplified		= new float[list.size()][];
		// The path is cleared only after every contour has been sampled, and is then redrawn from
		// the simplified points; on a RecordingPath this also clears its recorded segments.
		srcPath.reset();
		list.toArray(simplified);
		PathConverter.convertToPath(simplified, srcPath);
		list.clear();
	}
	
	/**
	 * Samples each contour every 10 units and hashes all the sampled coordinates with
	 * Arrays.deepHashCode. Paths whose samples match exactly hash the same, but different shapes
	 * can still collide.
	 */
	public static int		contourHash(Path srcPath)
	{
		PathMeasure pathMeasure		= new PathMeasure(srcPath, false);
		Vector<float[]>	pathPoints	= new Vector<>();
		do{
			float[] pc;
			float[] contourLengths			= new float[]{0, pathMeasure.getLength()};
			pc				= new float[]{0,0};
			float	step	= 10f;
			// floor(length/10) samples start at offset 0: 35 units give samples at 0, 10 and 20. A
			// contour shorter than 10 adds an empty array.
			int vpp			= (int)(contourLengths[1]/step);
			float[]	mesh	= new float[vpp*2];
			int  m			= 0;
			float offset	= 0;
			float inc		= step;
			for(int v = 0; offset < contourLengths[1] && m < mesh.length; v++)
			{
				pathMeasure.getPosTan(contourLengths[0] + offset, pc, null);	offset		+= inc;
				mesh[m++]	= pc[0];																	//x
				mesh[m++]	= pc[1];																	//y
			}
			pathPoints.add(mesh);
		}while(pathMeasure.nextContour());
		float[][] arrayPathPoints	= new float[pathPoints.size()][];
		pathPoints.copyInto(arrayPathPoints);
		return Arrays.deepHashCode(arrayPathPoints);
	}
}
