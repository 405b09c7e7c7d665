/*
 * Holds app-wide constant codes and label tables: link-target indices, share and transfer action
 * codes, media-category indices, and fixed menu text and icon arrays, all static so they are read
 * without an instance.
 */
package com.belvelix.imationlink.common;

import com.belvelix.imationlink.R;

public class Constants {

	public static final int DISCOVERYSERVER = 0;

	public static final String STACKNAME = "STACKNAME";
	protected static final String DIALOGSTACKNAME = "DIALOGSTACKNAME";

	public static final int LINK_LOCAL = 0;
	public static final int LINK_HOME = 1;
	public static final int LINK_MOBILE = 2;
	public static final int LINK_SETTING = 3;

	protected static final int LOCAL = 0;
	protected static final int MOVE_TO = 1;
	/**
	 * COPY_TO and LOCAL both equal 0, so a value of 0 by itself cannot tell these two apart.
	 */
	protected static final int COPY_TO = 0;
	protected static final int MAIL = 2;
	protected static final int FACEBOOK = 3;
	protected static final int TWITTER = 4;
	protected static final int DROPBOX = 5;
	protected static final int GOOGLE_DRIVE = 6;
	protected static final int ONE_DRIVE = 7;

	/**
	 * Entries line up by index with LINK_LOCAL through LINK_SETTING; for example, index 1
	 * (LINK_HOME) is "LINK Center".
	 */
	public static String[] primaryItems = { "Local", "LINK Center",
			"LINK USB Device", "Settings" };
	public static String[] localDeviceItems = { "SD Primary", "SD Ext" };

	public static final int LINKPHOTO = 0;
	public static final int LINKVIDEO = 1;
	public static final int LINKMUSIC = 2;
	public static final int LINKFILE = 3;

	public static Integer[] musicIcon = { R.drawable.music_artist,
			R.drawable.music_albums, R.drawable.music_songs,
			R.drawable.music_playlist, R.drawable.music_genres };

	public static String[] selectDrive = { "Local", "LINK Center",
			"Security Folder(for LINK USB Device Only)" };

	/**
	 * Not final, so this and MUSIC_PAGER are shared mutable values starting at 0 and 2 that any
	 * code in the package can reassign.
	 */
	protected static int popupMenu = 0;

	protected static int MUSIC_PAGER = 2;
}
