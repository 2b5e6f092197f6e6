/*
 * Wraps one SQLite database holding three tables and hands each call to a static helper:
 * RecentTable for history and resume positions, WatchedTableDao for watched marks, and
 * TraktBookmarkDao for watch-list entries. Each method opens the database through
 * getWritableDatabase or getReadableDatabase and passes it to that helper. The first of these
 * calls creates or upgrades the file through onCreate and onUpgrade. Calls share no state beyond
 * the database itself, so once the helper is built they can run in any order.
 */
package com.obsanex.plus.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.obsanex.plus.model.Recent;
import com.obsanex.plus.model.WatchList;
import com.obsanex.plus.model.Watched;

import java.util.ArrayList;

public class FilmDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set only by the one-argument constructor. On API 17 and later it comes from the app's data
     * directory; on older versions it is a fixed path built from the package name. The
     * four-argument constructor leaves it null.
     */
    private String databasePath;
    public static String DATABASE_NAME = "FilmDatabase";
    /**
     * onUpgrade drops and recreates every table, so raising this number wipes all stored history,
     * watched marks and watch-list entries on any device that still has an older file.
     */
    public static int DATABASE_VERSION = 4;

    /**
     * Lets a caller choose the file name and version instead of the constants above. As with
     * SQLiteOpenHelper, a null name gives an in-memory database.
     */
    public FilmDatabaseHelper(Context paramContext, String paramName, SQLiteDatabase.CursorFactory paramFactory, int paramVersion) {
        super(paramContext, paramName, paramFactory, paramVersion);
    }

    public FilmDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            databasePath = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            databasePath = "/data/data/" + context.getPackageName() + "/databases/";
        }
    }

    public void addWatched(String movieID, int season, int episode) {
        SQLiteDatabase database = this.getWritableDatabase();
        WatchedTableDao.insertEpisode(movieID, season, episode, database);
    }

    /**
     * Marks the whole title watched: one row with no season or episode, as insertShow stores it.
     */
    public void addWatchedShow(String movieID) {
        SQLiteDatabase database = this.getWritableDatabase();
        WatchedTableDao.insertShow(movieID,database);
    }

    public void clearWatched(String movieID) {
        SQLiteDatabase database = this.getReadableDatabase();
        WatchedTableDao.deleteShow(movieID, database);
    }

    public void removeWatchedEpisode(String movieID, int periodIss, int episodeIss) {
        SQLiteDatabase database = this.getReadableDatabase();
        WatchedTableDao.deleteEpisode(movieID, periodIss, episodeIss, database);
    }

    /**
     * Type 0 keeps one row per movie id; any other type keeps one row per episode id, so a series
     * leaves one row for each episode saved. Example: saving movie m1 twice updates a single row,
     * while saving episodes e1 and e2 of series s1 leaves two rows that both carry movie id s1.
     */
    public void saveRecent(Recent recent) {
        SQLiteDatabase database = this.getWritableDatabase();
        if (recent.getType() == 0) {
            RecentTable.saveById(recent, database);
        } else {
            RecentTable.saveByEpisodeId(recent, database);
        }
    }

    /**
     * Returns 0 when nothing is stored. For any type other than 0, both the movie id and a
     * non-empty episode id must match a row.
     */
    public long getPlaybackPosition(String movieId, String idIss, int type) {
        SQLiteDatabase database = this.getReadableDatabase();
        return RecentTable.getPlaybackPosition(movieId, idIss, type, database);
    }

    public ArrayList<Recent> getRecentList() {
        SQLiteDatabase database = this.getReadableDatabase();
        // Ending the transaction without setTransactionSuccessful rolls it back. That has no
        // effect on this read, but any write placed between these two calls would be discarded.
        database.beginTransaction();

        ArrayList<Recent> items = RecentTable.getAllRecents(database);
        database.endTransaction();
        return items;
    }

    public ArrayList<Recent> getRecentsByType(int type) {
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();

        ArrayList<Recent> items = RecentTable.getRecentsByType(type, database);
        database.endTransaction();
        return items;
    }

    public ArrayList<Watched> getWatchedList() {
        SQLiteDatabase database = this.getReadableDatabase();
        return WatchedTableDao.getAll(database);
    }

    public void deleteRecent(String idIss) {
        SQLiteDatabase database = this.getReadableDatabase();
        RecentTable.deleteById(idIss, database);
    }

    public boolean hasWatched(String movieId, int periodId, int episodeId) {
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        boolean value  =WatchedTableDao.existsEpisode(movieId, periodId, episodeId, database);
        database.endTransaction();
        return value;
    }

    public boolean isWatched(String movieId) {
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        boolean value = WatchedTableDao.existsShow(movieId,database);
        database.endTransaction();
        return value;
    }

    /**
     * Returns null when no row has this movie id. For a series with several episode rows, it
     * returns whichever row the query yields first.
     */
    public Recent getRecentByMovieId(String movieId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Recent recent = RecentTable.findById(movieId, db);
        return recent;
    }

    public Recent getRecentByEpisodeId(String episodeId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Recent recent = RecentTable.findByEpisodeId(episodeId, db);
        return recent;
    }

    public boolean hasRecent(String movieId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return RecentTable.existsById(movieId, db);
    }

    public boolean hasRecentEpisode(String episodeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return RecentTable.existsByEpisodeId(episodeId, db);
    }

    public void addWatchListSeason(WatchList watchList) {
        SQLiteDatabase db = this.getWritableDatabase();
        TraktBookmarkDao.insertSeason(watchList, db);
    }

    public void saveWatchList(WatchList watchList, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The existence check runs before the insert, so an id that is already present keeps its
        // stored entry unchanged.
        if (!TraktBookmarkDao.existsById(watchList.getmMovieId(), db)) {
            TraktBookmarkDao.addIfAbsent(watchList, db);
        }
    }

    public boolean hasWatchListEntry(String movieId, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean value = TraktBookmarkDao.existsSeason(movieId, type, db);
        return value;
    }

    public boolean hasWatchListItem(String movieId) {
        SQLiteDatabase db = this.getWritableDatabase();
        return TraktBookmarkDao.existsById(movieId, db);
    }

    public boolean hasWatchListEpisode(String movieId, int periodIss,int episodeIss) {
        SQLiteDatabase db = this.getWritableDatabase();
        return TraktBookmarkDao.existsEpisode(movieId, periodIss, episodeIss, db);
    }

    public void addWatchListEpisode(WatchList watchList, int periodIss) {
        SQLiteDatabase db = this.getWritableDatabase();
        TraktBookmarkDao.insert(watchList, db);
    }

    public ArrayList<WatchList> getWatchListByType(int type) {
        SQLiteDatabase db = this.getReadableDatabase();
        return TraktBookmarkDao.getByType(db, type);
    }

    public ArrayList<WatchList> getWatchList() {
        SQLiteDatabase db = this.getReadableDatabase();
        return TraktBookmarkDao.getAll(db);
    }

    /**
     * Any exception from the lookup is printed and the method returns false, so a failed query
     * reads the same as "not in the list".
     */
    public boolean isInWatchList(String movieId, int periodIss) {
        boolean isMyList = false;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            isMyList = TraktBookmarkDao.existsByIdAndTraktType(movieId, periodIss, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isMyList;
    }

    public boolean isBookmarked(String movieID, int periodIss) {
        boolean isMyList = false;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            db.beginTransaction();
            isMyList = TraktBookmarkDao.isBookmarked(movieID, periodIss, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return isMyList;
    }

    public void deleteWatchListItem(String movieID, int periodIss) {
        SQLiteDatabase db = this.getReadableDatabase();
        TraktBookmarkDao.removeByIdAndTraktType(movieID, periodIss, db);
    }

    public void insertWatchList(WatchList watchList) {
        SQLiteDatabase databse = this.getWritableDatabase();
        TraktBookmarkDao.addIfAbsent(watchList, databse);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file does not exist yet, and again from onUpgrade after the drops; each
        // call builds all three tables empty.
        TraktBookmarkDao.createTable(db);
        RecentTable.createTable(db);
        WatchedTableDao.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The dropped names must match the tables the three createTable calls make. The recent
        // table's name comes from its constant, while the other two are written out here, so a
        // renamed table would survive the upgrade under its old name.
        db.execSQL("DROP TABLE IF EXISTS trakt_bookmark");
        db.execSQL("DROP TABLE IF EXISTS " + RecentTable.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS watched_table");
        onCreate(db);
    }
}
