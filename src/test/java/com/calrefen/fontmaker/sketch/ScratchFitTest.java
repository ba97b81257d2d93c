package com.calrefen.fontmaker.sketch;

import android.graphics.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchFitTest {
    @Test
    public void fit() {
        float k = 133.77425f / 2048, ox = 98.0445f, b = 255.80228f;
        Path p = new Path();
        p.moveTo(ox + 200 * k, b); p.lineTo(ox + 700 * k, b - 1400 * k); p.quadTo(ox + 1300 * k, b - 700 * k, ox + 1200 * k, b); p.close();
        RecordingPath r = new RecordingPath('\0');
        RecordingPath.simplifyInto(p, r, 2.5f);
        System.out.println("simp " + r.toSvgString());
        android.graphics.PathMeasure pm = new android.graphics.PathMeasure(p, false);
        System.out.println("len " + pm.getLength());
        float[] xy = new float[]{0,0};
        for (float d = 0; d < pm.getLength(); d += 5) { pm.getPosTan(d, xy, null); System.out.print(String.format("(%.1f,%.1f) ", xy[0], xy[1])); }
        System.out.println();
        RecordingPath s = new RecordingPath('\0');
        RecordingPath.smoothContours(p, s);
        System.out.println("smooth " + s.toSvgString());
    }
}
