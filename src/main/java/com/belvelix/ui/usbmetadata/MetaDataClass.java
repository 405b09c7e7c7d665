/*
 * Holds constants and mutable static state shared by the metadata scanning code. These are log
 * tags, space-separated extension lists, intent action names, preference keys, and database and
 * album paths taken from ILUtil, along with a count, a parser mode, two path strings and a
 * cache-key helper.
 */
package com.belvelix.ui.usbmetadata;

import com.belvelix.util.ILUtil;

public class MetaDataClass {
	public static String TAG = "meta";
	public static String TAG2 = "meta";
	public static final int DEF_FULL_FILE_SECTION = 1000;
	public static final String DEF_MUSIC_GENRE = " mp3 aac wav";
	public static final String DEF_FLAC_GENRE = " flac";
	public static final String DEF_VIDEO_GENRE = " 3gp mp4 mov asf m4a";
	public static final String DEF_PHOTO_GENRE = " jpg bmp png gif";
	public static final int DEF_VIDEO_GET_FRAME_TIME = 5000;

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. The int product fits before it is widened to
	 * long.
	 */
	public static final long DEF_METADATA_SCAN_TIME = 24 * 60 * 60 * 1000;

	public static final String DEF_BINDER_SERVICE_FILE = "binder_file";
	public static final String DEF_BINDER_SERVICE_FOLDER = "binder_folder";
	public static final String DEF_ACTION_KEY_SERVICE_MODE = "action_service_key";
	public static final String ACTION_METADATA_SERVICE_SCANNING = "com.belvelix.ui.metadata_service_scanning";
	public static final String ACTION_METADATA_SERVICE_PAUSE = "com.belvelix.ui.metadata_service_pause";
	public static final String ACTION_METADATA_SERVICE_STOP = "com.belvelix.ui.metadata_service_stop";
	public static final String ACTION_METADATA_SERVICE_CLOSE = "com.belvelix.ui.metadata_service_close";

	public static final String DEF_PREF_METADATA_FULLPARSER_POSITION = "pref_fullParser_position";
	public static final String DEF_SHAREPREFERENCES_NAME = "pref_metadata";

	public static final String DEF_METADATA_DB_FILE = ILUtil.SDCARD_METADB_FILE;

	public static final String DEF_METADATA_DB_PATH = ILUtil.SDCARD_METADB_PATH;

	public static final String DEF_METADATA_ALBUM_PATH = ILUtil.SDCARD_ALBUM_PATH;

	public static long mlAllFileCount = 0;

	public static int mIntCurrentParserMode = -1;

	public static String mStrTestDBFilePath_1 = "";
	public static String mStrTestDBFilePath_2 = "";
	
	/**
	 * Replaces each of . : / , % ? & = with "+", then collapses runs of "+" into one. For example,
	 * "dir/sub:/file.jpg" becomes "dir+sub+file+jpg". A null argument throws RuntimeException.
	 */
	public static String getCacheKey(String data) {
		if (data == null) {
			throw new RuntimeException("Null url passed in");
		} else {
			return data.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
		}
	}
}
