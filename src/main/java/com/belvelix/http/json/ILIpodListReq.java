/*
 * Builds the JSON request for listing media items. Static factories pick an id made of
 * "|"-separated segments and pass it to private constructors. These fill the nested request
 * object, turning paging values into strings. The username falls back to "admin" when null, and
 * the order stays "ASC" unless descending is asked for.
 */
package com.belvelix.http.json;

public class ILIpodListReq {
	
	/**
	 * The field initializers are defaults; the constructors overwrite paging and, for most, type
	 * and id.
	 */
	public class ListPhotoReqContent {
		public String startIndex;
		public String numberOfItems;
		public String requestType = "itemList";
		public String id = "hdds|picf|all";
		public String username = "admin";
		public String order = "ASC";
	}
	
	/**
	 * Serialized under the key request, so the JSON body is an object wrapping these fields.
	 */
	ListPhotoReqContent request = new ListPhotoReqContent();
	
	/**
	 * Uses the default request type and id.
	 */
	@Deprecated
	private ILIpodListReq(int startIndex, int numberOfItems) {
		// Paging numbers are sent as strings, e.g. 20 becomes "20".
		request.startIndex = String.valueOf(startIndex);
		request.numberOfItems = String.valueOf(numberOfItems);
	}
	
	/**
	 * 
	 * @param requestType use type to get different list result
	 * @param id the id of the list to request
	 */
	private ILIpodListReq(int startIndex, int numberOfItems,String requestType,String id, String username) {
		request.startIndex = String.valueOf(startIndex);
		request.numberOfItems = String.valueOf(numberOfItems);
		request.requestType = requestType;
		request.id  = id;
		// A null username keeps the default "admin".
		if (username != null) {
			request.username = username;
		}
	}
	
	/**
	 * 
	 * @param desc True - descending order
	 */
	private ILIpodListReq(int startIndex, int numberOfItems,String requestType,String id, String username, boolean desc) {
		request.startIndex = String.valueOf(startIndex);
		request.numberOfItems = String.valueOf(numberOfItems);
		request.requestType = requestType;
		request.id  = id;
		if (username != null) {
			request.username = username;
		}
		// Only a true flag switches the order to "DESC".
		if (desc == true) {
			request.order = "DESC";
		}
	}
	
	public static ILIpodListReq makeListMusicByArtistReq(String artist, int startIndex,
			int numberOfItems, String userName)
	{
		// The artist is appended with no escaping, e.g. "X" gives "hdds|audf|art|X".
		return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audf|art|" + artist,userName);
	}

	public static ILIpodListReq makeListMusicByAlbumReq(String albumName, int startIndex,
			int numberOfItems, String userName)
	{
		return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audf|alb|" + albumName,userName);
	}

	public static ILIpodListReq makeListMusicByGenreReq(String genreId, int startIndex,
			int numberOfItems, String userName)
	{
		return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audf|genr|" + genreId,userName);
	}

	public static ILIpodListReq makeListMusicGenreReq(int startIndex, int numberOfItems, String userName) {
		return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audgenr",userName);
	}

	public static ILIpodListReq makeListMusicAlbumReq(int startIndex, int numberOfItems, int orderBy, String userName) {
		// An orderBy of 4 selects the "new" list id; every other value selects "all".
		if (orderBy == 4) {
			return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audalb|new",userName);
		}
		else {
			return new ILIpodListReq(startIndex,numberOfItems,"itemList","hdds|audalb|all",userName);
		}
	}

	public static ILIpodListReq makeListArtistReq(int startIndex, int numberOfItems, int orderBy, String userName) {
		if (orderBy == 4) {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|audart|new", userName);
		} 
		else {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|audart|all", userName);
		}
	}

	public static ILIpodListReq makeListMusicReq(int startIndex, int numberOfItems, int orderBy, String userName) {
		if (orderBy == 4) {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|audf|new", userName);
		} 
		else {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|audf|all", userName);
		}
	}

	/**
	 * Four cases: 4 gives "new" ascending, 8 gives "new" descending, 0 gives "all" ascending, and
	 * any other value gives "all" descending, e.g. 2 sends "hdds|picf|all" with "DESC".
	 */
	public static ILIpodListReq makeListPhotoReq(int startIndex, int numberOfItems, int orderBy, String userName) {
		if (orderBy == 4) {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|picf|new", userName);
		} 
		else if (orderBy == 8) {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|picf|new", userName, true);
		}
		else if (orderBy == 0) {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|picf|all", userName);
		} 
		else {
			return new ILIpodListReq(startIndex, numberOfItems, "itemList", "hdds|picf|all", userName, true);
		}
	}
}
