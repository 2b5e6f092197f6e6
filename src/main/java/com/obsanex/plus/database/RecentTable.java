/*
 * Stores viewing history and resume positions in one SQLite table and maps its rows to Recent
 * objects. Writes go through saveById or saveByEpisodeId, which build the full row with a
 * timestamp in seconds, then update the matching rows or insert a new one. Reads build SQL, run
 * rawQuery, and convert each row with the same column mapping in findById, findByEpisodeId,
 * readRecent and readRecentList. Movies are keyed by movie id and series episodes by episode id,
 * so one movie id can own several rows; getAllRecents and getRecentsByType fold these back into
 * one row per movie id. All methods are static and take the open database from the caller.
 */
package com.obsanex.plus.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obsanex.plus.model.Recent;

import java.util.ArrayList;

public class RecentTable {
    /**
     * FilmDatabaseHelper.onUpgrade also drops the table by this constant. Renaming it would leave
     * a table under the old name that upgrades no longer remove.
     */
    public static final String TABLE_NAME = "table_recent_movie_trakt";

    /**
     * Holds the column names shared by the create statement, the queries and the ContentValues
     * keys. The Java names differ from the stored ones, for example episodePosition is stored as
     * episode_pos, and the cursor readers look columns up by the stored name.
     */
    public class Columns {

        //Khai bao Column de phuc vu truy van va cap nhat trong Sqlite
        public static final String primaryKey = "idp";//primary key
        public static final String movieId = "id";//id cua phim
        public static final String movieName = "name";//Ten cua phim
        public static final String thumbnail = "thumb";
        public static final String year = "year";//Phim nam phat hanh
        public static final String cover = "cover";
        public static final String episodeId = "episode_id";//id tap phim
        public static final String episodePosition = "episode_pos";//Vi tri tap
        public static final String seasonPosition = "season_pos";//Mua hien tai trong lich sach xem
        public static final String seasonTotal = "season_total";//tong so mua
        public static final String episodeTotal = "episode_total";//tap cua phim
        public static final String positionPlay = "position_play";//thoi gian hien tai phim dang duoc xem
        public static final String durationPlay = "duration_play";//thoi gian tong cua toan bo phim
        public static final String timeStamp = "time_stamp";//thoi gian luu ban ghi
        public static final String movieType = "type";//loai phim

    }

