/*
 * Holds the display attributes of one file entry as public fields, each also reachable through a
 * getter and setter pair that reads or writes that same field, so direct access and accessors are
 * interchangeable; the thumbnail integer has no accessor and is reached only through its field.
 */
package com.belvelix.datamanager;

public class FileWrapper {
	public String mFileName;
	public String mFileDate;
	public String mFileType;
	public String mFileSize;
	public int mFileThumb;
	public int mFileInfo;
	public boolean bFileSelected = false;
	/**
	 * Starts true, while the selection flag above starts false; either changes only through its
	 * setter or a direct field write.
	 */
	public boolean bHasMoreFile = true;
	public String getmFileName() {
		return mFileName;
	}
	public void setmFileName( String mFileName ) {
		this.mFileName = mFileName;
	}
	public String getmFileDate() {
		return mFileDate;
	}
	public void setmFileDate( String mFileDate ) {
		this.mFileDate = mFileDate;
	}
	public String getmFileType() {
		return mFileType;
	}
	public void setmFileType( String mFileType ) {
		this.mFileType = mFileType;
	}
	public String getmFileSize() {
		return mFileSize;
	}
	public void setmFileSize( String mFileSize ) {
		this.mFileSize = mFileSize;
	}
	public int getmFileInfo() {
		return mFileInfo;
	}
	public void setmFileInfo( int mFileInfo ) {
		this.mFileInfo = mFileInfo;
	}
	public boolean ismFileSelected() {
		return bFileSelected;
	}
	public void setmFileSelected( boolean mFileSelected ) {
		this.bFileSelected = mFileSelected;
	}
	public boolean isHasMoreFile() {
		return bHasMoreFile;
	}
	public void setHasMoreFile( boolean hasMoreFile ) {
		bHasMoreFile = hasMoreFile;
	}
}
