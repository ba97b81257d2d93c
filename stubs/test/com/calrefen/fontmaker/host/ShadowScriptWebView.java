package com.calrefen.fontmaker.host;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.mozilla.javascript.Callable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.NativeJSON;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the WebView's script engine (Chromium on a device), which Robolectric's WebView
 * lacks. A page loaded from file:///android_asset/ has its script tags (inline and src) run in
 * Rhino, with the objects given to addJavascriptInterface bound under their names (their
 * JavascriptInterface methods only), window, atob/btoa and console; then its load event fires.
 * evaluateJavascript runs in that page and answers with the JSON of the result on the main thread.
 * Like a WebView, loading and evaluating happen after the call returns (posted to the main looper).
 * Registered for all tests and the launcher in src/test/resources/robolectric.properties.
 */
@Implements(WebView.class)
public class ShadowScriptWebView extends ShadowWebView {
    private static final String TAG = "WebConsole";
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Script tags are found by this pattern alone, so a tag inside an HTML comment, or one whose
     * type marks it as not JavaScript, still runs here, unlike in a browser.
     */
    private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>([\\s\\S]*?)</script>", Pattern.CASE_INSENSITIVE);
    private static final Pattern SRC = Pattern.compile("src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);
    private static final String WINDOW = "var window = this, self = this, pageListeners = {};\n"
            + "function addEventListener(type, f) { (pageListeners[type] = pageListeners[type] || []).push(f); }\n"
            + "function removeEventListener(type, f) { var l = pageListeners[type] || []; if (l.indexOf(f) >= 0) l.splice(l.indexOf(f), 1); }\n"
            + "function dispatchEvent(e) { (pageListeners[e.type] || []).slice().forEach(function (f) { f.call(window, e); });"
            + " if (typeof window['on' + e.type] == 'function') window['on' + e.type](e); return true; }\n";
    /** Compiled scripts by file and text: compiling the libraries takes seconds, running them does not. */
    private static final Map<String, Script> compiled = new HashMap<>();

    @RealObject private WebView webView;
    private final Map<String, Object> interfaces = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private ScriptableObject page;

    @Implementation
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    protected void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        interfaces.remove(name);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        page = null;
        if (url.startsWith(ASSETS)) {
            String path = url.substring(ASSETS.length());
            main.post(() -> open(path));
        }
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        main.post(() -> {
            String result = page == null ? "null" : run(page, "evaluateJavascript", script, false);
            if (callback != null) callback.onReceiveValue(result);
        });
    }

