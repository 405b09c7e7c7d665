/*
 * Stores and reads file metadata rows in a SQLite database through ILMetaDBMgr, whose instance
 * every method fetches from the caller's Context and database name, so this class keeps no state
 * of its own. Rows go in through three builders that turn an ILFileMetaInfo into column maps, and
 * come back through four cursor readers that build ILFileMetaInfo objects: either full rows, or
 * genre, artist and album summaries that carry counts. Most methods work on file_meta, while the
 * bulk and delete-all methods take a table name so they can also reach meta_pre, which has the
 * same schema. Each paged listing has a count method with the same filter, so a caller can compute
 * totals and page counts. The tables must exist, through createTables, before any read or write.
 */
package com.belvelix.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.belvelix.database.ILDBQueryParam;
import com.belvelix.database.ILMetaDBMgr;
import com.belvelix.database.SQLUtil;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class implements all data method for the ILFileMetaInfoDAO entry, which
 * hold file's meta information from the filesystem.
 */
public class ILFileMetaInfoDAO {

	/**
	 * Log tag used when the raw DELETE in delete fails.
	 */
	private final static String TAG = "ILFileMetaInfoDAO";

	/**
	 * Table used by every method that takes no tableName argument.
	 */
	public static final String TABLE_NAME_MAIN = "file_meta";

	/**
	 * Created with the same columns as the main table; only createTables names it here, and other
	 * methods reach it through their tableName argument.
	 */
	public static final String TABLE_NAME_PRE = "meta_pre";

	/**
	 * Creates the main table first and the second table only after that succeeds, so a false
	 * result can mean the main table exists but the second one does not.
	 */
	public static boolean createTables(Context context, String dbname) {

		// The name array and the type array pair up by index: meta_id gets "integer primary key",
		// is_dirty gets "int", and so on for all 16 columns. A new column must go into both arrays
		// in both calls, and also into the three field builders and cursorToILFileMetaInfo.
		boolean isMainTBOk = ILMetaDBMgr.getInstance(context, dbname).createTableWithSchema(

				new String[] { "meta_id", "meta_type", "file_name", "file_uri", "file_size", "file_created", "file_modified",
						"photo_resolution", "media_duration", "music_title", "music_artist", "music_album_name",
						"music_album_id", "music_genre", "music_id3tag","is_dirty" },

				new String[] { "integer primary key", "int NOT NULL", "varchar(200) NOT NULL", "varchar(200) NOT NULL", "int",
						"datetime", "datetime", "varchar(200)", "varchar(200)", "varchar(200)", "varchar(200)",
						"varchar(200)", "int", "varchar(200)", "varchar(2000)", "int" }, 
				TABLE_NAME_MAIN);

		// The conditional skips the second creation once the first has failed, and returns false
		// in that case.
		return isMainTBOk ? ILMetaDBMgr.getInstance(context, dbname).createTableWithSchema(

				new String[] { "meta_id", "meta_type", "file_name", "file_uri", "file_size", "file_created", "file_modified",
						"photo_resolution", "media_duration", "music_title", "music_artist", "music_album_name",
						"music_album_id", "music_genre", "music_id3tag" ,"is_dirty"},

				new String[] { "integer primary key", "int NOT NULL", "varchar(200) NOT NULL", "varchar(200) NOT NULL", "int",
						"datetime", "datetime", "varchar(200)", "varchar(200)", "varchar(200)", "varchar(200)",
						"varchar(200)", "int", "varchar(200)", "varchar(2000)" ,"int"}, 
				TABLE_NAME_PRE) : false;
	}

	/**
	 * Builds only 15 columns and has no is_dirty. Every field builder writes is_dirty, and
	 * cursorToILFileMetaInfo reads it through getColumnIndexOrThrow, so those calls need the
	 * column that createTables adds.
	 */
	@Deprecated
	public static boolean createTable(Context context, String dbname) {

		return ILMetaDBMgr.getInstance(context, dbname)
				.createTableWithSchema(

						new String[] { "meta_id", "meta_type", "file_name", "file_uri", "file_size", "file_created",
								"file_modified", "photo_resolution", "media_duration", "music_title", "music_artist",
								"music_album_name", "music_album_id", "music_genre", "music_id3tag" },

						new String[] { "integer primary key", "int NOT NULL", "varchar(200) NOT NULL",
								"varchar(200) NOT NULL", "int", "datetime", "datetime", "varchar(200)", "varchar(200)",
								"varchar(200)", "varchar(200)", "varchar(200)", "int", "varchar(200)", "varchar(2000)" },
						TABLE_NAME_MAIN);
	}

	/**
	 * Releases the ILMetaDBMgr instance held for dbname; the idleInSec argument plays no part in
	 * the call.
	 */
	public static void closeDatabase(Context context, String dbname, int idleInSec) {

		ILMetaDBMgr.releaseInstance(context, dbname);
	}

	/**
	 * Upsert keyed on file_uri: it tries an update first, and inserts a row when updateData
	 * reports false. Returns true only if the update succeeded or the insert cursor holds exactly
	 * one row.
	 */
	public static boolean insertOrUpdateMetaInfo(Context context, ILFileMetaInfo meta, String dbname) {

		// An invalid meta returns false before the database is touched.
		if (!meta.isValid())
			return false;
		// First update the entry
		boolean updateOK = ILMetaDBMgr.getInstance(context, dbname).updateData(makeContentValues(meta),
				TABLE_NAME_MAIN, "file_uri", meta.file_uri);

		// The update builds its values with makeContentValues, which leaves out empty optional
		// text fields, so those columns are not in the update values. The insert uses
		// makeAllField.
		if (!updateOK) {
			// If update failed, assume the entry is not in DB, and insert a
			// record
			Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).insertData(makeAllField(meta), TABLE_NAME_MAIN);
			// If insert is successful, we should return 1 record inserted
			if (cursor != null && cursor.getCount() == 1) {
				updateOK = true;
			} else {
				updateOK = false;
			}
			// The cursor is closed whatever its row count, including after a failed insert.
			if (cursor != null)
				cursor.close();
		}

