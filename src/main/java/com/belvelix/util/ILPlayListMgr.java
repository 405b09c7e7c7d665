package com.belvelix.util;

/**
 * Playlist Management implement here 
 *
 */
public class ILPlayListMgr {
	//Create
	public void newPlayList(){}
	//Read
	public void getAllPlayLists(){}
	//Delete
	public void deletePlayList(){}
	//Update
	public void updatePlayList(){}

}
