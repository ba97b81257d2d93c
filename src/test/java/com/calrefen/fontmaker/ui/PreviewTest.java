package com.calrefen.fontmaker.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.view.input.FontyKeyboardView;
import com.palabs.fonty.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTest {

    @Test
    public void explore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(20);
        activity.openFont("Pen Test");
        activity.fontEditor.setCodePointBlock(LanguageSamples.getLanguageCodePoints("English"));
        activity.fontEditor.setLanguageName(LanguageSamples.toLanguageKey("English"));
        activity.fontEditor.setAuthorName("Ann");
        settle(20);
        EditorFragment editor = EditorFragment.newInstance(activity.fontPath, "English", true, "0", "");
        MainFragment.showFragmentWithBackStack(editor, activity.getFragmentManager().findFragmentByTag("MainFragment"), "Editor");
        settle(30);
        View dv = editor.drawingView;
        System.out.println("glyph " + editor.drawingView.glyphIndex + " dv size " + dv.getWidth() + "x" + dv.getHeight());
        long t = SystemClock.uptimeMillis();
        int w = dv.getWidth(), h = dv.getHeight();
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f, 0));
        for (int i = 1; i <= 10; i++) dv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.3f + i * 0.04f), h * (0.3f + i * 0.03f), 0));
        dv.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w * 0.7f, h * 0.6f, 0));
        settle(10);
        editor.getView().findViewById(R.id.preview_btn).performClick();
        settle(60);
        SharePreviewFragment preview = (SharePreviewFragment) activity.getFragmentManager().findFragmentByTag("Preview");
        System.out.println("preview " + preview + " generating " + activity.generating + " path " + preview.fontPath + " exists " + new File(preview.fontPath).length());
        System.out.println("editor hidden " + editor.isHidden() + " editedChars " + activity.fontEditor.getEditedCharacters());
        EditText text = preview.previewEditText;
        System.out.println("focus " + activity.getWindow().getCurrentFocus() + " tf " + text.getTypeface() + " size " + text.getTextSize());
        FontyKeyboardView kv = (FontyKeyboardView) preview.keyboardContainer.getChildAt(0);
        System.out.println("kv " + kv.getWidth() + "x" + kv.getHeight() + " vis " + preview.keyboardContainer.getVisibility());
        for (int code : new int[]{'h', 'i', -1, 'h', -5, 'j', -2, '@', -2, ' ', -10}) press(kv, code);
        System.out.println("text '" + text.getText() + "' kb typeface default " + kv.isDefaultTypeface());
        ((SeekBar) preview.getView().findViewById(R.id.size_seek_bar)).setProgress(40);
        System.out.println("size " + text.getTextSize() + " " + preview.sizeTextView.getText());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("/tmp/preview-shot.png")) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    private static void press(KeyboardView kv, int code) {
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) {
            if (key.codes[0] == code) {
                long t = SystemClock.uptimeMillis();
                kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, key.x + key.width / 2, key.y + key.height / 2, 0));
                ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
                kv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, key.x + key.width / 2, key.y + key.height / 2, 0));
                ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
                return;
            }
        }
        throw new AssertionError("no key " + code);
    }

    static void settle(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
