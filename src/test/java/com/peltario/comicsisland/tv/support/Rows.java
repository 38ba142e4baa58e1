/*
 * Reads and writes the app's SQLite data through DatabaseOperator, the same singleton the screens
 * use, so rows a test inserts are the ones the app reads. TestKeys.install drops that singleton
 * before each test, so the first db() call in a test gets one for the current application.
 */
package com.peltario.comicsisland.tv.support;

import android.content.ContentValues;
import android.database.Cursor;

import com.peltario.comicsisland.tv.database.DatabaseOperator;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows of the app's own database, read and written as the screens do (the DatabaseOperator singleton). */
public final class Rows {

    private static DatabaseOperator db() {
        DatabaseOperator dbo = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        // Opened on every call so that queryBySql and insertData always find the database open.
        dbo.openDatabase();
        return dbo;
    }

    /** The first column of each row the query returns. */
    public static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor; a query with no rows gives an empty list.
        try (Cursor c = db().queryBySql(sql, args)) {
            while (c.moveToNext()) {
                // getString(0) gives null for a SQL NULL, which is kept in the list.
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /** Adds a row as the app's own code does. */
    public static void insert(String table, ContentValues values) {
        db().insertData(table, values);
    }
}
