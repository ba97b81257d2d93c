/*
 * A font preview-and-share screen for a generated font file. The creation arguments are read into
 * fields in onCreate, and the font is loaded there. onActivityCreated then wires a ViewFlipper
 * whose child 0 is a live text preview and whose child 1 is a share page. The preview can be typed
 * with a custom on-screen keyboard or the system one, resized with a seek bar, and saved as a JPEG
 * screenshot. The share page mails the font file or copies it into an external fonts folder, and
 * can then open an editor app through a custom URI. A shared key listener and the toolbars move
 * back from the share page to the preview.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;
import com.calrefen.fontmaker.ui.view.input.FontyKeyboardView;
import com.calrefen.fontmaker.ui.view.input.InputKeyboardController;
import garteto.settings.AppSettings;
import garteto.model.CrossPromotionItem;
import garteto.recent.CrossPromotionAdapter;
import garteto.recent.LettersAdapter;
import garteto.analytics.Analytics;
import garteto.model2.KeyboardLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SharePreviewFragmentNew extends Fragment {
    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String FONT_PATH = "fontPath";
    private static final String EDITED_CHARS = "editedChars";
    private static final String LETTERS = "letters";
    private static final String TITLE = "title";
    private static final String AUTHOR = "author";
    private static final String CONTACT = "contact";
    private static final String LANGUAGE = "language";
    TextView previewHint;
    TextView sizeTextView;
    EditText previewEditText;
    TextView renlenexText;
    View launchPaView;
    //Share button
    private ImageButton shareButton;
    private ImageButton screenshotButton;
    private RecyclerView shareLettersRecycler;
    private LettersAdapter lettersAdapter;
    private ImageButton shareMailButton;
    private ImageButton shareRenlenexButton;
    private TextView fontTitleView;
    private TextView fontAuthorView;
    private TextView fontContactView;
    /**
     * Picks which branch of the switch in onActivityCreated runs: preview plus share page, share
     * page only, or preview only.
     */
    private String mode = "previewandshare";
    String fontPath;
    private String letters;
    String title;
    private String author;
    private String contact;
    private String language;
    private String editedChars;
    private SeekBar sizeSeekBar;
    ImageButton doneButton;
    ViewFlipper viewFlipper;
    FrameLayout keyboardContainer;
    private Typeface typeface;

    /**
     * When true, the custom FontyKeyboardView is used and the system soft keyboard is kept hidden.
     * When false, the system keyboard is forced open after a delay.
     */
    boolean keyboardEnabled = true;

    //Cross Promotion
    private ArrayList<CrossPromotionItem> crossPromItems = new ArrayList<CrossPromotionItem>();
    private RecyclerView crossPromRecyclerView;
    private CrossPromotionAdapter crossPromAdapter;

    /**
     * Gates both share buttons. Their click handlers do nothing while this is false.
     */
    boolean shareEnabled = true;

    public SharePreviewFragmentNew() {
    }

    /**
     * Stores every argument as a string in the fragment's Bundle, so onCreate can rebuild the
     * fields after the system recreates the fragment. Any argument may be null.
     */
    public static SharePreviewFragmentNew newInstance(String fontPath, String letters, String title, String author, String contact, String language, String editedChars) {
        SharePreviewFragmentNew fragment = new SharePreviewFragmentNew();
        Bundle args = new Bundle();
        args.putString(FONT_PATH, fontPath);
        args.putString(LETTERS, letters);
        args.putString(TITLE, title);
        args.putString(AUTHOR, author);
        args.putString(CONTACT, contact);
        args.putString(LANGUAGE, language);
        args.putString(EDITED_CHARS, editedChars);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Preview View
        viewFlipper = (ViewFlipper) getView().findViewById(R.id.vf);
        shareButton = (ImageButton) getView().findViewById(R.id.share_btn);
        doneButton = (ImageButton) getView().findViewById(R.id.done_btn);
        viewFlipper.setDisplayedChild(0);
        // In the default "previewandshare" mode, Done stays disabled and dimmed until a share
        // action succeeds. Both the mail and the folder-copy handlers re-enable it.
        switch (mode) {
            case "previewandshare":
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The soft keyboard is hidden before flipping, so it does not stay over
                        // the share page.
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(previewEditText.getWindowToken(), 0);
                        viewFlipper.setDisplayedChild(1);
                        // Focusing child 1 lets the shared keyListener set on it receive the back
                        // key while the share page is shown.
                        viewFlipper.getChildAt(1).requestFocus();
                    }
                });
                doneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
                doneButton.setEnabled(false);
                doneButton.setAlpha(0.3f);
                break;
            case "shareonly":
                viewFlipper.setDisplayedChild(1);
                break;
            case "previewonly":
                viewFlipper.setDisplayedChild(0);
                shareButton.setVisibility(View.INVISIBLE);
                break;
        }

        previewEditText = (EditText) getView().findViewById(R.id.preview_edit_text);
        // The same keyListener is attached to the share page, so the back key is handled the same
        // way on both flipper children.
        previewEditText.setOnKeyListener(keyListener);
        // keyboardContainer is null until the keyboard setup further down runs, and stays null
        // when keyboardEnabled is false, hence the null checks.
        previewEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (keyboardContainer != null) {
                    if (hasFocus) {
                        keyboardContainer.setVisibility(View.VISIBLE);
                    } else {
                        keyboardContainer.setVisibility(View.GONE);
                    }
                }
            }
        });
        previewEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardContainer != null) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        // Child 1 must be focusable in touch mode to take focus and get key events when the share
        // page is shown.
        viewFlipper.getChildAt(1).setFocusableInTouchMode(true);
        viewFlipper.getChildAt(1).setOnKeyListener(keyListener);

        previewHint = (TextView) getView().findViewById(R.id.preview_hint);

        sizeSeekBar = (SeekBar) getView().findViewById(R.id.size_seek_bar);
        sizeTextView = (TextView) getView().findViewById(R.id.size_text_view);

        shareLettersRecycler = (RecyclerView) getView().findViewById(R.id.share_letters_recycler);


        // Ratio between the custom font's line height and the default font's, used to size the hint
        final Paint arialPaint = new Paint();
        arialPaint.setTypeface(typeface);
        Paint.FontMetrics customFM = arialPaint.getFontMetrics();
        float customTextSize = customFM.top - customFM.bottom;
        arialPaint.setTypeface(Typeface.DEFAULT);
        Paint.FontMetrics arialFM = arialPaint.getFontMetrics();
        float arialTextSize = arialFM.top - arialFM.bottom;
        // Both differences are negative because the top metric is above the baseline, so the ratio
        // is positive. For example, -30 for the custom font over -20 for the default gives 1.5,
        // and the hint is then drawn 1.5 times the preview's text size.
        final float percentageTextSize = customTextSize/arialTextSize;
        int progress = sizeSeekBar.getProgress();

        // The seek bar starts at 0, so 12 is the smallest text size. Progress 8 gives size 20 for
        // the edit text and, with a ratio of 1.5, size 30 for the hint. These sizes are in sp
        // because the one-argument setTextSize is used.
        final int progressWithOffset = progress + 12;
        previewEditText.setTextSize(progressWithOffset);
        previewHint.setTextSize(percentageTextSize * progressWithOffset);

        previewEditText.requestFocus();


        sizeTextView.setText(String.valueOf(progressWithOffset));

        screenshotButton = (ImageButton) getView().findViewById(R.id.screenshot_btn);

        screenshotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filePath = null;

                // An empty preview saves nothing, but the screenshot event is still tracked below.
                if (!previewEditText.getText().toString().equals("")) {
                    TextView textView = new TextView(getActivity());
                    textView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    textView.setSingleLine(false);
                    textView.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                    // An offscreen TextView copies the preview's typeface, text, pixel size and
                    // width, so the image wraps lines the same way as the edit text.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(previewEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textView.setTypeface(previewEditText.getTypeface());
                    textView.setText(previewEditText.getText());
                    // getTextSize is in pixels, so it is set back in pixels.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewEditText.getTextSize());
                    textView.setTextColor(Color.BLACK);
                    // The width is fixed to the preview's width and the height is left open.
                    // Measuring and laying out by hand lets the view render without being attached
                    // to a window.
                    textView.measure(View.MeasureSpec.makeMeasureSpec(previewEditText.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());

                    textView.setDrawingCacheEnabled(true);
                    textView.buildDrawingCache();
                    // A null drawing cache is treated as text too large to render, and only a
                    // toast is shown.
                    if (textView.getDrawingCache() != null) {
                        // A mutable ARGB copy is made so a white background can be painted onto
                        // it. Without that, the transparent areas would not come out white in the
                        // JPEG.
                        Bitmap bitmap = textView.getDrawingCache().copy(Bitmap.Config.ARGB_8888, true);
                        textView.destroyDrawingCache();

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(Color.WHITE);
                        canvas.drawBitmap(textView.getDrawingCache(), 0, 0, null);

                        try {
                            File root = new File(Environment.getExternalStorageDirectory()
                                    .toString() + "/Pictures/Fonty");
                            if (!root.exists())
                                root.mkdirs();

                            // Picks the first free name. If "Neo_1.jpg" already exists, the loop
                            // moves on and writes "Neo_2.jpg", so earlier screenshots are never
                            // overwritten.
                            int suffix = 1;
                            do {
                                filePath = root.getAbsolutePath() + "/"+title+"_" + suffix + ".jpg";
                                suffix++;
                            } while (new File(filePath).exists());

                            OutputStream fOut = new FileOutputStream(new File(filePath));

                            // JPEG at quality 25, trading image quality for a small file.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fOut);

                            fOut.flush();
                            fOut.close();

                            Toast.makeText(getActivity(), "Saved to "+filePath, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The media scan is requested after the write attempt, so the saved image
                        // shows up in gallery apps.
                        new MediaScanClient(getActivity(), filePath, "image/png");
                    } else {
                        Toast.makeText(getActivity(), "Text too large", Toast.LENGTH_SHORT).show();
                    }
                }

                Analytics.track(Analytics.SCREENSHOT);
            }
        });

        previewEditText.requestFocus();
        previewEditText.setTypeface(typeface);

        if (keyboardEnabled) {
            keyboardContainer = (FrameLayout) getView().findViewById(R.id.keyboard_view_container);
            InputKeyboardController controller = new InputKeyboardController(getActivity());
            controller.setTypeface(typeface);
            final FontyKeyboardView view;
            // With no language argument, the English keyboard layout is used.
            if (this.language != null) {
                view = controller.showKeyboard(KeyboardLayout.forLanguage(this.language));
            } else {
                view = controller.showKeyboard(KeyboardLayout.forLanguage("English"));
            }
            // Schedules one redraw of the keyboard view 50 ms after it is set up.
            view.postDelayed(new Runnable() {
                public void run() {
                    view.invalidate();
                }
            }, 50);
            String customChars = "";

            if (this.editedChars != null) {
                customChars = this.editedChars;
            }
            // A null editedChars argument is passed on to the controller as an empty string.
            controller.setEditedCharacters(customChars);
            keyboardContainer.addView(view);
            keyboardContainer.setVisibility(View.VISIBLE);
            // Keeps the system soft keyboard from appearing, since text is entered through the
            // custom keyboard in keyboardContainer.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            previewEditText.setTextIsSelectable(true);
            // The touch is passed to the edit text by hand, so the cursor and selection still
            // work. The system keyboard the view might then open is hidden right away. Returning
            // true stops the default handling.
            previewEditText.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    v.onTouchEvent(event);
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
            });
        } else {
            // Without the custom keyboard, the system keyboard is forced open 80 ms later through
            // showKeyboardRunnable.
            getView().postDelayed(showKeyboardRunnable, 80);
        }

        previewEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint is shown only while the preview text is empty. It sits in place, so
                // INVISIBLE is used rather than GONE.
                if (s.toString().equals("")) {
                    previewHint.setVisibility(View.VISIBLE);
                } else {
                    previewHint.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same 12 offset as at setup, so the size label, the edit text and the hint
                // stay in step with the seek bar.
                progress += 12;
                previewEditText.setTextSize(progress);
                previewHint.setTextSize(percentageTextSize * progress);

                sizeTextView.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Tracked once when the drag ends, not on every progress step.
                Analytics.track(Analytics.TEXT_SIZE_CHANGE);
            }
        });

        Toolbar previewToolbar = (Toolbar) getView().findViewById(R.id.preview_toolbar);
        previewToolbar.setNavigationIcon(R.drawable.close_btn);
        previewToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.track(Analytics.PREVIEW_CLOSE);
                getActivity().onBackPressed();
            }
        });

        fontTitleView = (TextView) getView().findViewById(R.id.font_title);
        fontAuthorView = (TextView) getView().findViewById(R.id.font_author);
        fontContactView = (TextView) getView().findViewById(R.id.font_contact);

        shareMailButton = (ImageButton) getView().findViewById(R.id.share_mail_btn);


        shareRenlenexButton = (ImageButton) getView().findViewById(R.id.share_renlenex_btn);

        shareLettersRecycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        shareLettersRecycler.setLayoutManager(llm);


        lettersAdapter = new LettersAdapter(getActivity(), typeface, letters);
        shareLettersRecycler.setAdapter(lettersAdapter);


        fontTitleView.setText(title);
        fontAuthorView.setText(author);
        fontContactView.setText(contact);

        final Toolbar shareToolbar = (Toolbar) getView().findViewById(R.id.share_toolbar);
        shareToolbar.setNavigationIcon(R.drawable.back_button);
        shareToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same return path as a back press on the share page: show the preview, focus it,
                // and reopen the system keyboard when the custom one is off.
                viewFlipper.setDisplayedChild(0);
                previewEditText.requestFocus();
                if (!keyboardEnabled) {
                    getView().postDelayed(showKeyboardRunnable, 80);
                }
            }
        });

        shareMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareEnabled) {
                    Analytics.track(Analytics.SHARE_MAIL);
                    Intent dialIntent = new Intent(Intent.ACTION_SENDTO);
                    // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps. The
                    // title becomes the subject.
                    dialIntent.setData(Uri.parse("mailto:"));
                    dialIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    dialIntent.putExtra(Intent.EXTRA_TEXT, "A fonty created with Fonty");
                    File file = new File(fontPath);
                    // The font file is attached only if it exists and can be read. Otherwise an
                    // error toast is shown and Done stays disabled.
                    if (file.exists() && file.canRead()) {
                        dialIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        startActivity(Intent.createChooser(dialIntent, "Select app to share"));
                        doneButton.setAlpha(1f);
                        doneButton.setEnabled(true);
                    } else {
                        Toast.makeText(getActivity(), "Attachment Error", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shareRenlenexButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareEnabled) {
                    // The folder is created if missing. If creating it fails, an error dialog is
                    // shown and nothing is copied.
                    File mRenleNexFontsDir = new File(Environment.getExternalStorageDirectory() + "/RenleNex/fonts");
                    if (!mRenleNexFontsDir.exists()) {
                        if (!mRenleNexFontsDir.mkdirs()) {
                            showErrorDialog("Target font directory doesn't exist !");
                            return;
                        }
                    }

                    byte[] result = FileUtils.readFileBytes(fontPath);
                    // The name is taken from the last "/" on, so the slash is kept. For example,
                    // ".../out/MyFont.ttf" becomes "/MyFont.ttf", which is appended to the folder
                    // path. fontPath must contain a "/".
                    String fileName = fontPath.substring(fontPath.lastIndexOf("/"));
                    FileUtils.writeBytes(mRenleNexFontsDir.getPath()
                            + fileName, result);
                    // renlenexText and launchPaView are assigned later in this method. This works
                    // because clicks only arrive after setup has finished.
                    renlenexText.setVisibility(View.VISIBLE);
                    launchPaView.setVisibility(View.VISIBLE);
                    // Selecting the text view lets it scroll as a marquee, if its layout sets one
                    // up.
                    getView().findViewById(R.id.renlenex_text).setSelected(true);

                    doneButton.setAlpha(1f);
                    doneButton.setEnabled(true);
                }
            }
        });

        // The launch view is hidden until the font has been copied into the folder, and the copy
        // handler makes it visible.
        launchPaView = getView().findViewById(R.id.launch_pa);
        launchPaView.setClickable(true);
        launchPaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled on click to block repeat launches. onResume enables it again when the
                // user comes back.
                launchPaView.setEnabled(false);
                Analytics.track(Analytics.RENLENEX_LAUNCH);
                Intent i = new Intent();

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("renlenex")
                        .authority("editor")
                        .appendQueryParameter("component", "text");
                if (!previewEditText.getText().toString().trim().equals("")) {
                    builder.appendQueryParameter("text", previewEditText.getText().toString());
                }
                Uri uri = builder.build();
                i.setData(uri);


                // Checks that some installed activity can handle the URI before starting it. If
                // none can, a store page for the app is opened instead.
                List<ResolveInfo> activities = getActivity().getPackageManager().queryIntentActivities(i, 0);
                boolean isIntentSafe = activities.size() > 0;
                if (isIntentSafe) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlenex.studio")));
                }
            }
        });
        launchPaView.setVisibility(View.GONE);

        renlenexText = (TextView) getView().findViewById(R.id.share_renlenex_text);
        if (renlenexText != null) {
            renlenexText.setVisibility(View.GONE);
        }

        //Setup Cross-Promotion
        // The config list may be null. The items are added to the field list that the adapter
        // shares.
        if (AppSettings.getInstance().config.crossPromotionItems != null) {
            crossPromItems.addAll(AppSettings.getInstance().config.crossPromotionItems);
        }

        crossPromRecyclerView = (RecyclerView) getView().findViewById(R.id.cross_prom_rec_view);
        crossPromRecyclerView.setHasFixedSize(true);
        crossPromRecyclerView.setClipToPadding(false);
        crossPromRecyclerView.setNestedScrollingEnabled(false);
        // A one-column grid laid out vertically, which lists the cross-promotion items one under
        // another.
        GridLayoutManager llm1 = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        crossPromRecyclerView.setLayoutManager(llm1);
        crossPromRecyclerView.setItemAnimator(new DefaultItemAnimator());
        crossPromAdapter = new CrossPromotionAdapter(crossPromItems, getActivity());

        crossPromRecyclerView.setAdapter(crossPromAdapter);
    }

    /**
     * Handles only the back key, and only on key up, so the matching key-down is not consumed. The
     * order is: leave the share page if it is shown, else hide the custom keyboard if it is
     * visible, else pass the back press to the activity.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((event.getAction() == KeyEvent.ACTION_UP) &&
                    (keyCode == KeyEvent.KEYCODE_BACK)) {

                if (viewFlipper.getDisplayedChild() == 1) {
                    viewFlipper.setDisplayedChild(0);
                    previewEditText.requestFocus();
                    if (!keyboardEnabled) {
                        getView().postDelayed(showKeyboardRunnable, 80);
                    }
                } else if (keyboardContainer != null && keyboardContainer.getVisibility() == View.VISIBLE) {
                    keyboardContainer.setVisibility(View.GONE);
                } else {
                    getActivity().onBackPressed();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Shows a message dialog with an "Ok" button that cancels it. It uses getActivity(), so the
     * fragment must be attached when this is called.
     */
    final void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        alertDialogBuilder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // This setting on the built dialog overrides the builder's setCancelable(false), so back
        // or an outside touch can still dismiss it.
        alertDialog.setCancelable(true);
        alertDialog.show();
        // The width is the screen width minus the margin dimension. It is set after show(), once
        // the dialog window exists.
        int width = getActivity().getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins);
        alertDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, every field stays null and the typeface cannot be loaded, so the
        // error path below runs.
        if (getArguments() != null) {
            this.fontPath = getArguments().getString(FONT_PATH);
            this.letters = getArguments().getString(LETTERS);
            this.title = getArguments().getString(TITLE);
            this.author = getArguments().getString(AUTHOR);
            this.contact = getArguments().getString(CONTACT);
            this.language = getArguments().getString(LANGUAGE);
            this.editedChars = getArguments().getString(EDITED_CHARS);
        }
        // Typeface.createFromFile can throw on a missing or unreadable file. A throw is mapped to
        // null, so both failures take the same path.
        try {
            this.typeface = Typeface.createFromFile(this.fontPath);
        } catch (Exception e) {
            this.typeface = null;
        }
        // If the font cannot be loaded, an error is shown and the fragment removes itself, so a
        // screen with no usable font is not kept.
        if (typeface == null) {
            showErrorDialog("Generated font file is corrupted");
            getActivity().getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_fragment_share_preview_new, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the launch view that its click handler disabled, once the user comes back to
        // this screen.
        launchPaView.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides any soft keyboard still showing for the preview when the fragment is no longer in
        // the foreground.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(previewEditText.getWindowToken(), 0);
    }

    /**
     * Forces the system soft keyboard open. It is posted with an 80 ms delay from the places that
     * return to the preview when the custom keyboard is off.
     */
    Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
        }
    };
}
