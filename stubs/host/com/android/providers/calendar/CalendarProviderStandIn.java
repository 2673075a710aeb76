/*
 * Stand-in for Android's calendar provider (authority com.android.calendar), which does not exist
 * under Robolectric, the Android stand-in that hosts the app here. The start and the tests
 * register it with Robolectric.setupContentProvider(CalendarProviderStandIn.class,
 * "com.android.calendar"). It keeps the calendars and events tables in an in-memory SQLite
 * database and answers instances/when/<begin>/<end> with the events that overlap that range.
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {

    private static final int CALENDARS = 1;
    private static final int EVENTS = 2;
    private static final int INSTANCES = 3;
    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private static final HashMap<String, String> sInstanceColumns = new HashMap<>();

    static {
        sMatcher.addURI("com.android.calendar", "calendars", CALENDARS);
        sMatcher.addURI("com.android.calendar", "events", EVENTS);
        sMatcher.addURI("com.android.calendar", "instances/when/#/#", INSTANCES);
        sInstanceColumns.put("_id", "events._id AS _id");
        sInstanceColumns.put("event_id", "events._id AS event_id");
        sInstanceColumns.put("title", "title");
        sInstanceColumns.put("allDay", "allDay");
        sInstanceColumns.put("begin", "dtstart AS begin");
        sInstanceColumns.put("end", "dtend AS end");
        sInstanceColumns.put("displayColor", "COALESCE(eventColor, calendar_color) AS displayColor");
    }

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT,"
                        + " account_type TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " isPrimary INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER,"
                        + " title TEXT, dtstart INTEGER, dtend INTEGER, allDay INTEGER DEFAULT 0,"
                        + " eventTimezone TEXT, eventColor INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (sMatcher.match(uri)) {
            case CALENDARS:
                builder.setTables("calendars");
                break;
            case EVENTS:
                builder.setTables("events");
                break;
            case INSTANCES:
                List<String> segments = uri.getPathSegments();
                // Each event counts as one instance with its own _id, and recurrence is never
                // expanded as it is in the real calendar provider.
                builder.setTables("events LEFT JOIN calendars ON (events.calendar_id = calendars._id)");
                builder.setProjectionMap(sInstanceColumns);
                String[] args = new String[2 + (selectionArgs == null ? 0 : selectionArgs.length)];
                args[0] = segments.get(3);
                args[1] = segments.get(2);
                if (selectionArgs != null) {
                    System.arraycopy(selectionArgs, 0, args, 2, selectionArgs.length);
                }
                selection = "dtstart < ? AND dtend > ?"
                        + (selection == null ? "" : " AND (" + selection + ")");
                selectionArgs = args;
                break;
            default:
                // Unmatched URIs give null here, while the real provider throws
                // IllegalArgumentException.
                return null;
        }
        return builder.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Unmatched URIs also insert into events with no check of columns, while the real provider
        // rejects unknown URIs and events missing required columns.
        String table = sMatcher.match(uri) == CALENDARS ? "calendars" : "events";
        return ContentUris.withAppendedId(uri, mDb.insert(table, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates nothing, while the real provider changes the matching rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing, unlike the real provider.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The real provider returns MIME types here.
        return null;
    }
}
