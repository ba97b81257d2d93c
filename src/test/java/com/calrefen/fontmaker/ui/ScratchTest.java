package com.calrefen.fontmaker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest extends MainScreenHarness {
    void dump() {
        RecyclerView rv = main().previewRecycler;
        System.out.println("files " + Arrays.toString(new File(activity.sketchesDir).list()) + " fonts " + main().adapter.fonts.size() + " empty " + main().noSketchesView.getVisibility());
        for (int i = 0; i < rv.getChildCount(); i++) {
            View c = rv.getChildAt(i);
            System.out.println("  card " + ((TextView) c.findViewById(R.id.font_title)).getText() + " top " + c.getTop());
        }
    }
    View card(int i) { return main().previewRecycler.getChildAt(i); }
    void menu(int card, int item) throws Exception {
        card(card).findViewById(R.id.more).performClick();
        settle();
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = find(pw.getContentView(), ListView.class);
        System.out.println("menu items " + lv.getCount() + " children " + lv.getChildCount());
        lv.performItemClick(lv.getChildAt(item), item, item);
        settle();
    }
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) { T f = find(((ViewGroup) root).getChildAt(i), type); if (f != null) return f; }
        return null;
    }

    static void all(View v, java.util.List<android.widget.ImageButton> out) {
        if (v instanceof android.widget.ImageButton && v.getVisibility() == View.VISIBLE) out.add((android.widget.ImageButton) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
    }
    static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
    static String texts(View v) { StringBuilder b = new StringBuilder(); texts(v, b); return b.toString(); }

    @Test
    public void explore() throws Exception {
        File fonts = new File(activity.fontsDir);
        new File(fonts, "sub").mkdirs();
        org.apache.commons.io.FileUtils.copyFile(new File(activity.sketchesDir, "../ExampleFonts/DejaVuSerifCondensed-Bold.ttf"), new File(fonts, "sub/Copy.ttf"));
        org.apache.commons.io.FileUtils.writeStringToFile(new File(fonts, "broken.ttf"), "not a font", "UTF-8");
        org.apache.commons.io.FileUtils.writeStringToFile(new File(fonts, "notes.txt"), "hello", "UTF-8");
        activity.findViewById(R.id.open_btn).performClick();
        settle();
        com.calrefen.fontmaker.filechooser.utils.FileSelectionAndSaveFrg fs = main().fileSelector;
        Dialog d = fs.getDialog();
        ListView lv = find(d.getWindow().getDecorView(), ListView.class);
        System.out.println("home: " + texts(d.getWindow().getDecorView()));
        lv.performItemClick(lv.getChildAt(2), 2, 2);
        settle();
        System.out.println("fonts: " + texts(d.getWindow().getDecorView()));
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        settle();
        System.out.println("sub: " + texts(d.getWindow().getDecorView()));
        java.util.List<android.widget.ImageButton> btns = new java.util.ArrayList<>(); all(d.getWindow().getDecorView(), btns);
        btns.get(0).performClick(); settle();
        System.out.println("back: " + texts(d.getWindow().getDecorView()));
        lv.performItemClick(lv.getChildAt(1), 1, 1); settle();
        System.out.println("into sub: " + texts(d.getWindow().getDecorView()));
        btns.get(1).performClick(); settle();
        System.out.println("home: " + texts(d.getWindow().getDecorView()));
        lv.performItemClick(lv.getChildAt(1), 1, 1); settle();
        System.out.println("examples: " + texts(d.getWindow().getDecorView()) + " rows " + lv.getChildCount());
        lv.getChildAt(0).findViewById(R.id.show_details).performClick(); settle();
        FontInfoDialog fi = (FontInfoDialog) activity.getFragmentManager().findFragmentByTag("fontInfo");
        System.out.println("info: " + texts(fi.getDialog().getWindow().getDecorView()));
        fi.getDialog().dismiss(); settle();
        lv.performItemClick(lv.getChildAt(0), 0, 0); settle();
        System.out.println("selected: ok " + ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        System.out.println("fs fields ok");
        ((android.support.v7.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        until(() -> activity.getFragmentManager().findFragmentByTag("NEW") != null);
        WizardFragment w = (WizardFragment) activity.getFragmentManager().findFragmentByTag("NEW");
        System.out.println("wizard shown");
        for (int k = 0; k < 5; k++) {
            long t = System.currentTimeMillis();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            RecyclerView lr = (RecyclerView) w.languageSelectView.getChildAt(w.languageSelectView.getChildCount() - 1);
            java.lang.reflect.Field kh = w.languageSelectView.getClass().getDeclaredField("keyboardHeight"); kh.setAccessible(true);
            java.lang.reflect.Field rh = w.languageSelectView.getClass().getDeclaredField("recyclerHeight"); rh.setAccessible(true);
            android.graphics.Rect r = new android.graphics.Rect(); w.languageSelectView.getWindowVisibleDisplayFrame(r);
            System.out.println("idle " + (System.currentTimeMillis() - t) + " kh " + kh.get(w.languageSelectView) + " rh " + rh.get(w.languageSelectView) + " lp " + lr.getLayoutParams().height + " h " + lr.getHeight() + " children " + lr.getChildCount() + " items " + lr.getAdapter().getItemCount() + " frame " + r + " metrics " + activity.getResources().getDisplayMetrics().heightPixels);
        }
        settle();
        System.out.println("wizard: " + texts(w.getDialog().getWindow().getDecorView()).substring(0, 400));
        android.widget.EditText search = find(w.languageSelectView, android.widget.EditText.class);
        search.setText("gre"); settle();
        System.out.println("filtered: " + texts(w.languageSelectView));
        RecyclerView list = (RecyclerView) w.languageSelectView.getChildAt(w.languageSelectView.getChildCount() - 1);
        list.getChildAt(0).findViewById(R.id.language).performClick(); settle();
        System.out.println("lang " + w.languageSelectView.languageAdapter.languageName);
        w.nextButton.performClick(); settle();
        System.out.println("page2: " + texts(w.getDialog().getWindow().getDecorView()) + " enabled " + w.nextButton.isEnabled());
        type(w.getView(), R.id.author_edit_text, "Ann Lee");
        w.nextButton.performClick();
        until(() -> activity.getFragmentManager().findFragmentByTag("Editor") != null);
        settle();
        System.out.println("editor name " + activity.fontEditor.getOutFontName() + " path " + activity.fontPath + " lang " + activity.fontEditor.getLanguageName() + " frags " + activity.getFragmentManager().getFragments());
        activity.onBackPressed();
        until(() -> activity.getFragmentManager().getBackStackEntryCount() == 1);
        settle();
        dump();
    }
}
