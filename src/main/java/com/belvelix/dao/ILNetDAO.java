/*
 * Static entry points that turn remote file, media-library, search, download and device-settings
 * requests into worker objects and submit them to ILAsyncTaskMgr, with each result delivered to
 * the caller's OnCompleteHandler. Every method returns void, so callers get results only through
 * the handler. Most methods build a request message through a static factory and wrap it in a
 * worker. Only four methods (listFiles, listFilesWithPage, searchWithPaging, exists) pass their
 * main argument through isNull, which reports a null through the handler instead of throwing. The
 * class keeps no state; the SEARCH_ constants select which request builder searchWithPaging uses.
 */
package com.belvelix.dao;

import com.belvelix.asyntask.ILAsyncTaskMgr;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILUnhandledError;
import com.belvelix.http.ILIpodListAllMsg;
import com.belvelix.http.ILListAllMovieMsg;
import com.belvelix.http.ILSETAddUserMsg;
import com.belvelix.http.ILSETChangePassMsg;
import com.belvelix.http.ILSETDiskInfoMsg;
import com.belvelix.http.ILSETGetNetworkMsg;
import com.belvelix.http.ILSETHostNameMsg;
import com.belvelix.http.ILSETShutDownOrRebootMsg;
import com.belvelix.http.ILSPFirmwareVersionMsg;
import com.belvelix.http.ILSPResetFactorySettingMsg;
import com.belvelix.http.ILSPSearchMsg;
import com.belvelix.http.json.ILSPSearchReqV2;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILSearchField;
import com.belvelix.worker.ILHttpGetXMLWorker;
import com.belvelix.worker.ILJsonGetWorker;
import com.belvelix.worker.ILJsonPostWorker;
import com.belvelix.worker.ILMetaParseWorker;
import com.belvelix.worker.ILNetConnectWorker;
import com.belvelix.worker.ILNetCopyWorker;
import com.belvelix.worker.ILNetDeleteWorker;
import com.belvelix.worker.ILNetDownloadMultipleWorkerSecure;
import com.belvelix.worker.ILNetDownloadMultipleWorkerV4;
import com.belvelix.worker.ILNetExistsWorker;
import com.belvelix.worker.ILNetIpodListWorker;
import com.belvelix.worker.ILNetListPhotoWorker;
import com.belvelix.worker.ILNetListWorker;
import com.belvelix.worker.ILNetLoginWorker;
import com.belvelix.worker.ILNetMakeDirectoryWorker;
import com.belvelix.worker.ILNetMoveWorker;
import com.belvelix.worker.ILNetPagingListWorker;
import com.belvelix.worker.ILNetPagingSearchWorker;
import com.belvelix.worker.ILNetRenameWorker;
import com.belvelix.worker.result.ILErrorResult;

import java.util.List;
import java.util.concurrent.Future;

public class ILNetDAO extends ILServiceDAO
{
	// SP Search Type
	public static final int SEARCH_FILE = 0;
	/**
	 * Values for searchWithPaging's searchType, together with SEARCH_FILE; any value outside 0 to
	 * 3 falls through to the file search.
	 */
	public static final int SEARCH_PHOTO = 1;
	public static final int SEARCH_VIDEO = 2;
	public static final int SEARCH_MUSIC = 3;
	
	// ---------------------------------------- Files ----------------------------------------
	/***
	 * List files in a remote folder
	 * @param toList : remote folder to list
	 * @param credential : login credentials
	 * @param completeHandler : handler for task completion
	 */
	public static void listFiles(ILNetFolder toList, ILCredential credential, final OnCompleteHandler completeHandler)
	{
		// A null folder is reported to the handler as an invalid-argument error and no task is
		// submitted.
		if(isNull(toList,completeHandler)) return;
		
		// The worker gets the folder's WebDAV absolute path rather than the folder object.
		ILAsyncTaskMgr.submitTask(new ILNetListWorker(toList.getAbsolutePath_Webdav(), credential),true,completeHandler);
	}
	
