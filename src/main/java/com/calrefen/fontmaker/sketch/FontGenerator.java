/*
 * Holds the state for building a font: a Batik Font created with the object, links to the main
 * activity and the JavaScript bridge, glyph and font metrics, and the input and output font names.
 */
package com.calrefen.fontmaker.sketch;

import android.graphics.Path;

import org.apache.batik.svggen.font.Font;

public
class	FontGenerator
{
	protected volatile Font 	fnt 			= new Font();

	transient MainActivity 		ctx;
	public transient JsBridge	jsb;

	float fontSize, fontScale;
	int	 glyphMargin        = 0;
	final transient Path emptyPath = new Path();

	protected String inFontPath;
	protected String outFontName;
	
	float					glyphScale;
	float					glyphSize;
	float 					glyphOrigin;
	float					glyphBaseline;
	
	
	float upem;
	int c_width;
	int c_height;
	float fontBaseline;
}
