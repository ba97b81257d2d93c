package com.renlenex.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.renlenex.analytics.networking.Location;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers for device and network info. Country code, location and device id are cached in
 * static fields and saved in the "com.renlenex.analytics" shared preferences.
 */
public class AnalyticsUtils {
    private static String TAG = AnalyticsUtils.class.getSimpleName();

    public static boolean isLoggingEnabled = false;

    /**
     * Ignores isLoggingEnabled; every message is discarded.
     */
    public static void logger(String tag, String message) {
        // Intentionally does nothing.
    }

    /**
     * I/System
     * Interconverts time from {@link Long} to {@link String} in ISO_8601 format
     *
     * @param timeStamp time in milliseconds
     * @return {@link String} with ISO_8601 format
     */
    public static String convertTimeStampToIso8601(long timeStamp) {
        // Output is in UTC to the minute, so seconds and milliseconds are dropped. For example, 0
        // gives "1970-01-01T00:00+0000".
        TimeZone tz = TimeZone.getTimeZone("UTC");
        // A new formatter is built on each call, so callers never share a SimpleDateFormat, which
        // is not thread-safe.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
        df.setTimeZone(tz);
        return df.format(new Date(timeStamp));
    }

    /**
     * I/System
     * Determines if internet connection is available or not
     *
     * @param context Context
     * @return true if internet connection is available
     */
    public static boolean isOnline(Context context) {
        // A null active network means offline, and a connection still being set up counts as
        // online.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * I/DeviceInfo
     * radio_info(3G, LTE, WIFI, etc)
     *
     * @param context Context
     * @return String specifies network type, which available currently
     */
    public static String getRadioType(Context context) {
        String radio = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        // Returns null when offline or on any network type other than mobile or Wi-Fi. Mobile
        // keeps the subtype name and Wi-Fi gives "WIFI".
        if (AnalyticsUtils.isOnline(context) && info != null) {
            int networkType = info.getType();
            radio = info.getSubtypeName();
            switch (networkType) {
                case ConnectivityManager.TYPE_MOBILE:
                    // subtype name, such as 3G, LTE etc
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    radio = RADIO_TYPE_WIFI;
                    break;
                default:
                    radio = null;
                    break;
            }
        }

        return radio;
    }

    /**
     * I/DeviceInfo
     * operator info
     *
     * @param context Context
     * @return String representing the alphabetic name of current registered operator
     */
    public static String getOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    /**
     * I/DeviceInfo
     * country_info
     *
     * @param context Context
     * @return country code(ISO 3166-1 alpha-2)
     */
    public static String getCountryCode(Context context) {
        String country = null;
        // Lookup order is the in-memory value, then the saved preference, then the network country
        // ISO (skipped on a CDMA phone), then location data. The result can be null, and
        // only the preference branch fills the in-memory cache.
        if (countryCode != null && !countryCode.isEmpty()) {
            country = countryCode;
        } else if (!context.getSharedPreferences("com.renlenex.analytics"
                , Context.MODE_PRIVATE).getString("utils_country_code", "").isEmpty()) {
            country = context.getSharedPreferences("com.renlenex.analytics"
                    , Context.MODE_PRIVATE).getString("utils_country_code", "");
            countryCode = country;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String networkCode = telephonyManager.getNetworkCountryIso();
            if (!networkCode.isEmpty() && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
                country = networkCode.toUpperCase();
            else {
                if ((locationData != null || getLocationData(context) != null) && locationData.getCountryCode() != null
                        && !locationData.getCountryCode().isEmpty())
                    country = locationData.getCountryCode();
            }
        }
        return country;
    }

    /**
     * @param code country code to set
     */
    public static void setCountryCode(String code, Context context) {
        // A null code throws here, before anything is stored.
        countryCode = code.toUpperCase();
        context.getSharedPreferences("com.renlenex.analytics"
                , Context.MODE_PRIVATE)
                .edit()
                .putString("utils_country_code", countryCode)
                .apply();
    }

    /**
     * To set User Location Data
     *
     * @param data    to set
     * @param context to deal with SharedPreferences
     */
    public static void setLocationData(Location data, Context context) {
        // The cache and the preference are updated together, and apply() writes to disk
        // asynchronously.
        locationData = data;
        context.getSharedPreferences("com.renlenex.analytics"
                , Context.MODE_PRIVATE)
                .edit()
                .putString("location_data", DefaultGsonBuilder.getDefaultGson().toJson(data))
                .apply();
    }

    /**
     * To get User Location Data
     *
     * @param context Context of Application
     * @return Location data instance
     */
    public static Location getLocationData(Context context) {
        // The preference is read only while the cache is empty, so after one load the static value
        // is what gets returned.
        if (locationData == null
                && context.getSharedPreferences("com.renlenex.analytics"
                , Context.MODE_PRIVATE).contains("location_data")) {
            locationData = DefaultGsonBuilder.getDefaultGson()
                    .fromJson(context.getSharedPreferences("com.renlenex.analytics"
                            , Context.MODE_PRIVATE).getString("location_data", "")
                            , Location.class);
        }
        return locationData;
    }

    /**
     * I/DeviceInfo
     * Locale.system
     *
     * @param context Context
     * @return String language and country from language_Country
     */
    public static Locale getSystemLocale(Context context) {
        Locale locale;
        // From Android N on, configuration holds a locale list, and its first entry is the primary
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    /**
     * I/DeviceInfo
     * Language
     *
     * @param context Context
     * @return String language code from language_Country
     */
    public static String getLanguageCode(Context context) {
        return getSystemLocale(context).getLanguage();
    }

    /**
     * Removes every character outside 0x00-0x7F, so non-ASCII letters in Build strings are dropped
     * rather than replaced.
     */
    private static String NON_ASCII_REGEXP = "[^\\x00-\\x7F]";
    private static final String RADIO_TYPE_WIFI = "WIFI";
    private static final String DEVICE_ID_PREFIX = "andy";
    private static String countryCode;
    private static Location locationData;
    private static String deviceId;

    // android.os.Build class data associated to device
    public static String getOsVersion() {
        return Build.VERSION.RELEASE.replaceAll(NON_ASCII_REGEXP, "");
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER.replaceAll(NON_ASCII_REGEXP, "");
    }

    public static String getDeviceModel() {
        return Build.MODEL.replaceAll(NON_ASCII_REGEXP, "");
    }

    /**
     * to know device Id generated in device
     *
     * @param context Application context to work with shared preference
     * @return String returns a device uuid key in String type
     */
    public static String getDeviceId(Context context) {
        // Resolution order is the cached value, then the stored "device_id", then a newly
        // generated id that is saved for later calls.
        if (deviceId != null) {
            return deviceId;
        } else {
            deviceId = context.getSharedPreferences("com.renlenex.analytics"
                    , Context.MODE_PRIVATE).getString("device_id", "");

            if (TextUtils.isEmpty(deviceId)) {
                // For example, "andy-" plus a 36-character UUID gives a 41-character id.
                deviceId = DEVICE_ID_PREFIX + "-" + UUID.randomUUID().toString();
                context.getSharedPreferences("com.renlenex.analytics"
                        , Context.MODE_PRIVATE)
                        .edit()
                        .putString("device_id", deviceId)
                        .apply();
            }
            return deviceId;
        }
    }

    public static void setDeviceId(Context context, String id) {
        // Null, empty or unchanged ids are ignored, which avoids a redundant preference write.
        if (id == null || TextUtils.isEmpty(id) || id.equals(deviceId)) return;
        deviceId = id;
        context.getSharedPreferences("com.renlenex.analytics"
                , Context.MODE_PRIVATE)
                .edit()
                .putString("device_id", deviceId)
                .apply();
    }
}
