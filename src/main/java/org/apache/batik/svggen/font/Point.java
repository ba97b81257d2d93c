/*

   Licensed to the Apache Software Foundation (ASF) under one or more
   contributor license agreements.  See the NOTICE file distributed with
   this work for additional information regarding copyright ownership.
   The ASF licenses this file to You under the Apache License, Version 2.0
   (the "License"); you may not use this file except in compliance with
   the License.  You may obtain a copy of the License at

       http://www.apache.org/licenses/LICENSE-2.0

   Unless required by applicable law or agreed to in writing, software
   distributed under the License is distributed on an "AS IS" BASIS,
   WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.
   See the License for the specific language governing permissions and
   limitations under the License.

 */
package org.apache.batik.svggen.font;

/**
 * batik-svggen 1.17's Point, plus the static pc the font editor sets.
 *
 * @version $Id$
 * @author <a href="mailto:david@steadystate.co.uk">David Schweinsberg</a>
 */
public class Point {

    /** Reset by the font editor; nothing reads it. */
    public static int pc = 0;

    /**
     * Integer coordinates; SVGFont writes them unchanged into path data and halves the distance
     * between two of them with integer division.
     */
    public int x = 0;
    public int y = 0;
    /**
     * SVGFont draws a segment ending at an on-curve point and uses an off-curve one as the control
     * point of a quadratic segment.
     */
    public boolean onCurve = true;
    /**
     * Set on the last point of each contour. SVGFont starts the next contour after it, so points
     * after the last such mark are never drawn.
     */
    public boolean endOfContour = false;
    public boolean touched = false;

    /**
     * touched is not a parameter and keeps its initial false.
     */
    public Point(int x, int y, boolean onCurve, boolean endOfContour) {
        this.x = x;
        this.y = y;
        this.onCurve = onCurve;
        this.endOfContour = endOfContour;
    }
}
