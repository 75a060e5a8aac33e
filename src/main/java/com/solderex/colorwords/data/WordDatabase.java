/*
 * Creates and queries the app's SQLite store of word groups and words, and inserts a first group
 * when the database is created. The static query helpers build raw SQL by concatenating their
 * arguments and return cursors over words or groups. Groups, and words in their default order, are
 * listed with higher sort values first.
 */
package com.solderex.colorwords.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solderex.colorwords.R;

public class WordDatabase extends SQLiteOpenHelper {
    private Context mContext;

    public WordDatabase(Context context) {
        super(context, "color_words", null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE \"words\" " +
                "(\"_id\" INTEGER PRIMARY KEY NOT NULL, " +
                "\"group_id\" INTEGER, " +
                "\"name\" TEXT, " +
                "\"translation\" TEXT, " +
                "\"transcription\" TEXT, " +
                "\"description\" TEXT, " +
                "\"image\" TEXT, " +
                "\"color\" INTEGER, " +
                "\"progress\" INTEGER, " +
                "\"sort\" INTEGER)");

        db.execSQL("CREATE TABLE \"groups\" " +
                "(\"_id\" INTEGER PRIMARY KEY NOT NULL, " +
                "\"name\" TEXT, " +
                "\"direction\" TEXT, " +
                "\"sort\" INTEGER)");

        insertDefaultGroup(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void insertDefaultGroup(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        // Two separate clock reads fill _id and sort, so the two values can differ by a
        // millisecond.
        cv.put("_id", System.currentTimeMillis());
        cv.put("name", mContext.getString(R.string.first_group));
        cv.put("sort", System.currentTimeMillis());
        db.insert("groups", null, cv);
    }

    public static Cursor queryWordsByGroup(SQLiteDatabase db,
                                              long group_id,
                                              String orderBy) {
        // A null orderBy falls back to sort DESC; any other value is pasted into the SQL
        // unchanged, so it must be a valid ORDER BY clause.
        if(orderBy == null) {
            orderBy = "sort DESC";
        }

        String sql = "SELECT * FROM words"
                + " WHERE group_id = " + group_id
                + " ORDER BY " + orderBy;

        return db.rawQuery(sql, null);
    }

    public static Cursor queryActiveWords(SQLiteDatabase db, long group_id, boolean onlyColored) {
        String sql = "SELECT * FROM words"
                + " WHERE progress < 3";

        // With onlyColored false, a word with color 0 is included; with true it is left out. A
        // negative color is left out in both cases.
        sql += onlyColored ? " AND color > 0"
                : " AND color >= 0";

        // A group_id of 0 adds no group filter, so active words from every group are returned.
        if(group_id != 0) {
            sql += " AND group_id == " + group_id;
        }

        return db.rawQuery(sql, null);
    }

    public static Cursor queryGroups(SQLiteDatabase db) {
        String sql = "SELECT * FROM groups"
                + " ORDER BY sort DESC";

        return db.rawQuery(sql, null);
    }
}
