/*
 * Draws one letter in a given typeface onto a bitmap framed as a plain tinted box, a speech
 * bubble, a zigzag badge, a cloud or a ruled default, and saves such bitmaps to an image or GIF
 * file. drawStyledBitmap paints the frame for the style and passes the letter and a target box to
 * drawFittedText. drawFittedText shrinks a text layout until it fits that box and draws it through
 * a LayoutView. saveBitmaps takes the array drawStyledBitmap returns and picks the file format
 * from the path's extension. The static path and clipRegion are reused by every call.
 */
package com.calrefen.fontmaker.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.graphics.ColorUtils;
import android.text.Layout;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.facebook.fbui.textlayoutbuilder.TextLayoutBuilder;
import com.facebook.fbui.textlayoutbuilder.glyphwarmer.GlyphWarmerImpl;
import com.facebook.fbui.textlayoutbuilder.util.LayoutMeasureUtil;
import com.waynejo.androidndkgif.GifEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Locale;

public final class FontImageRenderer {

    /**
     * Shared outline buffer for all styles; drawStyledBitmap resets it at the start so no shape
     * from an earlier call is drawn again.
     */
    private static Path path = new Path();
    /**
     * Shared region used only by the Cloud style, holding the band where bump centres may fall.
     */
    private static Region clipRegion = new Region();

    /**
     * Icon-sized entry point: an 80x80 bitmap with a fixed dark accent colour.
     */
    static Bitmap[] createStyledBitmap(Context context, Typeface typeface, String letter, String alternativeStyle) {
        return drawStyledBitmap(context, typeface, letter, alternativeStyle, 80, 80, Color.argb(0xff, 0x1, 0x1, 0x1));
    }

