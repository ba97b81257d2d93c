/*
 * Shows a full-screen dialog for one font file: a sideways-scrolling preview of sample letters in
 * the font's typeface, and a table with two rows per name record. newInstance packs the path and
 * title into the fragment arguments. onCreate reads them and loads both the Typeface and the name
 * table; if either fails, it shows an error alert and dismisses itself. onCreateView inflates the
 * layout, onActivityCreated fills it from the typeface and name table loaded earlier, and onStart
 * makes the window full screen and colors the status bar.
 */
package com.calrefen.fontmaker.ui;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.util.HashMap;

import garteto.recent.LettersAdapter;

import org.apache.batik.svggen.font.Font;

public class FontInfoDialog extends DialogFragment {

    /**
     * Labels for the numeric name IDs of a TrueType/OpenType name table. They are keyed by the ID
     * as a string, so the even entries of nameTable can be looked up directly.
     */
    private static HashMap<String, String> nameLabels = new HashMap<>();
    private RecyclerView previewRecycler;
    private LettersAdapter previewAdapter;
    private String sampleText = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz";
    private String fontTitle;
    private String fontPath;
    private Typeface typeface;
    /**
     * Flat array of alternating entries: each even index holds a name ID string, and the odd index
     * after it holds that record's text.
     */
    private String[] nameTable;

    static {
        nameLabels.put("0", "Copyright");
        nameLabels.put("1", "Font Family");
        nameLabels.put("2", "Font Subfamily");
        nameLabels.put("3", "Unique subfamily identification");
        nameLabels.put("4", "Full name");
        nameLabels.put("5", "Version");
        nameLabels.put("6", "PostScript name");
        nameLabels.put("7", "Trademark");
        nameLabels.put("8", "Manufacturer");
        nameLabels.put("9", "Designer");
        nameLabels.put("10", "Description");
        nameLabels.put("11", "Vendor URL");
        nameLabels.put("12", "Designer URL");
        nameLabels.put("13", "License");
        nameLabels.put("14", "License URL");
    }

    public FontInfoDialog() {
    }

    /**
     * Values go into the arguments Bundle because fragment arguments are kept when the framework
     * recreates the fragment.
     */
    public static FontInfoDialog newInstance(String fontFilePath, String fontName) {
        FontInfoDialog fragment = new FontInfoDialog();
        Bundle args = new Bundle();
        args.putString("fontPath", fontFilePath);
        args.putString("fontTitle", fontName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        previewRecycler = (RecyclerView) getView().findViewById(R.id.preview_letters_recycler);
        // Runs once the view exists and stretches the dialog window to fill the screen in both
        // directions.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        previewAdapter = new LettersAdapter(40, typeface, null, sampleText);
        previewRecycler.setHasFixedSize(true);
        // Two spans in horizontal orientation lay the letters out in two rows that scroll
        // sideways.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        previewRecycler.setLayoutManager(layoutManager);
        previewRecycler.setAdapter(previewAdapter);

        TableLayout table = (TableLayout) getView().findViewById(R.id.table);
        // Letting column 0 shrink while every column stretches keeps rows at the table width, so
        // long values wrap instead of running off screen.
        table.setColumnShrinkable(0, true);
        table.setStretchAllColumns(true);

        if (nameTable != null) {
            // Steps two entries at a time, one name record per pass. Each pass adds a title row
            // with the ID's label in the accent color, then a bordered row with the record's
            // value.
            for (int i = 0; i < nameTable.length; i += 2) {
                TableRow tableRow = new TableRow(getActivity());
                TextView tname = new TextView(getActivity());
                TextView tvalue = new TextView(getActivity());
                // An ID absent from nameLabels gives a null label, which TextView shows as empty
                // text.
                tname.setText(nameLabels.get(nameTable[i]));
                tname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tname.setTextColor(getResources().getColor(R.color.colorAccent));
                tableRow.setGravity(Gravity.TOP);
                tableRow.addView(tname);
                table.addView(tableRow, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

                tvalue.setText(nameTable[i + 1]);

                TableRow tableRow2 = new TableRow(getActivity());
                tableRow2.setBackground(getActivity().getResources().getDrawable(R.drawable.table_border));
                tableRow2.addView(tvalue);

                // The cast holds because addView above gave tname TableRow.LayoutParams, a
                // subclass of LinearLayout.LayoutParams. Reading the params before the view is
                // added would return null.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tname.getLayoutParams();
                params.setMargins(0,
                        getResources().getDimensionPixelSize(R.dimen.table_margin_title_top),
                        0,
                        getResources().getDimensionPixelSize(R.dimen.table_margin_title_bot));
                // requestLayout makes the changed margins apply in the next layout pass; the value
                // row below gets only a bottom margin.
                tname.requestLayout();

                params = (LinearLayout.LayoutParams) tvalue.getLayoutParams();
                params.setMargins(0,
                        0,
                        0,
                        getResources().getDimensionPixelSize(R.dimen.table_margin_description_bot));
                tvalue.requestLayout();

                table.addView(tableRow2, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            }
        }

        TextView tvTitle = (TextView) getView().findViewById(R.id.details_title);
        tvTitle.setText(fontTitle);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.details_toolbar);
        toolbar.setNavigationIcon(R.drawable.close_btn);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style is applied only when arguments are present.
        if (getArguments() != null) {
            fontPath = getArguments().getString("fontPath");
            fontTitle = getArguments().getString("fontTitle");
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomAlertDialogChild);
        }

        // An exception from either load lands here. Nulling typeface makes the check below treat a
        // failed name table read the same as a failed typeface.
        try {
            typeface = Typeface.createFromFile(fontPath);
            nameTable = Font.getNameTable(fontPath);
        } catch (Exception e) {
            typeface = null;
        }
        // onActivityCreated needs both values. When either is missing, the user gets an error
        // alert sized to the screen width minus the dialog margins, and this fragment dismisses
        // itself.
        if (nameTable == null || typeface == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
            builder.setMessage("Font file either is corrupted or not supported")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(true);
            alertDialog.show();
            alertDialog.getWindow().setLayout(
                    getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // both exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the dialog fragment places the returned
        // view itself.
        View view = inflater.inflate(R.layout.ui_fragment_dialog_preview, container, false);
        return view;
    }
}
