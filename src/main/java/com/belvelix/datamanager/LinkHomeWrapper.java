package com.belvelix.datamanager;

/**
 * Holder for one title/detail row of the server info list.
 */
public class LinkHomeWrapper {
	private String mTitle;
	private String mDetail;
	public String getTitle() {
		return mTitle;
	}
	public void setTitle( String title ) {
		this.mTitle = title;
	}
	public String getDetail() {
		return mDetail;
	}
	public void setDetail( String detail ) {
		this.mDetail = detail;
	}
}
