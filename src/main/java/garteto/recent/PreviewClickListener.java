/*
 * Shows the preview for a font from either the preview or the share button, which share this
 * listener. If the font file already on disk has the CRC32 stored as the font's checksum and the
 * character list is known, SharePreviewFragment opens at once. Otherwise FontGenerateTask rebuilds
 * the file first.
 */
package garteto.recent;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.ui.MainFragment;
import com.calrefen.fontmaker.ui.SharePreviewFragment;
import garteto.analytics.Analytics;
import garteto.model2.FontInfo;

import java.io.File;
import java.io.IOException;

final class PreviewClickListener implements View.OnClickListener {
    private RecentFontsAdapter adapter;
    private FontItemViewHolder holder;
    private FontInfo font;

    PreviewClickListener(RecentFontsAdapter adapter, FontItemViewHolder holder, FontInfo font) {
        this.adapter = adapter;
        this.holder = holder;
        this.font = font;
    }

    @Override
    public final void onClick(View view) {
        if (this.adapter.actionsEnabled && this.holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            this.adapter.actionsEnabled = false;
            // The expected file is fontsDir plus the font name and .ttf, e.g. /x/fonts/Abc.ttf for
            // Abc.
            String fontPath = ((MainActivity) this.adapter.fragment.getActivity()).fontsDir + "/" + this.font.name + ".ttf";
            File file = new File(fontPath);
            // If the file cannot be read, crc stays at checksum + 1, which never equals checksum, so
            // the font is generated.
            long crc = this.font.checksum + 1;
            try {
                // A missing file raises IOException here, so crc keeps its mismatched value.
                crc = org.apache.commons.io.FileUtils.checksumCRC32(file);
            } catch (IOException unused) {
            }
            // The font is generated again unless the existing file still matches the sketch
            if (crc != this.font.checksum || this.font.charList == null) {
                // The source argument is 0 for the preview button and 1 for share; the task
                // re-enables actions when it ends.
                new FontGenerateTask(this.adapter, this.font, view == this.holder.previewButton ? 0 : 1).execute();
                return;
            }
            int[] codePoints = LanguageSamples.getLanguageCodePoints(this.font.language);
            MainFragment.showFragmentWithBackStack(SharePreviewFragment.newInstance(fontPath, new String(codePoints, 0, codePoints.length), this.font.name, this.font.author, this.font.contact, this.font.language, this.font.charList), this.adapter.fragment, "Preview");
            // On this path nothing else re-enables actions, so the runnable does it after 350 ms.
            view.postDelayed(new ResetLoadingRunnable(this.adapter), 350L);
            Analytics.track(view == this.holder.previewButton ? Analytics.PREVIEW_OPENED : Analytics.SHARE_OPENED);
        }
    }
}
