package com.calrefen.fontmaker.sketch;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.widget.EditText;

import com.palabs.fonty.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchEngineTest {
    public static class Sub { Object[] got; @org.greenrobot.eventbus.Subscribe public void on(java.beans.PropertyChangeEvent e) { if (e.getPropertyName().equals("fontReady")) got[0] = e.getNewValue(); } }
    static void settle(int n) throws Exception {
        for (int i = 0; i < n; i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
    }
    @Test
    public void newFont() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(10);
        System.out.println("loaded " + a.jsBridge.windowLoaded);
        a.findViewById(R.id.new_btn).performClick();
        settle(3);
        Fragment nf = a.getFragmentManager().findFragmentByTag("NEW");
        System.out.println("nf " + nf);
        EditText title = nf.getView().findViewById(R.id.title_edit_text);
        EditText author = nf.getView().findViewById(R.id.author_edit_text);
        System.out.println("title " + title.getText());
        author.setText("Ann Lee");
        title.setText("Pen Test");
        settle(2);
        nf.getView().findViewById(R.id.ok_button).performClick();
        settle(30);
        System.out.println("editor " + a.fontEditor + " ready " + (a.fontEditor != null && a.fontEditor.isReady()) + " pending " + (a.fontEditor != null && a.fontEditor.isPending()));
        System.out.println("frags " + a.getFragmentManager().getFragments());
        FontEditorJS fe = a.fontEditor;
        int idx = -1;
        for (int i = 0; i < fe.getGlyphNumber(); i++) if (fe.getCodePoint(i) == 'A') idx = i;
        System.out.println("glyphs " + fe.getGlyphNumber() + " A at " + idx + " order " + fe.fnt.getCurrentOrder() + " name " + fe.outFontName + " lang " + fe.getLanguageName());
        android.graphics.Path p = new android.graphics.Path();
        float k = fe.glyphSize / fe.upem;
        System.out.println("metrics origin " + fe.glyphOrigin + " base " + fe.glyphBaseline + " size " + fe.glyphSize + " upem " + fe.upem);
        p.moveTo(fe.glyphOrigin + 200 * k, fe.glyphBaseline); p.lineTo(fe.glyphOrigin + 700 * k, fe.glyphBaseline - 1400 * k); p.quadTo(fe.glyphOrigin + 1300 * k, fe.glyphBaseline - 700 * k, fe.glyphOrigin + 1200 * k, fe.glyphBaseline); p.close();
        PathHolder h = new PathHolder(); h.path = p;
        fe.saveGlyphSketch(idx, h);
        org.apache.batik.svggen.font.Glyph g = fe.getGlyph(idx);
        System.out.println("svg " + g.getPenPathSvg() + " L " + g.getProperty("L") + " w " + g.getAdvanceWidth());
        fe.setChanged(true);
        a.saveSketch();
        System.out.println("fontPath " + a.fontPath + " exists " + new java.io.File(a.fontPath).length());
        FontEditorJS back = a.loadFontSketch(a.fontPath);
        settle(30);
        System.out.println("back " + back + " ready " + back.isReady() + " svg " + back.getGlyph(idx).getPenPathSvg() + " name " + back.outFontName + " author " + back.getAuthorName());
        final Object[] got = new Object[1];
        Sub sub = new Sub(); sub.got = got;
        org.greenrobot.eventbus.EventBus.getDefault().register(sub);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("before gen upToDate " + a.isFontUpToDate() + " generating " + a.generating + " changed " + a.fontEditor.isChanged() + " cs " + a.fontEditor.checkSum + " fontsDir " + a.fontsDir + " " + java.util.Arrays.toString(new java.io.File(a.fontsDir).list()));
        a.generateFont(false);
        settle(60);
        System.out.println("generating " + a.generating + " fontReady " + got[0] + " upToDate " + a.isFontUpToDate());
    }
}
