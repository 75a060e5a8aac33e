/*
 * Maps one row of the words table to an object: instance methods insert, load, update or delete
 * the row selected by id, and fromCursor builds a list from a query result. Each word belongs to a
 * group through groupId and may name an image file in App.imageDirectory. delete and copyToGroup
 * keep that file in step with the row, and copyToGroup writes straight to App.database. Sort is a
 * timestamp that insert sets itself, while update writes whatever the field holds.
 */
package com.solderex.colorwords.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.solderex.colorwords.App;
import com.solderex.colorwords.util.ImageUtils;

import java.util.LinkedList;
import java.util.List;

public class Word {

    public static final String TABLE_NAME = "words";
    public static final String COL_ID = BaseColumns._ID;
    public static final String COL_GROUP_ID = "group_id";
    public static final String COL_NAME = "name";
    public static final String COL_TRANSLATION = "translation";
    public static final String COL_TRANSCRIPTION = "transcription";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_IMAGE = "image";
    public static final String COL_COLOR = "color";
    public static final String COL_PROGRESS = "progress";
    public static final String COL_SORT = "sort";

    // region Fields
    private long id;
    private long groupId;
    private String name;
    private String translation;
    private String transcription;
    private String description;
    private String image;
    private int color;
    private int progress;
    private long sort;
    // endregion

    // region Constructors
    public Word() {
    }

    public Word(long id) {
        this.id = id;
    }

    /**
     * Copies every field one by one; copyToGroup starts from this full duplicate and then
     * overrides what differs.
     */
    public Word(Word word) {
        this.id = word.id;
        this.groupId = word.groupId;
        this.name = word.name;
        this.translation = word.translation;
        this.transcription = word.transcription;
        this.description = word.description;
        this.image = word.image;
        this.color = word.color;
        this.progress = word.progress;
        this.sort = word.sort;
    }
    // endregion

    // region Getters and Setters
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }
    // endregion

    // region Methods
    public long insert(SQLiteDatabase db) {
        // Stores the current time in milliseconds as sort rather than the sort field, so the
        // object's sort and the row's sort differ until load reads it back; returns the new row
        // id, or -1 on failure.
        ContentValues values = new ContentValues();
        values.put(COL_ID, id);
        values.put(COL_GROUP_ID, groupId);
        values.put(COL_NAME, name);
        values.put(COL_TRANSLATION, translation);
        values.put(COL_TRANSCRIPTION, transcription);
        values.put(COL_DESCRIPTION, description);
        values.put(COL_IMAGE, image);
        values.put(COL_COLOR, color);
        values.put(COL_PROGRESS, progress);
        values.put(COL_SORT, System.currentTimeMillis());
        return db.insert(TABLE_NAME, null, values);
    }

    public boolean load(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_NAME, null, COL_ID + " = ?",
                new String[] {String.valueOf(id)}, null, null, null);

        try {
            // A missing row returns false with all fields unchanged; the cursor is closed in
            // finally even if a column read throws.
            if (!cursor.moveToFirst()) return false;

            id = cursor.getLong(cursor.getColumnIndex(COL_ID));
            groupId = cursor.getLong(cursor.getColumnIndex(COL_GROUP_ID));
            name = cursor.getString(cursor.getColumnIndex(COL_NAME));
            translation = cursor.getString(cursor.getColumnIndex(COL_TRANSLATION));
            transcription = cursor.getString(cursor.getColumnIndex(COL_TRANSCRIPTION));
            description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
            image = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
            color = cursor.getInt(cursor.getColumnIndex(COL_COLOR));
            progress = cursor.getInt(cursor.getColumnIndex(COL_PROGRESS));
            sort = cursor.getLong(cursor.getColumnIndex(COL_SORT));
            return true;
        }
        finally {
            cursor.close();
        }
    }

    public boolean update(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(COL_GROUP_ID, groupId);
        values.put(COL_NAME, name);
        values.put(COL_TRANSLATION, translation);
        values.put(COL_TRANSCRIPTION, transcription);
        values.put(COL_DESCRIPTION, description);
        values.put(COL_IMAGE, image);
        values.put(COL_COLOR, color);
        values.put(COL_PROGRESS, progress);
        // Unlike insert, this writes the sort field as held, so a changed order persists; the id
        // only selects the row, and true means exactly one row changed.
        values.put(COL_SORT, sort);
        return db.update(TABLE_NAME, values, COL_ID + " = ?",
                new String[] { String.valueOf(id) }) == 1;
    }

    public boolean delete(SQLiteDatabase db) {
        // ImageUtils.deleteFile is called with the held image name before the row delete, so it
        // runs even when no row matches the id.
        ImageUtils.deleteFile(App.imageDirectory, this.image);
        return db.delete(TABLE_NAME, COL_ID + " = ?",
                new String[] { String.valueOf(id) }) == 1;
    }

    public Word copyToGroup(long groupId, long id) {
        Word word = new Word(this);
        // The copy takes the caller's id, the target group and a fresh timestamp; insert below
        // stamps its own time for sort, so the stored value can be a little later than the
        // returned object's.
        word.id = id;
        word.sort = System.currentTimeMillis();
        word.groupId = groupId;

        // Only a non-empty image name is duplicated, under a name built from the new id (for
        // example, id 42 gives img_42.png), so the two words don't share one file; otherwise the
        // copy keeps the original null or empty value.
        if (this.image != null && this.image.length() > 0) {
            word.image = String.format("img_%s.png", String.valueOf(word.id));
            ImageUtils.copyFile(App.imageDirectory, this.image, word.image);
        }
        // Inserts into App.database rather than a passed-in db, and the insert result is not
        // checked, so the copy is returned even if no row was written.
        word.insert(App.database);
        return word;
    }
    // endregion

    // region Static Methods
    public static List<Word> fromCursor(Cursor cursor) {
        List<Word> words = new LinkedList<>();

        // Walks from the first row to the last; an empty cursor gives an empty list. The cursor is
        // closed here, so callers must not use it afterwards, and its projection must include
        // every column read.
        if (cursor.moveToFirst()) {
            do {
                Word word = new Word();
                word.id = cursor.getLong(cursor.getColumnIndex(COL_ID));
                word.groupId = cursor.getLong(cursor.getColumnIndex(COL_GROUP_ID));
                word.name = cursor.getString(cursor.getColumnIndex(COL_NAME));
                word.translation = cursor.getString(cursor.getColumnIndex(COL_TRANSLATION));
                word.transcription = cursor.getString(cursor.getColumnIndex(COL_TRANSCRIPTION));
                word.description = cursor.getString(cursor.getColumnIndex(COL_DESCRIPTION));
                word.image = cursor.getString(cursor.getColumnIndex(COL_IMAGE));
                word.color = cursor.getInt(cursor.getColumnIndex(COL_COLOR));
                word.progress = cursor.getInt(cursor.getColumnIndex(COL_PROGRESS));
                word.sort = cursor.getLong(cursor.getColumnIndex(COL_SORT));
                words.add(word);
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        return words;
    }
    // endregion

    @Override
    public String toString() {
        // Joins name and translation with one space, so cat and gato give "cat gato"; a null field
        // shows as the text null.
        return name + " " + translation;
    }

}