    private void open(String path) {
        Context cx = enter();
        try {
            // The scope holds only the standard JavaScript objects plus the globals added below
            // (window, event listeners, atob, btoa, console and the bridged interfaces); there is
            // no document or DOM, unlike a page in a WebView.
            ScriptableObject scope = cx.initSafeStandardObjects();
            cx.evaluateString(scope, WINDOW, "window", 1, null);
            ScriptableObject.putProperty(scope, "atob", function(scope, "atob", args -> {
                try {
                    return new String(Base64.getMimeDecoder().decode(ScriptRuntime.toString(args, 0)), StandardCharsets.ISO_8859_1);
                } catch (IllegalArgumentException e) {
                    throw ScriptRuntime.constructError("InvalidCharacterError", e.getMessage());
                }
            }));
            ScriptableObject.putProperty(scope, "btoa", function(scope, "btoa", args -> {
                String s = ScriptRuntime.toString(args, 0);
                if (!StandardCharsets.ISO_8859_1.newEncoder().canEncode(s))
                    throw ScriptRuntime.constructError("InvalidCharacterError", "btoa: a character is out of range");
                return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.ISO_8859_1));
            }));
            Scriptable console = cx.newObject(scope);
            for (String level : new String[] {"log", "info", "warn", "error", "debug"}) {
                int priority = level.equals("error") ? Log.ERROR : level.equals("warn") ? Log.WARN : Log.INFO;
                ScriptableObject.putProperty(console, level, function(scope, level, args -> {
                    StringBuilder line = new StringBuilder();
                    for (Object a : args) line.append(line.length() > 0 ? " " : "").append(ScriptRuntime.toString(a));
                    Log.println(priority, TAG, line.toString());
                    return Undefined.instance;
                }));
            }
            ScriptableObject.putProperty(scope, "console", console);
            for (Map.Entry<String, Object> e : interfaces.entrySet()) {
                ScriptableObject.putProperty(scope, e.getKey(), bridge(scope, e.getValue()));
            }
            String html = asset(path);
            Matcher m = SCRIPT.matcher(html);
            while (m.find()) {
                Matcher src = SRC.matcher(m.group(1));
                if (src.find()) {
                    String file = src.group(1).startsWith(ASSETS) ? src.group(1).substring(ASSETS.length()) : URI.create(path).resolve(src.group(1)).getPath();
                    run(scope, file, asset(file), true);
                } else {
                    run(scope, path, m.group(2), true);
                }
            }
            page = scope;
            // The DOMContentLoaded and load events fire at once, in the same posted task that ran
            // the scripts, so nothing the page loads later can delay them.
            run(scope, "load", "dispatchEvent({type: 'DOMContentLoaded'}); dispatchEvent({type: 'load'});", false);
        } finally {
            Context.exit();
        }
    }

    /**
     * Runs script in scope as a page does: the result's JSON, or "null" after a script error. The
     * page's files are compiled to classes once (keep); other scripts are interpreted.
     */
    private String run(ScriptableObject scope, String file, String script, boolean keep) {
        Context cx = enter();
        try {
            Script code;
            synchronized (compiled) {
                code = keep ? compiled.get(file + '\0' + script) : null;
                if (code == null) {
                    cx.setInterpretedMode(!keep);
                    code = cx.compileString(script, file, 1, null);
                    cx.setInterpretedMode(false);
                    if (keep) compiled.put(file + '\0' + script, code);
                }
            }
            Object json = NativeJSON.stringify(cx, scope, code.exec(cx, scope), null, null);
            return json instanceof CharSequence ? json.toString() : "null";
        } catch (WrappedException e) {
            // a Java method the page called threw: that is the app's fault, not the page's
            throw e.getWrappedException() instanceof RuntimeException ? (RuntimeException) e.getWrappedException() : e;
        } catch (RhinoException e) {
            Log.e(TAG, "Uncaught " + e.details() + " at " + file + "\n" + e.getScriptStackTrace());
            return "null";
        } finally {
            Context.exit();
        }
    }

    private static Context enter() {
        Context cx = Context.enter();
        cx.setLanguageVersion(Context.VERSION_ES6);
        return cx;
    }

    private static LambdaFunction function(Scriptable scope, String name, java.util.function.Function<Object[], Object> body) {
        Callable call = (cx, s, thisObj, args) -> body.apply(args);
        return new LambdaFunction(scope, name, 0, call);
    }

    /** The JS face of an object given to addJavascriptInterface: its JavascriptInterface methods. */
    private static Scriptable bridge(Scriptable scope, Object target) {
        Map<String, List<Method>> byName = new LinkedHashMap<>();
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class))
                byName.computeIfAbsent(method.getName(), k -> new ArrayList<>()).add(method);
        }
        Scriptable object = Context.getCurrentContext().newObject(scope);
        for (Map.Entry<String, List<Method>> e : byName.entrySet()) {
            ScriptableObject.putProperty(object, e.getKey(), function(scope, e.getKey(), args -> {
                for (Method method : e.getValue()) {
                    Class<?>[] types = method.getParameterTypes();
                    if (types.length != args.length) continue;
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = args[i] == null || args[i] == Undefined.instance ? null : Context.jsToJava(args[i], types[i]);
                    }
                    try {
                        // Interface methods run here on the main looper's thread, inside the
                        // posted task, while a WebView calls them on a background thread of its
                        // own.
                        Object result = method.invoke(target, values);
                        return method.getReturnType() == void.class ? Undefined.instance : Context.javaToJS(result, scope);
                    } catch (java.lang.reflect.InvocationTargetException x) {
                        throw new WrappedException(x.getCause());
                    } catch (IllegalAccessException x) {
                        throw new WrappedException(x);
                    }
                }
                throw ScriptRuntime.typeError("Method not found: " + e.getKey() + " with " + args.length + " arguments");
            }));
        }
        return object;
    }

    private String asset(String path) {
        try (InputStream in = webView.getContext().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("the page's file " + path + " is not in the assets", e);
        }
    }
}
