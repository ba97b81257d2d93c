/*
 * Hosts the start screen: a vertical list of recent fonts plus buttons that open either the
 * new-font dialog or a file chooser for .ttf files. The list is rebuilt on every resume by
 * clearing the adapter and starting a LoadFontsTask, and later changes arrive through importFont
 * and addFontItem. A static clickEnabled flag is cleared whenever a dialog is opened and set again
 * through enableClicks, so taps made while a dialog is up do not open a second one. The static
 * showFragmentWithBackStack helper is also used by NewFragment to push the editor over this
 * fragment.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.filechooser.utils.FileClickListener;
import com.calrefen.fontmaker.filechooser.utils.FileSelectionAndSaveFrg;
import garteto.analytics.Analytics;
import garteto.model2.FontInfo;
import garteto.recent.LoadFontsTask;
import garteto.recent.RecentFontsAdapter;

import java.io.File;
import java.util.ArrayList;

public class MainFragment extends Fragment implements FileClickListener {
    /**
     * Shared by all instances because it is static: false from the moment either button opens a
     * dialog until enableClicks runs, which NewFragment does in onDestroy.
     */
    static boolean clickEnabled = true;
    public RecyclerView previewRecycler;
    public LinearLayout noSketchesView;
    public View container;
    FileSelectionAndSaveFrg fileSelector;
    /**
     * Flag read and cleared by ScrollRestoreRunnable, which only reloads the list while it is
     * true; volatile so a write from another thread is seen there.
     */
    volatile boolean pendingRefresh = false;
    private String sketchDir;
    private LinearLayoutManager layoutManager;
    RecentFontsAdapter adapter;
    private TextView openButton;
    TextView newButton;

    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Time in milliseconds of the last accepted transition, used by showFragmentWithBackStack to
     * drop requests less than 1000 ms apart; onResume resets it to 0.
     */
    private static long lastTransitionTime = 0;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated ( savedInstanceState );

        // The views exist only after onCreateView has inflated the layout, so they are looked up
        // here rather than in onCreate.
        previewRecycler = (RecyclerView)getView ().findViewById (R.id.preview_recycler);
        noSketchesView = (LinearLayout) getView ().findViewById(R.id.no_sketches);
        openButton = (TextView) getView ().findViewById(R.id.open_btn);
        newButton = (TextView) getView ().findViewById(R.id.new_btn);

        previewRecycler.setHasFixedSize (true);

        layoutManager = new LinearLayoutManager (getActivity ());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        previewRecycler.setLayoutManager( layoutManager );

        // sketchDir was read from the arguments in onCreate, which runs before this method, so the
        // adapter receives the value passed by the creator (null if no arguments were given).
        adapter = new RecentFontsAdapter (this, sketchDir);
        previewRecycler.setAdapter (adapter);
        newButton.setOnClickListener ( new View.OnClickListener () {

            @Override
            public void onClick(View v) {
                // Opening the dialog clears the flag, so a second tap before the dialog is
                // destroyed does nothing.
                if (clickEnabled) {
                    NewFragment dialog = NewFragment.newInstance ( getTag () );
                    dialog.show ( getFragmentManager (), "NEW" );
                    clickEnabled = false;
                }
            }
        } );

        openButton.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View view) {

                if (clickEnabled) {
                    String[] selectedExtentions = {".ttf"};

                    // The app's own folder on external storage; the "/ExampleFonts" and "/fonts"
                    // roots below are built from it.
                    String rootDir = Environment.getExternalStorageDirectory() + "/" + ((MainActivity) getActivity()).rootDirName;

                    // extraRoots, extraLabels and icons are parallel arrays: index i of each
                    // describes the same root, so all three must keep the same length and order.
                    String[] extraRoots = {"/system/fonts", rootDir + "/ExampleFonts", rootDir + "/fonts"};
                    String[] extraLabels = { "Device Fonts", "Sample Fonts", "My Fonts" };
                    int[] icons = { R.drawable.ic_system_folder_normal, R.drawable.ic_example_folder_normal, R.drawable.ic_my_folder_normal };


                    fileSelector = FileSelectionAndSaveFrg.newInstance(FileSelectionAndSaveFrg.Mode.FileSelector, extraRoots, extraLabels, icons,   "",  R.string.msg_choose_confirm, R.string.msg_cancel,
                            R.string.select_file_title, R.drawable.ic_dialog_folder_normal, R.drawable.ic_dialog_file_normal,0, getTag(), getResources().getString(R.string.disclaimer));


                    // The loop body runs once (i is 0 only), so the filter is built from the
                    // single ".ttf" extension.
                    ArrayList<String> extensions = new ArrayList<String>();
                    for (int i = 0; i <= 0; i++) {
                        extensions.add(selectedExtentions[0]);
                    }
                    fileSelector.fileFilter = FileSelectionAndSaveFrg.createExtensionFilter(extensions);

                    // The chooser reports its result back through the FileClickListener methods of
                    // this class, such as onPairSelected.
                    fileSelector.show(getFragmentManager(), "File Selector");
                    clickEnabled = false;
                }

            }
        });

    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        if (getArguments () != null) {
            // The directory whose fonts the recent list shows; stays null when the fragment was
            // created without arguments.
            sketchDir = getArguments ().getString("Sketch_dir");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps the parent container the view will be attached to; the view is inflated with
        // attachToRoot false because the fragment framework adds it itself.
        this.container = container;
        View view = inflater.inflate(R.layout.ui_fragment_main, container, false);


        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach ( context );
    }

    @Override
    public void onDetach() {
        super.onDetach ();
    }

    @Override
    public void onResume() {
        // adapter is null only if onActivityCreated has not run. The list is emptied and marked
        // loading before LoadFontsTask refills it, so the screen never shows stale entries next to
        // reloaded ones.
        if (adapter != null) {
            adapter.loading = true;
            adapter.fonts.clear ();
            adapter.notifyDataSetChanged ();
            new LoadFontsTask (adapter).execute();
        }
        super.onResume ();
        // Clearing the timestamp lets the first transition after returning to this screen go
        // through without waiting out the 1000 ms window.
        lastTransitionTime = 0;


    }


    @Override
    public void onPause() {
        super.onPause ();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {

       super.onSaveInstanceState ( outState );
    }

    /**
     * Called when a dialog opened from this screen goes away, so the buttons respond again.
     */
    public static void enableClicks() {
        clickEnabled = true;
    }

    @Override
    public final void onPairSelected(String dir, String fileName) {
        // Joins the two parts with the platform separator, e.g. dir "/system/fonts" and fileName
        // "a.ttf" give "/system/fonts/a.ttf", and opens it off the UI thread.
        new OpenFontTask(this).execute(new String[]{dir + File.separator + fileName});
    }

    @Override
    public final boolean canSelectPair(String dir, String fileName) {
        // A pair can be chosen only when both a folder and a file name are present.
        return dir != null && fileName != null;
    }

    @Override
    public final void onFileClicked(String fileName, String fontMessage) {
        Analytics.logEvent(Analytics.EVENT_FONT_INFO);
        FontInfoDialog.newInstance(fileName, fontMessage).show(getFragmentManager(), "fontInfo");
    }

    public final void importFont(final String fontName, final String dir) {
        // While LoadFontsTask is still filling the list, a refresh now could be lost or duplicated
        // by the reload. The refresh is therefore queued on AsyncTask.SERIAL_EXECUTOR, the
        // executor that AsyncTask.execute uses, so it runs after the pending load's background
        // work, on a worker thread.
        if (!adapter.isLoading()) {
            adapter.refreshFile(fontName, dir);
        } else {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override public void run() {
                    adapter.refreshFile(fontName, dir );
                }
            });
        }
    }

    public final void addFontItem(String fontName) {
        // fromSketchFile may return null, for instance for a file it cannot read; then the list is
        // left unchanged.
        FontInfo fontInfo = FontInfo.fromSketchFile(fontName);
        if (fontInfo != null) adapter.addFont(fontInfo);
    }

    /**
     * Initiates empty preview screen
     */
    public final void showEmptyState() {
        noSketchesView.setVisibility(View.VISIBLE);
        ImageView img = ((ImageView)noSketchesView.findViewById(R.id.no_sketches_img));
        img.setImageResource(R.drawable.letters_empty_screen);
        // Tapping the empty-state area behaves like the New button, including its clickEnabled
        // check.
        noSketchesView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newButton.callOnClick();
            }
        } );

    }

    public static void showFragmentWithBackStack(Fragment fragment, Fragment parent, String tag ){
        long currentTime = System.currentTimeMillis();
        // Debounce: with a transition accepted at t=5000 ms, a call at 5600 ms is ignored (600 <
        // 1000) and one at 6000 ms goes through.
        if(currentTime - lastTransitionTime >= 1000) {
            lastTransitionTime = currentTime;
            FragmentManager fragmentManager = parent.getActivity ().getFragmentManager ();
            // A fragment already shown under this tag is not added a second time.
            if (fragmentManager.findFragmentByTag(tag) == null) {
                // The new fragment goes into the parent's own container, and the parent is hidden
                // rather than removed, so popping the back-stack entry named by tag shows it
                // again. commitAllowingStateLoss lets the commit run even after the activity saved
                // its state.
                fragmentManager.beginTransaction()
                        .add(parent.getId(), fragment, tag)
                        .hide(parent)
                        .addToBackStack(tag)
                        .setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .commitAllowingStateLoss();

            }
        }
    }

}
