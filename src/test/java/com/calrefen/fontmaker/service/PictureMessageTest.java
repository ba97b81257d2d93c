/*
 * Exercises the keyboard's picture-message bar end to end in a host field that accepts GIFs:
 * typing into the bar, choosing a font from the user's fonts folder, choosing a style and colour,
 * and sending. The fonts folder is first seeded with one real font and one file that is not a
 * font, so the list must show the first and leave out the second. press, click and touch all
 * assert their view is on screen and idle the main looper after acting. waitFor polls for results
 * that arrive later, up to 200 × 50 ms, about 10 s.
 */
package com.calrefen.fontmaker.service;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calrefen.fontmaker.LaunchHost;
import com.palabs.fonty.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Job 2: in a field that takes GIFs, F2's message bar sends its text as a picture in the chosen font and style. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureMessageTest {

    @Test
    public void messageIsSentAsAPicture() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File fonts = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_rt_dir) + "/fonts");
        fonts.mkdirs();
        try (InputStream in = app.getAssets().open("web/fonts/RobotoMono-Regular.ttf")) {
            // Files.copy throws if Mine.ttf already exists, so the storage directory must start
            // without it.
            Files.copy(in, new File(fonts, "Mine.ttf").toPath());
        }
        // Notes.ttf has a font's extension but not a font's bytes; the font list below must skip
        // it.
        Files.write(new File(fonts, "Notes.ttf").toPath(), "no font".getBytes("ASCII"));
        FontyInputService ims = Robolectric.buildService(FontyInputService.class).create().get();
        EditText field = LaunchHost.hostField();
        Uri[] received = new Uri[1];
        // Only image/gif is accepted, and the listener records the first item's Uri so the sent
        // picture can be matched to its file.
        field.setOnReceiveContentListener(new String[]{"image/gif"}, (v, content) -> {
            received[0] = content.getClip().getItemAt(0).getUri();
            return null;
        });
        LaunchHost.showInput(ims, field);

        // The key coded -15 opens the message bar; the letters pressed after it land in the bar's
        // input rather than the host field.
        press(ims.keyboardView, -15);
        press(ims.keyboardView, 'h');
        press(ims.keyboardView, 'i');
        assertEquals("hi", ims.extensionInput.getText().toString());
        assertTrue(ims.extensionBar.isShown());

        // The font key at the field's end lists the user's fonts and the app's.
        EditText input = ims.extensionInput;
        // The tap lands 5 px inside the input's right padding, at the field's end where the font
        // key is.
        touch(input, input.getWidth() - input.getPaddingRight() - 5, input.getHeight() / 2);
        waitFor(() -> ims.gridPopup != null && ims.gridPopup.isShowing());
        int mine = -1;
        // Mine's position is found by name, since the list mixes the user's fonts with the app's;
        // the app's DejaVu fonts come last.
        for (int i = 0; i < ims.fontEntries.size(); i++) if (ims.fontEntries.get(i).getLeft().equals("Mine")) mine = i;
        for (int i = 0; i < ims.fontEntries.size(); i++) assertNotEquals("Notes", ims.fontEntries.get(i).getLeft());
        assertTrue(ims.fontEntries.get(ims.fontEntries.size() - 1).getLeft().startsWith("DejaVu"));
        assertTrue(ims.fontList.isShown());
        // Position and id are both the found index; the Typeface chosen must be the very object
        // stored in the entry, and the same one set on the input.
        ims.fontList.performItemClick(null, mine, mine);
        assertSame(ims.fontEntries.get(mine).getMiddle(), ims.currentTypeface);
        assertSame(ims.currentTypeface, input.getTypeface());

        // Style "Zigzag" from the style grid, then a colour from the strip.
        click(ims.styleButton);
        assertTrue(ims.styleGrid.isShown());
        // Position 3 is picked first, then the grid is reopened and position 5 is picked; the
        // later assert shows selectedStyleIndex still at 3 after that.
        ims.styleGrid.performItemClick(null, 3, 3);
        click(ims.styleButton);
        assertTrue(ims.styleGrid.isShown());
        ims.styleGrid.performItemClick(null, 5, 5);
        // The colour strip is the first child of the style grid's container.
        View strip = ims.styleGridContainer.getChildAt(0);
        ShadowLooper.idleMainLooper();
        // The screen draws the strip (Robolectric draws no window): it learns its size in onDraw.
        strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
        // A finger dragged past the strip's right end rings the last swatch.
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, strip.getWidth() - 1, strip.getHeight() / 2, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, strip.getWidth() + 20, strip.getHeight() / 2, 0));
        Bitmap shown = Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888);
        strip.draw(new Canvas(shown));
        // The strip is 15 swatches wide, each width/15 rounded. While the finger is held past the
        // end, the centre of the last swatch (index 14) must be drawn white. For a 300 px strip,
        // swatch is 20 and the pixel read is at x = 290.
        int swatch = Math.round(strip.getWidth() / 15f);
        assertEquals(Color.WHITE, shown.getPixel(14 * swatch + swatch / 2, strip.getHeight() / 2));
        // A tap at 7.5/15 of the width lands in the middle of swatch 7, which becomes
        // selectedColorIndex 7.
        touch(strip, strip.getWidth() * 7.5f / 15, strip.getHeight() / 2);
        assertEquals(3, ims.selectedStyleIndex);
        assertEquals(7, ims.selectedColorIndex);

        click(ims.sendButton);
        // The picture is written and handed over some time after the click, so the test waits
        // until the listener has seen a Uri.
        waitFor(() -> received[0] != null);
        File file = new File(KbSettings.getResultFilePath("gif"));
        // The Uri must be the one FileProvider gives, under this authority, for the file at
        // KbSettings' gif result path.
        assertEquals(FileProvider.getUriForFile(app, "com.calrefen.fontmaker.service.inputcontent", file), received[0]);
        byte[] gif = Files.readAllBytes(file.toPath());
        // The first six bytes must be the GIF89a signature of the GIF format.
        assertEquals("GIF89a", new String(gif, 0, 6, "ASCII"));
        // 480x348, the zigzag's inside in the chosen colour.
        Bitmap picture = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        assertEquals(FontyInputService.DEFAULT_WIDTH, picture.getWidth());
        // The pixel at x = 60, mid-height, is taken as inside the zigzag. Its red and green
        // differences from palette colour 7 must sum below 40, leaving room for the GIF's reduced
        // colours.
        int pixel = picture.getPixel(60, FontyInputService.DEFAULT_HEIGHT / 2), chosen = ims.colorPalette[7];
        assertTrue(Math.abs(Color.red(pixel) - Color.red(chosen)) + Math.abs(Color.green(pixel) - Color.green(chosen)) < 40);

        // F2 again closes the bar.
        press(ims.keyboardView, -15);
        assertFalse(ims.extensionBar.isShown());
    }

    private static void press(KeyboardView kv, int code) {
        // Every key whose first code matches is touched at its centre; with no match nothing
        // happens.
        for (Keyboard.Key key : kv.getKeyboard().getKeys()) if (key.codes[0] == code) touch(kv, key.x + key.width / 2, key.y + key.height / 2);
    }

    private static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
    }

    private static void touch(View view, float x, float y) {
        assertTrue(view.isShown());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The looper runs up to 1000 ms ahead, so delayed callbacks posted by the tap have run
        // before the next check.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 50 ms; the assert after the loop fails the test if done never
        // holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
