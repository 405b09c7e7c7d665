/*
 * Defines integer codes for UI modes across photo, video, music, file and dialog screens, and
 * keeps the current mode and file operation in static fields shared across the process. Codes run
 * without gaps from 0 to 51, plus 99 for a folder update, so each value maps to exactly one name.
 * Callers write currentMode and operator directly, and nothing here checks that a stored mode is
 * one of these codes.
 */
package com.belvelix.imationlink.common;

public class CurrentMode {

	/**
	 * Starting value of currentMode until something assigns a different code.
	 */
	public static final int DEFAULT        = 0;
	public static final int PHOTO          = 1;
	public static final int PHOTO_LIST_SELECTED        = 2;
	public static final int PHOTO_GRID_MODE = 3;
	public static final int PHOTO_GRID_SELECTED = 4;
	public static final int PHOTO_LIST_PLAYER = 5;
	public static final int VIDEO          = 6;
	public static final int VIDEO_GRID_SELECTED = 7;
	public static final int VIDEO_DETAIL = 8;
	public static final int MUSIC = 9;
	public static final int MUSIC_DETAIL = 10;
	public static final int MUSIC_PLAY = 11;
	public static final int MUSIC_PLAYLIST_EMPTY = 12;
	public static final int MUSIC_PLAYLIST = 13;
	public static final int MUSIC_GENRE = 14;
	public static final int FILES = 15;
	public static final int FILES_SELECTED = 16;
	public static final int FILES_FOLDER = 17;
	public static final int FILES_ACCESS = 18;
	public static final int FILES_INFO = 19;
	public static final int MUSIC_SONGS = 20;
	public static final int FILE_NET_ITEM_CLICK = 21;
	public static final int FILE_LOCAL_ITEM_CLICK = 22;
	public static final int DIALOG_FILE_SELECTED = 23;
	public static final int DIALOG_FILE_NET_ITEM_CLICK = 24;
	public static final int DIALOG_FILE_LOCAL_ITEM_CLICK = 25;
	public static final int NET_FILES_SELECTED = 26;
	public static final int DIALOG_NET_FILE_SELECTED = 27;
	public static final int SERVER_FILES = 28;
	public static final int LOCAL_COPYFILES = 29;
	public static final int LOCAL_MOVEFILES = 30;
	public static final int NET_COPYFILES = 31;
	public static final int NET_MOVEFILES = 32;
	public static final int WRONG_TYPE = 33;
	public static final int MUSIC_ALBUM = 34;
	public static final int MUSIC_ARTIST = 35;
	public static final int MUSIC_PLAYLIST_ITEM_CLICK = 36;
	public static final int MUSIC_ADD_PLAY_LIST = 37;
	public static final int MUSIC_SELECTED = 38;
	public static final int MUSIC_PLAYLIST_SELECTED = 39;
	public static final int MUSIC_PLAYLIST_DETAIL = 40;
	public static final int MUSIC_UPDATE_PLAY_LIST_SONGS = 41;
	public static final int PHOTO_SELECTED = 42;
	public static final int MUSIC_GENRE_DETAIL = 43;
	public static final int PHOTO_GRID_PLAYER = 44;
	public static final int PHOTO_LIST_TRANSITION = 45;
	public static final int PHOTO_GRID_TRANSITION = 46;
	public static final int PHOTO_SLIDE_SHOW = 47;
	public static final int MUSIC_PLAYLIST_DETAIL_SELECTED = 48;
	public static final int LOCAL_SHARE = 49;
	public static final int NET_SHARE = 50;
	public static final int ACTIONBAR_SHOW_HIDE = 51;
	
	/**
	 * Sits at 99, apart from the 0 to 51 run, so codes 52 through 98 remain free for new modes
	 * without clashing with it.
	 */
	public static final int FILE_UPDATE_FOLDER = 99;
	
	/**
	 * Static reference with no initializer, so it is null until some caller assigns an operation
	 * type.
	 */
	public static FileOperateHelper.ILOperateType operator;
	
	/**
	 * Single process-wide mode slot: the last write wins, and a read returns whichever code was
	 * stored most recently.
	 */
	public static int currentMode = CurrentMode.DEFAULT;
	
}