    /**
     * Returns a one-element array holding the drawn bitmap. alternativeStyle must be non-empty
     * because its first char is read, and one leading '&' is dropped, so "&Cloud" selects Cloud.
     * Names matching no case fall through to the ruled default. color tints the frames; most
     * styles draw the letter in black.
     */
    static Bitmap[] drawStyledBitmap(Context context, Typeface typeface, String letter, String alternativeStyle, int width, int height, int color) {
        if (alternativeStyle.charAt(0)=='&') alternativeStyle = alternativeStyle.substring(1);

        Bitmap[] result = new Bitmap[1];

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setTypeface(typeface);

        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setDither(true);

        Rect rect;

        path.reset();

        // White base for every style; RoundR paints over it again.
        canvas.drawColor(Color.WHITE);

        switch (alternativeStyle) {
            case "RoundR":
                // Background is color blended 30% into white.
                canvas.drawColor(ColorUtils.blendARGB(Color.WHITE, color, 0.3f));

                rect = new Rect();
                int inset = (int) (width * 0.0f);

                rect.set(inset / 2, inset / 2, width - inset / 2, height - inset / 2);
                RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);

                // With inset 0 the doubled left and top stay 0, so the text box is the whole
                // bitmap, e.g. 0,0,80,80.
                rect.set(rect.left + rect.left, rect.top + rect.top, width - (rect.left + rect.left), height - (rect.top + rect.top));
                drawFittedText(context, letter, rect, canvas, typeface, Color.BLACK, 0x00ffffff);

                result[0] = bitmap;
                break;

            case "CoutR":

                // For an 80px bitmap: stroke 4, tail height 16, tail base 12, delta 2.
                int strokeWidth = (int) (width * 0.05f);
                int triHeight = (int) (height * 0.2f);
                int triOffset = (int) (width * 0.15f);
                int delta = strokeWidth / 2;

                rectF = new RectF(delta, delta, width - delta, height - delta - triHeight);
                // Radii go top-left, top-right, bottom-right, bottom-left, so only the
                // bottom-right corner is square.
                path.addRoundRect(rectF, new float[]{delta, delta, delta, delta, 0f, 0f, delta, delta}, Path.Direction.CCW);

                // Random tail start; for 80px the product is 0 to 35, and any value up to 12 is
                // pushed up by 12, so the tail starts between 12 and 35.
                int pos = (int) ((width - triOffset - delta - 30) * Math.random());
                if (pos <= strokeWidth * 3) pos += strokeWidth * 3;
                Path path1 = new Path();
                path1.moveTo(pos, height - delta - triHeight);
                path1.lineTo(pos + triOffset, height - delta - triHeight);
                path1.lineTo(pos + triOffset / 2, height - delta - 4);
                path1.close();
                // XOR removes the overlap of triangle and bubble, so the stroked outline runs into
                // the tail instead of closing across its base.
                path.op(path1, Path.Op.XOR);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(color);

                canvas.drawPath(path, paint);


                // The Rect arguments are left, top, right, bottom; for 80px this gives 7,7,66,50,
                // kept above the tail.
                drawFittedText(context, letter, new Rect(strokeWidth + 3, strokeWidth + 3, width - (strokeWidth + 3) * 2, height - (strokeWidth + 3) * 2 - triHeight), canvas, typeface, Color.BLACK, 0x00ffffff);

                result[0] = bitmap;
                path1.reset();
                // The shared path is cleared so the next call starts empty.
                path.reset();
                break;

            case "CoutO":

                rect = new Rect();

                strokeWidth = (int) (width * 0.05f);
                triHeight = (int) (height * 0.2f);
                delta = strokeWidth / 2;

                // The oval is shrunk on the right and bottom by 0.4 stroke, the same distance the
                // shadow below is offset.
                rectF = new RectF(delta, delta, width - delta - strokeWidth * 0.4f, height - delta - triHeight - strokeWidth * 0.4f);
                path.addOval(rectF, Path.Direction.CCW);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                float length = pathMeasure.getLength();

                // The tail's base spans 15% of the oval's perimeter and starts at a random
                // distance of at least 1.2 times that span.
                float offset = 0.15f * length;
                float triStart = (float) ((length / 2 - offset - offset * 0.2f) * Math.random());
                if (triStart < offset + offset * 0.2f) triStart = offset + offset * 0.2f;
                float[] triPos0 = new float[2], triPos2 = new float[2];
                pathMeasure.getPosTan(triStart, triPos0, null);
                pathMeasure.getPosTan(triStart + offset, triPos2, null);

                float[] triPos1 = new float[2];
                // The tail tip lands at a random x across the width, one stroke above the bottom
                // edge.
                triPos1[0] = delta + (float) ((width - strokeWidth) * Math.random());
                triPos1[1] = height - strokeWidth;

                path1 = new Path();
                path1.moveTo(triPos0[0], triPos0[1]);
                path1.lineTo(triPos1[0], triPos1[1]);
                path1.lineTo(triPos2[0], triPos2[1]);
                // UNION joins the triangle and oval into one outline for both drawing passes.
                path.op(path1, Path.Op.UNION);

                // First pass fills with a faint tint and a grey shadow; the second pass strokes
                // the outline in color with the shadow cleared.
                paint.setShadowLayer(0.1f, strokeWidth * 0.4f, strokeWidth * 0.4f, Color.argb(80, 100, 100, 100));
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setColor(ColorUtils.blendARGB(Color.WHITE, color, 0.034f));

                canvas.drawPath(path, paint);

                paint.clearShadowLayer();

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(color);

                canvas.drawPath(path, paint);

                // ta and tb are the inner oval's semi-axes, tc its focal distance and td its
                // semi-latus rectum, so the text box spans between the foci across and ±td down.
                // For 80px: ta 35.2, tb 27.2, tc ≈ 22.3, td ≈ 21.0, giving box 16,10,61,52 after
                // adding the stroke.
                float ta = (width - strokeWidth * 2 - strokeWidth * 0.4f) / 2f;
                float tb = (height - strokeWidth * 2 - strokeWidth * 0.4f - triHeight) / 2f;
                float tc = (float) (Math.sqrt(ta * ta - tb * tb));
                float td = (tb * tb) / ta;

                rect.set((int) (ta - tc) + strokeWidth, (int) (tb - td) + strokeWidth, (int) (ta + tc) + strokeWidth, (int) (tb + td) + strokeWidth);
                drawFittedText(context, letter, rect, canvas, typeface, Color.BLACK, 0x00ffffff);

                result[0] = bitmap;
                break;

            case "Zigzag":

                rect = new Rect();

                // Five to nine teeth, since Math.random is below 1.
                int triCount = (int) (5 + 5 * (float) Math.random());
                // For 80px the teeth are up to 6.4 high and the oval is inset 6.
                float waveHeight = height * 0.08f;
                delta = (int) waveHeight;

                rectF = new RectF(delta, delta, width - delta, height - delta);
                path.addOval(rectF, Path.Direction.CCW);

                pathMeasure = new PathMeasure(path, false);
                // Each tooth's half-width is 40% to 100% of 2% of the oval's perimeter.
                offset = pathMeasure.getLength() * 0.02f;

                path1 = new Path();
                float posX = 0;
                // i takes the odd values 1, 3, and so on, giving triCount iterations, one tooth
                // each.
                for (int i = 1; i < triCount * 2; i += 2) {
                    // Each tooth rises and falls over the same random step
                    float step = (float) (offset * (0.4f + 0.6f * Math.random()));
                    posX += step;
                    // Peak height is 40% to 100% of waveHeight.
                    path1.lineTo(posX, (float) (0.4f + 0.6f * Math.random()) * waveHeight);
                    posX += step;
                    path1.lineTo(posX, 0);
                }

                // MORPH stamps the tooth strip along the oval every posX pixels, bending it to the
                // curve; the second draw without the effect fills the oval itself.
                PathDashPathEffect pathDash = new PathDashPathEffect(path1, posX, 0f, PathDashPathEffect.Style.MORPH);

                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(color);
                paint.setPathEffect(pathDash);

                canvas.drawPath(path, paint);

                paint.setPathEffect(null);

                canvas.drawPath(path, paint);

                int[] texColorF = {Color.red(color), Color.green(color), Color.blue(color)};
                // Weighted sum of red, green and blue divided by 100; when 1 minus it is below 0.5
                // the text is black, else white. Pure red gives 76.2/100, so 0.238 and black;
                // (0,0,128) gives 0.146, so 0.854 and white.
                double grayColor = (0.00299 * texColorF[0]) + (0.00587 * texColorF[1]);
                grayColor = 1 - (texColorF[2] * 0.00114 + grayColor) < 0.5 ? Color.BLACK : Color.WHITE;

                // Same focal box as CoutO, for the oval inset by waveHeight plus one pixel.
                ta = (width - 2 - 2 * waveHeight) / 2f;
                tb = (height - 2 - 2 * waveHeight) / 2f;
                tc = (float) (Math.sqrt(ta * ta - tb * tb));
                td = (tb * tb) / ta;

                offset = (1 + waveHeight);
                rect.set((int) (ta - tc) + (int) offset, (int) (tb - td) + (int) offset, (int) (ta + tc) + (int) offset, (int) (tb + td) + (int) offset);
                drawFittedText(context, letter, rect, canvas, typeface, (int) grayColor, 0x00ffffff);

                result[0] = bitmap;
                break;

            case "Cloud":
                rect = new Rect();

                strokeWidth = (int) (width * 0.05f);
                // For 80px: stroke 4 and an inset of 16.
                float cloudInset = height * 0.2f;

                rectF = new RectF(cloudInset, cloudInset, width - cloudInset, height - cloudInset);
                rect.set((int) cloudInset, (int) cloudInset, (int) (width - cloudInset), (int) (height - cloudInset));

                path1 = new Path();
                RectF outerRectF = new RectF(cloudInset * 1.3f, cloudInset * 1.3f, width - cloudInset * 1.3f, height - cloudInset * 1.3f);
                // Two nested rectangles in opposite directions cancel inside the inner one, so
                // path1 covers only the band between insets 16 and 20.8 for 80px.
                path1.addRect(outerRectF, Path.Direction.CCW);
                path1.addRect(rectF, Path.Direction.CW);

                clipRegion.set(0, 0, width, height);
                clipRegion.setPath(path1, clipRegion);

                Region circleRegion = new Region(0, 0, 1, 1);

                path.rewind();
                // Up to 1000 random points; one becomes a bump centre only if it lies in the band
                // and outside the covered area found so far.
                for (int i = 0; i < 1000; i++) {
                    float circleX = width * (float) Math.random();
                    float circleY = height * (float) Math.random();
                    if (clipRegion.contains((int) circleX, (int) circleY) && !circleRegion.contains((int) circleX, (int) circleY)) {
                        // The 10px margin is for the 348px picture and scales with the height, so
                        // the 80px icon keeps bumps of about 4 to 12px.
                        float circleR = ((height * 0.1f) * (1 + (float) Math.random())) - strokeWidth / 2 - 10f * height / FontyInputService.DEFAULT_HEIGHT;
                        path.addCircle(circleX, circleY, circleR, Path.Direction.CCW);
                        circleRegion.set(0, 0, width, height);
                        circleRegion.setPath(path, circleRegion);

                        circleRegion.setPath(circleRegion.getBoundaryPath(), circleRegion);
                        // INTERSECT leaves only the covered part of the band in circleRegion,
                        // which the next contains test reads, and returns false when that part is
                        // empty, ending the loop.
                        if (!circleRegion.op(clipRegion, Region.Op.INTERSECT)) {
                            break;
                        }
                    }
                }

                // The shadow offset is a fixed 10px, not scaled with the bitmap.
                paint.setShadowLayer(0.5f, 10f, 10f, Color.argb(80, 100, 100, 100));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(ColorUtils.blendARGB(Color.WHITE, color, 0.034f));

                // The final outline is the union of all bumps and the inset rectangle, traced back
                // into path from the region boundary.
                circleRegion.set(0, 0, width, height);
                circleRegion.setPath(path, circleRegion);
                circleRegion.op(rect, Region.Op.UNION);
                path.rewind();
                circleRegion.getBoundaryPath(path);

                canvas.drawPath(path, paint);

                paint.clearShadowLayer();

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                paint.setColor(color);

                canvas.drawPath(path, paint);

                paint.setStrokeWidth(1);
                // Text box is rectF inset by the stroke, 20,20,60,60 for 80px.
                drawFittedText(context, letter, new Rect((int) (rectF.left + strokeWidth), (int) (rectF.top + strokeWidth), (int) (rectF.right - strokeWidth), (int) (rectF.bottom - strokeWidth)), canvas, typeface, Color.BLACK, 0x00ffffff);

                result[0] = bitmap;
                path.reset();
                path1.reset();
                break;

            case "ruled":
            default:
                paint.setAntiAlias(true);
                paint.setColor(Color.BLACK);
                paint.setDither(true);

                // Text size here fits 5 mm in the device's vertical pixels.
                paint.setTextSize(FontUtils.fitTextSize(paint, DensityUtils.mmToPxY(5.0f)));

                //Calculate the bounds of the letter
                Rect bounds = new Rect();
                paint.getTextBounds(letter, 0, letter.length(), bounds);

                int centerX = (width - bounds.width()) / 2;
                int centerY = (int) ((height - bounds.height()) / 2 - paint.descent() / 3);

                paint.setTextSize(30);
                paint.setTypeface(typeface);

                paint.setTextAlign(Paint.Align.CENTER);
                paint.setSubpixelText(true);


                // Repaints white under the text. For an 80x80 bitmap the box below scales to
                // 8,16,70,45, and the letter is blue with a white shadow.
                canvas.drawColor(Color.WHITE);


                // The box is laid out for the service's 480x348 picture and scales with the bitmap.
                drawFittedText(context, letter, new Rect(50 * width / FontyInputService.DEFAULT_WIDTH, 70 * height / FontyInputService.DEFAULT_HEIGHT,
                        420 * width / FontyInputService.DEFAULT_WIDTH, 200 * height / FontyInputService.DEFAULT_HEIGHT), canvas, typeface, Color.BLUE, Color.WHITE);

                bounds.set(0, 0, width - 1, height - 1);

                result[0] = bitmap;
                break;
        }

