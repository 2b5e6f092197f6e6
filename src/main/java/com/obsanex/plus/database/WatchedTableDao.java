/*
 * Records what has been watched in watched_table, on a SQLiteDatabase the caller passes in after
 * createTable has run. A row with a season and episode marks one watched episode; a row with only
 * an id marks the whole show, which existsShow finds by its NULL season. insertEpisode and
 * insertShow each check for the row first, so calling either twice with the same arguments adds
 * one row. readAll turns a cursor into Watched objects and closes it.
 */
package com.obsanex.plus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsanex.plus.model.Watched;

import java.util.ArrayList;

public class WatchedTableDao {
    /**
     * Column names used by createTable, the queries and readAll; idp is never read back.
     */
    public class WatchedColumns {
        public static final String primaryKeyColumn = "idp";
        public static final String idColumn = "id";
        public static final String seasonNumberColumn = "season_number";
        public static final String episodeNumberColumn = "episode_number";
    }

    public static final String TABLE_NAME = "watched_table";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("" +
                "CREATE TABLE " + TABLE_NAME + "(" +
                WatchedColumns.primaryKeyColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                WatchedColumns.idColumn + " TEXT," +
                WatchedColumns.seasonNumberColumn + " INTEGER," +
                WatchedColumns.episodeNumberColumn + " INTEGER" +
                " )");
    }

    public static ArrayList<Watched> getAll(SQLiteDatabase db) {
        return readAll(db.rawQuery("select * from " + TABLE_NAME, null));
    }

    public static boolean existsEpisode(String id, int seasonNumber, int episodeNumber, SQLiteDatabase db) {
        // The id is bound as an argument, while the season and episode ints are concatenated into
        // the SQL.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + WatchedColumns.episodeNumberColumn + "=" + episodeNumber, new String[]{String.valueOf(id)});
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Skips the insert when existsEpisode finds the same id, season and episode, so rows stay
     * unique through this method.
     */
    public static void insertEpisode(String id, int seasonNumber, int episodeNumber, SQLiteDatabase db) {
        if (existsEpisode(id, seasonNumber, episodeNumber, db)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(WatchedColumns.idColumn, id);
        values.put(WatchedColumns.episodeNumberColumn, episodeNumber);
        values.put(WatchedColumns.seasonNumberColumn, seasonNumber);
        db.insert(TABLE_NAME, null, values);
    }

    public static void deleteEpisode(String id, int seasonNumber, int episodeNumber, SQLiteDatabase db) {
        // Removes only that episode's rows; the show marker row has a NULL season and never
        // matches.
        db.delete(TABLE_NAME, WatchedColumns.idColumn + "=? AND " + WatchedColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + WatchedColumns.episodeNumberColumn + "=" + episodeNumber, new String[]{String.valueOf(id)});
    }

    public static void deleteShow(String id, SQLiteDatabase db) {
        // Removes every row for the id: the show marker and all its episode rows.
        db.delete(TABLE_NAME, WatchedColumns.idColumn + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Only the marker row (no season) counts, so insertShow adds it even once an episode is
     * watched.
     */
    public static boolean existsShow(String id, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.seasonNumberColumn + " IS NULL", new String[]{String.valueOf(id)});
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Like toWatchLists, this returns only after the cursor, empty or not, is
     * closed.
     */
    public static ArrayList<Watched> readAll(Cursor cursor) {
        ArrayList<Watched> list = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return list;
        }
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(WatchedColumns.idColumn));
                int seasonNumber = cursor.getInt(cursor.getColumnIndex(WatchedColumns.seasonNumberColumn));
                int episodeNumber = cursor.getInt(cursor.getColumnIndexOrThrow(WatchedColumns.episodeNumberColumn));

                Watched item = new Watched();
                item.setmFilmId(id);
                item.setEpisodeNumber(episodeNumber);
                item.setSeasonNumber(seasonNumber);

                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Puts only the id, leaving season and episode NULL, which is exactly the row existsShow looks
     * for.
     */
    public static void insertShow(String id, SQLiteDatabase db) {
        if (existsShow(id, db)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(WatchedColumns.idColumn, id);
        db.insert(TABLE_NAME, null, values);
    }

}