	public static void listFilesWithPage(ILPagingInfo pageInfo, ILNetFolder toList, ILCredential credential, final OnCompleteHandler completeHandler )
	{
		if(isNull(toList,completeHandler)) return;
		
		// Same flow as listFiles, with pageInfo passed to the worker so that only one page of the
		// listing is requested.
		ILAsyncTaskMgr.submitTask(new ILNetPagingListWorker(toList.getAbsolutePath_Webdav(), credential, pageInfo), true, completeHandler);
	}
	
	public static void searchWithPaging(ILPagingInfo pageInfo, int searchType, 
			ILNetFolder seachPath, String keyWords, ILCredential credential, 
			final OnCompleteHandler completeHandler )
	{
		// Only seachPath is null-checked here; credential and pageInfo are dereferenced below, so
		// both must be non-null.
		if(isNull(seachPath,completeHandler)) return; 

		// The search root is built from the user's home, e.g. user "alice" and path "/docs" give
		// "/home/alice/docs".
		String searchValue = "/home/" + credential.getUserName() + seachPath.getPath();
		ILSPSearchReqV2 req = null;
		switch(searchType)
		{
		// default sits on the SEARCH_FILE case, so an unknown type such as 7 runs a file search
		// instead of leaving req null.
		default:
		case ILNetDAO.SEARCH_FILE:
			// Every request builder takes the same page number and page size from
			// pageInfo.request.
			req = ILSPSearchReqV2.makeFileSearchReq(searchValue, keyWords, pageInfo.request.page, pageInfo.request.perPage);
			break;
			
		case ILNetDAO.SEARCH_PHOTO:
			req = ILSPSearchReqV2.makePhotoSearchReq(searchValue, keyWords, pageInfo.request.page, pageInfo.request.perPage);
			break;
			
		case ILNetDAO.SEARCH_VIDEO:
			req = ILSPSearchReqV2.makeVideoSearchReq(searchValue, keyWords, pageInfo.request.page, pageInfo.request.perPage);
			break;
			
		case ILNetDAO.SEARCH_MUSIC:
			req = ILSPSearchReqV2.makeMusicSearchReq(searchValue, keyWords, pageInfo.request.page, pageInfo.request.perPage);
			break;
		}
		// pageInfo goes into both the message and the worker, so both share the same paging
		// object.
		ILSPSearchMsg msg = new ILSPSearchMsg(credential, pageInfo, req);
		ILAsyncTaskMgr.submitTask(new ILNetPagingSearchWorker(credential, pageInfo, msg), true, completeHandler );
	}
	
	// ---------------------------------------- Paging List ----------------------------------------
	public static void listAllMusicWithPage( ILCredential credential, ILItemNumInfo itemNumInfo, final OnCompleteHandler completeHandler )
	{	
		// The four listAll... methods here differ only in which ILIpodListAllMsg factory builds
		// the request; itemNumInfo is passed to both the message and the worker.
		ILIpodListAllMsg msg = ILIpodListAllMsg.newListAllMusicMsg(credential, itemNumInfo);
		ILAsyncTaskMgr.submitTask(new ILNetIpodListWorker(credential, itemNumInfo, msg), true, completeHandler);
	}
	
	public static void listAllArtistWithPage( ILCredential credential, ILItemNumInfo itemNumInfo, final OnCompleteHandler completeHandler )
	{	
		ILIpodListAllMsg msg = ILIpodListAllMsg.newListAllArtistMsg(credential, itemNumInfo);
		ILAsyncTaskMgr.submitTask(new ILNetIpodListWorker(credential, itemNumInfo, msg), true, completeHandler);
	}
	
