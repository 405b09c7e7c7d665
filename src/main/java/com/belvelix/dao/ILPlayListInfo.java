/*
 * Public-field record describing one playlist, with a completeness check and a readable dump.
 */
package com.belvelix.dao;

import java.util.Date;

public class ILPlayListInfo
{
	

	/**
	 * Starts at -1, a value no real id takes.
	 */
	public int playlist_id = -1;
	public String playlist_title;
	public Date playlist_created;
	public Date playlist_modified;
	public String playlist_db_path;
	public String playlist_source;

	
	
	/**
	 * True when the title, both dates and the database path are set; id and source are not
	 * checked.
	 */
	public boolean isValid()
	{
		return playlist_title != null 
				&& playlist_created != null
				&& playlist_modified != null
				&& playlist_db_path != null;
	}


	@Override
	public String toString() {
		return "ILPlayListInfo [playlist_id=" + playlist_id + ", playlist_title=" + playlist_title
				+ ", playlist_created=" + playlist_created + ", playlist_modified=" + playlist_modified
				+ ", playlist_db_path=" + playlist_db_path + ", playlist_source=" + playlist_source + "]";
	}

}
