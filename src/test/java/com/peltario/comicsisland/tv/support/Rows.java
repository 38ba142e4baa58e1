package com.peltario.comicsisland.tv.support;

import android.database.Cursor;

import com.peltario.comicsisland.tv.database.DatabaseOperator;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rows of the app's own database, read as the screens read them (the DatabaseOperator singleton). */
public final class Rows {

    private static DatabaseOperator db() {
        DatabaseOperator dbo = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
        dbo.openDatabase();
        return dbo;
    }

    /** The first column of each row the query returns. */
    public static List<String> column(String sql, String... args) {
        List<String> out = new ArrayList<>();
        try (Cursor c = db().queryBySql(sql, args)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    /** Empties the tables a test writes (the singleton keeps its database from test to test). */
    public static void clear(String... tables) {
        for (String t : tables) {
            db().deleteData(t, null, null);
        }
    }
}
