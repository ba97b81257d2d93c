/*
 * Stands in, under Robolectric, for the system side of showing an input method over a focused
 * field of a host app. windowOf is the entry for a started service: only an InputMethodService
 * gets a window. It goes through hostField, which builds and focuses a field in a new Activity,
 * and then showInput, which replays the system's steps in order: window token,
 * privileged-operations proxy, bindInput, startInput, showWindow, then an idle of the main looper.
 * The proxy holds the service's InputMethodImpl, so a later hideMySoftInput request becomes a hide
 * on that same implementation.
 */
package com.calrefen.fontmaker;

import android.app.Activity;
import android.app.Service;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ImeTracker;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.infra.AndroidFuture;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/** What the launcher needs of a started service: its window's view, where it has one. */
public final class LaunchHost {
    private LaunchHost() {
    }

    /**
     * Every other kind of service gets null, so a caller must expect no view.
     */
    static View windowOf(Service service) {
        if (service instanceof InputMethodService) {
            // An input method shows when a field takes the focus: a host app's field that takes
            // the image types -Dmime names (comma-separated).
            EditText field = hostField();
            // The listener takes all content as handled by returning null; declaring the types is
            // what lets the field report them to the input method. With no -Dmime the list is just
            // image/png.
            field.setOnReceiveContentListener(System.getProperty("mime", "image/png").split(","), (v, content) -> null);
            return showInput((InputMethodService) service, field);
        }
        return null;
    }

    /** A text field of a host app, focused in the app's window. */
    public static EditText hostField() {
        // The activity is set up and given window focus, so the field's requestFocus below takes
        // effect as in a foreground app.
        Activity host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        EditText field = new EditText(host);
        host.setContentView(field);
        field.requestFocus();
        return field;
    }

    /**
     * Does what the system does when a host app's field gets the focus: gives the input method its
     * window token, binds it to the field's InputConnection, starts input with the field's
     * EditorInfo and shows the input method's window with its input view; returns the window's
     * view. While it shows, the system hides it when the input method asks to hide itself.
     */
    public static View showInput(InputMethodService ims, TextView field) {
        EditorInfo info = new EditorInfo();
        // onCreateInputConnection fills info from the field's settings, so it must run before info
        // is handed to startInput; packageName is added on top, from the host's context.
        InputConnection connection = field.onCreateInputConnection(info);
        info.packageName = field.getContext().getPackageName();
        InputMethodService.InputMethodImpl method = (InputMethodService.InputMethodImpl) ims.onCreateInputMethodInterface();
        // The system's attachToken also attaches the service's window context to a display area,
        // which Robolectric has not: the window gets its token as attachToken gives it.
        ReflectionHelpers.callInstanceMethod(ims.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
        // The system's side of the input method's own requests: asked to hide it, it hides it;
        // other requests are only acknowledged.
        ReflectionHelpers.<InputMethodPrivilegedOperations>getField(ims, "mPrivOps").set((IInputMethodPrivilegedOperations)
                Proxy.newProxyInstance(LaunchHost.class.getClassLoader(), new Class<?>[]{IInputMethodPrivilegedOperations.class}, (proxy, m, args) -> {
                    if (m.getName().equals("hideMySoftInput")) {
                        // The hide goes through the same InputMethodImpl that is bound below, with
                        // flags 0 and the tracker token the service passed as its first argument.
                        method.hideSoftInputWithToken(0, null, new Binder(), (ImeTracker.Token) args[0]);
                    }
                    // Any AndroidFuture argument is completed with null so whoever waits on it
                    // gets an answer; args is null for calls without parameters, hence the empty
                    // array.
                    for (Object arg : args == null ? new Object[0] : args) {
                        if (arg instanceof AndroidFuture) ((AndroidFuture<Object>) arg).complete(null);
                    }
                    // Operations returning boolean answer false; all others return null.
                    return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        // Order matters: the binding hands the service its connection, startInput begins editing
        // on it, and only then is the window shown with its input view.
        method.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        method.startInput(connection, info);
        ims.showWindow(true);
        // Idling runs the work posted while showing the window, so it has taken place before the
        // decor view is returned.
        ShadowLooper.idleMainLooper();
        return ims.getWindow().getWindow().getDecorView();
    }
}
