/*
 * Maps one row of the groups table to an object and back: constants name the table and columns,
 * instance methods insert, load, update or delete the row matched by id, and fromCursor turns a
 * query result into a list. The id must be set before load, update or delete, since each selects
 * its row by id alone; load then fills the other fields from the stored row.
 */
package com.solderex.colorwords.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.LinkedList;
import java.util.List;

public class Group {

    public static final String TABLE_NAME = "groups";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_NAME = "name";
    public static final String COL_DIRECTION = "direction";
    public static final String COL_SORT = "sort";

    // region Fields
    private long id;
    private String name;
    /**
     * Within this class only load and fromCursor give this a value, so a Group built by a
     * constructor carries null here and insert stores that null.
     */
    private String direction;
    private long sort;
    // endregion

    // region Constructors
    public Group() {
    }

    public Group(long id) {
        this.id = id;
    }

    public Group(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Group(long id, String name, long sort) {
        this.id = id;
        this.name = name;
        this.sort = sort;
    }
    // endregion

    // region Getters and Setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }
    // endregion

    // region Methods
    public long insert(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_NAME, name);
        values.put(COL_DIRECTION, direction);
        values.put(COL_SORT, sort);
        return db.insert(TABLE_NAME, null, values);
    }

    public boolean load(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null);

        try {
            // With no matching row, every field stays as it was and false is returned; the finally
            // block still closes the cursor.
            if (!cursor.moveToFirst()) return false;

            id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            direction = cursor.getString(cursor.getColumnIndex(COL_DIRECTION));
            sort = cursor.getLong(cursor.getColumnIndex(COL_SORT));
            return true;
        }
        finally {
            cursor.close();
        }
    }

    public boolean update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_DIRECTION, direction);
        values.put(COL_SORT, sort);
        // The id only appears in the WHERE clause and is never written; true means exactly one row
        // changed.
        return db.update(TABLE_NAME, values, COL_ID + " = ?",
                new String[]{String.valueOf(id)}) == 1;
    }

    public boolean delete(SQLiteDatabase db) {
        return db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[]{String.valueOf(id)}) == 1;
    }
    // endregion

    // region Static methods
    public static List<Group> fromCursor(Cursor cursor) {
        List<Group> groups = new LinkedList<>();

        // An empty cursor yields an empty list, and the cursor is closed either way. The
        // projection must hold every column read here, since getColumnIndex returns -1 for a
        // missing column.
        if (cursor.moveToFirst()) {
            do {
                Group group = new Group();
                group.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
                group.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                group.direction = cursor.getString(cursor.getColumnIndex(COL_DIRECTION));
                group.sort = cursor.getLong(cursor.getColumnIndex(COL_SORT));
                groups.add(group);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return groups;
    }
    // endregion

}
