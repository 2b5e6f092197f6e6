/*
 * Static helpers over the trakt_bookmark table, working on a SQLiteDatabase the caller opens and
 * passes in; createTable must have run on that database before any other call. One table holds
 * several kinds of row for the same item id, told apart by trakt_type: movie or show rows from
 * addIfAbsent, episode rows from insert and season rows from insertSeason. Each existence check
 * runs a query and hands the cursor to hasRows, and each list read hands it to toWatchLists; both
 * close the cursor. The type column keeps the item's tmdb type, which getByType and isBookmarked
 * filter on.
 */
package com.obsanex.plus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsanex.plus.common.AppConfig;
import com.obsanex.plus.model.WatchList;

import java.util.ArrayList;

public class TraktBookmarkDao {

    /**
     * Column names shared by createTable, the queries and toWatchLists; the idp key is never read
     * back.
     */
    public class WatchedColumns {
        public static final String primaryKeyColumn = "idp";
        public static final String nameColumn = "name";
        public static final String idColumn = "id";

        public static final String thumbColumn = "img_215_311";
        public static final String yearColumn = "year";
        public static final String infoColumn = "info";
        public static final String coverColumn = "cover";
        public static final String typeColumn = "type";
        public static final String seasonNumberColumn = "season_number";
        public static final String episodeNumberColumn = "episode_number";
        public static final String traktTypeColumn = "trakt_type";

    }


    public static final String TABLE_NAME = "trakt_bookmark";

    /**
     * id is plain TEXT with no unique constraint, so one id can appear in many rows, e.g. a show
     * row plus one row per season and per episode.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("" +
                "CREATE TABLE " + TABLE_NAME + "(" +
                WatchedColumns.primaryKeyColumn + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                WatchedColumns.idColumn + " TEXT," +
                WatchedColumns.nameColumn + " TEXT," +
                WatchedColumns.yearColumn + " TEXT," +
                WatchedColumns.infoColumn + " TEXT," +
                WatchedColumns.coverColumn + " TEXT," +
                WatchedColumns.seasonNumberColumn + " INTEGER," +
                WatchedColumns.episodeNumberColumn + " INTEGER," +
                WatchedColumns.traktTypeColumn + " INTEGER," +
                WatchedColumns.typeColumn + " INTEGER," +
                WatchedColumns.thumbColumn + " TEXT )");
    }

    public static ArrayList<WatchList> getAll(SQLiteDatabase db) {
        return toWatchLists(db.rawQuery("select * from " + TABLE_NAME, null));
    }

    /**
     * Matches the tmdb type column, not trakt_type; the id is bound as an argument while type is
     * an int concatenated into the SQL.
     */
    public static boolean isBookmarked(String id, int type, SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.typeColumn + "=" + type, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    public static void removeByIdAndTraktType(String id, int traktType, SQLiteDatabase db) {
        // Deletes every row for the id with that trakt type, so with traktTypeEpisode all episode
        // rows of the item go at once.
        db.delete(TABLE_NAME, WatchedColumns.idColumn + "=? AND " + WatchedColumns.traktTypeColumn + "=" + traktType, new String[]{String.valueOf(id)});
    }

    public static ArrayList<WatchList> getByType(SQLiteDatabase db, int type) {
        // Filters on the tmdb type column, so movie or show, season and episode rows stored with
        // that type all come back.
        return toWatchLists(db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.typeColumn + "=" + type, null));
    }

    /**
     * Returns an empty list on null or empty input; the cursor is closed here and never
     * stays the caller's.
     */
    public static ArrayList<WatchList> toWatchLists(Cursor cursor) {
        ArrayList<WatchList> bookmarks = new ArrayList<>();
        if (cursor == null || cursor.getCount() <= 0) {
            if (cursor != null) {
                cursor.close();
            }
            return bookmarks;
        }
        // getCount was positive above, so moveToFirst succeeds and the do-while reads each row
        // once.
        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex(WatchedColumns.idColumn));
                String name = cursor.getString(cursor.getColumnIndex(WatchedColumns.nameColumn));
                String imgThumb = cursor.getString(cursor.getColumnIndex(WatchedColumns.thumbColumn));
                String year = cursor.getString(cursor.getColumnIndex(WatchedColumns.yearColumn));
                String info = cursor.getString(cursor.getColumnIndex(WatchedColumns.infoColumn));
                String coverUrl = cursor.getString(cursor.getColumnIndex(WatchedColumns.coverColumn));
                // Season and episode use getColumnIndexOrThrow, so a table without these columns
                // fails here with IllegalArgumentException instead of yielding index -1.
                int seasonNumber = cursor.getInt(cursor.getColumnIndexOrThrow(WatchedColumns.seasonNumberColumn));
                int episodeNumber = cursor.getInt(cursor.getColumnIndexOrThrow(WatchedColumns.episodeNumberColumn));
                int type = cursor.getInt(cursor.getColumnIndex(WatchedColumns.typeColumn));
                int traktType = cursor.getInt(cursor.getColumnIndex(WatchedColumns.traktTypeColumn));

