/*
 * Shows a dialog for picking an SVG from built-in asset sections plus, when the given folder holds
 * .svg files, a local section, and hands the chosen path to a listener. newInstance stores the
 * optional folder path and a parent tag as arguments; onAttach resolves the listener and folder
 * from them; onCreateDialog builds a close button, a progress line and the paged selection view;
 * onStart sizes the window; onDismiss saves the current page so the next dialog reopens on it,
 * relying on onCreateDialog having set prefs and selectionView.
 */
package com.calrefen.fontmaker.filechooser.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.ui.view.svgselection.OnItemSelectedListener;
import com.calrefen.fontmaker.ui.view.svgselection.SvgSection;
import com.calrefen.fontmaker.ui.view.svgselection.SvgSelectionView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SvgSelectionNew extends DialogFragment {
    /**
     * Resolved in onAttach from the parent fragment, a fragment found by parentTag, or the
     * activity, in that order.
     */
    SvgChosenListener callback;
    private String parentTag;

    private SvgSelectionView selectionView;
    private SharedPreferences prefs;
    private RelativeLayout container;
    private ProgressBar progressBar;
    /**
     * Built from the path argument; stays null when none was passed, which leaves out the local
     * section.
     */
    private File folder;

    /**
     * Static and shared by every dialog instance, so the same section objects are reloaded on each
     * dialog creation; LinkedHashMap keeps insertion order, so sections appear Animals through
     * Zodiac, and each key is the asset path passed to loadFromAssets.
     */
    private static LinkedHashMap<String, SvgSection> sections = new LinkedHashMap<>();

    static {
        sections.put("web/svg/animals", new SvgSection("Animals", R.drawable.section_animals));
        sections.put("web/svg/humans", new SvgSection("Humans", R.drawable.section_humans));
        sections.put("web/svg/objects", new SvgSection("Objects", R.drawable.section_objects));
        sections.put("web/svg/plants", new SvgSection("Plants", R.drawable.section_plants));
        sections.put("web/svg/shapes", new SvgSection("Shapes", R.drawable.section_shapes));
        sections.put("web/svg/zodiac", new SvgSection("Zodiac", R.drawable.section_zodiac));
    }

    /**
     * path may be null and is then omitted from the arguments; parentTag is always stored, even
     * when null.
     */
    public static SvgSelectionNew newInstance(String path, String parentTag) {
        SvgSelectionNew svgSelectionNew = new SvgSelectionNew();
        Bundle bundle = new Bundle();
        if (path != null)
            bundle.putString("path", path);
        bundle.putString("parentTag", parentTag);
        svgSelectionNew.setArguments(bundle);
        return svgSelectionNew;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
               ViewGroup.LayoutParams.MATCH_PARENT,
               ViewGroup.LayoutParams.MATCH_PARENT, 0);
        // A RelativeLayout so children can be stacked with BELOW rules keyed on generated view
        // ids.
        container = new RelativeLayout(getActivity());
        container.setLayoutParams(contentParams);

        // Create close button
        ImageButton header = new ImageButton(getActivity(), null, 0, R.style.UIactionButton);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top));
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        header.setImageResource(R.drawable.close_btn);
        // A generated id lets the progress line be placed below the button.
        int headerId = View.generateViewId();
        header.setId(headerId);
        header.setLayoutParams(headerParams);
        container.addView(header);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        }
        );

        // Add progress line
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.dialog_divider_width));
        progressParams.addRule(RelativeLayout.BELOW, headerId);
        // A horizontal ProgressBar with the divider colour as background and dialog_divider_width
        // as height forms the line between header and content.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setBackgroundColor(getResources().getColor(R.color.dialogDividerColor));
        progressBar.setLayoutParams(progressParams);
        int progressId = View.generateViewId();
        progressBar.setId(progressId);
        container.addView(progressBar);

        RelativeLayout.LayoutParams selectionViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        selectionViewParams.addRule(RelativeLayout.BELOW, progressId);

        ArrayList<SvgSection> sectionList = new ArrayList<>();
        for (String key : sections.keySet()) {
            SvgSection section = sections.get(key);
            section.loadFromAssets(getActivity(), key);
            sectionList.add(section);
        }

        // Create local section
        File[] files = folder != null ? folder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().endsWith(".svg");
            }
        }) : null;

        if (files != null && files.length > 0) {
            // The local section loads the whole folder and takes the folder icon.
            SvgSection local = new SvgSection("Legacy");
            local.loadFromFolder(folder);
            local.iconRes = R.drawable.ic_edito_symbole_folder;
            sectionList.add(local);
        }

        prefs = getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);
        if (sectionList.size() > 0) {
            selectionView = new SvgSelectionView(getActivity(), sectionList);
            selectionView.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int section, String path) {
                    // Passes the path to the resolved callback before closing the dialog.
                    callback.onSvgChosen(path);
                    getDialog().dismiss();
                }
            });
            // Restores the page saved by onDismiss, starting at page 0 the first time.
            selectionView.setSelectedPage(prefs.getInt("CurrentPage", 0));

            container.addView(selectionView, selectionViewParams);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                R.style.CustomAlertDialog);
        builder.setView(container);

        return builder.create();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Fragment fragment = getParentFragment();
        // The parent fragment wins; otherwise the fragment registered under parentTag in the
        // activity's fragment manager is tried.
        if (fragment != null && fragment instanceof SvgChosenListener)
            callback = (SvgChosenListener) fragment;
        else {
            parentTag = getArguments().getString("parentTag");
            if (parentTag != null) {
                fragment = getActivity().getFragmentManager().findFragmentByTag(parentTag);
                if (fragment != null && fragment instanceof SvgChosenListener)
                    callback = (SvgChosenListener) fragment;
            }
        }
        // Falls back to the activity, and fails at attach time when no candidate implements
        // SvgChosenListener.
        if (callback == null) {
            if (activity instanceof SvgChosenListener)
                callback = (SvgChosenListener) activity;
            else
                throw new IllegalStateException("Either parent Fragment or Activity must implement fragment's callbacks.");
        }

        // Read here so folder is set before onCreateDialog lists it.
        String path = getArguments().getString("path");
        if (path != null)
            folder = new File(path);
       }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the screen less the horizontal and vertical margin dimensions; done in onStart,
        // when the dialog window exists.
        getDialog().getWindow()
                .setLayout(getResources().getDisplayMetrics().widthPixels
                        - getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margins)
                ,getResources().getDisplayMetrics().heightPixels
                        - getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margins));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
           super.onDismiss(dialog);

        // Saves the pager's page under the same key onCreateDialog reads back.
        prefs.edit().putInt("CurrentPage", selectionView.pager.getCurrentItem()).apply();
    }
}
