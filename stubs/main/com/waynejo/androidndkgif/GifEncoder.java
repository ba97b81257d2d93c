/*
 * Stands in for androidndkgif's GifEncoder (com.waynejo:androidndkgif, a native library that no
 * registry here serves). It keeps the members the app calls and hands the encoding on to the GIF
 * encoder that ships inside Glide 3 (com.bumptech.glide.gifencoder.AnimatedGifEncoder), which
 * writes a real GIF89a file from ARGB_8888 bitmaps.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifencoder.AnimatedGifEncoder;

import java.io.FileNotFoundException;
import java.util.Locale;

public class GifEncoder {

    public enum EncodingType {
        /** Slowest and best: the colour table is learnt from every pixel. */
        ENCODING_TYPE_STABLE_HIGH_MEMORY
    }

    private AnimatedGifEncoder encoder;
    private int width;
    private int height;

    /** Kept for the API; the encoder handed on to works on one thread. */
    public void setThreadCount(int threadCount) {
    }

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        if (encoder != null) {
            close();
        }
        AnimatedGifEncoder gif = new AnimatedGifEncoder();
        gif.setSize(width, height);
        gif.setRepeat(0);
        gif.setQuality(1);
        if (!gif.start(path)) {
            throw new FileNotFoundException(path);
        }
        encoder = gif;
        this.width = width;
        this.height = height;
    }

    /** Kept for the API; the encoder handed on to maps each pixel to its nearest colour. */
    public void setDither(boolean useDither) {
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (encoder == null) {
            return false;
        }
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            throw new RuntimeException(String.format(Locale.ENGLISH,
                    "The size specified at initialization differs from the size of the image.\n expected:(%d, %d) actual:(%d,%d)",
                    width, height, bitmap.getWidth(), bitmap.getHeight()));
        }
        encoder.setDelay(delayMs);
        return encoder.addFrame(bitmap);
    }

    public void close() {
        if (encoder != null) {
            encoder.finish();
            encoder = null;
        }
    }
}
