/*
 * Stands in for androidndkgif's GifEncoder (com.waynejo:androidndkgif, a native library that no
 * registry here serves). It keeps the members the app calls and hands the encoding on to the GIF
 * encoder that ships inside Glide 3 (com.bumptech.glide.gifencoder.AnimatedGifEncoder), which
 * writes a real GIF89a file from ARGB_8888 bitmaps.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

public class GifEncoder {

    public enum EncodingType {
        /** Slowest and best: the colour table is learnt from every pixel. */
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    /** The open encoder's handle, 0 when none is open. */
    public long handle;
    /** The thread count given to nativeInit. */
    public int threadCount;
    /** The frame width and height given to nativeInit. */
    public int frameWidth;
    public int frameHeight;

    private AnimatedGifEncoder encoder;

    /** Opens a GIF file of the given frame size; the handle, or 0 when the file can't be written. */
    public long nativeInit(int width, int height, String path, int encodingType, int threadCount) {
        // encodingType and threadCount are ignored here and the handle returned is always 1,
        // unlike the native library, whose init returns a pointer to its own encoder.
        AnimatedGifEncoder gif = new AnimatedGifEncoder();
        gif.setSize(width, height);
        gif.setRepeat(0);
        gif.setQuality(1);
        if (!gif.start(path)) {
            return 0L;
        }
        encoder = gif;
        return 1L;
    }

    /** The encoder handed on to works on one thread. */
    public void nativeSetThreadCount(long handle, int threadCount) {
    }

    /** The encoder handed on to maps each pixel to its nearest colour. */
    public void nativeSetDither(long handle, boolean useDither) {
    }

    public boolean nativeEncodeFrame(long handle, Bitmap bitmap, int delayMs) {
        encoder.setDelay(delayMs);
        return encoder.addFrame(bitmap);
    }

    /** Finishes the file and closes the encoder. */
    public void close() {
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
        handle = 0L;
    }
}
