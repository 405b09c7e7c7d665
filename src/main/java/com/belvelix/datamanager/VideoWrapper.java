/*
 * Holds the display attributes of one video entry as public fields, with a getter and setter for
 * every field that read and write that same field, so code may use either form interchangeably.
 */
package com.belvelix.datamanager;

public class VideoWrapper {
	public String mVideoName;
	public String mVideoDate;
	public String mVideoSize;
	public int mVideoThumb;
	public int mVideoInfo;
	/**
	 * No initializer, so a new instance starts unselected by Java's default of false; its getter
	 * is named with get rather than is.
	 */
	public boolean bVideoSelected;
	public String getmVideoName() {
		return mVideoName;
	}
	public void setmVideoName( String mVideoName ) {
		this.mVideoName = mVideoName;
	}
	public String getmVideoDate() {
		return mVideoDate;
	}
	public void setmVideoDate( String mVideoDate ) {
		this.mVideoDate = mVideoDate;
	}
	public String getmVideoSize() {
		return mVideoSize;
	}
	public void setmVideoSize( String mVideoSize ) {
		this.mVideoSize = mVideoSize;
	}
	public int getmVideoThumb() {
		return mVideoThumb;
	}
	public void setmVideoThumb( int mVideoThumb ) {
		this.mVideoThumb = mVideoThumb;
	}
	public int getmVideoInfo() {
		return mVideoInfo;
	}
	public void setmVideoInfo( int mVideoInfo ) {
		this.mVideoInfo = mVideoInfo;
	}
	public boolean getmVideoSelected() {
		return bVideoSelected;
	}
	public void setmVideoSelected( boolean bVideoSelected ) {
		this.bVideoSelected = bVideoSelected;
	}
	
}