	public static void listAllMusicAlbumWithPage( ILCredential credential, ILItemNumInfo itemNumInfo, final OnCompleteHandler completeHandler )
	{	
		ILIpodListAllMsg msg = ILIpodListAllMsg.newListAllMusicAlbumMsg(credential, itemNumInfo);
		ILAsyncTaskMgr.submitTask(new ILNetIpodListWorker(credential, itemNumInfo, msg), true, completeHandler);
	}
	
	public static void listAllMusicGenreWithPage( ILCredential credential, ILItemNumInfo itemNumInfo, final OnCompleteHandler completeHandler )
	{	
		ILIpodListAllMsg msg = ILIpodListAllMsg.newListAllMusicGenreMsg(credential, itemNumInfo);
		ILAsyncTaskMgr.submitTask(new ILNetIpodListWorker(credential, itemNumInfo, msg), true, completeHandler);
	}
	
	public static void listAllPlayListWithPage( ILPagingInfo pageInfo, final OnCompleteHandler completeHandler )
	{
	}
	
	/***
	 * List music filtered by album, artist or genre
	 * @param keyWords : use as keyword
	 * @param termType : terms used when searching, ex. album, artist, genre... 
	 * @param credential : to get user's information when making 
	 * msg
	 * @param itemNumInfo : info of numbers of item received in one 
	 * get request
	 * @param completeHandler : handler for task completion
	 */
	public static void listMusicBy ( String keyWords,
										ILSearchField termType,
											ILCredential credential, 
												ILItemNumInfo itemNumInfo, 
													OnCompleteHandler completeHandler )
	{
		ILIpodListAllMsg msg = null;
		
		// The term type picks the factory. Any other value, including null, throws
		// ILUnhandledError on the calling thread before anything is submitted, so callers get an
		// exception here rather than a handler error.
		if ( termType == ILSearchField.MUSIC_ALBUM )
			msg = ILIpodListAllMsg.newListAllMusicByAlbumMsg( keyWords, credential, itemNumInfo );
		else if ( termType == ILSearchField.MUSIC_ARTIST )
			msg = ILIpodListAllMsg.newListAllMusicByArtistMsg( keyWords, credential, itemNumInfo );
		else if ( termType == ILSearchField.MUSIC_GENRE )
			msg = ILIpodListAllMsg.newListAllMusicByGenreMsg( keyWords, credential, itemNumInfo );
		else
			throw new ILUnhandledError();
		
		// The same worker type as the listAll... methods is used, so results arrive in the same
		// form.
		ILAsyncTaskMgr.submitTask( new ILNetIpodListWorker( credential, itemNumInfo, msg ), true, completeHandler );
	}
	
	
	/**
	 * List movies using get request
	 * @param credential
	 * @param pageInfo 
	 * @param completeHandler : handler for task completion
	 */
	public static void listAllMovieWithPage( ILCredential credential, ILItemNumInfo pageInfo, final OnCompleteHandler completeHandler )
	{
		// Builds the request from the credential alone and runs it through the JSON GET worker.
		ILListAllMovieMsg msg = ILListAllMovieMsg.makeMsg(credential);
		ILAsyncTaskMgr.submitTask(new ILJsonGetWorker(msg), true, completeHandler);
	}
	
	
	public static void listAllPhotoWithPage( ILCredential credential, ILItemNumInfo itemNumInfo, final OnCompleteHandler completeHandler )
	{	
		// Photos use their own list worker, though the message comes from the same factory family
		// as the music lists.
		ILIpodListAllMsg msg = ILIpodListAllMsg.newListAllPhotoMsg(credential, itemNumInfo);
		ILAsyncTaskMgr.submitTask(new ILNetListPhotoWorker(credential, itemNumInfo, msg), true, completeHandler);
	}
	
	public static void exists(ILEntry file, ILCredential credential, final OnCompleteHandler callback)
	{
		// A null entry is reported to the callback rather than thrown.
		if(isNull(file,callback)) return;
		
		ILAsyncTaskMgr.submitTask(new ILNetExistsWorker(file, credential), true, callback);
	}
	
