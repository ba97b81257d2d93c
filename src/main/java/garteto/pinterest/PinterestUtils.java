/*
 * Reports whether the device can share to Pinterest: the Pinterest package must be installed with
 * versionCode 16 or higher, on Android FROYO or later.
 */
package garteto.pinterest;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import garteto.debug.DebugConfig;

public class PinterestUtils {
    private static final String TAG = PinterestUtils.class.getSimpleName();

    private PinterestUtils() {
    }

    public static boolean isPinterestSupported(Context context) {
        boolean pinterestSupported = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return false;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.pinterest", 0);
            // For example, versionCode 15 gives false and 16 gives true.
            pinterestSupported = packageInfo == null ? false : packageInfo.versionCode >= 16;
            if (packageInfo != null) {
                DebugConfig.log("Pinterest versionCode:%s versionName:%s", packageInfo.versionCode, packageInfo.versionName);
            } else {
                DebugConfig.log("Pinterest app not installed!");
            }
            if (!pinterestSupported) {
                DebugConfig.log("Pinterest app version too low!");
            }
        } catch (Exception e) {
            if (DebugConfig.enabled) {
                e.printStackTrace();
            }
            pinterestSupported = false;
        }
        return pinterestSupported;
    }
}
