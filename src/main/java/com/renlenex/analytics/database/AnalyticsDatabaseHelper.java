/*
 * Stores analytics events, per-session attributes and network-request records in a local SQLite
 * database through one shared helper instance. Callers obtain it with getInstance, which opens a
 * writable connection, turns on write-ahead logging and prunes events older than five days.
 * Writers turn nested data into JSON and insert rows, while readers rebuild objects by column
 * position from SELECT *, so the column order in onCreate must match each reader. Events carry a
 * send flag: new rows start unsent, markItemsSend sets it, and deleteSendEvents trims older sent
 * rows. Most operations log and report SQLite errors instead of throwing, and skip work when the
 * connection is closed.
 */
package com.renlenex.analytics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlenex.analytics.data.Attribute;
import com.renlenex.analytics.data.Event;
import com.renlenex.analytics.data.NetRequest;
import com.renlenex.analytics.data.NetRequestDebug;
import com.renlenex.analytics.exception.ExceptionReportService;
import com.renlenex.analytics.util.AnalyticsUtils;
import com.renlenex.analytics.util.DefaultGsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <b>AnalyticsDatabase class:</b>
 * Provides default and custom events storage in database and access it by developer.
 */
public final class AnalyticsDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = AnalyticsDatabaseHelper.class.getSimpleName();

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops and recreates
     * every table, so all stored rows are lost.
     */
    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "eventBatcher";

    public static final String TABLE_EVENTS = "events";
    public static final String TABLE_ATTRIBUTES = "attributes";
    public static final String TABLE_REQUESTS = "requests";

    /**
     * 5 * 24 * 3600 * 1000 = 432,000,000 ms, worked out in int arithmetic; it fits within the int
     * range before being widened to long.
     */
    private static final long FIVE_DAYS = 5 * 24 * 3600 * 1000;

    // Events Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_DATA = "data";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_SEND = "send";

    // Attributes Table Columns names
    private static final String KEY_ATTRIBUTE_NAME = "attribute_name";
    private static final String KEY_ATTRIBUTE_TYPE = "attribute_type";
    private static final String KEY_ATTRIBUTE_VALUE = "attribute_value";

    // Requests Table Columns names
    private static final String KEY_VERSION = "version";
    private static final String KEY_RAY_ID = "ray_id";
    private static final String KEY_REQUEST_URL = "url";
    private static final String KEY_RESPONSE_STATUS = "response_status";
    private static final String KEY_RESPONSE_TYPE = "response_type";
    private static final String KEY_RESPONSE_SIZE = "response_size";
    private static final String KEY_RESPONSE_TIME = "response_time";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_RADIO_TYPE = "radio_type";
    private static final String KEY_DNS_TIME = "dns_time";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_HTTP_VERSION = "http_version";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_REQUEST = "request";
    private static final String KEY_RESPONSE = "response";

    /**
     * Opened once in the constructor and shared by every method; closeDb closes it, and the next
     * getInstance builds a new helper with a fresh connection.
     */
    private SQLiteDatabase db;
    private Gson gson = DefaultGsonBuilder.getDefaultGson();
    /**
     * Read once at construction; it is not stored in any table, but is attached to each NetRequest
     * that getAllNetRequests returns.
     */
    private String deviceId;

    private static AnalyticsDatabaseHelper instance;

    private AnalyticsDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        deviceId = AnalyticsUtils.getDeviceId(context);
        try {
            // If the first open throws, the error is logged and the open is tried once more. A
            // failure on that second try reaches the caller of getInstance.
            db = getWritableDatabase();
        } catch (Exception e) {
            AnalyticsUtils.logger(TAG, e.toString());
            db = getWritableDatabase();
        }
        // Write-ahead logging lets reads run alongside a write on this connection's database.
        db.enableWriteAheadLogging();
        // Old events are pruned every time the singleton is built: once per process, and again
        // after closeDb.
        deleteStaleData();
    }

    /**
     * Synchronized so that concurrent first calls build only one helper; the Context from the
     * first call is kept, and later contexts are ignored until closeDb clears the instance.
     */
    public static synchronized AnalyticsDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsDatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The readers below use SELECT * and read by index, so columns must stay in this order: id
        // 0, session_id 1, event_id 2, data 3, timestamp 4, duration 5, send 6.
        String CREATE_KEYS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SESSION_ID + " TEXT,"
                + KEY_EVENT_ID + " TEXT," + KEY_DATA + " TEXT,"
                + KEY_TIMESTAMP + " INTEGER," + KEY_DURATION + " INTEGER,"
                + KEY_SEND + " INTEGER"
                + ")";
        sqLiteDatabase.execSQL(CREATE_KEYS_TABLE);

        String CREATE_ATTRIBUTES_TABLE = "CREATE TABLE " + TABLE_ATTRIBUTES + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_SESSION_ID + " TEXT,"
                + KEY_ATTRIBUTE_NAME + " TEXT," + KEY_ATTRIBUTE_TYPE + " TEXT,"
                + KEY_ATTRIBUTE_VALUE + " TEXT"
                + ")";
        sqLiteDatabase.execSQL(CREATE_ATTRIBUTES_TABLE);

        // Positions here, id 0 through response 15, are the cursor indexes used in
        // getAllNetRequests; adding or reordering a column means updating that method.
        String CREATE_NET_REQUESTS = "CREATE TABLE " + TABLE_REQUESTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_VERSION + " TEXT,"
                + KEY_RAY_ID + " TEXT," + KEY_REQUEST_URL + " TEXT,"
                + KEY_COUNTRY_CODE + " TEXT," + KEY_RADIO_TYPE + " TEXT,"
                + KEY_OPERATOR + " TEXT," + KEY_DNS_TIME + " INTEGER,"
                + KEY_RESPONSE_STATUS + " INTEGER, " + KEY_RESPONSE_TYPE + " TEXT,"
                + KEY_RESPONSE_SIZE + " INTEGER," + KEY_RESPONSE_TIME + " INTEGER, "
                + KEY_HTTP_VERSION + " REAL," + KEY_DEBUG + " INTEGER, "
                + KEY_REQUEST + " TEXT, "
                + KEY_RESPONSE + " TEXT)";
        sqLiteDatabase.execSQL(CREATE_NET_REQUESTS);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Every version change discards all data rather than migrating it; onCreate then rebuilds
        // empty tables.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTRIBUTES);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);
        onCreate(sqLiteDatabase);
    }

    public final void addEvent(Event event) {
        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_ID, event.getSessionId());
        values.put(KEY_EVENT_ID, event.getEventId());
        values.put(KEY_DATA, gson.toJson(event.getData()));
        values.put(KEY_TIMESTAMP, event.getTimeStamp());
        values.put(KEY_DURATION, event.getDuration());
        // New events start unsent (0), so getEventsCount counts them and getAllEvents with send
        // false returns them until markItemsSend sets the flag to 1.
        values.put(KEY_SEND, 0);
        insert(TABLE_EVENTS, values);
    }

    public final void addAttribute(Attribute attribute) {
        ContentValues values = new ContentValues();
        values.put(KEY_SESSION_ID, attribute.getSessionId());
        values.put(KEY_ATTRIBUTE_NAME, attribute.getAttributeName());
        values.put(KEY_ATTRIBUTE_TYPE, attribute.getAttributeType());
        // The value is stored as JSON text and read back by getAttributesBySessionId with
        // gson.fromJson as a plain Object.
        values.put(KEY_ATTRIBUTE_VALUE, gson.toJson(attribute.getAttributeValue()));
        insert(TABLE_ATTRIBUTES, values);
    }

    public final void addNetRequest(NetRequest netRequest) {
        ContentValues values = new ContentValues();
        values.put(KEY_RAY_ID, netRequest.getRayID());
        values.put(KEY_VERSION, netRequest.getVersion());
        values.put(KEY_REQUEST_URL, netRequest.getRequestURL());
        // A null status, size, DNS time or protocol is stored as the sentinel -1 (or -1.0),
        // because these columns are read back as primitives; getAllNetRequests maps -1 back to
        // leaving the field unset.
        values.put(KEY_RESPONSE_STATUS,
                netRequest.getResponseStatus() == null ? -1 : netRequest.getResponseStatus());
        values.put(KEY_RESPONSE_TYPE, netRequest.getResponseType());
        values.put(KEY_RESPONSE_SIZE,
                netRequest.getResponseSize() == null ? -1 : netRequest.getResponseSize());
        values.put(KEY_RESPONSE_TIME, netRequest.getResponseTime());
        values.put(KEY_COUNTRY_CODE, netRequest.getCountryCode());
        values.put(KEY_RADIO_TYPE, netRequest.getRadioType());
        values.put(KEY_DNS_TIME, netRequest.getDnsTime() == null ? -1 : netRequest.getDnsTime());
        values.put(KEY_OPERATOR, netRequest.getOperator());
        values.put(KEY_HTTP_VERSION, netRequest.getProtocol() == null ? -1.0 : (double) netRequest.getProtocol());
        values.put(KEY_DEBUG, netRequest.getDebug());
        values.put(KEY_REQUEST, gson.toJson(netRequest.getRequest()));
        values.put(KEY_RESPONSE, gson.toJson(netRequest.getResponse()));
        insert(TABLE_REQUESTS, values);
    }

    public final long getEventsCount() {
        long count = 0;
        // Returns 0 when the database is closed, read-only or the query fails, so a 0 does not
        // prove the table is empty.
        if (dbIsOpen() && !db.isReadOnly()) {
            try {
                // Counts only rows whose send flag is 0, so sent rows still waiting for
                // deleteSendEvents are not included.
                count = DatabaseUtils.queryNumEntries(db, TABLE_EVENTS, "send=0");
            } catch (SQLiteException e) {
                AnalyticsUtils.logger(TAG, e.toString());
                ExceptionReportService.report(e, true);
            }
        }
        return count;
    }

    public final long getNetRequestCount() {
        long count = 0;
        if (dbIsOpen() && !db.isReadOnly()) {
            try {
                count = DatabaseUtils.queryNumEntries(db, TABLE_REQUESTS);
            } catch (SQLiteException e) {
                AnalyticsUtils.logger(TAG, e.toString());
                ExceptionReportService.report(e, true);
            }
        }
        return count;
    }

    /**
     * A null or negative limit adds no LIMIT clause; for example limit 50, send false, asc true
     * builds "SELECT * FROM events WHERE send = 0 ORDER BY id ASC LIMIT 50".
     */
    public final List<Event> getAllEvents(Long limit, boolean send, boolean asc) {
        List<Event> eventList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS;

        // when sent events are not requested, only unsent ones are selected
        if (!send) {
            selectQuery += " WHERE " + KEY_SEND + " = 0";
        }

        if (asc) {
            selectQuery += " ORDER BY " + KEY_ID + " ASC";
        } else {
            selectQuery += " ORDER BY " + KEY_ID + " DESC";
        }

        if (limit != null && limit >= 0) {
            selectQuery = selectQuery + " LIMIT " + limit;
        }

        Cursor cursor = null;

        try {

            // executeQuery returns null when the database is closed or the query fails, and an
            // empty list is returned in that case.
            cursor = executeQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Event event = new Event();
                    event.setId(Integer.parseInt(cursor.getString(0)));
                    event.setSessionId(cursor.getString(1));
                    // Column 2 is the event_id column; its text is passed to setEventType. The
                    // send column (6) is not read back into the Event.
                    event.setEventType(cursor.getString(2));
                    // The anonymous TypeToken subclass holds the generic type so that Gson can
                    // rebuild the JSON from addEvent as a HashMap<String, Object>.
                    event.setData(gson.fromJson(cursor.getString(3),
                            new TypeToken<HashMap<String, Object>>() {
                            }.getType()));
                    event.setTimeStamp(Long.parseLong(cursor.getString(4)));
                    event.setDuration(cursor.getLong(5));

                    eventList.add(event);
                } while (cursor.moveToNext());
                cursor.close();
            }

        } catch (SQLiteException e) {
            AnalyticsUtils.logger(TAG, e.toString());
            ExceptionReportService.report(e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return eventList;
    }

    /**
     * Rows always come back oldest id first; a null or negative limit returns every stored
     * request.
     */
    public final List<NetRequest> getAllNetRequests(Long limit) {
        List<NetRequest> requestList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_REQUESTS + " ORDER BY " + KEY_ID + " ASC";

        if (limit != null && limit >= 0) {
            selectQuery += " LIMIT " + limit;
        }

        Cursor cursor = null;
        try {
            cursor = executeQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    NetRequest request = new NetRequest();
                    request.setId(cursor.getInt(0));
                    request.setVersion(cursor.getString(1));
                    request.setRayID(cursor.getString(2));
                    request.setRequestURL(cursor.getString(3));
                    request.setCountryCode(cursor.getString(4));
                    request.setRadioType(cursor.getString(5));
                    request.setOperator(cursor.getString(6));
                    // Each -1 check undoes the sentinel written by addNetRequest. Response time
                    // has no sentinel and is always set from column 11.
                    long dnsTime = cursor.getLong(7);
                    if (dnsTime != -1) {
                        request.setDnsTime(dnsTime);
                    }
                    int responseStatus = cursor.getInt(8);
                    if (responseStatus != -1) {
                        request.setResponseStatus(responseStatus);
                    }
                    request.setResponseType(cursor.getString(9));
                    long responseSize = cursor.getLong(10);
                    if (responseSize != -1) {
                        request.setResponseSize(responseSize);
                    }
                    request.setResponseTime(cursor.getLong(11));
                    request.setDeviceID(deviceId);
                    // The -1.0 written for a missing protocol is exactly representable as a float,
                    // so the comparison with -1 matches it.
                    float httpVersion = cursor.getFloat(12);
                    if (httpVersion != -1) {
                        request.setProtocol(httpVersion);
                    }
                    // Only a stored value of exactly 1 counts as debug; 0, NULL or any other
                    // number gives false.
                    request.setDebug(cursor.getInt(13) == 1);
                    request.setRequest(gson.fromJson(cursor.getString(14), NetRequestDebug.class));
                    request.setResponse(gson.fromJson(cursor.getString(15), NetRequestDebug.class));

                    requestList.add(request);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            AnalyticsUtils.logger(TAG, e.toString());
            ExceptionReportService.report(e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return requestList;
    }

    public final List<Attribute> getAttributesBySessionId(String sessionId) {
        List<Attribute> attributeList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_ATTRIBUTES
                + " WHERE " + KEY_SESSION_ID + " = ?";

        Cursor cursor = null;
        try {
            // The session id is bound as a parameter rather than concatenated; String.valueOf
            // turns a null id into the text "null", so a null argument matches only rows stored
            // with that literal text.
            cursor = executeQuery(selectQuery, new String[]{String.valueOf(sessionId)});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Attribute attribute = new Attribute();
                    attribute.setId(Integer.parseInt(cursor.getString(0)));
                    attribute.setSessionId(cursor.getString(1));
                    attribute.setAttributeName(cursor.getString(2));
                    attribute.setAttributeType(cursor.getString(3));
                    attribute.setAttributeValue(gson.fromJson(cursor.getString(4), Object.class));

                    attributeList.add(attribute);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (SQLiteException e) {
            AnalyticsUtils.logger(TAG, e.toString());
            ExceptionReportService.report(e, true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return attributeList;
    }

    /**
     * Ids are joined into an IN list, for example ["3", "7"] becomes "(3,7)". Unlike the private
     * helpers, this method does not catch errors from execSQL; they reach the caller.
     */
    public final void markItemsSend(List<String> ids) {
        if (ids != null) {
            ContentValues values = new ContentValues();
            values.put(KEY_SEND, 1);

            StringBuilder result = new StringBuilder();

            result.append("(");
            String delimiter = "";
            for (String id : ids) {
                result.append(delimiter).append(id);
                delimiter = ",";
            }
            result.append(")");

            String sql = "UPDATE " + TABLE_EVENTS +
                    " SET " + KEY_SEND + "=1 " +
                    " WHERE " + KEY_ID + " in " + result.toString();

            if (db != null && !db.isReadOnly()) {
                db.execSQL(sql);
            }
        }
    }

    /**
     * LIMIT -1 OFFSET threshold selects every sent row after the newest threshold sent rows, so
     * those newest ones are kept. For example, with 150 sent rows and threshold 100, the 50 with
     * the lowest ids are deleted. Unsent rows are never touched.
     */
    public final void deleteSendEvents(int threshold) {
        String sql = "DELETE FROM " + TABLE_EVENTS +
                " WHERE " + KEY_ID + " IN ( SELECT " + KEY_ID +
                " FROM " + TABLE_EVENTS +
                " WHERE " + KEY_SEND + " = 1" +
                " ORDER BY " + KEY_ID + " DESC LIMIT -1 OFFSET " + threshold + " )";
        if (db != null && !db.isReadOnly()) {
            db.execSQL(sql);
        }
    }

    /**
     * Works on any of the three tables because each has an id column; ids are joined like those in
     * markItemsSend, and failures are logged by delete rather than thrown.
     */
    public final void deleteItemsByIds(String table, List<String> ids) {
        if (ids != null) {
            StringBuilder result = new StringBuilder();

            result.append("(");
            String delimiter = "";
            for (String id : ids) {
                result.append(delimiter).append(id);
                delimiter = ",";
            }
            result.append(")");

            delete(table, KEY_ID + " in " + result.toString(), null);
        }
    }

    public final void deleteStaleData() {
        // Compares against the current time in milliseconds, so it relies on event timestamps
        // being stored in milliseconds. Only the events table is pruned; attributes and requests
        // are kept.
        long limit = System.currentTimeMillis() - FIVE_DAYS;
        delete(TABLE_EVENTS, KEY_TIMESTAMP + " < " + limit, null);
    }

    public final void deleteAll(String table) {
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        delete(table, null, null);
    }

    public final void closeDb() {
        // Clearing instance after close forces the next getInstance to build a new helper, which
        // reopens the database and prunes stale events again.
        close();
        instance = null;
    }

    /**
     * Catches android.database.SQLException, the parent of SQLiteException, and returns null on
     * failure or when the database is closed; every caller checks for null before using the
     * cursor.
     */
    private Cursor executeQuery(String selectQuery, String[] query) {
        Cursor cursor = null;
        if (dbIsOpen()) {
            try {
                cursor = db.rawQuery(selectQuery, query);
            } catch (SQLException e) {
                AnalyticsUtils.logger(TAG, e.toString());
                ExceptionReportService.report(e, true);
            }
        }
        return cursor;
    }

    /**
     * Skips silently when the database is closed or read-only; a failing delete is logged and
     * reported, and does not throw.
     */
    private void delete(String table, String keyId, String[] data) {
        if (dbIsOpen()) {
            if (!db.isReadOnly()) {
                try {
                    db.delete(table, keyId, data);
                } catch (SQLiteException e) {
                    AnalyticsUtils.logger(TAG, e.toString());
                    ExceptionReportService.report(e, true);
                }
            }
        }
    }

    private void update(String table, ContentValues value, String id, String[] data) {
        if (dbIsOpen()) {
            if (!db.isReadOnly()) {
                try {
                    db.update(table, value, id, data);
                } catch (SQLiteException e) {
                    AnalyticsUtils.logger(TAG, e.toString());
                    ExceptionReportService.report(e, true);
                }
            }
        }
    }

    /**
     * As with delete, nothing is written when the database is closed or read-only, and a failing
     * insert is logged and reported instead of thrown, so callers cannot tell whether the row was
     * stored.
     */
    private void insert(String table, ContentValues value) {
        if (dbIsOpen()) {
            if (!db.isReadOnly()) {
                try {
                    db.insert(table, null, value);
                } catch (SQLiteException e) {
                    AnalyticsUtils.logger(TAG, e.toString());
                    ExceptionReportService.report(e, true);
                }
            }
        }
    }

    /**
     * Checks both that the field is set and that the connection is still open, since closeDb
     * closes it while other references to this helper may remain.
     */
    private boolean dbIsOpen() {
        return db != null && db.isOpen();
    }
}
