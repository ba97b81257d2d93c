/*
 * Positive-button listener for the save prompt, taking one of three paths. For a new font it opens
 * a Save-as chooser in the sketches folder, filtered to .skf, and returns. For an open .ttf it
 * derives a sketch name in that folder and, if the file exists, hands the save to the overwrite
 * prompt. In every other case it saves straight to the derived or current path. Any exception
 * along the way ends as a toast showing its message.
 */
package com.calrefen.fontmaker.genui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.FileSelectionAndSaveFrg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Вопрос о сохранении файла в .skf при нажатии на соотв кнопку
 *
 */
final class SaveSketchConfirmListener implements DialogInterface.OnClickListener {
    private GenericUIFragment fragment;

    SaveSketchConfirmListener(GenericUIFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            GenericUIFragment context = fragment;
            // For a new font a Save-as selector is shown instead, and nothing is saved here.
            if (context.mainActivity.fontEditor.isNewFont())
            {
                // The chooser is given the sketches folder as its single root; the filter set
                // below narrows the listed files to .skf.
                FileSelectionAndSaveFrg fileSelectionFrg = FileSelectionAndSaveFrg.newSingleRootInstance(FileSelectionAndSaveFrg.Mode.SaveAs,
                        context.mainActivity.sketchesDir, "skf", R.string.msg_choose_confirm, "GenericUIFragment");
                ArrayList<String> extensions = new ArrayList<String>();
                // The filter list holds ".skf" with its dot, while the chooser call above takes
                // "skf" without one.
                extensions.add(new String(".skf"));
                fileSelectionFrg.fileFilter = FileSelectionAndSaveFrg.createExtensionFilter(extensions);
                // Shown with the activity's framework fragment manager under the tag "Save as".
                fileSelectionFrg.show(context.getActivity().getFragmentManager(), "Save as");
                return;
            }
            // An open sketch is saved to its own file; an open ".ttf" gets a sketch path below. A
            // null filePath throws and is reported by the toast in the catch.
            String sketchPath = context.filePath;
            // A labeled block, so the overwrite branch can jump past the direct save with break
            // save.
            save:
            {
                // Если открыт ttf-файл, скетч сохраняется под тем же именем с расширением .skf
                if (context.filePath.endsWith(".ttf"))
                {
                    // -1 when there is no '/', and then substring(0) keeps the whole path as the
                    // name.
                    int fnIndex = context.filePath.lastIndexOf('/');
                    // For example, ".../fonts/abc.ttf" gives sketchesDir + "/abc.skf". replace
                    // changes every ".ttf", so "a.ttf.ttf" becomes "a.skf.skf".
                    sketchPath = context.mainActivity.sketchesDir + "/" + context.filePath.substring(fnIndex + 1).replace(".ttf", ".skf");
                    File src = new File(sketchPath);
                    if (src.exists())
                    {
                        /* Предложение перезаписи, если скетч уже существует
                         */
                        final String path = context.mainActivity.sketchesDir;
                        // Here the name already ends in ".skf", because the final ".ttf" was just
                        // replaced.
                        final String fileName = src.getName() + (src.getName().endsWith(".skf") ? "" : ".skf");

                        AlertDialog.Builder builder = new AlertDialog.Builder(context.getActivity());
                        builder.setTitle("File " + fileName + " exists !");
                        builder.setMessage("Do you want to overwrite it ?");
                        // That save runs later, when the user presses the dialog's button, after
                        // this method has returned.
                        builder.setPositiveButton("Yes", new OverwriteSketchConfirmListener(context, path, fileName));
                        builder.setNegativeButton("Cancel", new OverwriteSketchCancelListener());
                        // show does not block; control goes on right away.
                        builder.show();
                        // Leaves the block without saving. OverwriteSketchConfirmListener writes only if the
                        // user confirms, and the "Done writing SD" toast still shows.
                        break save;
                    }
                }

                // filePath changes only when the save reports success.
                if (context.mainActivity.fontEditor.saveFontSketch(sketchPath, 0))
                    context.filePath = sketchPath;
            }

            Toast.makeText(fragment.getActivity().getBaseContext(), "Done writing SD ", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any exception's message is shown as is; nothing is rethrown or logged.
            Toast.makeText(fragment.getActivity().getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
