/*
 * Hosts the glyph grid for the font loaded in MainActivity.fontEditor, with a settings/reset menu,
 * a preview button and a close button. onCreate reads the path, language and save flag from the
 * arguments. onCreateView adds a GridViewPager and records in the activity's private preferences
 * that the grid is open for that path, and onActivityCreated wires the buttons. onResume binds the
 * editor to the pager after a short delay and subscribes to EventBus; onPause unsubscribes. A
 * table event opens EditorFragment for the selected glyph. On teardown, onDestroyView records
 * whether the font changed, and onDestroy, which runs after it, uses that to add or reimport the
 * font in MainFragment and to clear the stored grid state.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.sketch.FontEditorJS;
import com.calrefen.fontmaker.sketch.LanguageSamples;
import com.calrefen.fontmaker.sketch.MainActivity;
import com.calrefen.fontmaker.sp.view.GridViewPager;

import java.io.File;
import java.util.ArrayList;

import garteto.analytics.Analytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class GridFragment extends Fragment {

    private ImageButton moreButton;
    private ImageButton previewButton;
    TextView fontTitleView;
    TextView languageView;
    private MainFragment mainFragment;
    /**
     * When true, the first delayed refresh in onResume saves the sketch once and then clears this
     * flag.
     */
    boolean save = false;
    GridViewPager gridPager = null;
    /**
     * Preview clicks do anything only while this is -1.
     */
    transient int operationState = -1;
    private String fontPath;
    private String langName;
    /**
     * Set in onStop and cleared at the end of onResume, so the delayed refresh is skipped on a
     * resume that follows a stop.
     */
    private boolean stopped = false;
    /**
     * Written in onDestroyView and read in onDestroy, which relies on the framework calling them
     * in that order.
     */
    private boolean changed = false;


    public GridFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        moreButton = (ImageButton) getView().findViewById(R.id.more_btn);
        previewButton = (ImageButton) getView().findViewById(R.id.preview_btn);

        fontTitleView = (TextView) getView().findViewById(R.id.font_title);
        languageView = (TextView) getView().findViewById(R.id.language_text_view);



        moreButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Menu positions follow this list order: position 0 opens settings and
                        // position 1 asks to reset.
                        ArrayList<String> list = new ArrayList<>(2);
                        list.add(getString(R.string.settings));
                        list.add(getString(R.string.reset));

                        final ListPopupWindow window = android.support.constraint.UiUtils.createPopupMenu(GridFragment.this.getActivity(),     // activity
                                view,
                                list,                                     // list
                                -getResources().getDimensionPixelSize(R.dimen.popup_margin_vert),
                                -getResources().getDimensionPixelSize(R.dimen.popup_margin1)
                        );

                        window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                window.dismiss();
                                if (position == 0) {

                                    FontEditorJS fontEditor = ((MainActivity) GridFragment.this.getActivity()).fontEditor;

                                    Fragment fragment = SettingsFragment.newInstance(fontEditor.getOutFontName(),
                                            fontEditor.getAuthorName(),
                                            "License",
                                            fontEditor.getLanguageName(),
                                            fontEditor.getContactInfo());
                                    // Makes this fragment reachable from the settings fragment
                                    // through getTargetFragment, with request code 1000.
                                    fragment.setTargetFragment(GridFragment.this, 1000);
                                    MainFragment.showFragmentWithBackStack(fragment, GridFragment.this, "NEW");
                                    Analytics.track(Analytics.GRID_SETTINGS);

                                } else if(position == 1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                                    builder.setMessage(getString(R.string.msg_reset))
                                            .setPositiveButton(getString(R.string.msg_reset_confirm), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ((MainActivity) GridFragment.this.getActivity()).clearGlyphEdits();
                                                    // After the glyph edits are cleared, the pager and
                                                    // every table view it holds are redrawn so they stop
                                                    // showing the old outlines; null slots are skipped.
                                                    gridPager.invalidate();
                                                    for (int i = 0; i < gridPager.tableViews.length; i++) {
                                                        if (gridPager.tableViews[i] != null) {
                                                            gridPager.tableViews[i].invalidate();
                                                        }
                                                    }
                                                    Analytics.track(Analytics.GRID_RESET);
                                                }
                                            })
                                            .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setCancelable(true);
                                    alertDialog.show();
                                    alertDialog.getWindow().setLayout(
                                            getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins),
                                            ViewGroup.LayoutParams.WRAP_CONTENT);

                                }
                            }
                        });
                        android.support.constraint.UiUtils.showPopupMenu(GridFragment.this.getActivity(), window);

                    }
                });
                previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(operationState == -1) {
                    MainActivity activity = (MainActivity) getActivity();
                    // The output path joins the fonts directory and the font name; for example,
                    // fontsDir "/data/fonts" and name "MyFont" give "/data/fonts/MyFont.ttf".
                    String archiveFilePath = activity.fontsDir + "/" + activity.fontEditor.getOutFontName() + ".ttf";
                    // An up-to-date .ttf is previewed at once. Otherwise GenerateFontTask is
                    // started for the same path instead.
                    if (activity.isFontUpToDate()) {
                        // The String(int[], offset, count) constructor joins the language's code
                        // points into one string, including code points above U+FFFF.
                        int[] languageCharacters = LanguageSamples.getLanguageCodePoints(((MainActivity) getActivity()).fontEditor.getLanguageName());
                        FontEditorJS fontEditor = ((MainActivity) getActivity()).fontEditor;
                        MainFragment.showFragmentWithBackStack(SharePreviewFragmentNew.newInstance(archiveFilePath,
                                        new String(languageCharacters, 0, languageCharacters.length),
                                        fontEditor.getOutFontName(),
                                        fontEditor.getAuthorName(),
                                        fontEditor.getContactInfo(),
                                        fontEditor.getLanguageName(),
                                        fontEditor.getEditedCharacters()),
                                GridFragment.this,
                                "Preview");
                        Analytics.track(Analytics.GRID_PREVIEW);
                    } else {
                        new GenerateFontTask(GridFragment.this, archiveFilePath).execute(archiveFilePath);
                    }
                }
            }
        });

        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.custom_toolbar);
        toolbar.setNavigationIcon(R.drawable.close_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.track(Analytics.GRID_CLOSE);
                // Closing goes through the activity's back handling, so the back stack pops as
                // with the system back key.
                GridFragment.this.getActivity().onBackPressed();
            }
        });

        Fragment fragment = getTargetFragment();
        // mainFragment stays null unless the target is a MainFragment, and both teardown methods
        // branch on that.
        if (fragment != null && fragment instanceof MainFragment) {
            mainFragment = (MainFragment) fragment;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fontPath = getArguments().getString("fontPath");
            langName = getArguments().getString("langName");
            save = getArguments().getBoolean("Save", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_fragment_grid, container, false);

        // The pager is added only when the layout has a child tagged GridContainer; otherwise
        // gridPager stays null.
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view.findViewWithTag("GridContainer");
            if (viewGroup != null) {
                gridPager = new GridViewPager(getActivity());
                viewGroup.addView(gridPager);
            }
        }

        // Stops the window from resizing or panning when the soft keyboard appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Records that the grid is open and which sketch path it shows; onDestroy removes these
        // keys unless the activity is saving.
        getActivity().getPreferences(Context.MODE_PRIVATE)
                .edit()
                .putBoolean("GRID", true)
                .putString("SKETCH", fontPath)
                .apply();
        return view;
    }

    @Override
    public void onDestroyView() {
            super.onDestroyView();
            EventBus eventBus = EventBus.getDefault();
            // Unregisters the pager only if it is registered; this fragment itself is unregistered
            // in onPause.
            if (eventBus.isRegistered(gridPager))
                eventBus.unregister(gridPager);
            // Without a MainFragment target, the fragment found by the tag "MainFragment" is
            // flagged for a refresh instead of getting the callbacks in onDestroy.
            if (mainFragment == null) {
                MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment");
                if (mainFragment != null) {
                    mainFragment.pendingRefresh = true;
                }
            }
            else {
                // Any nonzero change counter counts as changed.
                changed = ((MainActivity) getActivity()).fontEditor.getChangeCounter() != 0;
            }

            // The brush size and angle keys are removed from this shared preferences file whenever
            // the grid view is torn down.
            SharedPreferences preferences = getActivity().getSharedPreferences("fonty", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("curBrushSize");
            editor.remove("curBrushAngle");
            editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mainFragment != null) {
            FontEditorJS fontEditor = ((MainActivity) getActivity()).fontEditor;
            final String sketchPath = ((MainActivity) getActivity()).sketchesDir + "/" + fontEditor.getOutFontName() + ".skf";
            // A new font with a non-empty language is added as a new item. An existing font that
            // changed is reimported from its sketch path (sketchesDir + "/" + name + ".skf")
            // together with fontPath.
            if (fontEditor.isNewFont() && !langName.isEmpty()) {
                mainFragment.addFontItem(sketchPath);
            } else if (changed) {
                mainFragment.importFont(sketchPath, fontPath);
            }
            // Nulled so these callbacks run only once per fragment.
            mainFragment = null;
            // While the activity is saving, the grid keys are kept. Otherwise the removal covers
            // the open flag, the sketch path, and the page and index that the tap listener stores
            // under these names.
            if (!((MainActivity) getActivity()).saving) {
                getActivity().getPreferences(Context.MODE_PRIVATE)
                        .edit()
                        .remove("GRID")
                        .remove("GV_PID")
                        .remove("GV_GID")
                        .remove("SKETCH")
                        .apply();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!stopped) {
            // The refresh runs 100 ms later through the pager's message queue. It sets the title
            // and language from the editor and binds the editor to the pager.
            gridPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String fontName = (((MainActivity) getActivity()).fontEditor.getOutFontName());
                    fontTitleView.setText(fontName);
                    languageView.setText(LanguageSamples.toDisplayName(((MainActivity) getActivity()).fontEditor.getLanguageName()));
                    gridPager.setFontBase(((MainActivity) getActivity()).fontEditor);
                    if (gridPager.getAdapter().getCount() > 1) {
                        getView();
                    }
                    if (save) {
                        ((MainActivity) getActivity()).saveSketch();
                        save = false;
                    }
                }
            }, 100);
        }
        stopped = false;
        // Paired with the unregister in onPause, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().register(this); // subscribe to notification(s)
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this); // unsubscribe from notification(s)
    }

    @Override
    public void onStop() {
        super.onStop();

        stopped = true;
    }

    /**
     * Priority 5000 puts this subscriber ahead of lower-priority subscribers for View events. Only
     * views tagged "tableView" are handled: delivery stops there, and EditorFragment opens when
     * the selected index is below the font's glyph count.
     */
    @Subscribe(priority = 5000)
    public void uiEvent(View view) {
        switch (view.getTag().toString()) {
        case "tableView":
            // EventBus allows cancelling only from a handler on the posting thread, which is this
            // subscriber's default thread mode; later subscribers then do not see the event.
            EventBus.getDefault().cancelEventDelivery(view);
            int position = gridPager.share.selectedIndex;
            if(position < ((MainActivity) getActivity()).fontEditor.getGlyphNumber()) {
                Fragment editor = EditorFragment.newInstance(String.valueOf(position), "");
                MainFragment.showFragmentWithBackStack(editor, this, "Glyph");
                editor.setTargetFragment(this, 0);
            }
            break;
        }
    }

    /**
     * Opens the generated .ttf in an app that views fonts, when one is installed.
     */
    void launchExternalViewer(String fontFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(fontFilePath)), "application/x-font-truetype");
        // When no app handles the font MIME type, startActivity throws ActivityNotFoundException;
        // it is caught and logged, so nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
    }
}
