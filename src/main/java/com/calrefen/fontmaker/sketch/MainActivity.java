/*
 * Hosts the font-sketch editor. On creation it goes fullscreen, starts a hidden WebView that loads
 * a bundled HTML page with a JavaScript bridge, obtains storage permission, builds the app's
 * external folders and then adds the main fragment. The current FontEditorJS lives in fontEditor
 * and its file in fontPath. openFont, loadFontFile and loadFontSketch replace them, and
 * saveSketch, generateFont and renderPreview read them, so one of the loaders must run first.
 * Events travel over the default EventBus. Session restore depends on a saved instance state or a
 * stored SKETCH preference, and onResume either restores through RestoreDataTask or clears the
 * session.
 */
package com.calrefen.fontmaker.sketch;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.palabs.fonty.R;
import com.calrefen.fontmaker.filechooser.utils.DensityUtils;
import com.calrefen.fontmaker.filechooser.utils.ItemInfo;
import com.calrefen.fontmaker.ui.MainFragment;
import com.calrefen.fontmaker.ui.ScrollRestoreRunnable;
import com.calrefen.fontmaker.ui.RestoreDataTask;
import garteto.analytics.Analytics;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.batik.svggen.font.Glyph;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends Activity {

    /**
     * Applied in onCreate before the layout is inflated; being static, a value set here carries
     * over to every later instance.
     */
    public static int themeId = R.style.UITheme;
    /**
     * Passed to Fragment.instantiate in showMainFragment, which creates the fragment by reflection
     * from this class name.
     */
    private static String mainFragmentClassName = "com.calrefen.fontmaker.ui.MainFragment";
    /**
     * Set only by showMainFragment and cast to MainFragment by onBackPressed and onResume; it
     * stays null until storage permission is granted and the folders exist.
     */
    private Fragment mainFragment;
    private FrameLayout topFrame;

    static {
        new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Either a saved instance state or a stored SKETCH preference marks this start as a
        // restore, which onResume acts on later.
        if (savedInstanceState != null ||
                getPreferences(Context.MODE_PRIVATE).getString("SKETCH", null) != null) {
            restoring = true;
        }

        // Passing null instead of savedInstanceState stops the framework from recreating the
        // previous fragments; restoring is left to RestoreDataTask in onResume.
        super.onCreate(null);

        this.rootDirName = getResources().getString(R.string.app_rt_dir);

        setTheme(MainActivity.themeId);

        setContentView(R.layout.activity_main_new);

        // Provisional value; createAppDirectories replaces it with the absolute path of the
        // .session folder once storage is available.
        this.sessionDir = this.rootDirName + "/session";

        topFrame = (FrameLayout) findViewById(R.id.top_frame);
        DensityUtils.initMetrics(this);

        // The WebView is added to the frame but marked as not drawing, so it runs the page's
        // scripts without painting into the frame.
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();

        // Script and file-URL access let the page loaded from android_asset reach other local
        // files through file URLs.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWillNotDraw(true);

        topFrame.addView(webView);

        jsBridge = new JsBridge(this);

        // Registering the bridge and loading the page are posted 100 ms later on the frame's
        // queue, so they run after onCreate returns; jsBridge is already assigned by then.
        topFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.addJavascriptInterface(jsBridge, "Android");

                webView.loadUrl("file:///android_asset/web/J2J.html");

            }
        }, 100L);

        // From API 23 write access is a runtime permission. Without it a request is made and
        // onRequestPermissionsResult finishes the setup; otherwise folders and fragment are set up
        // right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSIONS_REQUEST_FOR_WRITING_TO_STORAGE);
        }
        else {
            // On failure the dialog finishes the activity, and returning here also skips the font
            // copy, block loading and EventBus registration below.
            if (! createAppDirectories()) {
                showErrorDialog("App failed creating necessary directories");
                return;
            }
            showMainFragment();
        }

        // The monospace font is copied into app-specific external storage, and fontPath points to
        // it until a font is opened or loaded.
        fontPath = new File(getExternalFilesDir(null), "RobotoMono-Regular.ttf").getPath();
        copyAsset("web/fonts/RobotoMono-Regular.ttf", fontPath);

        // The whole asset is read in one call sized by available() and handed to LanguageSamples
        // as text; any failure is only printed and startup goes on.
        try {
            InputStream asset = getAssets().open("Blocks.txt");
            byte[] buff = new byte[asset.available()];
            asset.read(buff);
            asset.close();
            LanguageSamples.loadBlocks(new String(buff));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        int sectionKind = SectionKind.TABLE;

        Resources.getSystem().getAssets().getLocales();

        // Registration lets the @Subscribe onChange handlers receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        getResources().getConfiguration().locale.getDisplayName();
    }

    /**
     * Set in onCreate when restore data exists; onResume restores only while this is true.
     */
    private transient boolean restoring = false;

    /**
     * Cleared in onRestart, so resuming after the activity was stopped clears the session instead
     * of restoring again.
     */
    private boolean resumeAllowed = true;

    private static final int PERMISSIONS_REQUEST_FOR_WRITING_TO_STORAGE = 1;

    /**
     * Finishes the setup that onCreate deferred once the user answers the storage request. A grant
     * leads to folder creation and the main fragment; a denial or an empty result leads to a
     * dialog that closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FOR_WRITING_TO_STORAGE:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    if (! createAppDirectories()) {
                        showErrorDialog("App failed creating necessary directories");
                        return;
                    }
                    showMainFragment();
                }
                else {
                    showErrorDialog("Fonty cannot run without requested permission");
                }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * The dialog cannot be cancelled and its only button finishes the activity, so it ends the app
     * on fatal setup errors.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    /**
     * Set by createAppDirectories to the sketchs folder; each sketch is stored there as
     * <name>.skf.
     */
    public String sketchesDir;

    /**
     * Folder for generated .ttf files, read by generateFont and isFontUpToDate.
     */
    public String fontsDir;

    public String rootDirName = "fontsFT";

    // Session data directory, removed by clearSession().
    public String sessionDir;

    /**
     * Path of the file behind the current editor, .ttf or .skf; saveSketch picks its target from
     * this extension.
     */
    public String fontPath = "";

    /**
     * Builds the folder tree under the external storage root plus rootDirName: sketchs, fonts,
     * ExampleFonts, svg and .session, each created when absent. Returns false at the first step
     * that fails, and the callers then show an error. ExampleFonts is filled from the
     * web/examplefonts assets only when it is created now, so an existing folder keeps its
     * contents. Exceptions such as a failed asset listing are rethrown unchecked.
     */
    private boolean createAppDirectories() {
        File appRoot = new File(Environment.getExternalStorageDirectory() + "/" + this.rootDirName);
        getSharedPreferences("fonty", Context.MODE_PRIVATE).getString("1", "");

        try {
            if (appRoot.exists() || appRoot.mkdirs()) {
                File dir = new File(appRoot, "sketchs");
                if (dir.exists() || dir.mkdir()) {
                    this.sketchesDir = dir.getPath();
                }
                else
                    return false;

                // fontsDir is assigned before the check, so it holds the path even when false is
                // returned.
                dir = new File(appRoot, "fonts");
                this.fontsDir = dir.getPath();
                if (dir.exists() ? !dir.isDirectory() : !dir.mkdir())
                    return false;

                File eff = new File(appRoot, "ExampleFonts");
                if (! eff.exists()) {
                    if (! eff.mkdir())
                        return false;
                    for (String s : this.getAssets().list("web/examplefonts")) {
                        copyAsset("web/examplefonts/" + s, eff.getPath() + "/" + s);
                    }
                }
                else
                    if (! eff.isDirectory())
                        return false;

                this.cacheDir = getExternalCacheDir().getPath();

                dir = new File(appRoot, "svg");
                if (dir.exists() ? !dir.isDirectory() : !dir.mkdir())
                    return false;

                // This folder becomes sessionDir, replacing the provisional value from onCreate,
                // and it is what clearSession empties.
                dir = new File(appRoot, ".session");
                if (dir.exists() ? !dir.isDirectory() : !dir.mkdir())
                    return false;
                this.sessionDir = dir.getAbsolutePath();
            }
            else
                return false;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Empties savedState, which onResume later hands to RestoreDataTask, marks saving, writes the
     * current sketch to disk and flags the outgoing bundle with SAVE.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        savedState.clear();
        this.saving = true;
        super.onSaveInstanceState(outState);

        saveSketch();

        outState.putBoolean("SAVE", true);

    }

    /**
     * Restores only when onCreate found restore data and the activity was not restarted from
     * stopped; otherwise the session folder and the SKETCH, GRID and EDITOR preferences are
     * cleared. Even when restoring, RestoreDataTask starts only if EDITOR is true and SKETCH is
     * present, and it runs on the shared thread pool.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (! restoring || !resumeAllowed) {
            clearSession(true);
            return;
        }
        Bundle savedInstanceState = savedState;
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs.getBoolean("EDITOR", false) && prefs.getString("SKETCH", null) != null) {
            MainFragment mf = (MainFragment) mainFragment;
            new RestoreDataTask(mf).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, savedInstanceState);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returning from stopped blocks the restore path in onResume for the rest of this instance,
     * since nothing shown sets resumeAllowed back to true.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        resumeAllowed = false;
    }

    /**
     * Holds the latest Path published under each property name by publishPath, for findPath to
     * read; publishing the same name again replaces the entry.
     */
    public HashMap<String, Path> pathCache = new HashMap<>();

    String cacheDir;

    WebView webView;

    /**
     * Created in onCreate and exposed to the page as the JavaScript object Android; openFont,
     * loadFontFile and loadFontSketch each hand it to the new editor.
     */
    public JsBridge jsBridge;

    /**
     * Current editor model: null until openFont, loadFontFile or a successful loadFontSketch, and
     * null again after onDestroy. generateFont, isFontUpToDate and renderPreview need it to be
     * set.
     */
    public FontEditorJS fontEditor;

    /**
     * Set by generateFont when a build starts and cleared by onFontSaved.
     */
    public transient boolean generating = false;

    private transient Bundle savedState = new Bundle();

    public transient boolean saving = false;

    /**
     * Starts a new font from a template. The n1024.ttf asset is copied to nfont.ttf in the
     * external cache, and a FontEditorJS is built from a string formed from that path. The editor
     * gets the bridge, this activity and the requested output name, then reads its own inFontPath.
     * fontPath points at the cache copy, and a model event carrying the editor is posted on the UI
     * thread.
     */
    public final void openFont(String fontName) {
        File file = new File(getExternalCacheDir(), "nfont.ttf");
        String p = file.getPath();
        copyAsset("web/fonts/n1024.ttf", p);

        fontEditor = new FontEditorJS("??01N" + p);
        fontEditor.jsb = jsBridge;
        fontEditor.ctx = this;
        fontEditor.outFontName = fontName;
        fontPath = p;
        fontEditor.readFont(fontEditor.inFontPath);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Inside the Runnable, this is the anonymous Runnable, so the event's source is
                // that object rather than the activity.
                EventBus.getDefault().post(new PropertyChangeEvent(this, "model", null, fontEditor));
            }
        });
    }

    /**
     * Looks for sketchesDir/<name>.skf, so createAppDirectories must have set sketchesDir.
     */
    public final boolean sketchExists(String name) {
        File f = new File(this.sketchesDir + "/" + name + ".skf");
        return f.exists();
    }

    public final void reloadFont() {
        if (null != fontEditor)
            fontEditor.readFont(fontEditor.inFontPath);
    }

    /**
     * Writes the current editor to an .skf file only when an editor exists and its change counter
     * is nonzero. A new font goes to sketchesDir/<outFontName>.skf. A font opened from .ttf takes
     * the output name, or the file's base name when none is set, so editing MyFont.ttf saves to
     * sketchs/MyFont.skf. An .skf whose base name differs from outFontName is first renamed to
     * match, keeping the old path if the rename fails. fontPath moves to the new path only after
     * saveFontSketch succeeds.
     */
    public final void saveSketch() {
        if (null != fontEditor && 0 != fontEditor.getChangeCounter()) {

            topFrame.findViewWithTag("preview_image");
            // The preview is sized 2000 px wide and 72 dp tall on the editor before the save.
            final int width = 2000;
            int height = DensityUtils.dpToPxY(72.0F);
            fontEditor.setPreviewBitmapSize(width, height);

            if (fontEditor.isNewFont()) {
                String newFontPath = this.sketchesDir + "/" + fontEditor.outFontName + ".skf";
                if (fontEditor.saveFontSketch(newFontPath, 0)) {
                    this.fontPath = newFontPath;
                }
            }
            else {

                String newFontPath = this.fontPath;

                if (this.fontPath.endsWith(".ttf")) {

                    if (null == fontEditor.outFontName)
                        fontEditor.outFontName = this.fontPath.substring(this.fontPath.lastIndexOf('/') + 1).replace(".ttf", "");
                    newFontPath = this.sketchesDir + "/" + fontEditor.outFontName + ".skf";
                }
                else if (this.fontPath.endsWith(".skf")) {
                    // The base name is compared after trimming. For example, sketchs/Old.skf with
                    // outFontName New is renamed to sketchs/New.skf before saving.
                    if (! this.fontPath.substring(this.fontPath.lastIndexOf('/') + 1).replace(".skf", "").trim().equals(fontEditor.outFontName)) {
                        try {
                            File srcFile = new File(this.fontPath);
                            newFontPath = this.fontPath;
                            if (srcFile.exists()) {
                                newFontPath = this.sketchesDir + "/" + fontEditor.outFontName + ".skf";
                                if (! srcFile.renameTo(new File(newFontPath))) {
                                    newFontPath = this.fontPath;
                                }
                            }
                        }
                        catch (Exception e) {
                        }
                    }
                }
                if (fontEditor.saveFontSketch(newFontPath, 0)) {
                    this.fontPath = newFontPath;
                }

            }
        }
    }

    /**
     * Back is first offered to subscribers as an ItemInfo event; a subscriber that runs during
     * post and sets index to -1 consumes it.
     */
    @Override
    public void onBackPressed() {
        ItemInfo info = new ItemInfo("BackPressed");
        EventBus.getDefault().post(info);
        if (info.index == -1) {
            return;
        }
        if (mainFragment == null) {
            super.onBackPressed();
        } else {
            FragmentManager fm = getFragmentManager();
            // With only the main fragment on the activity's back stack, that entry is popped and
            // the activity handles back as usual.
            if(fm.getBackStackEntryCount() == 1) {
                fm.popBackStack();
                super.onBackPressed();
            }
            else {
                MainFragment mainFragment = (MainFragment) this.mainFragment;
                // getFragmentManager on the fragment returns the manager it was added to, which
                // here is the same manager as fm.
                FragmentManager childFM = mainFragment.getFragmentManager();
                boolean isBackToEditor = false;
                if (childFM != null) {
                    // Walks the back stack from the top down to index 1, so entry 0 is never
                    // popped here. The first entry with a usable name is popped together with
                    // everything above it, and a scroll restore is posted 10 ms later. A null or
                    // Editor name met on the way marks a return to the editor.
                    for (int i = childFM.getBackStackEntryCount() - 1; i > 0; i--) {
                        String fragName = childFM.getBackStackEntryAt(i).getName();
                        if (fragName == null || fragName.equals("Editor")) isBackToEditor = true;
                        if (fragName != null && !fragName.equals("null")) {
                            childFM.popBackStackImmediate(fragName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            mainFragment.container.postDelayed(new ScrollRestoreRunnable(mainFragment, childFM), 10L);
                            break;
                        }
                    }
                }
                // Going back from the editor to the single main-fragment entry saves the sketch
                // and wipes session data, so the next start does not restore it.
                if (isBackToEditor && fm.getBackStackEntryCount() == 1) {
                    saveSketch();
                    clearSession(true);
                }
            }
        }
    }

    /**
     * Drops the WebView and editor references and unregisters from EventBus. Only when the
     * activity is finishing, not on a configuration change, is the external cache emptied,
     * removing copies such as nfont.ttf, and an exit event logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView = null;
        fontEditor = null;
        EventBus.getDefault().unregister(this);

        if (isFinishing()) {
            try {
                File dir = getExternalCacheDir();
                if (null != dir)
                    org.apache.commons.io.FileUtils.cleanDirectory(dir);
            }
            catch (Exception e) {
                Log.i("SMAIN", "Error cleaning temp  dir");
            }
            Analytics.logEvent(Analytics.APP_EXIT);
        }
    }

    /**
     * Always empties the session directory; clearLocalData also drops SKETCH, GRID and EDITOR and
     * sets SSO to 0, so the next start does not restore.
     */
    public void clearSession(boolean clearLocalData) {
        // Failures while emptying are only logged, so the preference cleanup below still runs.
        try {
            File dir = new File(this.sessionDir);
            if (dir.isDirectory() && dir.exists()) {
                org.apache.commons.io.FileUtils.cleanDirectory(dir);
            }
        }
        catch (Exception e) {
            Log.i("SMAIN", "Error cleaning session dir");
        }
        if (clearLocalData) {
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("SKETCH");
            editor.remove("GRID");
            editor.remove("EDITOR");
            editor.putInt("SSO", 0);
            editor.apply();
        }
    }

    /**
     * Stores the glyph index and its pen-path SVG under IDX and SVG; clearSession does not remove
     * these keys.
     */
    public final void saveSvgState(int glyphIndex, String penPathSvg) {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        prefs.edit().putInt("IDX", glyphIndex).putString("SVG", penPathSvg).apply();
    }

    /**
     * Called with the path of a built font. When it is a .ttf whose base name matches outFontName,
     * its CRC32 becomes the editor's checksum, the change flag is cleared and a fontReady event is
     * posted. A checksum read error skips the first two steps but still posts. generating is reset
     * at the end.
     */
    final void onFontSaved(String fName) {
        if (null != fName && fName.endsWith(".ttf")) {
            if (fontEditor.outFontName.equals(fName.substring(fName.lastIndexOf('/') + 1).replace(".ttf", ""))) {
                try {
                    long cs = org.apache.commons.io.FileUtils.checksumCRC32(new File(fName));
                    fontEditor.checkSum = cs;
                    fontEditor.setChanged(false);
                }
                catch (IOException e) {
                }
                EventBus.getDefault().post(new PropertyChangeEvent(this, "fontReady", null, fName));
            }
        }
        generating = false;
    }

    /**
     * True only when fontsDir/<outFontName>.ttf can be read, its CRC32 equals the checksum stored
     * by onFontSaved, and the editor reports no changes. A missing or unreadable file gives false.
     */
    public final boolean isFontUpToDate() {
        boolean result = false;
        String fontName = fontsDir + "/" + fontEditor.outFontName + ".ttf";
        try {
            long cs = org.apache.commons.io.FileUtils.checksumCRC32(new File(fontName));
            result = fontEditor.checkSum == cs && ! fontEditor.isChanged();
        }
        catch (IOException e) {
        }
        return result;
    }

    /**
     * Targets fontsDir/<outFontName>.ttf. When outFontName is null the name comes from fontPath
     * with .skf swapped for .ttf, so sketchs/Draft.skf gives fonts/Draft.ttf. Unless force is set,
     * the build is skipped when isFontUpToDate reports a match; generating stays true until
     * onFontSaved.
     */
    public final void generateFont(boolean force) {
        String outFontPath = fontsDir + "/" + fontEditor.outFontName + ".ttf";
        if (null == fontEditor.outFontName) {
            String fName = fontPath;
            outFontPath = fontsDir + "/" +fName.substring(fName.lastIndexOf('/') + 1).replace(".skf", ".ttf");
        }
        if (force || ! isFontUpToDate()) {
            generating = true;
            fontEditor.generateFont2(outFontPath);
        }
    }

    public static void copySketch(String srcPath, String dstPath, Hashtable<String,Object> map) {
        FontEditorJS.copySketch(srcPath, dstPath, map);
    }

    /**
     * Reads the sketch header first so its Name can be dropped from FontEditorJS.nameList, which
     * uniqueSketchName consults, then deletes the file. The name is removed even if the delete
     * fails.
     */
    public static boolean deleteSketch(String path) {
        File f = new File(path);
        Hashtable<String, Object> hashtable = FontEditorJS.readSketchHeader(path);
        FontEditorJS.nameList.remove(hashtable.get("Name"));
        return f.delete();
    }

    /**
     * Any Integer posted on the bus logs each distinct language code among the available locales,
     * with the display name of the first locale seen for it, followed by the count.
     */
    @Subscribe
    public void onChange(Integer idx) {
        Vector<String> languages = new Vector<String>();
        String lang;
        Locale[] ll = Locale.getAvailableLocales();
        Log.i("SMAIN"," ----------------- Languages -------------------------------");
        for (Locale l: ll) {
            lang = l.getLanguage();
            if (! languages.contains(lang)) {
                languages.add(lang);
                Log.i("SMAIN", lang + " + " + l.getDisplayName());
            }
        }
        Log.i("SMAIN"," ----------------- Languages ------------------" + languages.size());
    }

    @Subscribe
    public void onChange(PropertyChangeEvent evt) {
        String pcName = evt.getPropertyName();
        switch (pcName) {

            case "copyRegion":
                break;
        }
    }

    /**
     * Copies an asset to dstPath, creating parent folders as needed, and overwrites an existing
     * file. The asset is read in one call sized by available(). Any exception is swallowed and
     * gives false.
     */
    private boolean copyAsset(String assetPath, String dstPath) {
        boolean result = false;
        new StringBuilder().append(Environment.getExternalStorageDirectory());
        File f = new File(dstPath);
        File rootDir = f.getParentFile();
        if (rootDir.exists() || rootDir.mkdirs()) {
            try {
                InputStream is = getAssets().open(assetPath);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                FileOutputStream fos = new FileOutputStream(f);
                fos.write(buffer);
                fos.close();
                result = true;
            }
            catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Caches the path under propertyName for findPath, then posts it as the event's new value; a
     * non-null requestId is attached as the propagation id.
     */
    public final void publishPath(String propertyName, Path path, Object requestId) {
        pathCache.put(propertyName, path);
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, null, path);
        if (null != requestId) {
            event.setPropagationId(requestId);
        }
        EventBus.getDefault().post(event);
    }

    public final Path findPath(String propertyName) {
        return pathCache.get(propertyName);
    }

    /**
     * Replaces the editor with a fresh one for a .ttf and sets fontPath before reading, so
     * fontPath changes even if reading fails. When reading succeeds and prepare leaves fnt set,
     * outFontName is the base name, so /x/Sans.ttf gives Sans. The new editor is returned in any
     * case.
     */
    public final FontEditorJS loadFontFile(String fileName) {
        fontEditor = new FontEditorJS(this, jsBridge);
        fontPath = fileName;
        if (fontEditor.readFont(fileName)) {
            fontEditor.prepare(fileName);
            if (null != fontEditor.fnt) {
                fontEditor.outFontName = fontPath.substring(fontPath.lastIndexOf('/') + 1).replace(".ttf", "");
            }
        }
        return fontEditor;
    }

    /**
     * Unlike loadFontFile, the editor and fontPath change only when the sketch reads successfully;
     * a null result leaves them as they were and is returned as is.
     */
    public final FontEditorJS loadFontSketch(String fileName) {
        FontEditorJS editor = (FontEditorJS) FontEditorJS.readFontSketch(fileName, this, jsBridge);
        if (null != editor) {
            fontEditor = editor;
            fontPath = fileName;
            fontEditor.prepareFont();
        }

        return editor;
    }

    /**
     * Draws one row of glyph cells on a light grey bitmap and returns it as PNG bytes. Cells are
     * 48 dp boxes placed every 56 dp from an 8 dp margin, with the top at 16 dp, and drawing stops
     * when a cell's right edge would pass width. The first loop draws glyphs that have sketches.
     * The second fills the remaining cells with rendered outlines or, for a glyph without an
     * outline, its code point as text.
     */
    public final byte[] renderPreview(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new Canvas(b);
        canvas.drawColor(Color.rgb(0x00fb,0x00fb,0x00fb));

        Path path = new Path();
        char[] stub = {'E','E','E','E','E','E'};
        Paint sketchPaint = new Paint();
        Paint pathPaint = new Paint();
        Paint textPaint = new Paint();
        Paint semitonePaint = new Paint();

        semitonePaint.setColor(Color.BLUE);

        semitonePaint.setStyle(Paint.Style.STROKE);

        textPaint.setTextAlign(Paint.Align.CENTER);

        int left = DensityUtils.dpToPxX(8.0F);
        int colWidth = DensityUtils.dpToPxX(56.0F);
        DensityUtils.dpToPxY(56.0F);
        int glyphWidth = DensityUtils.dpToPxX(48.0F);
        int glyphHeight = DensityUtils.dpToPxY(48.0F);
        // Text size and font scale are both fitted to the same 48 dp glyph box before any path is
        // requested.
        float ts = FontEditorJS.getTextSize4Height(glyphHeight);

        textPaint.setTextSize(ts);

        RectF box = new RectF();
        fontEditor.calculateFontScale(glyphWidth, glyphHeight);

        int glyphsDrawn = 0;

        sketchPaint.setColor(Color.rgb(0x54, 0x54, 0x54));
        textPaint.setColor(Color.rgb(0xee, 0xee, 0xee));

        int length = fontEditor.getGlyphNumber();
        // Marks glyphs already drawn from sketches so the second pass skips them.
        BitSet sketched = new BitSet(length);

        // sketched glyphs first, then rendered glyphs for the rest
        for (int i = 0; i < length; i++) {
            // Position depends on glyphsDrawn, not i, so drawn glyphs pack left without gaps: the
            // third one drawn starts at 8 + 2 × 56 = 120 dp.
            box.left = left + colWidth * glyphsDrawn;
            box.top = left + left;
            box.right = box.left + glyphWidth;
            box.bottom = box.top + glyphHeight;
            if (box.right > width)
                break;

            Path glyphPath = fontEditor.getGlyphSketchInBox(i, box);
            if (null != glyphPath) {
                canvas.drawPath(glyphPath, sketchPaint);
                glyphsDrawn++;
                sketched.set(i);
            }
        }

        for (int i = 0; i < length; i++) {
            if (sketched.get(i))
                continue;

            box.left = left + colWidth * glyphsDrawn;
            box.top = left + left;
            box.right = box.left + glyphWidth;
            box.bottom = box.top + glyphHeight;
            // Here the counter advances before the width check and whether or not anything is
            // drawn, so a cell is used even when the fallback text path turns out empty.
            glyphsDrawn++;
            if (box.right > width)
                break;

            Path glyphPath = fontEditor.renderGlyphPathInBox(i, box);

            // With no outline, the glyph's code point is drawn as text, centered horizontally with
            // its baseline at the box bottom minus the paint's descent.
            if (null == glyphPath || glyphPath.isEmpty()) {
                path.rewind();

                char[] sequence = Character.toChars(fontEditor.getCodePoint(i));
                float tox1 = box.centerX();
                float toy1 = box.bottom - textPaint.descent();

                textPaint.getTextPath(sequence, 0, 1, tox1, toy1, path);
                path.close();

                RectF bounds = new RectF();
                path.computeBounds(bounds, true);

                if (! path.isEmpty()) {
                    canvas.drawPath(path, textPaint);
                }
            }
            else {
                canvas.drawPath(glyphPath, pathPaint);
            }
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Tries the name, then the name with numbered suffixes, until neither an .skf file nor
     * nameList holds it. The first loop round rebuilds the bare name, so with Sans and Sans 1
     * taken it returns Sans 2. After 9999 rounds it stops and returns the last name tried.
     */
    public final String uniqueSketchName(String fontName) {
        int count = 1;
        String newName = fontName;
        String suffix = "";
        while (sketchExists(newName) || FontEditorJS.nameList.contains(newName)) {
            newName = fontName + suffix;
            suffix = " " + count;
            count++;
            if (count >= 10000) break;
        }
        return newName;
    }

    /**
     * Walks the glyph indices: a glyph with gid -1 is deleted, and others with a pen path or SVG
     * lose both and are restored. The editor is marked changed before saveSketch runs, and
     * clearSession(false) empties the session folder but keeps the preferences.
     */
    public final void clearGlyphEdits() {
        if (null != fontEditor) {
            Glyph g;
            int length = fontEditor.getGlyphNumber();
            for (int i = 0; i < length; i++) {
                g = fontEditor.getGlyph(i);
                if (null != g) {
                    if (g.getGid() == -1) {
                        fontEditor.deleteGlyph(i);
                    }
                    else {
                        if (null != g.getPenPath() || null != g.getPenPathSvg()) {
                            g.setPenPath(null);
                            g.setPenPathSvg(null);
                            g.restore();
                        }
                    }
                }
                fontEditor.setChanged(true);
            }
            saveSketch();
            clearSession(false);
        }
    }

    /**
     * Adds the main fragment into top_frame with sketchesDir as Sketch_dir, putting it on the back
     * stack as MainFragment, the bottom entry onBackPressed checks for. Both callers run it only
     * after createAppDirectories succeeds.
     */
    private void showMainFragment()
    {
        Bundle args = new Bundle();

        args.putString("Sketch_dir", this.sketchesDir);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        mainFragment = Fragment.instantiate(this, String.valueOf(mainFragmentClassName), args);
        ft.add(R.id.top_frame, mainFragment, "MainFragment");
        ft.addToBackStack("MainFragment").commit();
    }

}