                WatchList item = new WatchList();
                item.setmMovieId(id);
                item.setName(name);
                item.setThumb(imgThumb);
                item.setYear(year);
                item.setInfo(info);
                item.setCover(coverUrl);
                item.setSeason_number(seasonNumber);
                item.setEpisode_number(episodeNumber);
                // The stored type becomes tmdb_type while trakt_type is kept separately, so
                // callers can tell the row kinds apart.
                item.setTmdb_type(type);
                item.setTrakt_type(traktType);

                bookmarks.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return bookmarks;
    }

    /**
     * Deduplicates by id plus the derived trakt type: e.g. a tmdb type of 1 yields traktTypeShow,
     * and a second call with the same id then returns without writing.
     */
    public static void addIfAbsent(WatchList item, SQLiteDatabase db) {
        // A tmdb type of 0 maps to traktTypeMovie, any other value to traktTypeShow; the same value is checked
        // and stored.
        int traktType = item.getTmdb_type() == 0 ? AppConfig.traktTypeMovie : AppConfig.traktTypeShow;

        if (existsByIdAndTraktType(item.getmMovieId(), traktType, db)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(WatchedColumns.idColumn, item.getmMovieId());
        values.put(WatchedColumns.nameColumn, item.getName());
        values.put(WatchedColumns.yearColumn, item.getYear());
        values.put(WatchedColumns.infoColumn, item.getInfo());
        values.put(WatchedColumns.thumbColumn, item.getThumb());
        values.put(WatchedColumns.coverColumn, item.getCover());
        // Season and episode are not put, so these rows hold NULL in both columns.
        values.put(WatchedColumns.typeColumn, item.getTmdb_type());
        values.put(WatchedColumns.traktTypeColumn, traktType);

        // insert returns -1 on failure and that result is ignored here.
        db.insert(TABLE_NAME, null, values);
    }

    public static boolean existsById(String id, SQLiteDatabase db) {
        // Matches rows of any trakt type, so a season or episode row alone makes this true.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=?", new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    public static boolean existsByIdAndTraktType(String id, int traktType, SQLiteDatabase db) {
        // The check addIfAbsent relies on; only id and trakt_type are compared, not season or
        // episode.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.traktTypeColumn + "=" + traktType, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    public static boolean existsEpisode(String id, int seasonNumber, int episodeNumber, SQLiteDatabase db) {
        // Matches only episode rows, comparing id, season and episode, which is how a caller
        // checks before calling insert.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + WatchedColumns.episodeNumberColumn + "=" + episodeNumber + " AND " + WatchedColumns.traktTypeColumn + "=" + AppConfig.traktTypeEpisode, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }

    /**
     * Closes the cursor it is given, so each existence check passes a fresh cursor and must not
     * use it afterwards.
     */
    public static boolean hasRows(Cursor cursor) {
        boolean isExist = cursor.getCount() > 0;
        cursor.close();
        return isExist;
    }

    /**
     * Always stores the row as an episode (traktTypeEpisode) without checking existsEpisode first, so
     * callers must check to avoid duplicates.
     */
    public static void insert(WatchList item, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(WatchedColumns.idColumn, item.getmMovieId());
        values.put(WatchedColumns.nameColumn, item.getName());
        values.put(WatchedColumns.yearColumn, item.getYear());
        values.put(WatchedColumns.infoColumn, item.getInfo());
        values.put(WatchedColumns.thumbColumn, item.getThumb());
        values.put(WatchedColumns.coverColumn, item.getCover());
        values.put(WatchedColumns.seasonNumberColumn, item.getSeason_number());
        values.put(WatchedColumns.episodeNumberColumn, item.getEpisode_number());
        values.put(WatchedColumns.traktTypeColumn, AppConfig.traktTypeEpisode);
        // type keeps the tmdb value while trakt_type is fixed to episode, so getByType and
        // isBookmarked also match this row.
        values.put(WatchedColumns.typeColumn, item.getTmdb_type());

        db.insert(TABLE_NAME, null, values);
    }

    public static boolean existsSeason(String id, int seasonNumber, SQLiteDatabase db) {
        // Episode rows carrying the same season number don't match here, since trakt_type must be
        // traktTypeSeason.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + WatchedColumns.idColumn + "=? AND " + WatchedColumns.seasonNumberColumn + "=" + seasonNumber + " AND " + WatchedColumns.traktTypeColumn + "=" + AppConfig.traktTypeSeason, new String[]{String.valueOf(id)});
        return hasRows(cursor);
    }


    /**
     * Stores a season row (traktTypeSeason) with no episode number; existsSeason finds it by id and
     * season number only.
     */
    public static void insertSeason(WatchList item, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(WatchedColumns.idColumn, item.getmMovieId());
        values.put(WatchedColumns.nameColumn, item.getName());
        values.put(WatchedColumns.yearColumn, item.getYear());
        values.put(WatchedColumns.infoColumn, item.getInfo());
        values.put(WatchedColumns.thumbColumn, item.getThumb());
        values.put(WatchedColumns.coverColumn, item.getCover());
        values.put(WatchedColumns.seasonNumberColumn, item.getSeason_number());
        values.put(WatchedColumns.traktTypeColumn, AppConfig.traktTypeSeason);
        values.put(WatchedColumns.typeColumn, item.getTmdb_type());

        db.insert(TABLE_NAME, null, values);
    }


}
