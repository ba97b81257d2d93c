/*
 * Shows a dialog that browses the filesystem, starting from a "Home" list of root paths, where the
 * user enters directories and picks a file or a directory. newInstance stores every option in the
 * arguments bundle. onAttach reads the options back and finds the PairCallback, and onCreateDialog
 * builds the header row, the path label and the list. onStart sizes the window and puts
 * OkClickListener on the positive button. Navigation state lives in package-visible fields that
 * onItemClick and the back, home and OK listeners read and write directly, with a null currentDir
 * meaning the root list is shown.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.ui.MainFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;

public class FileSelectionAndSaveFrg extends DialogFragment implements AdapterView.OnItemClickListener {
    public enum Mode {
        DirectorySelector,
        FileSelector,
        SaveAs
    }

    /**
     * Restored in onAttach from the bundle ordinal. It decides which entries are listed and when
     * OK is enabled.
     */
    Mode mode;
    private String disclaimer;
    /**
     * Entries now shown. It holds the root Files at the home level and otherwise the result of
     * listEntries(currentDir). Every change is followed by a new adapter on fileList.
     */
    ArrayList<File> files;
    ListView fileList;
    TextView pathView;
    /**
     * Null at the home level, where list positions index rootPaths.
     */
    File currentDir;
    /**
     * The root entered from home; the back handlers return to the root list when leaving it.
     */
    File rootDir;
    /**
     * Entering a directory adds one, back subtracts one, and home resets it to 0.
     */
    short navigationDepth = 0;
    /**
     * When set before the list is built, it narrows listEntries, e.g. to a filter from
     * createExtensionFilter.
     */
    public FileFilter fileFilter;
    File selectedFile;
    /**
     * Set to -1 whenever the list is rebuilt by back or home, and to the position of a tapped
     * file.
     */
    int selectedIndex = -1;
    /**
     * Assigned in onStart; onItemClick and the listeners call it without a null check, so they
     * rely on onStart having run.
     */
    Button okButton;
    private ImageButton backButton;
    private ImageButton homeButton;
    private String parentTag;
    int iconFile;
    int iconDirectory;
    /**
     * Parallel to rootNames and rootIcons, and set only when the bundle held at least one root.
     */
    String[] rootPaths;
    String[] rootNames;
    private RelativeLayout contentLayout;

    /**
     * Gets OK results through canSelectPair and onPairSelected, as OkClickListener calls them.
     */
    PairCallback callback;

    private int popupTitleRes;
    private int captionCancelRes;
    private int captionOkRes;
    int[] rootIcons;

    public static FileFilter createExtensionFilter(ArrayList<String> extensions) {
        // No practical size limit: any file shorter than Integer.MAX_VALUE bytes passes the size
        // check.
        return new ExtensionFilter(extensions, Integer.MAX_VALUE);
    }

    public static FileSelectionAndSaveFrg newSingleRootInstance(Mode mode, String root, String extensionList,
                                                                int editHint, String fragmentTag) {
        // One root with an empty display name and the folder icon, the default captions and title,
        // and no disclaimer.
        return newInstance(mode, new String[] { root }, new String[] { "" },
                new int[] { R.drawable.ic_folder },
                extensionList, R.string.msg_choose_confirm, R.string.msg_cancel,
                R.string.select_file_title, R.drawable.ic_folder, R.drawable.ic_file, editHint, fragmentTag, null);
    }

    public static FileSelectionAndSaveFrg newInstance(Mode mode, String[] roots, String[] rootNames, int[] rootIcons, String extensionList,
                                                      int captionOk, int captionCancel, int popupTitleResourceId,
                                                      int directoryIcon, int fileIcon, int editHint, String fragmentTag, String disclaimer) {
        // Options travel in the arguments bundle, which is kept if the fragment is recreated, and
        // onAttach reads them back.
        FileSelectionAndSaveFrg frg = new FileSelectionAndSaveFrg();

        Bundle ext = new Bundle();
        // Stored as an ordinal, so reordering Mode changes which mode a stored bundle restores.
        ext.putInt("mode", mode.ordinal());
        // With no roots, "path" and "names" are not stored, so onAttach leaves rootPaths and
        // rootNames null.
        if (roots.length > 0) {
            ext.putStringArray("path", roots);
            ext.putStringArray("names", rootNames);
        }
        if (rootIcons.length > 0) {
            ext.putIntArray("rootIcons", rootIcons);
        }
        ext.putString("extensionList", extensionList);
        ext.putInt("captionOK", captionOk);
        ext.putInt("captionCancel", captionCancel);
        ext.putInt("popupTitle", popupTitleResourceId);
        ext.putInt("iconDirectory", directoryIcon);
        ext.putInt("iconFile", fileIcon);
        ext.putInt("editHint", editHint);
        ext.putString("parentTag", fragmentTag);
        ext.putString("disclaimer", disclaimer);

        frg.setArguments(ext);

        return frg;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The callback is looked up in order: the parent fragment, then the fragment registered
        // under the parentTag argument, then the activity.
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof PairCallback) {
            callback = (PairCallback) parent;
        } else {
            // Otherwise look up a fragment by the tag passed in the "parentTag" argument.
            parentTag = getArguments().getString("parentTag");
            if (parentTag != null) {
                Fragment fragment = getActivity().getFragmentManager().findFragmentByTag(parentTag);
                if (fragment != null && fragment instanceof PairCallback) {
                    callback = (PairCallback) fragment;
                }
            }
        }
        // If neither fragment implements PairCallback, the activity must, or attaching fails.
        if (callback == null) {
            if (!(activity instanceof PairCallback)) {
                throw new IllegalStateException("Either parent Fragment or Activity must implement fragment's callbacks.");
            }
            callback = (PairCallback) activity;
        }

        // The initial list is the roots, which is what a dialog with no currentDir shows.
        files = new ArrayList<File>();

        String extensionList = getArguments().getString("extensionList");
        captionOkRes = getArguments().getInt("captionOK");
        captionCancelRes = getArguments().getInt("captionCancel");
        popupTitleRes = getArguments().getInt("popupTitle");
        iconFile = getArguments().getInt("iconFile");
        iconDirectory = getArguments().getInt("iconDirectory");

        mode = Mode.values()[getArguments().getInt("mode")];

        int editHint = getArguments().getInt("editHint");
        disclaimer = getArguments().getString("disclaimer");

        rootIcons = getArguments().getIntArray("rootIcons");

        String[] roots = getArguments().getStringArray("path");
        String[] rootNames = getArguments().getStringArray("names");
        // Only a non-empty roots array is copied into files and the root fields.
        if (roots != null && roots.length > 0) {
            for (String path : roots) {
                files.add(new File(path));
            }
            this.rootPaths = roots;
            this.rootNames = rootNames;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog;


        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, 0.0f);

        contentLayout = new RelativeLayout(getActivity());
        contentLayout.setLayoutParams(contentLayoutParams);

        int nameAreaId = 0;
        RelativeLayout.LayoutParams nameAreaParams;

        int disclaimerId = 0;
        RelativeLayout.LayoutParams disclaimerParams;
        TextView disclaimerView;
        // Without a disclaimer, the name row is pinned to the top instead of placed below it.
        if (disclaimer != null) {
            disclaimerView = new TextView(getActivity());
            disclaimerParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            disclaimerView.setText(disclaimer);
            disclaimerParams.setMargins(
                    getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_left),
                    getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                    getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_right),
                    0);
            disclaimerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);

            disclaimerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // RelativeLayout BELOW rules refer to views by id, so each anchored view gets a
            // generated one.
            disclaimerId = View.generateViewId();
            disclaimerView.setId(disclaimerId);
            disclaimerView.setLayoutParams(disclaimerParams);
            disclaimerView.setLineSpacing(0, 1.5f);

            contentLayout.addView(disclaimerView);
            nameAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.dialog_name_area_height));
            nameAreaParams.addRule(RelativeLayout.BELOW, disclaimerId);
        } else {
            nameAreaParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.dialog_name_area_height));
            nameAreaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }


        LinearLayout topNameLayout = new LinearLayout(getActivity());
        topNameLayout.setOrientation(LinearLayout.HORIZONTAL);
        topNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        nameAreaParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_back_margin_left);
        topNameLayout.setLayoutParams(nameAreaParams);

        nameAreaId = View.generateViewId();
        topNameLayout.setId(nameAreaId);

        contentLayout.addView(topNameLayout);


        View divider = new View(getActivity());
        RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                getResources().getDimensionPixelSize(R.dimen.dialog_divider_width));
        dividerLayoutParams.addRule(RelativeLayout.BELOW, nameAreaId);
        divider.setBackgroundColor(getResources().getColor(R.color.dialogDividerColor));
        divider.setLayoutParams(dividerLayoutParams);
        int dividerId = View.generateViewId();
        divider.setId(dividerId);
        contentLayout.addView(divider);


        // Add back button
        backButton = new ImageButton(getActivity(), null, R.style.UIactionButton);
        backButton.setImageResource(R.drawable.dialog_back);
        topNameLayout.addView(backButton);
        LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) backButton.getLayoutParams();
        buttonLayoutParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_back_margin_left), 0,
                getResources().getDimensionPixelSize(R.dimen.dialog_back_margin_right), 0);
        backButton.setOnClickListener(new BackClickListener(this));

        // Add name field of the current working directory
        pathView = new TextView(getActivity());
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        // The label gets the screen width minus the dialog margins and 128 dp for the buttons. For
        // example, a 1080 px screen with 96 px of margins and 384 px for the 128 dp leaves 600 px.
        int pathViewWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margins) - DensityUtils.dpToPxX(128.0f);
        LinearLayout.LayoutParams pathViewLayoutParams = new LinearLayout.LayoutParams(
                pathViewWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        pathView.setLayoutParams(pathViewLayoutParams);
        String path;
        // Shows the current directory relative to external storage when one is set, and "Home"
        // otherwise.
        if (currentDir != null) {
            path = currentDir.getAbsolutePath();
            if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                path = path.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
            }
            pathView.setText(path);
        } else {
            pathView.setText("Home");
        }
        topNameLayout.addView(pathView);


        // Long paths stay on one line and can be scrolled sideways instead of wrapping.
        pathView.setHorizontallyScrolling(true);
        pathView.setSingleLine(true);

        pathView.setHorizontalScrollBarEnabled(true);
        pathView.setSelected(true);
        pathView.setMovementMethod(new ScrollingMovementMethod());


        // Add home button
        homeButton = new ImageButton(getActivity(), null, R.style.UIactionButton);
        homeButton.setImageResource(R.drawable.dialog_home);
        topNameLayout.addView(homeButton);
        homeButton.setOnClickListener(new HomeClickListener(this));

        // Lists the directory only when it exists, and otherwise keeps the roots list built in
        // onAttach.
        if (currentDir != null && currentDir.exists()) {

            files = listEntries(currentDir);
        }


        // The adapter is also handed the fragment itself.
        FileListAdapter adapter = new FileListAdapter(this, getActivity(), files);

        RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        fileList = new ListView(getActivity());
        listLayoutParams.addRule(RelativeLayout.BELOW, dividerId);
        fileList.setLayoutParams(listLayoutParams);
        fileList.setAdapter(adapter);
        fileList.setOnItemClickListener(this);
        fileList.setDivider(null);
        contentLayout.addView(fileList);


        LinearLayout.LayoutParams nameLayoutParams;
        if (mode == Mode.SaveAs) {
            nameLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        builder.setView(contentLayout);
        builder.setTitle(this.popupTitleRes);
        // This positive listener does nothing, and onStart later replaces the button's click
        // handling.
        builder.setPositiveButton(this.captionOkRes, new PositiveNoOpListener());
        builder.setNegativeButton(this.captionCancelRes, new NegativeNoOpListener());

        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            int buttonId = Dialog.BUTTON_POSITIVE;

            // Sizes the window to the screen less the dialog margins in each direction.
            d.getWindow().setLayout(
                    getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margins),
                    getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margins));

            d.setCancelable(false);
            d.setCanceledOnTouchOutside(true);

            // BackKeyListener consumes the back key's release, so back moves up a level.
            d.setOnKeyListener(new BackKeyListener(this));

            okButton = d.getButton(buttonId);
            // OK is usable only when a file, not a directory, is selected in the directory shown,
            // or, in the directory selector, while a directory is shown.
            if (mode == Mode.DirectorySelector ? currentDir == null
                    : selectedFile == null || selectedFile.isDirectory() || currentDir == null) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
            // Replace the positive button's listener so that it does not dismiss the dialog.
            okButton.setOnClickListener(new OkClickListener(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // At home, tapping root position p makes rootPaths[p] both currentDir and rootDir.
        // files[p] is that same root, so the directory branch below then lists it.
        if (currentDir == null) {
            // At the home level the adapter position is an index into rootPaths.
            currentDir = new File(rootPaths[position]);
            rootDir = currentDir;
        }

        selectedFile = null;
        // The label first shows the current directory, and the branches below may replace it.
        String path = currentDir.getAbsolutePath();
        if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
            path = path.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
        }
        String pathEnd = "";
        if (currentDir.getParent() != null) {
            pathEnd = "/";
        }

        pathView.setText(path + pathEnd);

        // Positions outside the current list leave the selection cleared.
        if (position >= 0 && position < files.size()) {
            File file = files.get(position);
            selectedFile = file;
            String caption = file.getName();


            // Entering a directory clears the selection. OK stays disabled, except in the
            // directory selector, where the directory entered is the one OK confirms.
            if (file.isDirectory()) {
                okButton.setEnabled(mode == Mode.DirectorySelector);
                currentDir = file;

                files = listEntries(currentDir);


                FileListAdapter adapter = new FileListAdapter(this, getActivity(), files);
                fileList.setAdapter(adapter);
                selectedFile = null;
                String dirName = currentDir.getAbsolutePath();
                if (dirName.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                    dirName = dirName.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
                }
                String pathE = "";
                if (currentDir.getParent() != null) {
                    pathE = "/";
                }

                pathView.setText(dirName + pathE);

                // Counts one level deeper; the back handlers decrement it.
                navigationDepth++;
            } else if (!file.isDirectory()) {
                // It's a file.
                selectedIndex = position;

                okButton.setEnabled(true);
                // Refresh the list for the new selection.
                FileListAdapter adapter = (FileListAdapter) fileList.getAdapter();
                adapter.notifyDataSetChanged();

                // In the file selector the label shows the chosen file's path, relative to
                // external storage, instead of the directory.
                if (mode == Mode.FileSelector) {
                    path = selectedFile.getAbsolutePath();
                    if (path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) {
                        path = path.substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
                    }
                    pathView.setText(path);

                }
            }
        }
    }

    /**
     * Returns the visible entries of dir, empty when listFiles returns null because dir is not a
     * readable directory.
     */
    ArrayList<File> listEntries(File dir) {
        ArrayList<File> entries = new ArrayList<File>();

        File[] files;
        File file;

        if (fileFilter != null) {
            // The public fileFilter, when set, drops entries before sorting.
            files = dir.listFiles(fileFilter);
        } else {
            files = dir.listFiles();
        }

        if (files != null) {
            // Entries are sorted with FileUtils.fileComparator before filtering, so the entries
            // that remain keep that order.
            Arrays.sort(files, FileUtils.fileComparator);
            for (int i = 0, l = files.length; i < l; i++) {
                file = files[i];
                // The directory selector lists only directories, and hidden entries are skipped in
                // every mode.
                if ((mode == Mode.DirectorySelector && !file.isDirectory())) {
                    continue;
                }

                if (file.isHidden()) {
                    continue;
                }

                entries.add(file);
            }
        }

        return entries;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MainFragment.enableClicks();
    }
}
