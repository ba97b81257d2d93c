/*
 * Builds its layout in code. The window is sized to the screen minus margin dimensions. A
 * GlyphSetView is filled with the current glyph's path plus the transformed paste path, and close,
 * apply, select-all and grid taps are routed to onClick. Apply collects the selected glyph indices
 * into a PasteToManyTask, sets the progress maximum to their count, runs the task on the thread
 * pool and locks the controls. The task dismisses the dialog when it ends. onStop clears the
 * grid's paths and the dialog's references.
 */
package com.calrefen.fontmaker.ui;

import android.graphics.Path;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sp.view.GlyphSetView;
import garteto.analytics.Analytics;

import java.util.BitSet;

/**
 * Shows dialog which contains {@link com.calrefen.fontmaker.sp.view.GlyphSetView} and allows user select a number of
 * glyphs to which to paste copied sketch
 */
final class PasteToManyDialog extends AppCompatDialog implements View.OnClickListener {
    private EditorFragment editor;
    private GlyphSetView glyphSetView;
    private ImageButton closeButton;
    private ImageButton applyButton;
    private RadioButton selectAllBox;
    private PasteToManyTask pasteTask;

    ProgressBar progressBar;

    PasteToManyDialog(@NonNull EditorFragment fragment) {
        super(fragment.getActivity(), R.style.PasteDialog);
        editor = fragment;
        // Example: a 1920 px tall screen with 200 px of vertical margins gives a 1720 px window;
        // the width is computed the same way from the horizontal margins.
        int height = editor.getActivity().getResources().getDisplayMetrics().heightPixels;
        height -= editor.getActivity().getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margins);
        int width = editor.getActivity().getResources().getDisplayMetrics().widthPixels;
        width -= editor.getActivity().getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margins);
        glyphSetView = new GlyphSetView(editor.getActivity(), editor.drawingView.getWidth(), editor.drawingView.getHeight(), width);
        getWindow().setLayout(width, height);
        View content = LayoutInflater.from(editor.getActivity()).inflate(R.layout.ui_paste_to_many, null);
        closeButton = (ImageButton) content.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        applyButton = (ImageButton) content.findViewById(R.id.apply_btn);
        applyButton.setOnClickListener(this);
        selectAllBox = (RadioButton) content.findViewById(R.id.select_all);
        content.findViewById(R.id.select_all_container).setOnClickListener(this);
        glyphSetView.setCardElevation(0f);
        glyphSetView.setExtPath(editor.spView.getTransformedPath());
        // Passes a copy of the open glyph's outline, so the preview is independent of the drawing
        // view's own Path object.
        glyphSetView.setPath4Index(editor.glyphIndex, new Path(editor.drawingView.glyphPath));
        ((LinearLayout) content.findViewById(R.id.glyph_container)).addView(glyphSetView);
        addContentView(content, new ViewGroup.LayoutParams(width, height));
        glyphSetView.setOnClickListener(this);
        progressBar = (ProgressBar) content.findViewById(R.id.paste_2_many_progress);
        setCanceledOnTouchOutside(false);
        // Touching outside and system cancel are both off; the back key still reaches the
        // overridden onBackPressed below.
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        // While a task exists, back only asks a running task to stop between glyphs
        // (cancel(false)), and the task closes the dialog itself. With no task, the dialog is
        // dismissed directly.
        if (pasteTask != null) {
            if (pasteTask.getStatus() == AsyncTask.Status.RUNNING)
                pasteTask.cancel(false);
        } else dismiss();
    }

    @Override
    protected void onStop() {
        // Everything is released here, and the constructor is the only place that sets these
        // fields, so a stopped dialog cannot be shown again.
        super.onStop();
        pasteTask = null;
        editor = null;
        GlyphSetView view = glyphSetView;
        view.extPath.reset();
        view.customPath.reset();
        view.customPath = null;
        view.extPath = null;
        view.gestureListener = null;
        glyphSetView = null;
        Runtime.getRuntime().gc();
    }

    @Override
    public void onClick(View v) {
        // Close runs the back logic and then matches none of the branches below. Any other tap is
        // ignored while the grid is disabled, which is the case once a paste has started.
        if (v == closeButton) {
            onBackPressed();
            closeButton.setEnabled(false);
        } else if (!glyphSetView.isEnabled()) return;

        if (v == applyButton) {
            pasteTask = new PasteToManyTask();
            pasteTask.dialog = this;
            pasteTask.editor = editor;
            pasteTask.clipPath = editor.spView.getTransformedPath();
            // Collect the indices of all selected glyphs
            BitSet selected = glyphSetView.selectedGlyphs;
            // Example: selected bits {2, 5, 9} give cardinality 3 and indices [2, 5, 9], in
            // ascending order. The MAX_VALUE test ends the loop before next + 1 could overflow.
            int[] indices = new int[selected.cardinality()];
            int next = selected.nextSetBit(0);
            int i = 0;
            while (next >= 0 && next != Integer.MAX_VALUE) {
                indices[i] = next;
                next = selected.nextSetBit(next + 1);
                i++;
            }
            pasteTask.glyphIndices = indices;
            progressBar.setMax(pasteTask.glyphIndices.length);
            // Uses the thread pool so the task is not queued behind other AsyncTasks on the serial
            // default executor; the "" argument is ignored by the task.
            pasteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
            Analytics.track(Analytics.EVENT_PASTE_TO_MANY);
            applyButton.setEnabled(false);
            selectAllBox.setEnabled(false);
            glyphSetView.setEnabled(false);
        } else if (v == selectAllBox || v.getId() == R.id.select_all_container) {
            // The radio button is toggled by hand, because taps on its container also land here.
            selectAllBox.setChecked(!selectAllBox.isChecked());
            glyphSetView.setAllSelected(selectAllBox.isChecked());
            // Apply is enabled and fully opaque only while at least one glyph is selected;
            // otherwise it is drawn at 0.3 alpha.
            applyButton.setEnabled(!glyphSetView.selectedGlyphs.isEmpty());
            applyButton.setAlpha(glyphSetView.selectedGlyphs.isEmpty() ? 0.3f : 1f);
            Analytics.track(Analytics.EVENT_SELECT_ALL);
        } else if (v == glyphSetView) {
            // After a grid tap, select-all shows checked only when every glyph is selected.
            selectAllBox.setChecked(glyphSetView.selectedGlyphs.cardinality() == glyphSetView.glyphCount);
            applyButton.setEnabled(!glyphSetView.selectedGlyphs.isEmpty());
            applyButton.setAlpha(glyphSetView.selectedGlyphs.isEmpty() ? 0.3f : 1f);
        }
    }

}
