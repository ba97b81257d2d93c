/*
 * Holds emailPackages, a shared static array of two Android package names; final fixes only the
 * reference, not the array's elements.
 */
package garteto.share;

public final class ShareConfig {
    public static final String[] emailPackages = new String[]{"com.google.android.gm", "com.htc.android.mail"};

    static {
        String[] strArr = new String[]{"SMS", "Twitter", "Blogger", "Picasa", "Email", "Google+"};
        strArr = new String[]{"PNG", "JPEG"};
        strArr = new String[]{"GIF"};
        strArr = new String[]{"WEBM"};
        strArr = new String[]{"MP4"};
    }
}
