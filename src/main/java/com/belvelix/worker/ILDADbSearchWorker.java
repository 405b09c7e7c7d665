/*
 * Runs a term search against the metadata database. doWork maps each ILDADbSearchType either to a
 * search restricted to one media type or to a song search restricted to one field. Each path calls
 * an ILFileMetaInfoDAO search with the shared itemInfo and searchTerm, then a count search with
 * the same term. It writes the start index and both counts into itemInfo.response and returns the
 * rows as ILLocalFile entries in an ILIpodListResult. Any Throwable becomes a database-error
 * result. The artist, album and genre helpers instead build ILLocalFolder entries from their own
 * searches.
 */
package com.belvelix.worker;

import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFileType;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILIpodListResult;

import java.util.ArrayList;
import java.util.List;

public class ILDADbSearchWorker extends ILAbstractWorker
{
	
	/**
	 * PHOTO, MOVIE and MUSIC_SONG search within a media type; ARTIST, ALBUM and GENRE search songs
	 * by that field.
	 */
	public static enum ILDADbSearchType {
		DBSEARCHTYPE_PHOTO,
		DBSEARCHTYPE_MOVIE,
		DBSEARCHTYPE_MUSIC_ARTIST,
		DBSEARCHTYPE_MUSIC_ALBUM,
		DBSEARCHTYPE_MUSIC_GENRE,
		DBSEARCHTYPE_MUSIC_SONG
	}


    private ILCredential credential;

	/**
	 * Read for request.startIndex and written with the response counts by every search method, on
	 * the object the caller passed in.
	 */
	private ILItemNumInfo itemInfo;
	private ILDADbSearchType searchType;

    /**
     * Forwarded to every search and count call; the three-argument constructor supplies an empty
     * string.
     */
    private String searchTerm;

	public ILDADbSearchWorker(ILCredential credential, ILItemNumInfo itemInfo, ILDADbSearchType type) {
		this(credential,itemInfo,type,"");
	}

    public ILDADbSearchWorker(ILCredential credential, ILItemNumInfo itemInfo, ILDADbSearchType type, String searchTerm) {
        this.itemInfo = itemInfo;
        searchType = type;
        this.credential = credential;
        this.searchTerm = searchTerm;
    }

	/**
	 * MUSIC_SONG searches all music by type rather than by a field code; a null searchType matches
	 * no branch and yields the empty-list result.
	 */
	@Override
	ILIResult doWork()
	{
		// field codes for querySongsBy: 0 = artist, 1 = album, 2 = genre
		return searchType == ILDADbSearchType.DBSEARCHTYPE_PHOTO ? queryByType(ILMetaType.META_PHOTO) :
			searchType == ILDADbSearchType.DBSEARCHTYPE_MOVIE ? queryByType(ILMetaType.META_VIDEO) :
			searchType == ILDADbSearchType.DBSEARCHTYPE_MUSIC_ARTIST ? querySongsBy(0) :
			searchType == ILDADbSearchType.DBSEARCHTYPE_MUSIC_ALBUM ? querySongsBy(1) :
			searchType == ILDADbSearchType.DBSEARCHTYPE_MUSIC_SONG ? queryByType(ILMetaType.META_MUSIC):
            searchType == ILDADbSearchType.DBSEARCHTYPE_MUSIC_GENRE ? querySongsBy(2) :
			new ILIpodListResult(itemInfo,new ArrayList<ILEntry>(1));
	}