    public static void createTable(SQLiteDatabase db) {
        // Created without IF NOT EXISTS, so this throws if the table already exists; onUpgrade
        // drops it first. position_play and duration_play are declared TEXT, and every reader
        // parses them back with Long.valueOf or Long.parseLong, so they must hold whole numbers
        // written as digits.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" +
                RecentTable.Columns.primaryKey + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                RecentTable.Columns.movieId + " TEXT," +
                RecentTable.Columns.movieName + " TEXT," +
                RecentTable.Columns.year + " TEXT," +
                RecentTable.Columns.cover + " TEXT," +
                RecentTable.Columns.episodeId + " TEXT," +
                RecentTable.Columns.seasonPosition + " INTEGER," +
                RecentTable.Columns.seasonTotal + " INTEGER," +
                RecentTable.Columns.episodePosition + " INTEGER," +
                RecentTable.Columns.episodeTotal + " INTEGER," +
                RecentTable.Columns.timeStamp + " INTEGER," +
                RecentTable.Columns.positionPlay + " TEXT," +
                RecentTable.Columns.durationPlay + " TEXT," +
                RecentTable.Columns.movieType + " INTEGER," +
                RecentTable.Columns.thumbnail + " TEXT )");
    }

    /** Ham lay ra tat ca thong tin */
    public static ArrayList<Recent> getAllRecents(SQLiteDatabase db) {
        // Returns one row per movie id: GROUP BY folds a series' episode rows together. SQLite
        // takes the other columns, time_stamp included, from one row of each group, and the groups
        // are ordered newest first by that value. Example: rows (m1, e1, 100), (m1, e2, 200) and
        // (m2, no episode, 150) give two items, m1 and m2.
        String sqlQuery = "select distinct " + RecentTable.Columns.movieId + ", " + RecentTable.Columns.movieName
                + ", " + RecentTable.Columns.thumbnail + ", " + RecentTable.Columns.year + ", " + RecentTable.Columns.cover + ", "
                + RecentTable.Columns.episodeId + ", " + RecentTable.Columns.episodePosition + ", " + RecentTable.Columns.seasonPosition
                + ", " + RecentTable.Columns.seasonTotal + ", " + RecentTable.Columns.episodeTotal + ", " + RecentTable.Columns.positionPlay + ", "
                + RecentTable.Columns.durationPlay + ", " + RecentTable.Columns.timeStamp + ", " + RecentTable.Columns.movieType + " from " + TABLE_NAME
                + " group by " + Columns.movieId + " ORDER BY " + Columns.timeStamp + " DESC";
        // readRecentList walks the cursor and closes it; an empty table gives an empty list rather
        // than null.
        Cursor cursor = db.rawQuery(sqlQuery, null);
        return readRecentList(cursor);
    }

    /** Ham lay danh sach thong qua loai */
    public static ArrayList<Recent> getRecentsByType(int type, SQLiteDatabase db) {
        // The type is an int and goes into the SQL text as a number rather than as a bound
        // argument. The WHERE filter runs before grouping, so only rows of that type are folded
        // per movie id.
        String sqlQuery = "select distinct " + RecentTable.Columns.movieId + ", " + RecentTable.Columns.movieName + ", "
                + RecentTable.Columns.thumbnail + ", " + RecentTable.Columns.year + ", " + RecentTable.Columns.cover + ", " //tim nhieu item thong qua type
                + RecentTable.Columns.episodeId + ", " + RecentTable.Columns.episodePosition + ", " + RecentTable.Columns.seasonPosition
                + ", " + RecentTable.Columns.seasonTotal + ", " + RecentTable.Columns.episodeTotal + ", " + RecentTable.Columns.positionPlay + ", "
                + RecentTable.Columns.durationPlay + ", " + RecentTable.Columns.timeStamp + ", " + RecentTable.Columns.movieType
                + " from " + TABLE_NAME + " where " + RecentTable.Columns.movieType + " = " + type + " group by "
                + RecentTable.Columns.movieId + " ORDER BY " + RecentTable.Columns.timeStamp + " DESC";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        ArrayList<Recent> items = readRecentList(cursor);

        return items;
    }

    /** Ham tim kiem rieng 1 item */
    public static Recent findById(String id, SQLiteDatabase db) {
        // Returns null when no row has this id. A series can have several rows with the same movie
        // id, and without ORDER BY the one returned is whichever SQLite yields first. time_stamp
        // is not copied into the result.
        Recent recent = null;
        String selectQuery = "select * from " + TABLE_NAME + " where " + RecentTable.Columns.movieId + "=?";
        // String.valueOf turns a null id into the text "null", so a null argument matches only
        // rows whose id is that text, never rows whose id is NULL.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});

        // Both branches close the cursor. The count check lets an empty result skip the column
        // reads and return null.
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String movieId = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.movieId));
                String cloudName = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.movieName));
                String thumb = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.thumbnail));
                String year = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.year));
                String cover = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.cover));
                String episodeId = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.episodeId));
                int episodePos = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.episodePosition));
                int episodeTotal = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.episodeTotal));
                String currentDuration = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.positionPlay));
                int type = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.movieType));
                int seasonPosition = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.seasonPosition));
                int seasonTotal = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.seasonTotal));
                String countDuration = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.durationPlay));

                recent = new Recent();
                recent.setMovieId(movieId);
                recent.setName(cloudName);
                recent.setThumbnail(thumb);
                recent.setYear(year);
                recent.setCover(cover);
                recent.setType(type);
                recent.setEpisode_id(episodeId);
                recent.setCurrentEpisode(episodePos);
                recent.setCount_episode(episodeTotal);
                recent.setCurrentDuration(Long.valueOf(currentDuration));
                recent.setCurrentSeason(seasonPosition);
                recent.setCount_season(seasonTotal);
                recent.setCountDuration(Long.valueOf(countDuration));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return recent;
    }

    /** Ham tim kiem rieng 1 item bang episodeId */
    public static Recent findByEpisodeId(String episodeId, SQLiteDatabase db) {
        // Uses the same mapping as findById but matches on episode_id, which finds the row an
        // episode was saved under by saveByEpisodeId. Example: after episode e2 of series s1 is
        // saved, a lookup of e2 returns that row, with movie id s1 and its own resume position.
        Recent recent = null;
        String selectQuery = "select * from " + TABLE_NAME + " where " + RecentTable.Columns.episodeId + "=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(episodeId)});

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String movieId = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.movieId));
                String cloudName = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.movieName));
                String thumb = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.thumbnail));
                String year = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.year));
                String cover = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.cover));
                String epsiodeId = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.episodeId));
                int episodePos = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.episodePosition));
                int episodeTotal = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.episodeTotal));
                String currentDuration = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.positionPlay));
                int type = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.movieType));
                int seasonPosition = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.seasonPosition));
                int seasonTotal = cursor.getInt(cursor.getColumnIndex(RecentTable.Columns.seasonTotal));
                String countDuration = cursor.getString(cursor.getColumnIndex(RecentTable.Columns.durationPlay));

                recent = new Recent();
                recent.setMovieId(movieId);
                recent.setName(cloudName);
                recent.setThumbnail(thumb);
                recent.setYear(year);
                recent.setCover(cover);
                recent.setEpisode_id(epsiodeId);
                recent.setCurrentEpisode(episodePos);
                recent.setCount_episode(episodeTotal);
                recent.setCurrentDuration(Long.valueOf(currentDuration));
                recent.setType(type);
                recent.setCurrentSeason(seasonPosition);
                recent.setCount_season(seasonTotal);
                recent.setCountDuration(Long.valueOf(countDuration));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        return recent;
    }

    /** Ham doc 1 item tu dong dau tien cua cursor */
    public static Recent readRecent(Cursor cursor) {
        // Reads only the first row of a cursor the caller has already run, using the same mapping
        // as findById. The query must therefore include every column read below, as a select *
        // does. Returns null for a null or empty cursor.
        Recent recent = null;
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String movieId = cursor.getString(cursor.getColumnIndex(Columns.movieId));
                String movieName = cursor.getString(cursor.getColumnIndex(Columns.movieName));
                String thumb = cursor.getString(cursor.getColumnIndex(Columns.thumbnail));
                String year = cursor.getString(cursor.getColumnIndex(Columns.year));
                String cover = cursor.getString(cursor.getColumnIndex(Columns.cover));
                String episodeId = cursor.getString(cursor.getColumnIndex(Columns.episodeId));
                int episodePos = cursor.getInt(cursor.getColumnIndex(Columns.episodePosition));
                int episodeTotal = cursor.getInt(cursor.getColumnIndex(Columns.episodeTotal));
                String currentDuration = cursor.getString(cursor.getColumnIndex(Columns.positionPlay));
                int type = cursor.getInt(cursor.getColumnIndex(Columns.movieType));
                int seasonPosition = cursor.getInt(cursor.getColumnIndex(Columns.seasonPosition));
                int seasonTotal = cursor.getInt(cursor.getColumnIndex(Columns.seasonTotal));
                String countDuration = cursor.getString(cursor.getColumnIndex(Columns.durationPlay));

                recent = new Recent();
                recent.setMovieId(movieId);
                recent.setName(movieName);
                recent.setThumbnail(thumb);
                recent.setYear(year);
                recent.setCover(cover);
                recent.setType(type);
                recent.setEpisode_id(episodeId);
                recent.setCurrentEpisode(episodePos);
                recent.setCount_episode(episodeTotal);
                recent.setCurrentDuration(Long.valueOf(currentDuration));
                recent.setCurrentSeason(seasonPosition);
                recent.setCount_season(seasonTotal);
                recent.setCountDuration(Long.valueOf(countDuration));
            }
            cursor.close();
        }

        return recent;
    }

    /** Ham xoa 1 item thong qua id */
    public static void deleteById(String id, SQLiteDatabase db) {
        // Removes every row with this movie id, so all episode rows of a series go together. The
        // count of deleted rows is discarded.
        db.delete(TABLE_NAME, Columns.movieId + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Ham tim tat ca cac thong tin ve 1 movieid
     * */
    public static ArrayList<Recent> findAllById(SQLiteDatabase db, String movieId) {
        // Returns every row for one movie id, in no set order. For a series saved through
        // saveByEpisodeId that is one row per episode; an unknown id gives an empty list.
        String sqlQuery = "select * from " + TABLE_NAME + " where " + Columns.movieId + "=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(movieId)});
        ArrayList<Recent> recents = readRecentList(cursor);
        return recents;
    }

    /** Ham tim kiem mot item thong qua id va kiem tra no co ton tai hay khong */
    public static boolean existsById(String id, SQLiteDatabase db) {
        // Only the row count is used. The cursor is closed before the result is returned.
        String sqlQuery = "select * from " + TABLE_NAME + " where " + Columns.movieId + "=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(id)});
        boolean exists = false;
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /** Ham kiem tra tap phim thong qua episodeid no co ton tai hay khong trong database */
    public static boolean existsByEpisodeId(String episodeId, SQLiteDatabase db) {
        // saveByEpisodeId uses this to choose between update and insert. Its exact text match on
        // episode_id therefore decides whether a save adds a new row.
        String sqlQuery = "select * from " + TABLE_NAME + " where " + Columns.episodeId + "=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(episodeId)});
        boolean exists = false;
        if (cursor.getCount() > 0) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    /** Ham lay ra tung item thong qua list */
    public static ArrayList<Recent> readRecentList(Cursor cursor) {
        // Never returns null; a null or empty cursor gives an empty list. After moveToFirst, the
        // do-while reads the first row and then each following row until moveToNext fails.
        ArrayList<Recent> recents = new ArrayList<Recent>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String movieId = cursor.getString(cursor.getColumnIndex(Columns.movieId));
                    String movieName = cursor.getString(cursor.getColumnIndex(Columns.movieName));//Name movie
                    String cover = cursor.getString(cursor.getColumnIndex(Columns.cover));
                    String year = cursor.getString(cursor.getColumnIndex(Columns.year));//Release year
                    String highlight = cursor.getString(cursor.getColumnIndex(Columns.thumbnail));
                    String episodeId = cursor.getString(cursor.getColumnIndex(Columns.episodeId));//ID episode
                    int currentEpisode = cursor.getInt(cursor.getColumnIndex(Columns.episodePosition));//position of the current episode
                    int countEpisode = cursor.getInt(cursor.getColumnIndex(Columns.episodeTotal));//the total number episode
                    String currenDuration = cursor.getString(cursor.getColumnIndex(Columns.positionPlay));//current playback position
                    int type = cursor.getInt(cursor.getColumnIndex(Columns.movieType));
                    int currentSeason = cursor.getInt(cursor.getColumnIndex(Columns.seasonPosition));//Position part
                    int countSeason = cursor.getInt(cursor.getColumnIndex(Columns.seasonTotal));//The total number of seasons in the series
                    String countDuration = cursor.getString(cursor.getColumnIndex(Columns.durationPlay));//the length of time of the film

                    // Each row becomes a new Recent. The list queries select time_stamp, but it is
                    // not copied into the object.
                    Recent recent = new Recent();
                    recent.setMovieId(movieId);
                    recent.setName(movieName);
                    recent.setThumbnail(highlight);
                    recent.setYear(year);
                    recent.setCover(cover);
                    recent.setType(type);
                    recent.setEpisode_id(episodeId);
                    recent.setCurrentEpisode(currentEpisode);
                    recent.setCount_episode(countEpisode);
                    recent.setCurrentDuration(Long.valueOf(currenDuration));
                    recent.setCurrentSeason(currentSeason);
                    recent.setCount_season(countSeason);
                    recent.setCountDuration(Long.valueOf(countDuration));
                    recents.add(recent);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return recents;
    }

    /** Ham luu hoac cap nhat ban ghi theo episodeId */
    public static void saveByEpisodeId(Recent recent, SQLiteDatabase db) {
        // Every column is written on each save, so an update replaces all the row's fields, not
        // just the playback position.
        ContentValues values = new ContentValues();
        values.put(RecentTable.Columns.movieId, recent.getMovieId());//phim id
        values.put(RecentTable.Columns.movieName, recent.getName());//name film
        values.put(RecentTable.Columns.year, recent.getYear());//set nam phai hanh phim
        values.put(RecentTable.Columns.thumbnail, recent.getThumbnail());//lay ra hinh tieu bieu
        values.put(RecentTable.Columns.cover, recent.getCover());//cover cua phim
        values.put(RecentTable.Columns.episodeId, recent.getEpisode_id());//id tap phim
        values.put(RecentTable.Columns.episodePosition, recent.getCurrentEpisode());//tap hien tai cua phim
        values.put(RecentTable.Columns.episodeTotal, recent.getCount_episode());//tong tap phim
        values.put(RecentTable.Columns.positionPlay, recent.getCurrentDuration());//thoi gian hien tai dang xem
        values.put(RecentTable.Columns.movieType, recent.getType());//loai phim
        values.put(RecentTable.Columns.seasonPosition, recent.getCurrentSeason());//Vi tri phan hien tai
        values.put(RecentTable.Columns.seasonTotal, recent.getCount_season());//tong so phan
        values.put(RecentTable.Columns.durationPlay, recent.getCountDuration());//thoi gian cua phim
        // Stored in seconds, not milliseconds: 12,345 ms since the epoch is stored as 12. The list
        // queries sort newest first by this value.
        values.put(RecentTable.Columns.timeStamp, System.currentTimeMillis() / 1000);//thoi gian luu tru

        //neu da ton tai ban ghi voi episodeId nay thi cap nhat
        if (RecentTable.existsByEpisodeId(recent.getEpisode_id(), db)) {
            // Every row with this episode id is updated; if none exists, one row is inserted.
            // Repeated saves of the same episode therefore keep a single row.
            db.update(TABLE_NAME, values, Columns.episodeId + "=?", new String[]{String.valueOf(recent.getEpisode_id())});
        } else {
            //neu khong, them moi 1 ban ghi vao database
            db.insert(TABLE_NAME, null, values);
        }
    }

    /** Ham luu hoac cap nhat ban ghi theo movieId */
    public static void saveById(Recent recent, SQLiteDatabase db) {
        // Builds the same row layout as saveByEpisodeId, but the lookup and update below are keyed
        // by movie id.
        ContentValues values = new ContentValues();
        values.put(Columns.movieId, recent.getMovieId());//id phim
        values.put(Columns.movieName, recent.getName());//ten phim
        values.put(Columns.year, recent.getYear());//nam phat hanh
        values.put(Columns.thumbnail, recent.getThumbnail());//hinh anh thumb
        values.put(Columns.cover, recent.getCover());//lay ra hinh anh bia phim
        values.put(Columns.episodeId, recent.getEpisode_id());//set id tap phim
        values.put(Columns.episodePosition, recent.getCurrentEpisode());//tap hien tai cua phim
        values.put(Columns.episodeTotal, recent.getCount_episode());//tong so tap cua phim
        values.put(Columns.seasonPosition, recent.getCurrentSeason());//vi tri mua phim
        values.put(Columns.seasonTotal, recent.getCount_season());//tong so mua cua phim bo
        values.put(Columns.positionPlay, recent.getCurrentDuration());//thoi gian hien tai dang xem
        values.put(Columns.movieType, recent.getType());//loai phim
        values.put(Columns.durationPlay, recent.getCountDuration());//thoi gian tong cua phim
        values.put(Columns.timeStamp, System.currentTimeMillis() / 1000);//thoi gian luu tru

        //neu da ton tai ban ghi voi movieId nay thi cap nhat
        if (RecentTable.existsById(recent.getMovieId(), db)) {
            // The update hits every row with this movie id, including episode rows a series saved
            // through saveByEpisodeId. All of them are overwritten with this object's episode,
            // season and position fields.
            db.update(TABLE_NAME, values, Columns.movieId + "=?", new String[]{String.valueOf(recent.getMovieId())});
        } else {
            //neu khong, them moi phim vao database
            db.insert(TABLE_NAME, null, values);
        }
    }

    /** Lay vi tri dang xem (position_play), mac dinh 0 */
    public static long getPlaybackPosition(String movieID, String episodeId, int type, SQLiteDatabase db) {
        // The cursor stays null when the type is not 0 and episodeId is null or empty; the method
        // then returns 0 without running a query.
        Cursor cursor = null;
        // Type 0 matches on movie id alone. Other types need both movie id and episode id, since a
        // series keeps one row per episode. Example: ("s1", "e2", 1) reads the row saved for
        // episode e2, while ("s1", "", 1) returns 0.
        if (type == 0) {
            String selectQuery = "select * from " + TABLE_NAME + " where " + RecentTable.Columns.movieId + "=?";
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(movieID)});
        } else {
            if (!TextUtils.isEmpty(episodeId)) {
                String selectQuery = "select * from " + TABLE_NAME + " where " + RecentTable.Columns.movieId + "=? AND " + RecentTable.Columns.episodeId + "=?";
                cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(movieID), episodeId});
            }
        }

        String playbackPosition = "0";
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                playbackPosition = cursor.getString(cursor.getColumnIndex(Columns.positionPlay));
            }
            cursor.close();
        }
        // The stored text is parsed here, so a position_play value that is not digits makes this
        // throw NumberFormatException.
        return Long.parseLong(playbackPosition);
    }
}