	public static void makeDirectory(ILNetFolder newFolder, ILCredential credential, final OnCompleteHandler callback)
	{
		// The folder and the following arguments go to their workers unchecked; a null is not
		// caught at this layer.
		ILAsyncTaskMgr.submitTask(new ILNetMakeDirectoryWorker(newFolder, credential), true, callback);
	}
	
	public static void copyFiles(List<ILEntry> src, ILNetFolder dst, ILCredential credential, final OnCompleteHandler callback)
	{
		// The whole src list goes into one worker, so copying runs as a single task.
		ILAsyncTaskMgr.submitTask(new ILNetCopyWorker(src, dst, credential), true, callback);
	}
	
	public static void moveFiles(List<ILEntry> src, ILNetFolder dst, ILCredential credential, final OnCompleteHandler callback)
	{
		ILAsyncTaskMgr.submitTask(new ILNetMoveWorker(src, dst, credential), true, callback);
	}
	
	public static void renameFile(ILEntry src, String dstName, ILCredential credential, final OnCompleteHandler callback)
	{
		ILAsyncTaskMgr.submitTask(new ILNetRenameWorker(src, dstName, credential), true, callback);
	}
	
	public static void deleteFiles(List<ILEntry> fileList, ILCredential credential, final OnCompleteHandler callback)
	{
		// The whole list is deleted by one task, and the callback hears about it once.
		ILAsyncTaskMgr.submitTask(new ILNetDeleteWorker(fileList, credential), true, callback);
	}
	
	/***
	 * downloadFiles : download remote files into a local folder.
	 * 
	 * @param files
	 * @param folder
	 * @param credential
	 * @param onCompleteHandler
	 */
	public static void downloadFiles(List<ILEntry> files, ILLocalFolder folder, 
			ILCredential credential, final OnCompleteHandler onCompleteHandler)
	{
		// The Future of the submitted task is kept because it is handed to the handler below.
		Future<?> future = ILAsyncTaskMgr.submitTask(new ILNetDownloadMultipleWorkerV4(files, folder, 
				credential), true, onCompleteHandler);
		
		// onStarted runs after submission, so the handler receives the task's Future; with a null
		// handler the task still runs but nobody gets it.
		if(onCompleteHandler != null)
			onCompleteHandler.onStarted(future);
	}
	
	/***
	 * downloadFiles : download remote files into a local folder
	 * using the secure download worker.
	 * 
	 * @param files
	 * @param folder
	 * @param credential
	 * @param userPassword
	 * @param qa
	 * @param onCompleteHandler
	 */
	public static void downloadFiles(List<ILEntry> files, ILLocalFolder folder, 
			ILCredential credential, String userPassword, ILQnA qa, final OnCompleteHandler onCompleteHandler)
	{
		// Same flow as the other downloadFiles. The user password and question-and-answer object
		// are also passed to the secure worker.
		Future<?> future = ILAsyncTaskMgr.submitTask(new ILNetDownloadMultipleWorkerSecure(files, folder, 
				credential, userPassword, qa), true, onCompleteHandler);
		
		// As in the other overload, the handler gets the Future only after the task has been
		// queued.
		if(onCompleteHandler != null)
			onCompleteHandler.onStarted(future);
	}
	
	// ---------------------------------------- HTTP ----------------------------------------
	/**
	 * connect to server
	 * @param credential
	 * @param callback
	 */
	public static void connectTest(ILCredential credential, final OnCompleteHandler callback)
	{
		// Only the credential is needed; the worker decides how to reach the server.
		ILAsyncTaskMgr.submitTask(new ILNetConnectWorker(credential), true, callback);
	}

	public static void httpLogin(ILCredential credential, final OnCompleteHandler callback)
	{
		ILAsyncTaskMgr.submitTask(new ILNetLoginWorker(credential), true, callback);
	}
	