	/**
	 * The field code goes unchanged to both the list and the count call, so the total counts the
	 * same field; with field 2, startIndex 0, 8 rows and a count of 8, the response reads 0, 8, 8.
	 */
	private ILIpodListResult querySongsBy(int field)
	{
		ILIResult result;
		try
		{
            List<ILFileMetaInfo> list = ILFileMetaInfoDAO.searchFullMusicMetaInfoByField(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo,
                    searchTerm, field);
			itemInfo.response.startIndexOfChildren = itemInfo.request.startIndex;
			itemInfo.response.totalNumberOfChildren = list.size();
			itemInfo.response.totalNumberOfItems = ILFileMetaInfoDAO.searchSongsCountByField(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm, field);
			result = new ILIpodListResult(itemInfo,fileMetaInfoToEntries(list));
		}
		catch ( Throwable e )
		{
			// Any failure, including a null credential, is reported as a DB_ERROR asking to
			// restart the app; response fields set before the failure stay set.
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		// Both branches assign an ILIpodListResult, so the cast cannot fail.
		return (ILIpodListResult) result;
	}

	/**
	 * Searches artist names for searchTerm and wraps each match as a MUSIC_ARTIST folder instead
	 * of a file.
	 */
	private ILIpodListResult queryArtistBy()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> list = ILFileMetaInfoDAO.searchArtistWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo, searchTerm);
			itemInfo.response.startIndexOfChildren = itemInfo.request.startIndex;
			itemInfo.response.totalNumberOfChildren = list.size();
			itemInfo.response.totalNumberOfItems = ILFileMetaInfoDAO.searchCountArtistWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm);
			List<ILEntry> entries = new ArrayList<ILEntry>(list.size());
			for(ILFileMetaInfo i:list)
				entries.add(new ILLocalFolder(i, ILFileType.MUSIC_ARTIST));
			result = new ILIpodListResult(itemInfo,entries);
		}
		catch ( Throwable e )
		{
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		return (ILIpodListResult) result;
	}

	/**
	 * Searches album names and wraps each match as a MUSIC_ALBUM folder; the count call uses the
	 * same term so the totals correspond.
	 */
	private ILIpodListResult queryAlbumBy()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> list = ILFileMetaInfoDAO.searchAlbumWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo, searchTerm);
			itemInfo.response.startIndexOfChildren = itemInfo.request.startIndex;
			itemInfo.response.totalNumberOfChildren = list.size();
			itemInfo.response.totalNumberOfItems = ILFileMetaInfoDAO.searchCountAlbumWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm);
			List<ILEntry> entries = new ArrayList<ILEntry>(list.size());
			for(ILFileMetaInfo i:list)
				entries.add(new ILLocalFolder(i, ILFileType.MUSIC_ALBUM));
			result = new ILIpodListResult(itemInfo,entries);
		}
		catch ( Throwable e )
		{
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		return (ILIpodListResult) result;
	}

	/**
	 * Searches genre names and wraps each match as a MUSIC_GENRE folder; an empty match list gives
	 * an empty result with totalNumberOfChildren 0.
	 */
	private ILIpodListResult queryGenreBy()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> list = ILFileMetaInfoDAO.searchGenreWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo, searchTerm);
			itemInfo.response.startIndexOfChildren = itemInfo.request.startIndex;
			itemInfo.response.totalNumberOfChildren = list.size();
			itemInfo.response.totalNumberOfItems = ILFileMetaInfoDAO.searchCountGenreWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm);
			List<ILEntry> entries = new ArrayList<ILEntry>(list.size());
			for(ILFileMetaInfo i:list)
				entries.add(new ILLocalFolder(i, ILFileType.MUSIC_GENRE));
			result = new ILIpodListResult(itemInfo,entries);
		}
		catch ( Throwable e )
		{
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		return (ILIpodListResult) result;
	}
	
	/**
	 * Passes both the media type and searchTerm to the list and the count call, so
	 * totalNumberOfItems counts only matches of that type.
	 */
	private ILIpodListResult queryByType(ILMetaType type)
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.searchByWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), type, itemInfo, searchTerm);

			itemInfo.response.startIndexOfChildren = itemInfo.request.startIndex;
			itemInfo.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo.response.totalNumberOfItems = ILFileMetaInfoDAO.searchCountByWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), type, searchTerm);
			result = new ILIpodListResult(itemInfo,fileMetaInfoToEntries(metaInfoList));
		}
		catch ( Throwable e )
		{
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		return (ILIpodListResult) result;
	}

	/**
	 * One ILLocalFile per row, in query order; an empty list yields an empty list.
	 */
	private List<ILEntry> fileMetaInfoToEntries(List<ILFileMetaInfo> metaInfoList) {
		List<ILEntry> entries = new ArrayList<ILEntry>(metaInfoList.size());
		for(ILFileMetaInfo i:metaInfoList) {
			entries.add(new ILLocalFile(i));
		}
		return entries;
	}

	/**
	 * No incremental setup is needed for a search.
	 */
	@Override
	void initIncrement() {}

}
