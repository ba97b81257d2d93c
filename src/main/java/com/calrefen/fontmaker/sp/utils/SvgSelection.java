/*
 * Shows a dialog that lists SVG files from the directory given in its arguments and reports the
 * chosen file through an SvgChosenListener. newInstance packs the path, extension list, parent tag
 * and a fixed 102400-byte size cap into the arguments. onAttach resolves the listener and copies
 * those arguments into fields. onCreateDialog builds the close button, progress bar, empty-state
 * text and grid in code. onStart sizes the window and starts an SvgLoadTask over the grid, and
 * onDismiss cancels it; the static accessors and listSvgFiles give helper classes access to the
 * dialog's package-private state.
 */
package com.calrefen.fontmaker.sp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;
import com.calrefen.fontmaker.filechooser.utils.SvgChosenListener;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sp.view.SvgGridView;
import com.calrefen.fontmaker.sp.view.SvgItemSelectedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A simple {@link Fragment} subclass.
 * The parent fragment or activity of this fragment must implement the
 * {@link SvgChosenListener} interface
 * to handle interaction events.
 * Use the {@link SvgSelection#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SvgSelection extends DialogFragment implements android.widget.AdapterView.OnItemClickListener {
    private RelativeLayout rootLayout;
    /**
     * Created empty in onAttach; getFiles hands this same list to code outside the class.
     */
    ArrayList<File> files;

    /**
     * Stays null when newInstance received a null path, because onAttach only assigns it when the
     * "path" argument exists.
     */
    File directory;

    /**
     * Added with visibility GONE in onCreateDialog; it shares layout params with the grid, so both
     * occupy the area below the progress bar.
     */
    TextView emptyText;

    ProgressBar progressBar;

    public static ArrayList<File> getFiles(SvgSelection dialog) {
        return dialog.files;
    }

    // Lists the non-hidden SVG files of the directory that are below the size limit, sorted
    static ArrayList<File> listSvgFiles(SvgSelection selection, File dir) {
        ArrayList<File> result = new ArrayList<>();
        // listFiles returns null when dir is not a readable directory, and both null checks turn
        // that case into an empty list. Sorting happens before hidden files are dropped, so the
        // result keeps the comparator's order.
        File[] svgFiles = dir.listFiles(new SvgFileFilter(selection));
        if (svgFiles != null) {
            Arrays.sort(svgFiles, FileUtils.fileComparator);
        }
        if (svgFiles != null) {
            for (File file : svgFiles) {
                if (!file.isHidden()) {
                    result.add(file);
                }
            }
        }
        return result;
    }

    public static SvgChosenListener getCallback(SvgSelection dialog) {
        return dialog.callback;
    }

    private String parentTag;
    private SvgChosenListener callback;
    SvgGridView gridView;
    /**
     * Exclusive upper bound used by SvgFileFilter, so a file of exactly 102400 bytes is rejected
     * when the dialog was built through newInstance.
     */
    int maxSvgSizeBytes;
    Bitmap bitmap;
    Canvas canvas;

    /**
     * Replaced by a new task on every onStart; onDismiss cancels only the most recent one.
     */
    private SvgLoadTask loadTask;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SvgSelection.
     */
    public static SvgSelection newInstance(String path, String extensionList, String parentTag) {
        SvgSelection fragment = new SvgSelection();
        Bundle bundle = new Bundle();
        // The path is stored only when non-null, so a null path leaves directory unset in
        // onAttach.
        if (path != null) bundle.putString("path", path);
        bundle.putString("extensionList", extensionList);
        bundle.putString("parentTag", parentTag);
        // The size cap is not a parameter: every instance made here gets 102400 bytes, which is
        // 100 KiB.
        bundle.putInt("maxSvgSizeBytes", 102400);
        fragment.setArguments(bundle);
        return fragment;
    }
    public SvgSelection() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        rootLayout = new RelativeLayout(getActivity());
        rootLayout.setLayoutParams(params);

        RelativeLayout.LayoutParams imageBtnParams = null;
        // Close button pinned to the top-left corner, with the same dialog_disclamer_top margin on
        // all four sides.
        ImageButton imageButton = new ImageButton(getActivity(), null, R.style.UIactionButton);
        imageBtnParams =
                new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageBtnParams.setMargins
                (getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                        getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                        getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top),
                        getResources().getDimensionPixelSize(R.dimen.dialog_disclamer_top));
        imageBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageButton.setImageResource(R.drawable.close_btn);


        // The generated id lets the progress bar be placed BELOW the button through a
        // RelativeLayout rule.
        int closeBtnId = View.generateViewId();
        imageButton.setId(closeBtnId);
        imageButton.setLayoutParams(imageBtnParams);

        rootLayout.addView(imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // The progress bar uses these params: full width and a height of dialog_divider_width, so
        // it also acts as the divider line under the close button.
        RelativeLayout.LayoutParams dividerParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        (int)getResources().getDimension(R.dimen.dialog_divider_width));
        dividerParams.addRule(RelativeLayout.BELOW, closeBtnId);

        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        // The indeterminate drawable takes the divider colour and the determinate one
        // secondaryTextBlue; SRC_IN keeps each drawable's shape and replaces only its colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.dialogDividerColor), PorterDuff.Mode.SRC_IN);
        progressBar.getProgressDrawable()
                .setColorFilter(getResources().getColor(R.color.secondaryTextBlue), PorterDuff.Mode.SRC_IN);
        progressBar.setLayoutParams(dividerParams);
        int progressBarId = View.generateViewId();
        progressBar.setId(progressBarId);
        rootLayout.addView(progressBar);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textParams.addRule(RelativeLayout.BELOW, progressBarId);

        emptyText = new TextView(getActivity());
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        emptyText.setPadding(DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12), DensityUtils.dpToPx(12));
        // The cast requires the host activity to be a MainActivity; any other host fails here with
        // a ClassCastException.
        emptyText.setText("You do not have stickers yet\nCopy SVG file to sdcard/"+((MainActivity)getActivity()).rootDirName+"/svg folder");
        rootLayout.addView(emptyText, textParams);
        emptyText.setVisibility(View.GONE);

        gridView = new SvgGridView(getActivity());
        gridView.setPadding(DensityUtils.dpToPx(6), 0, DensityUtils.dpToPx(6), 0);
        // The grid reuses textParams, so it overlaps the empty text in the same area below the
        // progress bar.
        rootLayout.addView(gridView, textParams);
        // Item selection on the grid goes to SvgItemSelectedListener, which is given this dialog
        // as its target.
        gridView.setOnItemSelectedListener(new SvgItemSelectedListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setView(rootLayout);

        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The callback is looked up in order: parent fragment, then the fragment tagged parentTag
        // in the activity's manager, then the activity. If none implements SvgChosenListener,
        // onAttach throws.
        Fragment f = getParentFragment();
        if (f != null && f instanceof SvgChosenListener) {
            callback = (SvgChosenListener) f;
        } else {
            // getArguments is used without a null check, so the fragment must be created with
            // arguments, as newInstance does.
            parentTag = getArguments().getString("parentTag");
            if (parentTag != null) {
                f = getActivity().getFragmentManager().findFragmentByTag(parentTag);
                if (f != null && f instanceof SvgChosenListener) {
                    callback = (SvgChosenListener) f;
                }
            }
        }
        if (callback == null) {
            if (activity instanceof SvgChosenListener) {
                callback = (SvgChosenListener) activity;
            } else {
                throw new IllegalStateException("Either parent Fragment or Activity must implement fragment's callbacks.");
            }
        }
        files = new ArrayList<File>();

        String accepted = getArguments().getString("extensionList");

        // getInt returns 0 when the key is missing, and a limit of 0 would make the filter reject
        // every file.
        maxSvgSizeBytes = getArguments().getInt("maxSvgSizeBytes");

        String dir = getArguments().getString("path");
        if (dir != null) {
            directory = new File(dir);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized to the screen minus the horizontal and vertical margin dimensions.
        // This is done in onStart, after onCreateDialog has produced the dialog whose window is
        // being sized.
        getDialog().getWindow().setLayout(getResources().getDisplayMetrics().widthPixels -
            getResources().getDimensionPixelSize(R.dimen.dialog_horizontal_margins),
                getResources().getDisplayMetrics().heightPixels -
                        getResources().getDimensionPixelSize(R.dimen.dialog_vertical_margins));

        // A fresh task runs on every onStart, so the grid is reloaded each time the dialog becomes
        // visible again.
        loadTask = new SvgLoadTask(this);
        loadTask.execute(gridView);
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // cancel(true) also allows the task's background thread to be interrupted, so loading
        // stops once the dialog closes.
        loadTask.cancel(true);
    }
}