	public static void resetToFactorySetting(ILCredential credential, String session, final OnCompleteHandler completeHandler)
	{
		ILSPResetFactorySettingMsg msg = ILSPResetFactorySettingMsg.makeMsg(credential, session);
		// Device-maintenance calls here send JSON POST messages; the setting calls further down
		// use the XML GET worker.
		ILAsyncTaskMgr.submitTask(new com.belvelix.worker.ILJsonPostWorker(msg), true, completeHandler);
	}
	
	public static void getFirmwareVersion(ILCredential credential, final OnCompleteHandler completeHandler)
	{
		ILSPFirmwareVersionMsg msg = ILSPFirmwareVersionMsg.makeMsg(credential);
		ILAsyncTaskMgr.submitTask(new com.belvelix.worker.ILJsonPostWorker(msg), true, completeHandler);
	}
	
	public static void shutDownOrReboot(boolean isShutDown, int afterMinutes, ILCredential credential, String session, final OnCompleteHandler completeHandler)
	{
		// isShutDown picks shutdown or reboot, and afterMinutes and the session token are passed
		// unchanged into the message.
		ILSETShutDownOrRebootMsg msg = ILSETShutDownOrRebootMsg.makeMsg(isShutDown, afterMinutes, credential, session);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
	}
	
	public static void setHostName(String host, ILCredential credential, String session, final OnCompleteHandler completeHandler)
	{
		// Like the other setting calls, this needs a session string along with the credential.
		ILSETHostNameMsg msg = ILSETHostNameMsg.makeMsg(host, credential, session);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
		
	}
	
	public static void getNetworkInfo(ILCredential credential, String session, final OnCompleteHandler completeHandler)
	{
		ILSETGetNetworkMsg msg = ILSETGetNetworkMsg.makeMsg(credential, session);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
	}
	
	public static void getDiskInfo(ILCredential credential, final OnCompleteHandler completeHandler)
	{
		// Unlike the other XML GET settings calls, this message is built without a session.
		ILSETDiskInfoMsg msg = ILSETDiskInfoMsg.makeMsg(credential);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
	}
	
	public static void addUser(String userName, String userPass, String session, ILCredential credential, final OnCompleteHandler completeHandler)
	{
		// The new user's name and password go into the message next to the caller's session and
		// credential.
		ILSETAddUserMsg msg = ILSETAddUserMsg.makeMsg(userName, userPass, session, credential);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
	}
	
	public static void changePassword(String username, String oldpassword, String newpassword, String session, ILCredential credential, final OnCompleteHandler completeHandler)
	{
		ILSETChangePassMsg msg = ILSETChangePassMsg.makeMsg(username, oldpassword, newpassword, session, credential);
		ILAsyncTaskMgr.submitTask(new ILHttpGetXMLWorker(msg), true, completeHandler);
	}
	
	// ---------------------------------------- Orphan ----------------------------
	
	/***
	 * parse metadata from local files
	 * list.
	 * 
	 * @param localFiles
	 * @param callback
	 */
	public static void parseMetaData(List<ILEntry> localFiles, final OnCompleteHandler callback)
	{
		// The only call here that passes false as submitTask's second argument; the list is passed
		// straight to the worker.
		ILAsyncTaskMgr.submitTask(new ILMetaParseWorker(localFiles), false, callback);
	}
	
	/**
	 * Returns true when obj is null. Before returning, it posts message code 1 carrying an
	 * ILErrorResult with an ILInvalidArgumentException to the handler if there is one. Callers
	 * must return on true, because this helper does not stop them.
	 */
	private static boolean isNull(Object obj, OnCompleteHandler handler)
	{
		boolean isNull = false;
		
		if(obj == null)
		{
			isNull = true;
			if(handler != null)
				handler.obtainMessage(1, new ILErrorResult(new ILInvalidArgumentException())).sendToTarget();
		}
		
		return isNull;
	}
}