        return result;
    }

    /**
     * Empty or null text draws nothing. The text is centred and may wrap at rect's width;
     * shadowColor 0x00ffffff means no shadow. After fitting, the canvas is translated so the
     * layout's box sits centred in rect, and the layout is drawn there.
     */
    private static final void drawFittedText(Context context, final String text, final Rect rect, Canvas canvas, Typeface typeface, int textColor, int shadowColor) {

        if (text == null || text.length() <= 0) {
            return;
        }



        // ---   Init TextLayoutBuilder   ---
        TextLayoutBuilder layoutBuilder = new TextLayoutBuilder();
        // Every parameter change drops the saved layout so build does not reuse a layout built
        // from old values.
        layoutBuilder.setText(text);
        // Text colour comes from the caller rather than the Paint used for the frames.
        layoutBuilder.setTextColor(textColor);

        int width = rect.width();
        // AT_MOST wraps lines at the box width but lets a short layout stay narrower, so the
        // measured width is the real text width.
        layoutBuilder.setWidth(width, TextLayoutBuilder.MEASURE_MODE_AT_MOST);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        layoutBuilder.setAlignment(alignment);

        // 50 matches the first size the fitting loop tries.
        layoutBuilder = layoutBuilder.setTextSize(50);
        layoutBuilder.setShouldCacheLayout(true);
        layoutBuilder.setShouldWarmText(true);

        layoutBuilder.setGlyphWarmer(new GlyphWarmerImpl());

        //   ---   CUSTOM FONT   ---
        layoutBuilder.setTypeface(typeface);

        //   ---   TEXT SHADOW   ---
        if (shadowColor != 0x00ffffff) {
            // Shadow is drawn 3px right and 3px down with blur radius 1.
            layoutBuilder.setShadowLayer(1, 3, 3, shadowColor);
        }


        // Shrink the text until it fits into the rect
        Layout layout = null;
        int textWidth = 0;
        int textHeight = 0;
        int textSize = 50;
        // Tries sizes 50, 47, ..., 11. If even 11 overflows, the size-11 layout is still drawn,
        // because setTextSize(8) runs after the last build.
        while (textSize >= 10) {
            layout = layoutBuilder.build();
            textWidth = LayoutMeasureUtil.getWidth(layout);
            textHeight = LayoutMeasureUtil.getHeight(layout);
            if (rect.width() >= textWidth && rect.height() >= textHeight) {
                break;
            }
            textSize -= 3;
            layoutBuilder.setTextSize(textSize);
        }

        // The view only wraps drawing: its draw calls onDraw, which draws the layout.
        LayoutView layoutView = new LayoutView(context);

        // Set layout to view
        layoutView.layout = layout;
        // Centring example: rect 7,7,66,50 (59 by 43) with a 30 by 40 layout gives a shift of 7+14
        // and 7+1, so 21,8.
        canvas.translate(rect.left + (rect.width() - textWidth) / 2, rect.top + (rect.height() - textHeight) / 2);
        layoutView.draw(canvas);
    }


    /**
     * JPEG, PNG and WebP write only the first bitmap; GIF writes every bitmap as a frame. Any
     * exception returns false; otherwise it returns true, even when the extension matches no case
     * and nothing is written.
     */
    static boolean saveBitmaps(Bitmap[] letterBitmaps, String localPath) {
        long beg = System.currentTimeMillis();

        String ext = MimeTypeMap.getFileExtensionFromUrl(localPath);
        // A path with no extension is written as GIF to that same path.
        if (ext.length() == 0) ext = "gif";

        Bitmap bitmap = letterBitmaps[0];
        String file;

        int H = bitmap.getHeight();
        int W = bitmap.getWidth();

        if (localPath == null)
            file = KbSettings.getResultFilePath(ext);
        else
            file = localPath;

        try {
            // Upper-case extensions and the short "jpg" write the same formats.
            switch (ext.toLowerCase(Locale.ROOT)) {
                case "jpg":
                case "jpeg":
                    bitmap.setHasAlpha(true);
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    break;

                case "gif":
                    GifEncoder gifEncoder = new GifEncoder();
                    // The thread count is stored on the encoder and kept locally for nativeInit.
                    int threadCount = gifEncoder.threadCount = FontUtils.getThreadCount();
                    if (0L != gifEncoder.handle) {
                        gifEncoder.nativeSetThreadCount(gifEncoder.handle, threadCount);
                    }
                    GifEncoder.EncodingType encodingType = GifEncoder.EncodingType.ENCODING_TYPE_STABLE_HIGH_MEMORY;
                    if (0L != gifEncoder.handle) {
                        gifEncoder.close();
                    }
                    gifEncoder.frameWidth = W;
                    gifEncoder.frameHeight = H;
                    // nativeInit opens the output file; a zero handle means it failed, which is
                    // thrown and turned into a false return.
                    gifEncoder.handle = gifEncoder.nativeInit(W, H, file, encodingType.ordinal(), gifEncoder.threadCount);
                    if (0L == gifEncoder.handle) {
                        throw new FileNotFoundException();
                    }

                    if (0L != gifEncoder.handle) {
                        gifEncoder.nativeSetDither(gifEncoder.handle, true);
                    }
                    for (Bitmap letterBitmap : letterBitmaps) {
                        if (0L != gifEncoder.handle) {
                            // Every frame must match the first bitmap's size; a mismatch throws
                            // and the method returns false.
                            if (letterBitmap.getWidth() != gifEncoder.frameWidth || letterBitmap.getHeight() != gifEncoder.frameHeight) {
                                String message = String.format(Locale.ENGLISH,
                                        "The size specified at initialization differs from the size of the image.\n expected:(%d, %d) actual:(%d,%d)",
                                        gifEncoder.frameWidth, gifEncoder.frameHeight,
                                        letterBitmap.getWidth(), letterBitmap.getHeight());
                                throw new RuntimeException(message);
                            }
                            gifEncoder.nativeEncodeFrame(gifEncoder.handle, letterBitmap, 5);
                        }
                    }

                    // close ends encoding of the GIF file.
                    gifEncoder.close();
                    break;

                case "png":
                    bitmap.setHasAlpha(true);
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    break;

                case "webp":
                    bitmap.setHasAlpha(true);
                    fileOutputStream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long end = System.currentTimeMillis();

        // Logs how many milliseconds the save took.
        Log.i("FT", "GTime = " + (end - beg));
        return true;
    }
}
