/*
 * Shows a preview screen for a font file whose path arrives in the fragment arguments. onCreate
 * loads the typeface from that path; if loading fails, it hides the fragment and pops the back
 * stack once an error dialog is dismissed. onActivityCreated then wires the views: it applies the
 * typeface to an edit box, scales a hint to match, and, when useKeyboard is set (the default),
 * fills a container with an in-app keyboard drawn in the same typeface in place of the system one.
 * The static helpers serve the buttons: shareFont builds a chooser from a mail intent plus a fixed
 * set of packages, and saveFontToStorage copies the file to a fixed external folder before
 * openInRenlenex fires a deep link or falls back to a store page.
 */
package com.calrefen.fontmaker.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.service.KbSettings;
import com.calrefen.fontmaker.filechooser.utils.FileUtils;
import com.calrefen.fontmaker.ui.view.input.FontyKeyboardView;
import com.calrefen.fontmaker.ui.view.input.InputKeyboardController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garteto.analytics.Analytics;
import garteto.model2.KeyboardLayout;

/**
 * This fragment shows a preview of a generated font and lets the user share it or use it in RenleNex.
 */

public class SharePreviewFragment extends Fragment {

    private ImageButton shareButton;
    private View useInPaButton;

    EditText previewEditText;

    TextView previewHint;

    private SeekBar sizeSeekBar;

    TextView sizeTextView;

    private ImageButton keyboardButton;

    /**
     * Null only when onCreate could not load the file. Every view and the keyboard controller
     * receive this same instance.
     */
    private Typeface fontTypeface;

    private String language;
    private String editedChars;

    String fontPath;

    /**
     * Picks between the in-app keyboard and the system keyboard in onActivityCreated. Nothing
     * shown here changes it, so the in-app branch runs.
     */
    private boolean useKeyboard = true;

    String title;

    /**
     * Stays null until the useKeyboard branch looks it up, which is why both edit-box listeners
     * check it first.
     */
    FrameLayout keyboardContainer;