		return updateOK;
	}

	/**
	 * Inserts a new meta information record into the DB file and sets the
	 * meta_id member of the given meta from the inserted record.
	 * 
	 * @param context
	 *            : current context.
	 * @param meta
	 *            : meta information to be inserted.
	 * @param dbname
	 *            : file which contains database.
	 * @return the given meta with meta_id set, or null on failure.
	 */
	public static ILFileMetaInfo insertMetaInfo(Context context, ILFileMetaInfo meta, String dbname) {

		// Invalid input returns null, the same result as a failed insert.
		if (!meta.isValid())
			return null;
		// The schema puts no UNIQUE constraint on file_uri, so inserting the same file twice
		// stores two rows. insertOrUpdateMetaInfo is the path that reuses an existing row.
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).insertData(makeAllField(meta), TABLE_NAME_MAIN);
		if (cursor == null)
			return null;
		try {
			// moveToFirst must succeed before getInt can read the row; any row count other than
			// exactly one is treated as failure.
			if (cursor.moveToFirst() == false || cursor.getCount() != 1)
				return null;
			// No field builder writes meta_id, so this value is the one the integer primary key
			// assigned. The passed-in object is changed and returned, not copied.
			meta.meta_id = cursor.getInt(cursor.getColumnIndexOrThrow("meta_id"));
		} finally {
			// Runs even when getColumnIndexOrThrow throws because the returned cursor lacks
			// meta_id, so the cursor never stays open.
			cursor.close();
		}

		return meta;
	}

	/**
	 * Keyed on meta_id, so meta must carry an id from insertMetaInfo or a query. Unlike the insert
	 * paths, it does not call isValid first.
	 */
	public static boolean updateMetaInfo(Context context, ILFileMetaInfo meta, String dbname) {
		return ILMetaDBMgr.getInstance(context, dbname).updateData(makeContentValues(meta),
				TABLE_NAME_MAIN, "meta_id", Integer.toString(meta.meta_id));

	}

	public static ILFileMetaInfo queryMetaInfoById(Context context, int metaID, String dbname) {

		// metaID is an int, so it goes into the condition without quotes or escaping.
		String conditionStr = "meta_id=" + metaID;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(TABLE_NAME_MAIN, conditionStr, null);
		List<ILFileMetaInfo> shouldBeOne = cursorToILFileMetaInfo(cursor);
		// Returns null both when the query yields no cursor and when no row matches; with several
		// matches it returns the first.
		return shouldBeOne != null && shouldBeOne.size() > 0 ? shouldBeOne.get(0) : null;
	}

	/**
	 * Unlike most readers here, this one takes the table name, so it can read meta_pre as well as
	 * file_meta. It applies no paging.
	 */
	public static List<ILFileMetaInfo> queryMetaInfoByType(Context context,

			String dbname, ILMetaType metaType, String tableName) {

		// The type is matched by its ordinal, as in every meta_type filter in this class.
		String conditionStr = "meta_type=" + metaType.ordinal();
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(tableName, conditionStr, null);
		return cursorToILFileMetaInfo(cursor);
	}

	public static int searchCountGenreWithItemNum(Context context, String dbname, String term) {
		// Doubling single quotes is how SQL writes a quote inside a string literal: O'Neil becomes
		// 'O''Neil'. % and _ in the term are not escaped and still act as LIKE wildcards. An empty
		// term gives '%%', which with the NULLIF filter matches every non-empty genre, and a null
		// term throws NullPointerException. LIKE ignores ASCII case.
		String conditionCause = " NULLIF(music_genre,'') is not null and meta_type=" + ILMetaType.META_MUSIC.ordinal() + " and music_genre like '%" + term.replaceAll("'", "''") + "%'";
		// count(DISTINCT music_genre) counts genres, not songs. It pairs with
		// searchGenreWithItemNum, which groups on music_genre under the same filter.
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_genre)").where(conditionCause));
	}

	/**
	 * Pages through matching genres in name order. For example, startIndex 20 and numberOfItems 10
	 * returns the 21st to 30th genre that contains the term.
	 */
	public static List<ILFileMetaInfo> searchGenreWithItemNum(Context context, String dbname, ILItemNumInfo info, String term) {
		String conditionCause = " NULLIF(music_genre,'') is not null and meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " and music_genre like '%" + term.replaceAll("'", "''") + "%'";
		// One row per genre: c_album counts distinct album names in that genre and c_song counts
		// its songs. Both are copied into countAlbum and countSong by cursorToGenreMetaInfo.
		Cursor cursor = ILMetaDBMgr
				.getInstance(context, dbname)
				.queryData(
						new ILDBQueryParam(TABLE_NAME_MAIN).select(
								" music_genre," + "count(DISTINCT music_album_name) as c_album," + "count(*) as c_song")
								.where(conditionCause).groupBy("music_genre").orderBy("music_genre")
								.limit(info.request.startIndex, info.request.numberOfItems));
		return cursorToGenreMetaInfo(cursor);
	}

	/**
	 * Counts distinct album names that contain the term, skipping null and empty names. It pairs
	 * with searchAlbumWithItemNum.
	 */
	public static int searchCountAlbumWithItemNum(Context context, String dbname, String term) {
		String conditionCause = " NULLIF(music_album_name,'') is not null and meta_type=" + ILMetaType.META_MUSIC.ordinal() + " and music_album_name like '%" + term.replaceAll("'", "''") + "%'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_album_name)").where(conditionCause));
	}

	public static List<ILFileMetaInfo> searchAlbumWithItemNum(Context context, String dbname, ILItemNumInfo info, String term) {
		// Albums are grouped by name alone, so same-named albums by different artists form one
		// entry. "limit start,count" skips start rows, so startIndex 0 and numberOfItems 25 gives
		// the first 25 albums.
		String sql = "select music_album_name, count(DISTINCT meta_id) as c_song from " + TABLE_NAME_MAIN
				+ "  where NULLIF(music_album_name,'') is not null and " + "meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " and music_album_name like '%" + term.replaceAll("'", "''") + "%' group by music_album_name "
				+ "order by music_album_name asc limit " + info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToAlbumMetaInfo(cursor);
	}

	public static int searchCountArtistWithItemNum(Context context, String dbname, String term) {
		// Counts distinct artists that contain the term, skipping null and empty artists. It pairs
		// with searchArtistWithItemNum.
		String conditionCause =" NULLIF(music_artist,'') is not null and meta_type=" + ILMetaType.META_MUSIC.ordinal() + " and music_artist like '"+"%" + term.replaceAll("'", "''") + "%'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_artist)").where(conditionCause));
	}

	public static List<ILFileMetaInfo> searchArtistWithItemNum(Context context, String dbname, ILItemNumInfo info, String term) {
		// Same filter as the artist count. Each row comes back with the number of distinct album
		// names and songs for that artist.
		String conditionCause = " NULLIF(music_artist,'') is not null and meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " and music_artist like '%" + term.replaceAll("'", "''") + "%'";
		Cursor cursor = ILMetaDBMgr
				.getInstance(context, dbname)
				.queryData(
						new ILDBQueryParam(TABLE_NAME_MAIN).select(
								" music_artist," + "count(DISTINCT music_album_name) as c_album," + "count(*) as c_song")
								.where(conditionCause).groupBy("music_artist").orderBy("music_artist")
								.limit(info.request.startIndex, info.request.numberOfItems));
		return cursorToArtistMetaInfo(cursor);
	}

	/**
	 * it is for count of result of Search query.
	 * 
	 * @param context
	 * @param dbname
	 * @param metaType
	 * @param term
	 * @return
	 */
	public static int searchCountByWithItemNum(Context context, String dbname, ILMetaType metaType, String term) {

		// Counts rows of the type whose file_name contains the term. This matches both branches of
		// searchByWithItemNum, which filter the music type in the same way.
		String conditionStr = "meta_type=" + metaType.ordinal() + " and file_name like '%" + term.replaceAll("'", "''") + "%'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	/**
	 * it is for Search query.
	 * 
	 * @param context
	 * @param dbname
	 * @param metaType
	 * @param info
	 * @param term
	 * @return
	 */
	public static List<ILFileMetaInfo> searchByWithItemNum(Context context, String dbname, ILMetaType metaType,
			ILItemNumInfo info, String term) {
		List<ILFileMetaInfo> list = null;

		// Music goes to a raw SQL query with the same filter and file_name order; every other type
		// goes through ILDBQueryParam.
		if (metaType == ILMetaType.META_MUSIC) {
			list = searchFullMusicMetaInfo(context, dbname, info, term);
		} else {
			String conditionStr = " meta_type=" + metaType.ordinal() + " and file_name like '%" + term.replaceAll("'", "''") + "%'";
			Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(
					new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr).orderBy("file_name").limit(info.request.startIndex,
							info.request.numberOfItems));
			list = cursorToILFileMetaInfo(cursor);
		}

		return list;
	}

	/**
	 * Values for the field argument of the two ByField methods; they choose which music column the
	 * term is matched against.
	 */
	public static final int FIELD_ARTIST = 0;
	public static final int FIELD_ALBUM = 1;
	public static final int FIELD_GENRE = 2;

	/**
	 * Counts songs, not distinct values, whose chosen column contains the term.
	 */
	public static int searchSongsCountByField(Context context, String dbname, String term, int field) {
		// Any field value other than FIELD_ALBUM or FIELD_GENRE falls back to music_artist, so 0,
		// 7 or -1 all search artists.
		String f = "music_artist";
		if (field == FIELD_ALBUM)
			f = "music_album_name";
		else if (field == FIELD_GENRE)
			f = "music_genre";

		// There is no NULLIF filter here. NULL never satisfies LIKE, but an empty string does
		// match '%%', so an empty term also counts songs whose column is empty.
		String conditionStr = "meta_type=" + ILMetaType.META_MUSIC.ordinal() + " and " + f + " like '%" + term.replaceAll("'", "''")
				+ "%'";

		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	public static List<ILFileMetaInfo> searchFullMusicMetaInfoByField(Context context, String dbname,
			ILItemNumInfo info, String term, int field) {
		// Same column choice and fallback to music_artist as searchSongsCountByField, so the count
		// and the page agree.
		String f = "music_artist";
		if (field == FIELD_ALBUM)
			f = "music_album_name";
		else if (field == FIELD_GENRE)
			f = "music_genre";

		// The page is ordered by file_name, not by the matched column.
		String sql = "select * " + " from " + TABLE_NAME_MAIN + "  where meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " and " + f + " like '%" + term.replaceAll("'", "''") + "%' order by file_name asc limit " + info.request.startIndex + ","
				+ info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToILFileMetaInfo(cursor);
	}

	private static List<ILFileMetaInfo> searchFullMusicMetaInfo(Context context, String dbname, ILItemNumInfo info, String term) {
		// Matches file_name rather than any music column, which is what searchByWithItemNum needs
		// for the music type.
		String sql = "select * " + " from " + TABLE_NAME_MAIN + "  where meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " and file_name like '%" + term.replaceAll("'", "''") + "%' order by file_name asc limit " + info.request.startIndex + ","
				+ info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToILFileMetaInfo(cursor);
	}

	/**
	 * Lists one page of rows of a type, with the order taken from info.request.orderBy.
	 */
	public static List<ILFileMetaInfo> queryMetaInfoByTypeWithItemNum(Context context, String dbname,
			ILMetaType metaType, ILItemNumInfo info) {

		// Convert the orderBy value from service to DB parameters
		String sortColumn;
		boolean desc = false;
		// 4 sorts by file_created ascending, 8 by file_created descending, 2 by file_name
		// descending, and any other value by file_name ascending. For example, orderBy 8 gives the
		// newest files first.
		if (info.request.orderBy == 4)
			sortColumn = "file_created";
		else if (info.request.orderBy == 8) {
			sortColumn = "file_created";
			desc = true;
		} else if (info.request.orderBy == 2) {
			sortColumn = "file_name";
			desc = true;
		} else {
			sortColumn = "file_name";
		}

		List<ILFileMetaInfo> list = null;
		// The music branch orders by meta_id and does not use sortColumn or desc.
		if (metaType == ILMetaType.META_MUSIC) {
			list = queryFullMusicMetaInfo(context, dbname, info);
		} else {
			String conditionStr = "meta_type=" + metaType.ordinal();
			Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(
					new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr).orderBy(sortColumn).ascOrDesc(desc)
							.limit(info.request.startIndex, info.request.numberOfItems));
			list = cursorToILFileMetaInfo(cursor);
		}

		return list;
	}

	private static List<ILFileMetaInfo> queryFullMusicMetaInfo(Context context, String dbname, ILItemNumInfo info) {
		// Rows come in insertion order of their primary key and are paged the same way as the
		// other listings.
		String sql = "select * " + " from " + TABLE_NAME_MAIN + "  where meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " order by meta_id asc limit " + info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToILFileMetaInfo(cursor);
	}

	public static List<ILFileMetaInfo> querySongsByGenreWithItemNum(Context context, String dbname, String genre,
			ILItemNumInfo info) {
		// An exact, case-sensitive equality under SQLite's default BINARY collation, unlike the
		// LIKE searches, which ignore ASCII case. Single quotes are doubled as in the searches.
		String sql = "select * "
				+ " from " + TABLE_NAME_MAIN + "  where meta_type="
				+ ILMetaType.META_MUSIC.ordinal() + " AND music_genre='"
				+ genre.replaceAll("'", "''") + "' order by music_genre asc limit "
				+ info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToILFileMetaInfo(cursor);
	}

	public static int queryCountByGenre(Context context, String dbname, String genre) {
		// Uses the same exact match as querySongsByGenreWithItemNum, so it gives that method's
		// total row count.
		String conditionStr = "meta_type=" + ILMetaType.META_MUSIC.ordinal() + " AND music_genre='" + genre.replaceAll("'", "''")
				+ "'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	public static List<ILFileMetaInfo> querySongsByArtistWithItemNum(Context context, String dbname, String artist,
			ILItemNumInfo info) {
		// Exact match on music_artist; it pairs with queryCountByArtist for paging.
		String sql = "select * "
				+ " from " + TABLE_NAME_MAIN + "  where meta_type="
				+ ILMetaType.META_MUSIC.ordinal() + " AND music_artist='"
				+ artist.replaceAll("'", "''") + "' order by music_artist asc limit "
				+ info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToILFileMetaInfo(cursor);
	}

	public static int queryCountByArtist(Context context, String dbname, String artist) {
		// Total for querySongsByArtistWithItemNum under the same equality filter.
		String conditionStr = "meta_type=" + ILMetaType.META_MUSIC.ordinal() + " AND music_artist='"
				+ artist.replaceAll("'", "''") + "'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	public static List<ILFileMetaInfo> querySongsByAlbumtWithItemNum(Context context, String dbname, String album,
			ILItemNumInfo info) {
		// Exact match on music_album_name; it pairs with queryCountByAlbum.
		String sql = "select * "
				+ " from " + TABLE_NAME_MAIN + "  where meta_type="
				+ ILMetaType.META_MUSIC.ordinal() + " AND music_album_name='"
				+ album.replaceAll("'", "''") + "' order by music_album_name asc limit "
				+ info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);

		return cursorToILFileMetaInfo(cursor);
	}

	public static int queryCountByAlbum(Context context, String dbname, String album) {
		// Total for querySongsByAlbumtWithItemNum under the same equality filter.
		String conditionStr = "meta_type=" + ILMetaType.META_MUSIC.ordinal() + " AND music_album_name='"
				+ album.replaceAll("'", "''") + "'";
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	public static List<ILFileMetaInfo> queryAllMetaInfos(Context context, String dbname) {
		// Loads every row with no limit, so memory grows with the table;
		// queryAllMetaInfosWithItemNum is the paged form.
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(TABLE_NAME_MAIN, null, "meta_id");
		return cursorToILFileMetaInfo(cursor);
	}

	public static List<ILFileMetaInfo> queryAllMetaInfosWithItemNum(Context context, String dbname,
			ILItemNumInfo info) {
		// Pages over all types in meta_id order.
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(
				new ILDBQueryParam(TABLE_NAME_MAIN).orderBy("meta_id").limit(info.request.startIndex, info.request.numberOfItems));
		return cursorToILFileMetaInfo(cursor);
	}

	public static List<ILFileMetaInfo> queryAllGenreWithItemNum(Context context, String dbname, ILItemNumInfo info) {
		// NULLIF turns an empty genre into NULL, so both missing and empty genres are left out of
		// the listing.
		String conditionCause = " NULLIF(music_genre,'') is not null and meta_type="
				+ ILMetaType.META_MUSIC.ordinal();
		Cursor cursor = ILMetaDBMgr
				.getInstance(context, dbname)
				.queryData(
						new ILDBQueryParam(TABLE_NAME_MAIN).select(
								" music_genre," + "count(DISTINCT music_album_name) as c_album," + "count(*) as c_song")
								.where(conditionCause).groupBy("music_genre").orderBy("music_genre")
								.limit(info.request.startIndex, info.request.numberOfItems));
		return cursorToGenreMetaInfo(cursor);
	}

	public static List<ILFileMetaInfo> queryAllArtistWithItemNum(Context context, String dbname, ILItemNumInfo info) {
		// Same exclusion of null and empty values as the genre listing, applied to music_artist.
		String conditionCause = " NULLIF(music_artist,'') is not null and meta_type="
				+ ILMetaType.META_MUSIC.ordinal();
		Cursor cursor = ILMetaDBMgr
				.getInstance(context, dbname)
				.queryData(
						new ILDBQueryParam(TABLE_NAME_MAIN).select(
								" music_artist," + "count(DISTINCT music_album_name) as c_album," + "count(*) as c_song")
								.where(conditionCause).groupBy("music_artist").orderBy("music_artist")
								.limit(info.request.startIndex, info.request.numberOfItems));
		return cursorToArtistMetaInfo(cursor);
	}

	public static List<ILFileMetaInfo> queryAllAlbumWithItemNum(Context context, String dbname, ILItemNumInfo info) {
		// count(DISTINCT meta_id) equals the number of songs per album because meta_id is the
		// primary key. Albums are grouped by name only.
		String sql = "SELECT DISTINCT music_album_name ,count(DISTINCT meta_id) as c_song from " + TABLE_NAME_MAIN
				+ " WHERE meta_type=" + ILMetaType.META_MUSIC.ordinal()
				+ " AND NULLIF(music_album_name,'') is not null group by music_album_name order by music_album_name asc limit "
				+ info.request.startIndex + "," + info.request.numberOfItems;
		Cursor cursor = ILMetaDBMgr.getInstance(context, dbname).queryData(sql);
		return cursorToAlbumMetaInfo(cursor);
	}

	public static int queryCountAllAlbum(Context context, String dbname) {
		// Uses the same filter as queryAllAlbumWithItemNum, so its total matches the number of
		// listed albums.
		String conditionCause = " NULLIF(music_album_name,'') is not null and meta_type="
				+ ILMetaType.META_MUSIC.ordinal();
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_album_name)").where(conditionCause));
	}

	public static int queryCountAllGenre(Context context, String dbname) {
		// Total for queryAllGenreWithItemNum; genres that are null or empty are not counted.
		String conditionCause = " NULLIF(music_genre,'') is not null and meta_type="
				+ ILMetaType.META_MUSIC.ordinal();
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_genre)").where(conditionCause));
	}

	public static int queryCountAllArtist(Context context, String dbname) {
		// Total for queryAllArtistWithItemNum; artists that are null or empty are not counted.
		String conditionCause = " NULLIF(music_artist,'') is not null and meta_type="
				+ ILMetaType.META_MUSIC.ordinal();
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(
				new ILDBQueryParam(TABLE_NAME_MAIN).count("count(DISTINCT music_artist)").where(conditionCause));
	}

	/**
	 * Counts rows of every type in the main table.
	 */
	public static int queryCountAllMetaInfos(Context context, String dbname) {
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN));
	}

	public static int queryCountMetaInfosByType(Context context, String dbname, ILMetaType metaType) {
		// Total for the non-music branch of queryMetaInfoByTypeWithItemNum, and for its music
		// branch, which uses the same type filter.
		String conditionStr = "meta_type=" + metaType.ordinal();
		return ILMetaDBMgr.getInstance(context, dbname).queryCount(new ILDBQueryParam(TABLE_NAME_MAIN).where(conditionStr));
	}

	/**
	 * Deletes a metapointer from DB file.
	 * 
	 * @param context
	 *            : current context.
	 * @param info
	 *            : meta information to be deleted.
	 * @param dbname
	 *            : file which contains database.
	 * @return whether the delete succeeded.
	 */
	public static boolean deleteMetaInfo(Context context, ILFileMetaInfo info, String dbname) {
		// Removes the row whose meta_id equals info.meta_id; only the id is read from info.
		return ILMetaDBMgr.getInstance(context, dbname).deleteDataWithTable(TABLE_NAME_MAIN, "meta_id",
				Integer.toString(info.meta_id));
	}

	public static boolean deleteAll(Context context, String dbname, String tableName) {
		// Passes null for both the key column and the key value, unlike deleteAllByType and
		// deleteMetaInfo.
		boolean deleteOk = ILMetaDBMgr.getInstance(context, dbname).deleteDataWithTable(tableName, null, null);
		return deleteOk;
	}

	public static boolean deleteAllByType(Context context, String dbname, String tableName, ILMetaType metaType) {
		// Keyed on the type's ordinal, which matches how the query filters select types.
		boolean deleteOk = ILMetaDBMgr.getInstance(context, dbname).deleteDataWithTable(tableName, "meta_type",
				Integer.toString(metaType.ordinal()));
		return deleteOk;

	}

	/**
	 * Deletes every row whose file_uri is in the array, in one statement; it returns false if
	 * execSQL throws anything.
	 */
	public static boolean delete(Context context, String dbname, String[] relativePaths) {
		boolean result = true;

		for (int i = 0; i < relativePaths.length; i++) {
			// Each element of the caller's array is replaced in place by its quoted form, so the
			// array holds quoted strings after the call.
			relativePaths[i] = "'" + relativePaths[i].replaceAll("'", "''") + "'";
		}
		String args = TextUtils.join(", ", relativePaths);

		// For the array {"a/b.mp3", "it's.jpg"} this builds DELETE FROM file_meta WHERE file_uri
		// IN ('a/b.mp3', 'it''s.jpg');
		String sql = String.format("DELETE FROM %s WHERE %s IN (%s);", TABLE_NAME_MAIN, "file_uri", args);
		try {
			ILMetaDBMgr.getInstance(context, dbname).execSQL(sql);
		} catch (Throwable t) {
			Log.e(TAG, "DB Error: [" + sql + "]" + t.toString());
			result = false;
		}
		return result;
	}

	/**
	 * Converts the resultSet to a list of genre entries.
	 * 
	 * @param cursor
	 *            : resultset from query statement.
	 * @return Genre list.
	 */
	private static List<ILFileMetaInfo> cursorToGenreMetaInfo(Cursor cursor) {
		// A null cursor gives null, not an empty list. Callers must tell that apart from a query
		// that found no rows.
		if (cursor == null)
			return null;
		// The initial capacity is at least 1 because the list is built before the empty check.
		List<ILFileMetaInfo> list = new ArrayList<ILFileMetaInfo>(cursor.getCount() == 0 ? 1 : cursor.getCount());
		if (cursor.getCount() == 0) {
			// No associated entry
			cursor.close();
			return list;
		}
		// moveToFirst starts the loop and moveToNext ends it when it returns false, so every row
		// is read exactly once.
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) { // For each entry
			ILFileMetaInfo profile = new ILFileMetaInfo();
			// The order of profile entry appearence doesn't matter here
			// as we'll get the information according to the column
			// name where
			// the query gives the result.
			profile.music_genre = cursor.getString(cursor.getColumnIndexOrThrow("music_genre"));
			// c_album and c_song are optional: getColumnIndex returns -1 when the query did not
			// select them, and the count is then left as is.
			int cIdx = cursor.getColumnIndex("c_album");
			if (cIdx != -1){
				profile.countAlbum = cursor.getInt(cIdx);
			}
			cIdx = cursor.getColumnIndex("c_song");
			if (cIdx != -1) {
				profile.countSong = cursor.getInt(cIdx);
			}
			// Rows whose genre is null are dropped, so the list can be shorter than the cursor.
			if (profile.music_genre != null && list != null)
				list.add(profile); // Add the entry into the list
		}
		cursor.close();
		return list;
	}

	/**
	 * Same layout as cursorToGenreMetaInfo, keyed on music_artist; a null cursor gives null and an
	 * empty one gives an empty list.
	 */
	private static List<ILFileMetaInfo> cursorToArtistMetaInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		List<ILFileMetaInfo> list = new ArrayList<ILFileMetaInfo>(cursor.getCount() == 0 ? 1 : cursor.getCount());
		if (cursor.getCount() == 0) {
			// No associated entry
			cursor.close();
			return list;
		}
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) { // For each entry
			ILFileMetaInfo profile = new ILFileMetaInfo();
			// The order of profile entry appearence doesn't matter here
			// as we'll get the information according to the column
			// name where
			// the query gives the result.
			profile.music_artist = cursor.getString(cursor.getColumnIndexOrThrow("music_artist"));
			int cIdx = cursor.getColumnIndex("c_album");
			if (cIdx != -1)
				profile.countAlbum = cursor.getInt(cIdx);
			cIdx = cursor.getColumnIndex("c_song");
			if (cIdx != -1)
				profile.countSong = cursor.getInt(cIdx);
			if (profile.music_artist != null && list != null)
				list.add(profile); // Add the entry into the list
		}
		cursor.close();
		return list;
	}

	/**
	 * Unlike the genre and artist readers, this one needs c_song to be present and reads no album
	 * count.
	 */
	private static List<ILFileMetaInfo> cursorToAlbumMetaInfo(Cursor cursor) {
		if (cursor == null)
			return null;
		List<ILFileMetaInfo> list = new ArrayList<ILFileMetaInfo>(cursor.getCount() == 0 ? 1 : cursor.getCount());
		if (cursor.getCount() == 0) {
			// No associated entry
			cursor.close();
			return list;
		}
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext()) { // For each entry
			ILFileMetaInfo profile = new ILFileMetaInfo();
			// The order of profile entry appearence doesn't matter here
			// as we'll get the information according to the column
			// name where
			// the query gives the result.
			profile.music_album_name = cursor.getString(cursor.getColumnIndexOrThrow("music_album_name"));

			// getColumnIndexOrThrow throws IllegalArgumentException if the query did not select
			// c_song.
			profile.countSong = cursor.getInt(cursor.getColumnIndexOrThrow("c_song"));

			if (profile.music_album_name != null && list != null)
				list.add(profile); // Add the entry into the list
		}
		cursor.close();

		return list;

	}

	/**
	 * Converts the a resultSet to an ILFileMetaInfo entry.
	 * 
	 * @param cursor
	 *            : resultset from query statement.
	 * @return MetaInfo list.
	 */
	private static List<ILFileMetaInfo> cursorToILFileMetaInfo(Cursor cursor) {
		// Reads complete rows, so every column listed in createTables, is_dirty included, must be
		// present in the cursor.
		if (cursor == null)
			return null;
		List<ILFileMetaInfo> list = new ArrayList<ILFileMetaInfo>(cursor.getCount() == 0 ? 1 : cursor.getCount());
		if (cursor.getCount() == 0) {
			// No associated entry
			cursor.close();
			return list;
		}
		// The empty case has already returned, so moveToFirst lands on a row and the do-while body
		// runs at least once.
		cursor.moveToFirst();
		do { // For each entry
			ILFileMetaInfo profile = new ILFileMetaInfo();

			// The order of profile entry appearence doesn't matter here
			// as we'll get the information according to the column name where
			// the query gives the result.
			profile.meta_id = cursor.getInt(cursor.getColumnIndexOrThrow("meta_id"));
			// The stored integer is used as an index into ILMetaType.values(); a value outside
			// that array throws ArrayIndexOutOfBoundsException.
			profile.meta_type = ILMetaType.values()[cursor.getInt(cursor.getColumnIndexOrThrow("meta_type"))];
			profile.file_name = cursor.getString(cursor.getColumnIndexOrThrow("file_name"));
			profile.file_uri = cursor.getString(cursor.getColumnIndexOrThrow("file_uri"));
			profile.file_size = cursor.getLong(cursor.getColumnIndexOrThrow("file_size"));
			profile.file_created = SQLUtil.getDateFromSQLiteDatetime(cursor.getString(cursor
					.getColumnIndexOrThrow("file_created")));
			profile.file_modified = SQLUtil.getDateFromSQLiteDatetime(cursor.getString(cursor
					.getColumnIndexOrThrow("file_modified")));
			profile.photo_resolution = cursor.getString(cursor.getColumnIndexOrThrow("photo_resolution"));
			
			// A null duration becomes "", so the two ILUtil conversions never receive null. They
			// fill the string field and the long field from the same text.
			String durationString = cursor.getString(cursor.getColumnIndexOrThrow("media_duration"));
			durationString = durationString == null ? "" : durationString; 
			profile.media_duration = ILUtil.convertSecondsToHMmSs(durationString);
			profile.media_duration_long = ILUtil.convertToSeconds(durationString);			
			
			profile.music_title = cursor.getString(cursor.getColumnIndexOrThrow("music_title"));
			profile.music_artist = cursor.getString(cursor.getColumnIndexOrThrow("music_artist"));
			profile.music_album_name = cursor.getString(cursor.getColumnIndexOrThrow("music_album_name"));
			profile.music_album_id = cursor.getInt(cursor.getColumnIndexOrThrow("music_album_id"));
			profile.music_genre = cursor.getString(cursor.getColumnIndexOrThrow("music_genre"));
			profile.music_id3tag = cursor.getString(cursor.getColumnIndexOrThrow("music_id3tag"));
			// Columns that are NULL come back from getInt and getLong as 0 and from getString as
			// null.
			profile.is_dirty = cursor.getInt(cursor.getColumnIndexOrThrow("is_dirty"));

			list.add(profile); // Add the entry into the list
		} while (cursor.moveToNext());
		cursor.close();

		return list;
	}

	/**
	 * Converts the a ILFileMetaInfo entry to a hashmap for insert/update data
	 * into SQL db
	 * 
	 * @param info
	 *            : meta information to be converted or updated.
	 * @return a hashmap to be inserted or updated
	 */
	private static HashMap<String, String> makeUpdateFields(ILFileMetaInfo info) {
		// Builds update maps for updateBulk. Unlike makeAllField, it writes "" for an empty or
		// null optional text field, so a bulk update clears those columns instead of leaving them
		// out.
		HashMap<String, String> dataToInsert = new HashMap<String, String>();
		dataToInsert.put("meta_type", Integer.toString(info.meta_type.getDbValue()));
		dataToInsert.put("file_name", info.file_name);
		dataToInsert.put("file_uri", info.file_uri);
		dataToInsert.put("file_size", Long.toString(info.file_size));
		dataToInsert.put("file_created", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_created));
		dataToInsert.put("file_modified", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_modified));

		// The same null-or-empty test guards each optional text column below, from
		// photo_resolution to music_id3tag.
		if (info.photo_resolution != null && !info.photo_resolution.isEmpty()) {
			dataToInsert.put("photo_resolution", info.photo_resolution);
		} else {
			dataToInsert.put("photo_resolution", "");
		}

		if (info.media_duration != null && !info.media_duration.isEmpty()) {
			dataToInsert.put("media_duration", info.media_duration);
		}else {
			dataToInsert.put("media_duration","");
		}

		if (info.music_title != null && !info.music_title.isEmpty()) {
			dataToInsert.put("music_title", info.music_title);
		} else {
			dataToInsert.put("music_title","");
		}

		if (info.music_artist != null && !info.music_artist.isEmpty()) {
			dataToInsert.put("music_artist", info.music_artist);
		} else {
			dataToInsert.put("music_artist","");
		}

		if (info.music_album_name != null && !info.music_album_name.isEmpty()) {
			dataToInsert.put("music_album_name", info.music_album_name);
		} else {
			dataToInsert.put("music_album_name","");
		}

		dataToInsert.put("music_album_id", Integer.toString(info.music_album_id));
		if (info.music_genre != null && !info.music_genre.isEmpty()) {
			dataToInsert.put("music_genre", info.music_genre);
		}else{
			dataToInsert.put("music_genre", "");
		}

		if (info.music_id3tag != null && !info.music_id3tag.isEmpty()) {
			dataToInsert.put("music_id3tag", info.music_id3tag);
		} else {
			dataToInsert.put("music_id3tag","");
		}

		dataToInsert.put("is_dirty", Integer.toString(info.is_dirty));

		return dataToInsert;
	}

	/**
	 * Builds insert maps. Optional text fields that are null or empty are left out, so those
	 * columns get no value from the insert, and meta_id is left to the primary key.
	 */
	private static HashMap<String, String> makeAllField(ILFileMetaInfo info) {
		HashMap<String, String> dataToInsert = new HashMap<String, String>();
		dataToInsert.put("meta_type", Integer.toString(info.meta_type.getDbValue()));
		dataToInsert.put("file_name", info.file_name);
		dataToInsert.put("file_uri", info.file_uri);
		dataToInsert.put("file_size", Long.toString(info.file_size));
		dataToInsert.put("file_created", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_created));
		dataToInsert.put("file_modified", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_modified));

		// Only non-empty values are added, so an empty string is never stored through this map.
		if (info.photo_resolution != null && !info.photo_resolution.isEmpty()) {
			dataToInsert.put("photo_resolution", info.photo_resolution);
		}

		if (info.media_duration != null && !info.media_duration.isEmpty()) {
			dataToInsert.put("media_duration", info.media_duration);
		}
		if (info.music_title != null && !info.music_title.isEmpty()) {
			dataToInsert.put("music_title", info.music_title);
		}

		if (info.music_artist != null && !info.music_artist.isEmpty()) {
			dataToInsert.put("music_artist", info.music_artist);
		}
		if (info.music_album_name != null && !info.music_album_name.isEmpty()) {
			dataToInsert.put("music_album_name", info.music_album_name);
		}
		dataToInsert.put("music_album_id", Integer.toString(info.music_album_id));
		if (info.music_genre != null && !info.music_genre.isEmpty()) {
			dataToInsert.put("music_genre", info.music_genre);
		}
		if (info.music_id3tag != null && !info.music_id3tag.isEmpty()) {
			dataToInsert.put("music_id3tag", info.music_id3tag);
		}

		dataToInsert.put("is_dirty", Integer.toString(info.is_dirty));

		return dataToInsert;
	}

	/**
	 * Same keys and omissions as makeAllField, but as ContentValues, which updateData expects. A
	 * field left out here is not part of the update.
	 */
	private static ContentValues makeContentValues(ILFileMetaInfo info) {
		ContentValues dataToInsert = new ContentValues();
		// Numbers are stored as strings, as in the HashMap builders.
		dataToInsert.put("meta_type", Integer.toString(info.meta_type.getDbValue()));
		dataToInsert.put("file_name", info.file_name);
		dataToInsert.put("file_uri", info.file_uri);
		dataToInsert.put("file_size", Long.toString(info.file_size));
		dataToInsert.put("file_created", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_created));
		dataToInsert.put("file_modified", SQLUtil.getUTCSqliteDatetimeStringFromDate(info.file_modified));

		if (info.photo_resolution != null && !info.photo_resolution.isEmpty()) {
			dataToInsert.put("photo_resolution", info.photo_resolution);
		}

		if (info.media_duration != null && !info.media_duration.isEmpty()) {
			dataToInsert.put("media_duration", info.media_duration);
		}
		if (info.music_title != null && !info.music_title.isEmpty()) {
			dataToInsert.put("music_title", info.music_title);
		}

		if (info.music_artist != null && !info.music_artist.isEmpty()) {
			dataToInsert.put("music_artist", info.music_artist);
		}
		if (info.music_album_name != null && !info.music_album_name.isEmpty()) {
			dataToInsert.put("music_album_name", info.music_album_name);
		}
		dataToInsert.put("music_album_id", Integer.toString(info.music_album_id));
		if (info.music_genre != null && !info.music_genre.isEmpty()) {
			dataToInsert.put("music_genre", info.music_genre);
		}
		if (info.music_id3tag != null && !info.music_id3tag.isEmpty()) {
			dataToInsert.put("music_id3tag", info.music_id3tag);
		}

		dataToInsert.put("is_dirty", Integer.toString(info.is_dirty));

		return dataToInsert;
	}

	/**
	 * Updates each listed row by its meta_id in the given table, writing every column including
	 * blanks for empty text fields.
	 */
	public static void updateBulk(Context context, List<ILFileMetaInfo> list, String dbname, String tableName) {
		List<HashMap<String, String>> newDatas = new ArrayList<HashMap<String, String>>();
		List<String> listKey = new ArrayList<String>();

		// newDatas and listKey are filled in step, so entry k of one matches entry k of the other.
		for (int k = 0; k < list.size(); k++) {
			newDatas.add(makeUpdateFields(list.get(k)));
			listKey.add("" + list.get(k).meta_id);
		}
		// bulkUpdate gets the two lists in that aligned order, with meta_id as the key column.
		ILMetaDBMgr.getInstance(context, dbname).bulkUpdate(tableName, newDatas, "meta_id", listKey);
	}

	/**
	 * Inserts all valid entries of the list into the given table with one insertDatas call, and
	 * returns its result.
	 */
	public static boolean insertMetaInfoTransaction(Context context, List<ILFileMetaInfo> list, String dbname,
			String tableName) {
		List<HashMap<String, String>> newDatas = new ArrayList<HashMap<String, String>>();
		for (int k = 0; k < list.size(); k++) {
			// Invalid entries are skipped without notice, so the result does not show how many
			// were left out; if all are invalid, an empty list is passed on.
			if (!list.get(k).isValid()) continue;
			newDatas.add(makeAllField(list.get(k)));
		}
		// Rows get new meta_id values from the table, but the ILFileMetaInfo objects in the list
		// are not updated with them.
		boolean result = ILMetaDBMgr.getInstance(context, dbname).insertDatas(newDatas, tableName);

		return result;
	}

}
