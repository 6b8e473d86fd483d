/*
 * Answers any query with a one-row cursor whose single column "skip" holds the stored "mark_skip"
 * preference, or "NO" when it was never set; every write operation throws.
 */
package com.brarorix.calibrate;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class DeviceSkipProvider extends ContentProvider {

    static {
        Uri.parse("content://sonarpen.devicecompat/data");
    }

    /**
     * Returning false reports that the provider did not finish loading; query does its own lookup
     * on each call and needs no setup.
     */
    public final boolean onCreate() {
        return false;
    }

    /**
     * The uri, projection, selection and sort arguments are ignored. Each call reads the current
     * value afresh, so a change the app makes shows on the next query.
     */
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"skip"});
        // Reads the preferences file named after the package, which is private to the app.
        matrixCursor.addRow(new Object[]{getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE).getString("mark_skip", "NO")});
        return matrixCursor;
    }

    /**
     * Insert, delete and update all throw, so callers can only read.
     */
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new RuntimeException("Operation not supported");
    }

    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new RuntimeException("Operation not supported");
    }

    /**
     * The same type is reported for every uri.
     */
    public final String getType(Uri uri) {
        return "text/json";
    }
}
