/*
 * Enumerates file kinds, each pairing a name string returned by toString with an integer read
 * through getResourceId; some integers are drawable resources and others are literal numbers.
 */
package com.belvelix.entry;

import com.belvelix.imationlink.R;

public enum ILFileType{
	/**
	 * Image kinds carry the literal 0 as their integer instead of a drawable reference, as the
	 * audio kinds below carry 2.
	 */
	BMP( "bmp",0 ),
	JPG ("jpg",0 ),
	PNG ("png",0 ),
	JPEG( "jpeg",0 ),
	GIF ("gif",0 ),
	TIF ("tif",0 ),
	TIFF("tiff",0 ),
	
	MP3("mp3", 2),
	FLAC("flac",2),
	AAC("aac",2),
	WMA("wma",2),
	WAV("wav", 2),
	MUSIC_ALBUM("music_album", 2),
	MUSIC_ARTIST("music_artist",2),
	MUSIC_GENRE("music_genre", 2),
	
	
	
	M4A( "m4a" , R.drawable.music_list_default),	
	
	TXT( "txt", R.drawable.files_txt),
	DOCX("docx", R.drawable.files_doc),
	PDF("pdf", R.drawable.files_pdf),
	
		
	/**
	 * MP4 carries the literal 4 while the other video kinds carry the shared default video
	 * drawable.
	 */
	MP4( "mp4" , 4),
	MKV( "mkv", R.drawable.video_list_default),
	THREEGP("3gp", R.drawable.video_list_default),
	MOV( "mov", R.drawable.video_list_default),
	AVI( "avi", R.drawable.video_list_default),
	WMV( "WMV", R.drawable.video_list_default),
	MPG( "mpg", R.drawable.video_list_default),
	FLV( "flv", R.drawable.video_list_default),
	ASF( "asf", R.drawable.video_list_default),
	M4V("m4v", R.drawable.video_list_default),
	N2TS("m2ts", R.drawable.video_list_default),
	OGV("ogv", R.drawable.video_list_default),
	OGG("ogg", R.drawable.video_list_default),
	
	DEFAULTFILETYPE( "custom", R.drawable.files_unknow),
	FOLDER("folder", R.drawable.files_folder);
	
	
	private int resourceId;	
	public  int getResourceId(){
		return resourceId;
	}
	
	private String name;
	@Override
	 public String toString(){
		return name;
	}
	ILFileType( String  name, int rid) {
	
		this.resourceId = rid;	
	
		this.name = name;
	}
}
