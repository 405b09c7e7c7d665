/*
 * Stores playlists and their song entries in two SQLite tables through the ILPvtDBMgr singleton,
 * with static methods to create the tables and to insert, update, delete and query rows. Objects
 * become column maps through the makeAllField overloads (HashMap, for insert) and the
 * makeContentValues overloads (ContentValues, for update). The two cursorTo helpers turn query
 * cursors back into lists and close the cursor. Song rows point at their playlist through
 * playlist_id, and queryAllFilesByPlyId follows that link to file metadata. Filtered queries build
 * their WHERE text by string concatenation.
 */
package com.belvelix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belvelix.database.ILPvtDBMgr;
import com.belvelix.database.SQLUtil;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ILPlayListInfoDAO {
    private static final String TAG = "ILPlayListInfoDAO";

    /**
     * table name define
     */
    public static final String PLAYLIST_TABLE_NAME = "music_playlist";
    /**
     * Each song row carries a playlist_id that refers to a row of PLAYLIST_TABLE_NAME; the schema
     * declares no foreign key, so the link holds only through the values written.
     */
    public static final String SONGS_TABLE_NAME = "music_playlist_songs";

    /**
     * playlist table creator
     */
    public static boolean createPlayListTable(Context context) {
        ILPvtDBMgr manager = ILPvtDBMgr.getInstance(context);
        return manager.createTableWithSchema(new String[] {
                "playlist_id",
                "playlist_title",
                "playlist_created",
                "playlist_modified",
                "playlist_db_path",
                "playlist_source"
        }, new String[] {
                "integer primary key AUTOINCREMENT",
                "varchar(200) NOT NULL",
                "datetime",
                "datetime",
                "varchar(200)",
                "varchar(200)"
        },
                PLAYLIST_TABLE_NAME);
    }

    /**
     * pid is the generated row key; playlist_id and song_id are plain ints set by the caller.
     */
    public static boolean createPLSongsTable(Context context) {
        ILPvtDBMgr manager = ILPvtDBMgr.getInstance(context);
        return manager.createTableWithSchema(new String[] {
                "pid",
                "playlist_id",
                "song_id",
                "song_title",
                "song_path",
        }, new String[] {
                "integer primary key AUTOINCREMENT",
                "int",
                "int",
                "varchar(200)",
                "varchar(200)",
        },
                SONGS_TABLE_NAME);
    }

    /**
     * playlist profile CRUD
     */
    public static ILPlayListInfo insertPlayListInfo(Context context, ILPlayListInfo playListInfo) {
        LogUtils.printLog(TAG, "insertPlayListInfo:" + playListInfo);
        // Only the modified time is stamped here; playlist_created is written as the caller set
        // it.
        playListInfo.playlist_modified = new Date();
        Cursor cursor = ILPvtDBMgr.getInstance(context).insertData(makeAllField(playListInfo),
                PLAYLIST_TABLE_NAME);
        // The generated id is read only when the returned cursor holds exactly one row; a null
        // cursor, an empty cursor or more than one row makes the method return null instead of the
        // object, so callers must check for null.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            playListInfo.playlist_id = cursor.getInt(cursor
                    .getColumnIndexOrThrow("playlist_id"));
        } else {
            playListInfo = null;
        }
        // The cursor is closed on both the success and the failure path.
        if (cursor != null) {
            cursor.close();
        }
        return playListInfo;
    }

    public static ILPlayListSongs insertPlayListSongs(Context context,
            ILPlayListSongs playListSongs) {
        LogUtils.printLog(TAG, "insertPlayListSongs:" + playListSongs);
        Cursor cursor = ILPvtDBMgr.getInstance(context).insertData(makeAllField(playListSongs),
                SONGS_TABLE_NAME);
        // Same rule as for playlists: the new pid is set only on a one-row cursor, otherwise null
        // is returned.
        if (cursor != null && cursor.moveToFirst() && cursor.getCount() == 1) {
            playListSongs.pid = cursor.getInt(cursor
                    .getColumnIndexOrThrow("pid"));
        } else {
            playListSongs = null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return playListSongs;
    }

    /**
     * The row is chosen by playlist_id, so the object must carry an id from insert or a query;
     * every column built by makeContentValues is overwritten, except the title, which is left out
     * when it is empty.
     */
    public static boolean updatePlayListInfo(Context context, ILPlayListInfo playListInfo) {
        return ILPvtDBMgr.getInstance(context).updateData(makeContentValues(playListInfo),
                PLAYLIST_TABLE_NAME, "playlist_id",
                Integer.toString(playListInfo.playlist_id));
    }

    /**
     * An object that was never inserted still has the pid of -1 set by its constructor.
     */
    public static boolean updatePlayListSongs(Context context, ILPlayListSongs playListSongs) {
        return ILPvtDBMgr.getInstance(context).updateData(makeContentValues(playListSongs),
                SONGS_TABLE_NAME, "pid",
                Integer.toString(playListSongs.pid));
    }

    public static boolean deletePlayListInfo(Context context, ILPlayListInfo playListInfo) {
        return ILPvtDBMgr.getInstance(context).deleteDataWithTable(PLAYLIST_TABLE_NAME,
                "playlist_id", Integer.toString(playListInfo.playlist_id));
    }

    public static boolean deletePlayListSongs(Context context, ILPlayListSongs playListSongs) {
        return ILPvtDBMgr.getInstance(context).deleteDataWithTable(SONGS_TABLE_NAME,
                "pid", Integer.toString(playListSongs.pid));
    }
    /**
     * Keyed on song_path instead of pid, so rows are matched by file path whatever their
     * playlist_id.
     */
    public static boolean deletePlayListSongsWithPath(Context context, ILPlayListSongs playListSongs) {
        return ILPvtDBMgr.getInstance(context).deleteDataWithTable(SONGS_TABLE_NAME,
                "song_path", playListSongs.song_path);
    }

    public static List<ILPlayListInfo> queryAllPlayListInfo(Context context) {
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(PLAYLIST_TABLE_NAME, null,
                "playlist_id");
        return cursorToILPlayListInfo(cursor);
    }

    public static List<ILPlayListInfo> queryPlayListBySource(Context context,String source) {
        // Single quotes are doubled so the value stays one SQL string literal, e.g. rock'n gives
        // playlist_source='rock''n'. String.valueOf turns null into the text "null", which matches
        // the way makeAllField stores a null source.
        String conditionStr ="playlist_source"+"='"
                +String.valueOf(source).replace("'", "''")+"'";
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(PLAYLIST_TABLE_NAME,
        		conditionStr, null);
        return cursorToILPlayListInfo(cursor);
    }

    public static List<ILPlayListSongs> queryAllPlayListSongs(Context context) {
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(SONGS_TABLE_NAME, null,
                "pid");
        return cursorToILPlayListSongs(cursor);
    }
    /**
     * Builds the same condition as queryPlayListBySource.
     */
    public static List<ILPlayListInfo> queryPlayListInfoBySource(Context context,String playlist_source) {
    	String conditionStr = "playlist_source" + "='"
    			+String.valueOf(playlist_source).replace("'", "''")+"'";
    			    	
    	Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(PLAYLIST_TABLE_NAME, 
    			conditionStr, null);
    	return cursorToILPlayListInfo(cursor);
    }
    public static List<ILPlayListInfo> queryPlayListInfoByPath(Context context,String playlist_path) {
    	// Quotes are doubled as for the source queries, so a path such as a'b matches
    	// playlist_db_path='a''b'.
    	String conditionStr = "playlist_db_path" + "='"
    			+String.valueOf(playlist_path).replace("'", "''")+"'";
    			
    	Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(PLAYLIST_TABLE_NAME, 
    			conditionStr, null);
    	return cursorToILPlayListInfo(cursor);
    }
    public static List<ILPlayListInfo> queryPlayListInfoByPlyId(Context context,int playlist_id) {
        // The int is concatenated directly, e.g. 7 gives playlist_id=7.
        String conditionStr = "playlist_id" + "="+playlist_id;
        
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(PLAYLIST_TABLE_NAME, 
                conditionStr, null);
        return cursorToILPlayListInfo(cursor);
    }
    public static List<ILPlayListSongs> querySongsByPlyId(Context context,int playlist_id) {
        String conditionStr = "playlist_id" + "="
                +playlist_id;
                    
        Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(SONGS_TABLE_NAME,
                conditionStr, null);
        return cursorToILPlayListSongs(cursor);
    }
    public static List<ILPlayListSongs> querySongsByPath(Context context,String songpath) {
    	// The quote has no special regex meaning, so replaceAll doubles every quote just as
    	// replace would. There is no String.valueOf here, so songpath must be non-null.
    	songpath =songpath.replaceAll("'", "''");
    	String conditionStr = "song_path" + "='"
    			+songpath+"'";
    	Cursor cursor = ILPvtDBMgr.getInstance(context).queryData(SONGS_TABLE_NAME,
    			conditionStr, null);
    	return cursorToILPlayListSongs(cursor);
    }
    public static List<ILFileMetaInfo>  queryAllFilesByPlyId(Context context,int playlist_id) {      
    	List<ILFileMetaInfo> fileMetaList = new ArrayList<ILFileMetaInfo>();
    	// Each song row supplies a song_id and a song_path, which are passed to
    	// ILFileMetaInfoDAO.queryMetaInfoById one at a time. The result therefore has one entry
    	// per song row, in the order querySongsByPlyId returned them.
    	List<ILPlayListSongs> playlistSongAryList = querySongsByPlyId(context,playlist_id);
		// an empty playlist yields no song list
		if (playlistSongAryList == null) {
			return fileMetaList;
		}
		for (ILPlayListSongs singleSong : playlistSongAryList){			
			ILFileMetaInfo singleFileMetaInfo = ILFileMetaInfoDAO.queryMetaInfoById(context,  singleSong.song_id ,singleSong.song_path);			
			fileMetaList.add(singleFileMetaInfo);
		}		 
        return fileMetaList;
    }

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows; otherwise it
     * returns one object per row, in cursor order. The cursor is closed in every case, so callers
     * must not use it afterwards.
     */
    private static List<ILPlayListInfo> cursorToILPlayListInfo(Cursor cursor) {
        List<ILPlayListInfo> playListInfoAry = null;
        if (cursor != null && cursor.getCount() != 0) {
            int stationCount = cursor.getCount();
            playListInfoAry = new ArrayList<ILPlayListInfo>(stationCount);
            // The loop body reads the current row before advancing, so the cursor must first sit
            // on row one; the count check above guarantees that row exists.
            cursor.moveToFirst();
            do {
                ILPlayListInfo profile = new ILPlayListInfo();
                profile.playlist_id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("playlist_id"));
                profile.playlist_title = cursor.getString(cursor
                        .getColumnIndexOrThrow("playlist_title"));
                // Both dates are stored as SQLite datetime text and are parsed back through
                // SQLUtil.
                profile.playlist_created = SQLUtil.getDateFromSQLiteDatetime(
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("playlist_created")));
                profile.playlist_modified = SQLUtil.getDateFromSQLiteDatetime(
                        cursor.getString(cursor
                                .getColumnIndexOrThrow("playlist_modified")));
                profile.playlist_db_path = cursor.getString(cursor
                        .getColumnIndexOrThrow("playlist_db_path"));
                profile.playlist_source = cursor.getString(cursor
                        .getColumnIndexOrThrow("playlist_source"));
                playListInfoAry.add(profile);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return playListInfoAry;
    }

    private static List<ILPlayListSongs> cursorToILPlayListSongs(Cursor cursor) {
        List<ILPlayListSongs> playListSongsAry = null;
        // Same null-on-empty and close-always rules as cursorToILPlayListInfo.
        if (cursor != null && cursor.getCount() != 0) {
            int playlistSongsCount = cursor.getCount();
            playListSongsAry = new ArrayList<ILPlayListSongs>(playlistSongsCount);
            cursor.moveToFirst();
            do {
                ILPlayListSongs playSongs = new ILPlayListSongs();
                playSongs.pid = cursor.getInt(cursor
                        .getColumnIndexOrThrow("pid"));
                playSongs.playlist_id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("playlist_id"));
                playSongs.song_id = cursor.getInt(cursor
                        .getColumnIndexOrThrow("song_id"));
                playSongs.song_path = cursor.getString(cursor
                        .getColumnIndexOrThrow("song_path"));
                playSongs.song_title = cursor.getString(cursor
                        .getColumnIndexOrThrow("song_title"));
                playListSongsAry.add(playSongs);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return playListSongsAry;
    }

    private static HashMap<String, String> makeAllField(ILPlayListInfo playListInfo) {
        HashMap<String, String> dataToInsert = new HashMap<String, String>();
        // The title is put only when it is non-empty, while the column is declared NOT NULL; every
        // other column is always present. Dates are written by SQLUtil as UTC datetime strings.
        if (playListInfo.playlist_title != null && !playListInfo.playlist_title.isEmpty()) {
            dataToInsert.put("playlist_title",
                    playListInfo.playlist_title);
        }
        dataToInsert.put("playlist_created",
                SQLUtil.getUTCSqliteDatetimeStringFromDate(playListInfo.playlist_created));
        dataToInsert.put("playlist_modified",
                SQLUtil.getUTCSqliteDatetimeStringFromDate(playListInfo.playlist_modified));
        dataToInsert.put("playlist_db_path",
                playListInfo.playlist_db_path);
        dataToInsert.put("playlist_source",
                String.valueOf(playListInfo.playlist_source));
        return dataToInsert;
    }

    private static HashMap<String, String> makeAllField(ILPlayListSongs playListSongs) {
        HashMap<String, String> dataToInsert = new HashMap<String, String>();
        // song_path is put only when non-empty. song_title goes through String.valueOf, so a null
        // title is stored as the text "null" on insert.
        if (playListSongs.song_path != null && !playListSongs.song_path.isEmpty()) {
            dataToInsert.put("song_path", playListSongs.song_path);
        }
        dataToInsert.put("song_title",
                String.valueOf(playListSongs.song_title));
        dataToInsert.put("playlist_id",
                String.valueOf(playListSongs.playlist_id));
        dataToInsert.put("song_id", String.valueOf(playListSongs.song_id));
        return dataToInsert;
    }

    private static ContentValues makeContentValues(ILPlayListInfo playListInfo) {
        ContentValues dataToInsert = new ContentValues();
        // Mirrors makeAllField for playlists, but fills ContentValues for updateData; an empty
        // title leaves the stored title unchanged.
        if (playListInfo.playlist_title != null && !playListInfo.playlist_title.isEmpty()) {
            dataToInsert.put("playlist_title",
                    playListInfo.playlist_title);
        }
        dataToInsert.put("playlist_created",
                SQLUtil.getUTCSqliteDatetimeStringFromDate(playListInfo.playlist_created));
        dataToInsert.put("playlist_modified",
        		SQLUtil.getUTCSqliteDatetimeStringFromDate(playListInfo.playlist_modified));
        dataToInsert.put("playlist_db_path",
                playListInfo.playlist_db_path);
        // A null source is written as the text "null", as on insert.
        dataToInsert.put("playlist_source",
                String.valueOf(playListInfo.playlist_source));
        return dataToInsert;
    }

    private static ContentValues makeContentValues(ILPlayListSongs playListSongs) {
        ContentValues dataToInsert = new ContentValues();
        if (playListSongs.song_path != null && !playListSongs.song_path.isEmpty()) {
            dataToInsert.put("song_path", playListSongs.song_path);
        }
        // Unlike the insert map, the title is passed as is, so a null title is written as null on
        // update. The ints are put as Integer rather than as text.
        dataToInsert.put("song_title", playListSongs.song_title);
        dataToInsert.put("playlist_id", playListSongs.playlist_id);
        dataToInsert.put("song_id", playListSongs.song_id);
        return dataToInsert;
    }
}
