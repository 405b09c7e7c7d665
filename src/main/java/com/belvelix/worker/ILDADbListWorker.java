/*
 * Lists entries from the metadata database whose path comes from the credential. doWork picks one
 * query method for each ILDADbListType. Each query method calls an ILFileMetaInfoDAO list query
 * with the shared itemInfo_, then a matching count query, writes the start index and both counts
 * into itemInfo_.response, and wraps the rows in an ILIpodListResult. Artist, album and genre
 * listings become ILLocalFolder entries tagged with their category, and the other listings become
 * ILLocalFile entries. Any Throwable is turned into a database-error result instead of escaping,
 * and the caller's own ILItemNumInfo object carries the paging figures back.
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

public class ILDADbListWorker extends ILAbstractWorker
{

    /**
     * Supplies the metadata database path for every DAO call; it is dereferenced inside each try
     * block, so a null credential ends as a DB_ERROR result rather than a thrown exception.
     */
    private ILCredential credential;
	/**
	 * ALL_ types list a whole category without a search term; BY_ types pass searchTerm to the DAO
	 * to filter songs by artist, album or genre.
	 */
	public static enum ILDADbListType {
		DBLISTTYPE_ALL_FILE,
		DBLISTTYPE_ALL_PHOTO,
		DBLISTTYPE_ALL_MOVIE,
		DBLISTTYPE_ALL_MUSIC,
		DBLISTTYPE_ALL_ARTIST,
		DBLISTTYPE_ALL_MUSICALBUM,
		DBLISTTYPE_ALL_GENRE,
		DBLISTTYPE_BY_ARTIST,
		DBLISTTYPE_BY_ALBUM,
		DBLISTTYPE_BY_GENRE
	}

	/**
	 * Shared with the caller: every query reads request.startIndex and writes the response fields
	 * on this same object.
	 */
	private ILItemNumInfo itemInfo_;
	private ILDADbListType listType;

    /**
     * Only the BY_ queries forward this value; the ALL_ and type queries ignore it.
     */
    private String searchTerm;

	/**
	 * Delegates with an empty search term, which matters only if a BY_ type is paired with this
	 * constructor.
	 */
	public ILDADbListWorker(ILCredential credential, ILItemNumInfo itemInfo, ILDADbListType type) {
		this(credential, itemInfo,type,"");
	}

    public ILDADbListWorker(ILCredential credential, ILItemNumInfo itemInfo, ILDADbListType type, String searchTerm) {
		itemInfo_ = itemInfo;
		listType = type;
        this.credential = credential;
        this.searchTerm = searchTerm;
	}

	@Override
	ILIResult doWork()
	{
		// Every enum constant has a branch, so the trailing empty-list result is reached only when
		// listType is null; == against null is false and does not throw.
		return listType == ILDADbListType.DBLISTTYPE_ALL_MUSIC ? queryByType(ILMetaType.META_MUSIC) :
			   listType == ILDADbListType.DBLISTTYPE_ALL_PHOTO ? queryByType(ILMetaType.META_PHOTO) :
			   listType == ILDADbListType.DBLISTTYPE_ALL_MOVIE ? queryByType(ILMetaType.META_VIDEO) :
			   listType == ILDADbListType.DBLISTTYPE_ALL_MUSICALBUM ? queryAllAlbum():
			   listType == ILDADbListType.DBLISTTYPE_ALL_GENRE ? queryAllGenre():
			   listType == ILDADbListType.DBLISTTYPE_ALL_FILE ? queryALL():
			   listType == ILDADbListType.DBLISTTYPE_ALL_ARTIST ? queryAllArtist() :
			   listType == ILDADbListType.DBLISTTYPE_BY_ARTIST ? queryAllByArtist() :
			   listType == ILDADbListType.DBLISTTYPE_BY_GENRE ? queryAllByGenre() :
			   listType == ILDADbListType.DBLISTTYPE_BY_ALBUM ? queryAllByAlbum() :
			   new ILIpodListResult(itemInfo_,new ArrayList<ILEntry>(1));
	}

	/**
	 * Fetches the songs matching searchTerm as album, then runs a separate count so the response
	 * holds both the returned rows and the full match total.
	 */
	private ILIpodListResult queryAllByAlbum()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.querySongsByAlbumtWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm, itemInfo_);
			// Worked example: request.startIndex 40, 20 rows returned and a count of 135 give
			// startIndexOfChildren 40, totalNumberOfChildren 20, totalNumberOfItems 135.
			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountByAlbum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm);
			result = new ILIpodListResult(itemInfo_,fileMetaInfoToEntries(metaInfoList));
		}
		catch ( Throwable e )
		{
			// If the count query throws, start index and children count have already been written
			// to itemInfo_.response, so those fields can be partly updated on the error path.
			ILError err = new ILError(ILIError.DB_ERROR,
				   ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			result = new ILIpodListResult(err);
		}
		// Both branches assign an ILIpodListResult, so this cast cannot fail.
		return (ILIpodListResult) result;
	}
	
	/**
	 * Same sequence as the album lookup, with genre as the filter field for both the list and the
	 * count query.
	 */
	private ILIpodListResult queryAllByGenre()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.querySongsByGenreWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm, itemInfo_);

			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountByGenre(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm);
			result = new ILIpodListResult(itemInfo_,fileMetaInfoToEntries(metaInfoList));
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
	 * Same sequence as the album lookup, with artist as the filter field; the count query receives
	 * the same searchTerm so the totals match the list.
	 */
	private ILIpodListResult queryAllByArtist()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.querySongsByArtistWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), searchTerm, itemInfo_);

			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountByArtist(ILApplication.getContext(), credential.getMetaDbFilePath(),searchTerm);
			result = new ILIpodListResult(itemInfo_,fileMetaInfoToEntries(metaInfoList));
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
	 * Lists every artist; each row becomes a folder tagged MUSIC_ARTIST rather than a file, and
	 * both outcomes return directly from the try and catch.
	 */
	private ILIpodListResult queryAllArtist()
	{
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.queryAllArtistWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo_);
			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountAllArtist(ILApplication.getContext(), credential.getMetaDbFilePath());
			// Sized to the row count so the loop never grows the list.
			List<ILEntry> entries = new ArrayList<ILEntry>(metaInfoList.size());
			for(ILFileMetaInfo i:metaInfoList)
			{
				entries.add(new ILLocalFolder(i,ILFileType.MUSIC_ARTIST));
			}
			return new ILIpodListResult(itemInfo_,entries);
		}
		catch(Throwable e) {
			ILError err = new ILError(ILIError.DB_ERROR,
					ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			return new ILIpodListResult(err);
		}
	}

	/**
	 * Lists every album as MUSIC_ALBUM folders; response fields are filled in the same order as
	 * the other queries.
	 */
	private ILIpodListResult queryAllAlbum()
	{
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.queryAllAlbumWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo_);

			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountAllAlbum(ILApplication.getContext(), credential.getMetaDbFilePath());
			List<ILEntry> entries = new ArrayList<ILEntry>(metaInfoList.size());
			for(ILFileMetaInfo i:metaInfoList)
			{
				entries.add(new ILLocalFolder(i,ILFileType.MUSIC_ALBUM));
			}
			return new ILIpodListResult(itemInfo_,entries);
		}
		catch(Throwable e)
		{
			ILError err = new ILError(ILIError.DB_ERROR,
					ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			return new ILIpodListResult(err);
		}
	}
	
	/**
	 * Lists every genre as MUSIC_GENRE folders; an empty query result yields an empty entry list
	 * with totalNumberOfChildren 0.
	 */
	private ILIpodListResult queryAllGenre()
	{
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.queryAllGenreWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo_);
			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountAllGenre(ILApplication.getContext(), credential.getMetaDbFilePath());
			List<ILEntry> entries = new ArrayList<ILEntry>(metaInfoList.size());
			for(ILFileMetaInfo i:metaInfoList)
			{
				entries.add(new ILLocalFolder(i,ILFileType.MUSIC_GENRE));
			}
			return new ILIpodListResult(itemInfo_,entries);
		}
		catch(Throwable e)
		{
			ILError err = new ILError(ILIError.DB_ERROR,
					ILIError.Reason.DB_OPERATION_FAIL,ILIError.UAction.RESTART_APP,e,false);
			return new ILIpodListResult(err);
		}
	}

	/**
	 * Lists every metadata row regardless of media type; neither the list nor the count query
	 * takes a filter.
	 */
	private ILIpodListResult queryALL()
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.queryAllMetaInfosWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), itemInfo_);
			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountAllMetaInfos(ILApplication.getContext(), credential.getMetaDbFilePath());
			result = new ILIpodListResult(itemInfo_,fileMetaInfoToEntries(metaInfoList));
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
	 * Serves the music, photo and movie listings; the same type goes to both the list and the
	 * count query so the total covers only that category.
	 */
	private ILIpodListResult queryByType(ILMetaType type)
	{
		ILIResult	result;
		try
		{
            List<ILFileMetaInfo> metaInfoList = ILFileMetaInfoDAO.queryMetaInfoByTypeWithItemNum(ILApplication.getContext(), credential.getMetaDbFilePath(), type,itemInfo_);
			itemInfo_.response.startIndexOfChildren = itemInfo_.request.startIndex;
			itemInfo_.response.totalNumberOfChildren = metaInfoList.size();
			itemInfo_.response.totalNumberOfItems = ILFileMetaInfoDAO.queryCountMetaInfosByType(ILApplication.getContext(), credential.getMetaDbFilePath(), type);
			result = new ILIpodListResult(itemInfo_,fileMetaInfoToEntries(metaInfoList));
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
	 * Wraps each row as an ILLocalFile in query order; an empty input gives an empty list.
	 */
	private List<ILEntry> fileMetaInfoToEntries(List<ILFileMetaInfo> metaInfoList) {
        List<ILEntry> entries = new ArrayList<ILEntry>(metaInfoList.size());
        for(ILFileMetaInfo i:metaInfoList) {
            entries.add(new ILLocalFile(i));
        }
		return entries;
	}

	/**
	 * Left empty; this worker defines no incremental setup.
	 */
	@Override
	void initIncrement() {}

}
