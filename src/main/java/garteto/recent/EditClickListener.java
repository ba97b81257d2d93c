/*
 * Opens the tapped font in the editor. When the activity's editor exists, is ready and its
 * fontPath is this sketch, the editor fragment is shown at once; otherwise SketchOpenTask loads
 * the file first. actionsEnabled is cleared on entry, so other row actions are refused until the
 * chosen path re-enables it.
 */
package garteto.recent;

import android.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.EditorFragment;
import com.calrefen.fontmaker.ui.MainFragment;
import garteto.analytics.Analytics;
import garteto.model2.FontInfo;

final class EditClickListener implements View.OnClickListener {
    private RecentFontsAdapter adapter;
    private FontItemViewHolder holder;
    private FontInfo font;

    EditClickListener(RecentFontsAdapter adapter, FontItemViewHolder holder, FontInfo font) {
        this.adapter = adapter;
        this.holder = holder;
        this.font = font;
    }

    @Override
    public final void onClick(View view) {
        // Taps on an unbound holder, or while another action runs, are ignored.
        if (this.adapter.actionsEnabled && this.holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            this.adapter.actionsEnabled = false;
            FontEditorJS fontEditor = ((MainActivity) this.adapter.fragment.getActivity()).fontEditor;
            MainActivity activity = (MainActivity) this.adapter.fragment.getActivity();
            // The sketch is loaded first unless it is already open in the editor
            if (fontEditor == null || !activity.fontPath.equals(this.font.filePath) || !fontEditor.isReady()) {
                // SketchOpenTask re-enables actions when it finishes or is cancelled.
                new SketchOpenTask(this.adapter, this.font.filePath).execute(this.font.filePath);
            } else {
                Fragment editorFragment = EditorFragment.newInstance(this.font.filePath, "", false, "0", "");
                MainFragment.showFragmentWithBackStack(editorFragment, this.adapter.fragment, "Editor");
                editorFragment.setTargetFragment(this.adapter.fragment, 0);
                // On this path only the delayed runnable re-enables actions, 350 ms later.
                view.postDelayed(new ResetLoadingRunnable(this.adapter), 350L);
                Analytics.track(Analytics.EDITOR_OPENED);
            }
            // Recorded in both paths for the tapped row.
            this.adapter.clickedPosition = this.holder.getAdapterPosition();
        }
    }
}