    /**
     * Forces the system soft keyboard open. It is posted only in the branch without the in-app
     * keyboard, 80 ms after setup, and it needs the fragment to still be attached when it runs.
     */
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    };

    /**
     * Values are kept as arguments so they survive fragment recreation. onCreate reads fontPath,
     * title, language and editedChars back by the same keys.
     */
    public static SharePreviewFragment newInstance(String fontPath, String letters, String title, String author, String contact, String language, String editedChars) {
        SharePreviewFragment fragment = new SharePreviewFragment();
        Bundle args = new Bundle();
        args.putString("fontPath", fontPath);
        args.putString("letters", letters);
        args.putString("title", title);
        args.putString("author", author);
        args.putString("contact", contact);
        args.putString("language", language);
        args.putString("editedChars", editedChars);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs getView() to be non-null, so onCreateView must already have inflated the layout that
     * all the lookups below search.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        shareButton = (ImageButton) getView().findViewById(R.id.share_btn);
        useInPaButton = getView().findViewById(R.id.use_in_pa);
        keyboardButton = (ImageButton) getView().findViewById(R.id.kb_enable_btn);

        previewEditText = (EditText) getView().findViewById(R.id.preview_edit_text);

        // Shows the in-app keyboard container while the edit box has focus and removes it from
        // layout when focus leaves. The listener is attached before keyboardContainer is assigned.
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
        // A tap on a box that already has focus fires no focus change, so the click handler shows
        // the container again.
        previewEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyboardContainer != null) {
                    keyboardContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        previewHint = (TextView) getView().findViewById(R.id.preview_hint);

        sizeSeekBar = (SeekBar) getView().findViewById(R.id.size_seek_bar);
        sizeTextView = (TextView) getView().findViewById(R.id.size_text_view);


        // textScale is the loaded font's line height over the default typeface's, both measured on
        // one Paint at its default text size. Top is negative and bottom positive, so both heights
        // are negative and the ratio is positive. For example, spans of -30..8 and -28..7 give -38
        // / -35 ≈ 1.086, so size 20 sets the hint to about 21.7. A null typeface measures as the
        // default, giving 1.
        final Paint paint = new Paint();
        paint.setTypeface(fontTypeface);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontHeight = fontMetrics.top - fontMetrics.bottom;

        paint.setTypeface(Typeface.DEFAULT);
        fontMetrics = paint.getFontMetrics();
        float defaultFontHeight = fontMetrics.top - fontMetrics.bottom;
        final float textScale = fontHeight / defaultFontHeight;
        // Progress 0 maps to size 12, so progress 8 gives 20. setTextSize(float) takes scaled
        // pixels.
        final int seekBarMin = 12;

        int size = sizeSeekBar.getProgress() + seekBarMin;
        previewEditText.setTextSize(size);
        previewHint.setTextSize(size * textScale);

        // keyboardContainer is still null at this point, so the focus listener does nothing yet.
        // The container is made visible explicitly in the branch below.
        previewEditText.requestFocus();
        sizeTextView.setText(String.valueOf(size));
        previewEditText.requestFocus();


        previewEditText.setTypeface(fontTypeface);

        if (useKeyboard) {
            keyboardContainer = (FrameLayout) getView().findViewById(R.id.keyboard_view_container);

            InputKeyboardController controller = new InputKeyboardController(getActivity());
            controller.setTypeface(fontTypeface);
            FontyKeyboardView keyboard;
            // A null language falls back to the English layout.
            if (language != null) {
                keyboard = controller.showKeyboard(KeyboardLayout.forLanguage(language));
            } else {
                keyboard = controller.showKeyboard(KeyboardLayout.forLanguage("English"));
            }
            final FontyKeyboardView view = keyboard;
            // Redraw the keyboard view shortly after it is added.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            }, 50);

            // A null editedChars is passed as an empty string, so the controller never receives
            // null.
            controller.setEditedCharacters(editedChars != null ? editedChars : "");
            // The view is added only after the controller has its typeface, layout and edited
            // characters.
            keyboardContainer.addView(view);
            keyboardContainer.setVisibility(View.VISIBLE);
            // Keeps the system keyboard hidden when the window gains focus, so only the in-app
            // keyboard appears under the edit box.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Text selection and cursor handling still happen because each touch is passed to the
            // view's own handler first. Any system keyboard that the touch raised is then hidden,
            // and returning true consumes the event.
            previewEditText.setTextIsSelectable(true);
            previewEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.onTouchEvent(event);

                    final InputMethodManager inputMethodManager =
                            (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                    return true;
                }
            });
        } else {
            // Without the in-app keyboard, the system keyboard is forced open after a short delay
            // instead.
            getView().postDelayed(showKeyboardTask, 80);
        }

        previewEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The hint shows only while the box is empty. INVISIBLE rather than GONE keeps the
            // hint's space in the layout, so the edit box does not shift.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals(""))
                    previewHint.setVisibility(View.VISIBLE);
                else
                    previewHint.setVisibility(View.INVISIBLE);
            }

            public void afterTextChanged(Editable s) {
            }
        });


        // Uses the same progress-plus-12 mapping and scale as the initial setup, so the box, the
        // hint and the label stay in step while dragging.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int size = progress + seekBarMin;
                previewEditText.setTextSize(size);
                previewHint.setTextSize(size * textScale);
                sizeTextView.setText(String.valueOf(size));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Analytics records one event per drag, on release, not one per progress step.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Analytics.trackEvent(Analytics.SIZE_CHANGED);
            }
        });

        Toolbar toolbar
                = (Toolbar) getView().findViewById(R.id.preview_toolbar);
        toolbar.setNavigationIcon(R.drawable.back_button);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(Analytics.BACK_PRESSED);
                getActivity().onBackPressed();
            }
        });

        // fontPath and title come from the arguments read in onCreate.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFont(getActivity(), fontPath, title);
            }
        });

        useInPaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The font is copied into the shared fonts folder before the editor link is
                // opened; without the folder only the error dialog shows.
                if (saveFontToStorage(getActivity(), fontPath)) {
                    openInRenlenex(getActivity(), previewEditText.getText().toString(), title);
                }
            }
        });

        // Opens the keyboard settings screen. onResume recolours this button when the user
        // returns.
        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), KbSettings.class);
                startActivity(intent);
            }
        });


    }

    // A helper function to show error dialog
    private static AlertDialog showErrorDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialog);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        Window alertDialogWindow = alertDialog.getWindow();
        int sizeX = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelSize(R.dimen.set_del_dialog_horizontal_margins);
        int sizeY = ViewGroup.LayoutParams.WRAP_CONTENT;
        alertDialogWindow.setLayout(sizeX, sizeY);
        return alertDialog;
    }

    /**
     * Reads the arguments and loads the typeface before any view exists, so onActivityCreated can
     * measure and apply it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            fontPath = getArguments().getString("fontPath");
            title = getArguments().getString("title");
            language = getArguments().getString("language");
            editedChars = getArguments().getString("editedChars");
        }
        // Any exception from loading, including a missing path, leaves the typeface null and sends
        // control to the error path below.
        try {
            fontTypeface = Typeface.createFromFile(fontPath);
        } catch (Exception ignored) {
            fontTypeface = null;
        }
        // If an error occurred, show alert and also close the fragment.
        if (fontTypeface == null) {
            // Hides at once, so the preview is not shown with a font that failed to load, and pops
            // the entry that added this fragment once the message is closed, so the screen it hid
            // comes back. Popped at once, the fade hiding that screen ends after the pop and hides
            // it again.
            getFragmentManager().beginTransaction().hide(this).commit();
            showErrorDialog(getActivity(), "Generated font file is corrupted").setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container. Views are looked up later,
        // in onActivityCreated.
        View rootView = inflater.inflate(
                R.layout.ui_fragment_share_preview,
                container, false);
        return rootView;
    }

    /**
     * Runs on every resume, including the return from the keyboard settings screen. The icon is
     * green when that settings class reports its keyboard as the default and red otherwise.
     */
    @Override
    public void onResume() {
        super.onResume();
        Drawable drawables;
        if (KbSettings.isFontyKeyboardDefault(getActivity())) {
            drawables = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_green_24dp, null);
        } else{
            drawables = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_red_24dp, null);
        }
        keyboardButton.setImageDrawable(drawables);
    }

    /**
     * Hides any system keyboard tied to the edit box's window when the fragment leaves the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(previewEditText.getWindowToken(), 0);
    }

    /**
     * The mail intent always comes first in intentList and becomes the chooser's main target. Each
     * allowed package found on the device gets its own package-bound send intent, passed as extra
     * initial entries.
     */
    public static void shareFont(Context context, String fontPath, String fontTitle) {

        Analytics.trackEvent(Analytics.SHARE_FONT);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/x-font-truetype");

        File file = new File(fontPath);
        if (file.exists() && file.canRead()) {
            List<Intent> intentList = new ArrayList<>();


            // ACTION_SENDTO with a mailto: URI resolves only to email apps. The font goes along as
            // a file URI stream.
            Intent sendMail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            sendMail.putExtra(Intent.EXTRA_SUBJECT, fontTitle);
            sendMail.putExtra(Intent.EXTRA_TEXT, "A fonty created with Fonty");
            if (file.exists() && file.canRead()) {
                sendMail.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            } else {
                Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
                return;
            }

            intentList.add(sendMail);

            Set<String> allowedApps = new HashSet<>();
            allowedApps.add("com.facebook.ocra");
            allowedApps.add("com.whatsapp");
            allowedApps.add("com.skype.raider");
            allowedApps.add("com.google.android.apps.docs");
            allowedApps.add("com.viber.voip");
            allowedApps.add("com.discord");
            allowedApps.add("com.Slack");
            allowedApps.add("org.telegram.messenger");
            allowedApps.add("com.estrongs.android.pop");
            allowedApps.add("nextapp.fx");


            // Lists activities that accept ACTION_SEND for the TrueType MIME type. Only those
            // whose package is in allowedApps get an intent.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(shareIntent, 0);

            for (ResolveInfo ri : resInfo) {
                String packageName = ri.activityInfo.packageName;
                if (allowedApps.contains(packageName)) {

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_SUBJECT, fontTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, "A fonty created with Fonty");
                    intent.setType("application/x-font-truetype");
                    // Check if file exists
                    if (file.exists() && file.canRead()) {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    } else {
                        Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    intent.setPackage(packageName);

                    intentList.add(intent);

                    // Removing the package after its first match keeps one entry per app. For
                    // example, two matching activities from one package yield a single intent.
                    allowedApps.remove(packageName);
                }
            }

            // intentList is never empty here because the mail intent is added before the loop.
            // What remains after the removal goes in as initial intents.
            Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Select app to share via ");


            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));

            context.startActivity(chooserIntent);
        } else {
            // A missing or unreadable file shows a toast and starts nothing.
            Toast.makeText(context, "Attachment Error", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean saveFontToStorage(Context context, String filePath) {

        // Fonts are copied into a fixed folder under external storage; if the folder is missing
        // and cannot be created, an error dialog is shown, nothing is written and false is
        // returned.
        File targetFontDir = new File(Environment.getExternalStorageDirectory() + "/RenleNex/fonts");

        if (!targetFontDir.exists()) {
            if (!targetFontDir.mkdirs()) {
                showErrorDialog(context, "Target font directory doesn't exist !");
                return false;
            }
        }


        // The name keeps its leading slash, so "/fonts/a.ttf" becomes "/a.ttf" and is appended
        // directly to the folder path. The path must contain a slash.
        byte[] fontBytes = FileUtils.readFileBytes(filePath);

        String fileName = filePath.substring(filePath.lastIndexOf("/"));
        FileUtils.writeBytes(targetFontDir.getPath() + fileName, fontBytes);
        // Returns true once the write call returns. The caller opens the editor link only on true.
        return true;
    }

    /**
     * Builds a custom-scheme URI carrying the component, the font package and the font name. The
     * preview text is added only when it holds non-whitespace, so "  " trims to "" and the URI has
     * no text parameter.
     */
    public static void openInRenlenex(Context context, String text, String fontName) {
        Analytics.trackEvent(Analytics.OPEN_IN_RENLENEX);
        Intent intent = new Intent();
        Uri uri = new Uri.Builder()
                .scheme("renlenex")
                .authority("editor")
                .appendQueryParameter("component", "text")
                .appendQueryParameter("font-package-uid", "MY_FONTS")
                .appendQueryParameter("font-name", fontName)
                .build();
        if (text != null && !text.trim().equals("")) {
            Uri text_uri = uri.buildUpon().appendQueryParameter("text", text).build();
            intent.setData(text_uri);
        } else {
            intent.setData(uri);
        }
        // Launches the link only if some installed activity resolves it. NEW_TASK lets the start
        // work from a context that is not an activity.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean canStartRenlenex = list.size() > 0;
        if (canStartRenlenex) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // When nothing handles the link, the store page for the handling app opens instead.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.renlenex.studio"));
            context.startActivity(intent);
        }
    }
}
