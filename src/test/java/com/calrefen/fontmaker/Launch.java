/*
 * Robolectric test that starts the manifest's launcher activity, or the component named by the
 * component property, and reports what it shows. launch resolves the component, grants every
 * requested permission, and runs settle both before and after building the activity or service, so
 * background work and posted main-looper tasks can finish. settle also delivers queued service
 * start intents to services kept in the static map. The resulting window is drawn into a PNG by
 * saveScreenshot, and its view tree is walked by printTexts.
 */
package com.calrefen.fontmaker;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's start on its host here: runs one component of the manifest under Robolectric as Android
 * would, lets the main looper run, saves a PNG of its window under target/ and prints the texts it shows.
 * mvn -q test -Dtest=Launch [-Dcomponent=ClassName] ; the default is the manifest's launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /** The servers the app talks to are the loopback stand-in (stubs/test); it sets server.url to itself. */
    @org.junit.BeforeClass
    public static void servers() throws Exception {
        // Started once for the class, before the test method runs.
        com.renlenex.standin.LoopbackServers.start();
    }

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("component", "");
        Intent intent;
        if (name.isEmpty()) {
            // With no property, the manifest's launcher intent is used; if the manifest declares
            // none, this is null and getComponent below throws.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } else {
            // resolve accepts a simple class name as well as the full one.
            intent = new Intent().setComponent(new ComponentName(context, resolve(context, name)));
        }
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // the user allows what the manifest asks for, as on first start
        String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // Granted before any component is built, so the components' permission checks pass.
        if (permissions != null) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        settle(); // the services the application class started run before the first screen
        View root;
        if (Activity.class.isAssignableFrom(cls)) {
            // The launcher category makes this intent look like a home-screen start. setup drives
            // the activity through create, start and resume and attaches its window.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            settle();
            root = activity.getWindow().getDecorView();
        } else if (Service.class.isAssignableFrom(cls)) {
            // The service is created and given one start command with start id 1.
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            settle();
            root = LaunchHost.windowOf(service);
        } else {
            throw new IllegalArgumentException(cls + " is no activity or service");
        }
        System.out.println("component: " + cls.getName());
        // A component without a window ends here, with no screenshot and no texts.
        if (root == null) {
            System.out.println("(no window)");
            return;
        }
        saveScreenshot(root, new File("target/" + cls.getSimpleName() + ".png"));
        printTexts(root);
    }

    /** The manifest's component whose class name is name, or ends with "." + name. */
    private static String resolve(Context context, String name) throws Exception {
        android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                android.content.pm.PackageManager.GET_ACTIVITIES | android.content.pm.PackageManager.GET_SERVICES);
        java.util.List<android.content.pm.ComponentInfo> all = new java.util.ArrayList<>();
        if (info.activities != null) all.addAll(java.util.Arrays.asList(info.activities));
        if (info.services != null) all.addAll(java.util.Arrays.asList(info.services));
        for (android.content.pm.ComponentInfo c : all) {
            // Takes the first component whose name equals name or ends with "." + name. Activities
            // are listed before services, so an activity wins a clash of simple names.
            if (c.name.equals(name) || c.name.endsWith("." + name)) return c.name;
        }
        throw new IllegalArgumentException("no component " + name + " in the manifest");
    }

    /** The services the app has started, each created on its first start intent. */
    private static final Map<String, Service> services = new HashMap<>();

    /**
     * Lets background threads work and the main looper run what they post, for about two seconds;
     * meanwhile hands every intent the app starts a service with to that service, as Android does.
     */
    static void settle() throws Exception {
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 20; i++) {
            // Each round first drains the queued start intents, so a service started during one
            // round is handled in the next.
            for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
                String name = intent.getComponent().getClassName();
                // A service is built and created only on its first intent, and later intents reuse
                // that instance.
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get());
                }
                services.get(name).onStartCommand(intent, 0, 1);
            }
            // A real sleep lets background threads progress; idleMainLooper then runs the
            // main-looper tasks due within the next 100 ms of looper time.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    static void saveScreenshot(View root, File file) throws Exception {
        // A view that was never laid out has size 0; 1080 by 1920 is used instead, so createBitmap
        // gets positive sizes.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ if it is missing; the file is overwritten on every run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }

    static void printTexts(View view) {
        // An invisible or gone view is skipped together with all of its descendants.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // The text is printed when it is non-empty; otherwise the hint is printed.
            if (text != null && text.length() > 0) System.out.println("text: " + text);
            else if (hint != null && hint.length() > 0) System.out.println("hint: " + hint);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first traversal in child order, so the output follows the drawing order of the
            // tree.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
