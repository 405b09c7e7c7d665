/*
 * Holds the display attributes of one photo entry as public fields, with a getter and setter for
 * every field that read and write that same field, so code may use either form interchangeably.
 */
package com.belvelix.datamanager;

public class PhotoWrapper {
	public String mPhotoName;
	public String mPhotoDate;
	public String mPhotoSize;
	public int mPhotoThumb;
	public int mPhotoInfo;
	/**
	 * No initializer, so a new instance starts unselected by Java's default of false; its getter
	 * is named with get rather than is.
	 */
	public boolean bPhotoSelected;
	public String getmPhotoName() {
		return mPhotoName;
	}
	public void setmPhotoName( String mPhotoName ) {
		this.mPhotoName = mPhotoName;
	}
	public String getmPhotoDate() {
		return mPhotoDate;
	}
	public void setmPhotoDate( String mPhotoDate ) {
		this.mPhotoDate = mPhotoDate;
	}
	public String getmPhotoSize() {
		return mPhotoSize;
	}
	public void setmPhotoSize( String mPhotoSize ) {
		this.mPhotoSize = mPhotoSize;
	}
	public int getmPhotoThumb() {
		return mPhotoThumb;
	}
	public void setmPhotoThumb( int mPhotoThumb ) {
		this.mPhotoThumb = mPhotoThumb;
	}
	public int getmPhotoInfo() {
		return mPhotoInfo;
	}
	public void setmPhotoInfo( int mPhotoInfo ) {
		this.mPhotoInfo = mPhotoInfo;
	}
	public boolean getmPhotoSelected() {
		return bPhotoSelected;
	}
	public void setmPhotoSelected( boolean bPhotoSelected ) {
		this.bPhotoSelected = bPhotoSelected;
	}
	
	
}
