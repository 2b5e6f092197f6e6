/*
 * Keeps a search history in its own SQLite database, one row per keyword keyed by the keyword's
 * hashCode, with the last search time in Unix seconds. saveKeyword checks the row through exists
 * and then updates or inserts it. listRecent and searchKeywords run newest-first queries and hand
 * the cursor to readKeywords, which builds the string list and closes the cursor.
 */
package com.obsanex.plus.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDb extends SQLiteOpenHelper {


    /**
     * SQLiteOpenHelper compares this with the version stored in the database file and calls
     * onUpgrade when it is higher.
     */
    private static final int DB_VERSION = 15;
    private static final String DB_NAME = "history_search.db";

    /**
     * The id column holds String.hashCode(), which may be negative.
     */
    private final String tableName = "keyword", idColumn = "id", keywordColumn = "keyword", timeColumn = "time_search";

    public SearchHistoryDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Looks the row up by id, bound as its decimal string, and closes the cursor before returning.
     */
    private boolean exists(int keywordHash) {
        Cursor r = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE " + idColumn + "=?", new String[]{Integer.toString(keywordHash)});
        boolean exists = r.getCount() > 0;
        r.close();
        return exists;
    }

    // Rows are keyed by the keyword's hash code; a repeated search only refreshes its time.
    public void saveKeyword(String key) {
        ContentValues c = new ContentValues();
        if (exists(key.hashCode())) {
            // Dividing milliseconds by 1000 truncates to whole seconds, e.g. 12,999 ms becomes 12.
            c.put(timeColumn, System.currentTimeMillis() / 1000);
            getWritableDatabase().update(tableName, c, idColumn + "=?", new String[]{Integer.toString(key.hashCode())});
        } else {
            c.put(idColumn, key.hashCode());
            c.put(keywordColumn, key);
            c.put(timeColumn, System.currentTimeMillis() / 1000);
            getWritableDatabase().insert(tableName, idColumn, c);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY makes id the rowid, so inserting a hash that is already present
        // fails; saveKeyword checks exists first for that reason.
        String CREATE_TABLE = "CREATE TABLE " + tableName + " (" + idColumn + " INTEGER PRIMARY KEY, " + keywordColumn + " TEXT, " + timeColumn + " INTEGER);";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void clearHistory() {
        getWritableDatabase().execSQL("delete from " + tableName);
    }

    public List<String> listRecent(int limit) {
        // Newest first; limit is concatenated into the SQL, and in SQLite a negative LIMIT means
        // no limit.
        Cursor r = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " ORDER BY " + timeColumn + " DESC " + " LIMIT " + limit, null);
        return readKeywords(r);
    }

    public List<String> searchKeywords(String key, int limit) {
        // Wrapping key in % makes this a substring match; any % or _ inside key also acts as a
        // wildcard.
        Cursor r = getReadableDatabase().rawQuery("SELECT * FROM " + tableName + " WHERE " + keywordColumn + " LIKE ? ORDER BY " + timeColumn + " DESC " + " LIMIT " + limit, new String[]{"%" + key + "%"});
        return readKeywords(r);
    }

    private List<String> readKeywords(Cursor r) {
        List<String> keywords = new ArrayList<>();
        if (r.getCount() > 0) {
            while (r.moveToNext()) {
                keywords.add(r.getString(r.getColumnIndex(keywordColumn)));
            }
        }
        r.close();
        return keywords;
    }
}
