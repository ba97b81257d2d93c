/*
 * Guides the user through enabling this keyboard and making it the default input method, and
 * drives the system screens for each step. setupState records the step: 0 for the intro screen, 1
 * when the keyboard is not enabled, 2 when it is enabled but not the default, and 3 when it is the
 * default. refreshSetupState works out the step and redraws the screen. onResume calls it once,
 * then a 500 ms timer calls it repeatedly from a background thread, so the screen advances as the
 * user returns from settings. The Next button, and touches on the pending step's checkbox, act on
 * the current step.
 */
package com.calrefen.fontmaker.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.palabs.fonty.R;

import java.io.File;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main purpose of this is to inform and aid the user in enabling and switching to the Fonty keyboard.
 */
public class KbSettings extends Activity
        implements
        View.OnClickListener, View.OnTouchListener {

    /**
     * Written by the timer thread and read on the UI thread in onClick, hence volatile.
     */
    private volatile int setupState;
    /**
     * Created at most once by startPolling, and cancelled and cleared in onPause when the activity
     * is finishing, else in onDestroy (for example when it is recreated on rotation).
     */
    private volatile Timer pollTimer;
    TextView stepNameText;
    TextView stepDescText;
    CheckBox step1Check;
    CheckBox step2Check;
    CheckBox step3Check;
    Button nextButton;
    Button cancelButton;
    TextView shortcutText;
    /**
     * Set to 1 once settings has been opened from step 1, which keeps onResume from going back to
     * the intro screen.
     */
    private int launchedSettings = 0;
    /**
     * Static and set in onCreate; onClick uses it to open the keyboard picker in step 2.
     */
    private static InputMethodManager inputMethodManager;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kb_settings);
        this.nextButton = (Button) findViewById(R.id.bt_next);
        this.cancelButton = (Button) findViewById(R.id.bt_cancel);
        stepNameText = (TextView) findViewById(R.id.text_Step_Name);
        stepDescText = (TextView) findViewById(R.id.text_Step_Dsc);
		setupState = 0;
		this.nextButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);

        step1Check = (CheckBox) findViewById(R.id.chk_step_1);
        step2Check = (CheckBox) findViewById(R.id.chk_step_2);
        step3Check = (CheckBox) findViewById(R.id.chk_step_3);
        shortcutText = (TextView) findViewById(R.id.text_sc);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ViewGroup mainLayout = (ViewGroup) findViewById(R.id.parent_layout);
        if (mainLayout != null)
            ViewCompat.setElevation(mainLayout,10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called with forceUpdate true so the screen is redrawn even before the window has focus.
        if (!refreshSetupState(true)) { //se der false ou seja o teclado não está ainda setado
            if (setupState == 1 && launchedSettings == 0) //PASSO 1
            {
                setupState = 0;//zerando para cirar a nova tela e só depois mudar o status para 1
                //focar no step1
                stepNameText.setText(Html.fromHtml("<font color='yellow'>Fonty keyboard</font>"), TextView.BufferType.SPANNABLE);
                shortcutText.setText(Html.fromHtml("If you want to use created fonts for sending messages press <font color='#000BB0'>Next</font> and complete steps"),
                        TextView.BufferType.SPANNABLE);
                shortcutText.setVisibility(View.VISIBLE);
                stepDescText.setText("");
                stepDescText.setBackgroundColor(Color.TRANSPARENT);
                step1Check.setAlpha(0.7f);
                // The intro screen hides all three step checkboxes and shows only the invitation
                // text with Next and Cancel.
                step1Check.setVisibility(View.GONE);
                step2Check.setVisibility(View.GONE);
                step3Check.setVisibility(View.GONE);
                cancelButton.setClickable(true);
                cancelButton.setVisibility(View.VISIBLE);
                nextButton.setClickable(true);
                nextButton.setVisibility(View.VISIBLE);
            } else
                startPolling();
        }
    }
    
	private void startPolling()
	{
	    // Guards against a second timer, since onResume can run many times while the first one is
	    // still alive.
	    if (pollTimer == null)
        {
            pollTimer = new Timer();
            // Starts at once and repeats every 500 ms on the timer's own thread, which is why
            // refreshSetupState posts its view changes with runOnUiThread.
            pollTimer.scheduleAtFixedRate(new TimerTask()
	        {
	            @Override
	            public void run()
	            {
	                refreshSetupState(false);
	            }
	        }, 0, 500);
	    }
	}

    /**
     * @param forceUpdate Forces the screen to update regardless of whether or not the Activity is in the foreground.
     * @return true if the Fonty keyboard is the default input method
     */
    private boolean refreshSetupState(boolean forceUpdate) {
        // A null manager is treated like a keyboard that is not enabled, which gives step 1.
        InputMethodManager eim = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean fontKbIsEnabled = false;
        // The keyboard counts as enabled when any enabled input method has its package name.
        if (eim != null)
            for (InputMethodInfo inputMethod : eim.getEnabledInputMethodList())
                if (inputMethod.getPackageName().equals("com.palabs.fonty"))
                    fontKbIsEnabled = true;
        if (fontKbIsEnabled) {
            // Closes the input method settings screen that onClick started with the same request
            // code 2000, bringing the user back here once the toggle is on.
            finishActivity(2000);
            if (isFontyKeyboardDefault(this)) //проверка на то, что мы сделали Default keyboard Fonty KeyBoard
            {
                setupState = 3;
                // Unlike steps 1 and 2, the final screen is posted even when forceUpdate is false
                // and the window lacks focus.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stepNameText.setText(Html.fromHtml("<font color='yellow'>Fonty keyboard</font>"), TextView.BufferType.SPANNABLE);
                        stepDescText.setText("");
                        stepDescText.setBackgroundColor(Color.TRANSPARENT);
                        shortcutText.setText(Html.fromHtml("You can use <font color='#000BB0'>Fonty keyboard</font>\nin other apps for sending picture text messages using your fonts"
                        ), TextView.BufferType.SPANNABLE);
                        shortcutText.setVisibility(View.VISIBLE);
                        shortcutText.setTextColor(Color.BLUE);
                        step1Check.setTextColor(Color.BLUE);
                        step2Check.setTextColor(Color.BLUE);
                        step3Check.setTextColor(Color.BLUE);
                        step1Check.setAlpha(1f);
                        step2Check.setAlpha(1f);
                        step3Check.setAlpha(1f);
                        // The step 2 checkbox stops routing touches to the Next action, and all
                        // three boxes show as checked.
                        step2Check.setOnTouchListener(null);
                        step2Check.setChecked(true);
                        step3Check.setChecked(true);
                        step1Check.setChecked(true);
                        // In state 3 the Next button, now labelled Ok, finishes the activity.
                        nextButton.setText("Ok");
                        cancelButton.setClickable(false);
                        cancelButton.setVisibility(View.GONE);
                        nextButton.setClickable(true);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
                return true;
            } else //fontyKB is enabled but not as default keyboard
            {
                setupState = 2;
                // Timer calls pass false, so the screen is redrawn from the background only while
                // this window has focus.
                if (forceUpdate || hasWindowFocus())
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stepNameText.setText(Html.fromHtml("Switch to <font color='yellow'>Fonty Keyboard</font>"), TextView.BufferType.SPANNABLE);
                            stepDescText.setText(Html.fromHtml("In the Select Keyboard dialog select<font color='#000BB0'>Fonty keyboard</font>\n" +
                                    "as your default keyboard"), TextView.BufferType.SPANNABLE);
                            shortcutText.setVisibility(View.GONE);
                            step1Check.setVisibility(View.VISIBLE);
                            step2Check.setVisibility(View.VISIBLE);
                            step3Check.setVisibility(View.VISIBLE);
                            step1Check.setTextColor(Color.BLUE);
                            step1Check.setOnTouchListener(null);
                            step1Check.setChecked(true);
                            step1Check.setAlpha(1f);
                            // Touching the step 2 checkbox now triggers Next, which opens the
                            // input method picker.
                            step2Check.setOnTouchListener(KbSettings.this);
                            step2Check.setAlpha(1f);
                            step2Check.setTextColor(Color.GRAY);
                            cancelButton.setClickable(true);
                            cancelButton.setVisibility(View.VISIBLE);
                            nextButton.setClickable(true);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                    });
            }
        } else {
            // Step 1 is chosen whenever the package is not among the enabled input methods.
            setupState = 1;
            if (forceUpdate || hasWindowFocus())
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stepNameText.setText(Html.fromHtml("Enable <font color='yellow'>Fonty Keyboard</font>"), TextView.BufferType.SPANNABLE);
                        stepDescText.setText(Html.fromHtml("In the Language and Input Settings tap the toggle next to <font color='#000BB0'>Fonty keyboard</font>\n" +
                                "This will allow the keyboard to run on your device"), TextView.BufferType.SPANNABLE);
                        shortcutText.setVisibility(View.GONE);
                        step1Check.setVisibility(View.VISIBLE);
                        step2Check.setVisibility(View.VISIBLE);
                        step3Check.setVisibility(View.VISIBLE);
                        if (!step1Check.isClickable()) {
                            step1Check.setOnTouchListener(KbSettings.this);
                            step1Check.setTextColor(Color.GRAY);
                            step1Check.setAlpha(1f);
                        }
                        cancelButton.setClickable(true);
                        cancelButton.setVisibility(View.VISIBLE);
                        nextButton.setClickable(true);
                        nextButton.setVisibility(View.VISIBLE);
                    }
                });
        }
        // Steps 1 and 2 both return false, which onResume reads as setup not finished.
        return false;
    }

    @Override
    public void onClick(View v) {
		if (v == nextButton)
        {
			// Each step maps to one action: 0 starts polling, which moves the screen on to step 1
			// or later; 1 opens input method settings; 2 opens the keyboard picker; 3 closes the
			// activity.
			switch (setupState) {
				case 0 :
					startPolling();
					break;
		        case 1 :
                    // Recorded before leaving so the intro screen is not shown again when the user
                    // comes back.
                    this.launchedSettings = 1;
		            // Request code 2000 lets refreshSetupState close this settings screen with
		            // finishActivity once the keyboard is enabled.
		            startActivityForResult(
		                    new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), 2000);
		            break;
		        case 2 :
                    inputMethodManager.showInputMethodPicker();
		            break;
                case 3 :
		        	finish();
		            break;
			}
		}
		else if (v == cancelButton)
        {
			finish();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        // The timer keeps running across ordinary pauses, such as while settings is in front, so
        // the step keeps tracking. It stops when the activity finishes or is destroyed.
        if (pollTimer != null && isFinishing()) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction without finishing, such as recreation, where onPause left the timer
        // running; the next instance starts its own.
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // A touch on a step checkbox acts as a press of Next; returning true consumes the event so
        // the checkbox itself never toggles.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            onClick(nextButton);
        }
        return true;
    }

    public static boolean isFontyKeyboardDefault(Context context) {
        // Compares the system's default input method, stored as package and service class joined
        // by a slash, with this keyboard's id; null means no default is set.
        String defaultKeyboard = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        return (defaultKeyboard != null &&
                defaultKeyboard.equals("com.palabs.fonty/com.calrefen.fontmaker.service.FontyInputService"));
    }
    static boolean createOutputDirectory() {
        String resultDir = Environment.getExternalStorageDirectory() + File.separator + "Fonty/msgcc";
        File resultDirFile = new File(resultDir);
        // mkdirs returns false when the directory already exists as well as when creation fails.
        return resultDirFile.mkdirs();
    }

    static String getResultFilePath(String format) {
        String resultDir = Environment.getExternalStorageDirectory() + File.separator + "Fonty/msgcc";
        // Every export uses the same name, so a later result replaces the earlier one; for format
        // png the path ends in Fonty/msgcc/result100.png.
        return resultDir + "/result100." + format;
    }
}
