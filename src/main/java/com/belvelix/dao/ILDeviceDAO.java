/*
 * Static entry points for working with files on the device. Most methods wrap their arguments in a
 * worker object and pass it to ILAsyncTaskMgr.submitTask with the caller's OnCompleteHandler, so
 * results arrive later as handler messages and the methods return nothing. listVFolder and exists
 * instead run on the calling thread, though listVFolder still reports through the handler. Uploads
 * are the only submissions with true as the second argument; every other task uses false. The
 * plain copyFiles and both uploadFiles overloads also give the handler the task's Future through
 * onStarted right after submission.
 */
package com.belvelix.dao;

import com.belvelix.asyntask.ILAsyncTaskMgr;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILSearchField;
import com.belvelix.worker.ILDACopyWorkerSecure;
import com.belvelix.worker.ILDACopyWorkerV2;
import com.belvelix.worker.ILDADbListWorker;
import com.belvelix.worker.ILDADbSearchWorker;
import com.belvelix.worker.ILDADeleteWorker;
import com.belvelix.worker.ILDAListWorker;
import com.belvelix.worker.ILDAMakeDirectoryWorker;
import com.belvelix.worker.ILDAMoveWorkerSecure;
import com.belvelix.worker.ILDAMoveWorkerV2;
import com.belvelix.worker.ILDARenameWorker;
import com.belvelix.worker.ILMetaParseWorker;
import com.belvelix.worker.ILNetUploadMultipleWorkerSecure;
import com.belvelix.worker.ILNetUploadMultipleWorkerV4;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILErrorResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The access layer for the files in the local device.
 */
public class ILDeviceDAO extends ILServiceDAO {

	/**
	 * A null folder is rejected before any task is created. The handler then gets a
	 * STATUS_COMPLETE message that carries an ILErrorResult wrapping ILInvalidArgumentException.
	 * If the handler is also null, the call does nothing.
	 */
	public static void listFiles(File folder, OnCompleteHandler completeHandler) {
		if(folder == null) {
			if(completeHandler != null){
				completeHandler.sendMessage(completeHandler.obtainMessage(ILDAO.STATUS_COMPLETE, new ILErrorResult(new ILInvalidArgumentException())));
			}
		}else{
			
			ILAsyncTaskMgr.submitTask(new ILDAListWorker(folder), false, completeHandler);
		}
	}
	
	/**
	 * The paged list methods below differ only in the ILDADbListType given to ILDADbListWorker.
	 * ILItemNumInfo passes the requested item window to the worker unchanged.
	 */
	public static void listAllMusicWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_MUSIC),
				false, completeHandler);
	}
	
	public static void listAllArtistWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_ARTIST),
				false, completeHandler);
	}
	
	public static void listAllMusicAlbumWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_MUSICALBUM),
				false, completeHandler);
	}
	
	public static void listAllMusicGenreWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_GENRE),
				false, completeHandler);
	}
	
	public static void listMusicBy(ILCredential credential, ILItemNumInfo info, ILSearchField field, String keyword, OnCompleteHandler completeHandler) {
		// The type starts as DBLISTTYPE_BY_ARTIST, so any field other than album or genre,
		// including null, lists music by artist.
		ILDADbListWorker.ILDADbListType type = ILDADbListWorker.ILDADbListType.DBLISTTYPE_BY_ARTIST;
		if(field == ILSearchField.MUSIC_ALBUM)
			type = ILDADbListWorker.ILDADbListType.DBLISTTYPE_BY_ALBUM;
		else if(field == ILSearchField.MUSIC_ARTIST)
			type = ILDADbListWorker.ILDADbListType.DBLISTTYPE_BY_ARTIST;
		else if(field == ILSearchField.MUSIC_GENRE)
			type = ILDADbListWorker.ILDADbListType.DBLISTTYPE_BY_GENRE;
		
		// This is the only list call that also passes a keyword to the worker.
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, type, keyword),
				false, completeHandler);
	}
	
	public static void listAllMovieWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_MOVIE),
				false, completeHandler);
	}
	
	public static void listAllPhotoWithPage(ILCredential credential, ILItemNumInfo info, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADbListWorker(credential, info, ILDADbListWorker.ILDADbListType.DBLISTTYPE_ALL_PHOTO),
				false, completeHandler);
	}
		
	
	/**
	 * Converts page-based paging into the index-based form the search worker takes. dbPageInfo
	 * must not be null because its request is read directly.
	 */
	public static void searchDataWithPaging(ILDADbSearchWorker.ILDADbSearchType type, ILPagingInfo dbPageInfo, String keyword, ILCredential credential, OnCompleteHandler completeHandler) {
		ILItemNumInfo dbItemNumInfo = new ILItemNumInfo();
		// Pages are counted from 1. For example, page 3 with perPage 20 gives startIndex 40 and
		// numberOfItems 20, and page 1 starts at index 0.
		dbItemNumInfo.request.startIndex = (dbPageInfo.request.page - 1)*(dbPageInfo.request.perPage);
		dbItemNumInfo.request.numberOfItems = dbPageInfo.request.perPage;
		dbItemNumInfo.request.orderBy = dbPageInfo.request.orderBy;
		
		ILAsyncTaskMgr.submitTask(
				new ILDADbSearchWorker(credential, dbItemNumInfo, type, keyword),
				false,
				completeHandler
		); 
		
	}
	
	
	/**
	 * Lists the folder at once on the calling thread, not through the task manager.
	 */
	public static void listVFolder(ILLocalFolder rootFolder, OnCompleteHandler completeHandler) {
		
		// File.listFiles returns null when the path is not a readable directory. That case is
		// reported as an invalid-argument error, and the return stops any result from being sent.
		File[] files = new java.io.File(rootFolder.getPath()).listFiles();
		if(files == null) {
			if(completeHandler != null)
				completeHandler.sendMessage(completeHandler.obtainMessage(ILDAO.STATUS_COMPLETE, new ILErrorResult(new ILInvalidArgumentException())));
			return;
		}
		List<File> nonHiddenFiles = new ArrayList<File>();
		for(File f: files) {
			
			// Skips entries the platform marks as hidden and, in addition, any entry whose name
			// begins with a dot. The remaining entries keep the order listFiles returned and are
			// not sorted.
			if(f.isHidden() == true || f.getName().startsWith("."))
				continue;
			nonHiddenFiles.add(f);
		}		
		// Even on success the result is only visible through the handler. A null handler means the
		// listing is done and then discarded.
		if(completeHandler != null)
			completeHandler.sendMessage(completeHandler.obtainMessage(ILDAO.STATUS_COMPLETE, new ILArrayListResult(nonHiddenFiles)));
	}
	
	public static void deleteFiles(List<ILEntry> fileList, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDADeleteWorker(fileList), false, completeHandler);
	}
	
	public static boolean exists(ILEntry file) {
		// Virtual entries count as existing without any disk check. Other entries are checked at
		// the path from getAbsolutePath_DA.
		if(file.isVirtual() == true) {
			return true;
		}
		java.io.File localFile = new java.io.File(file.getAbsolutePath_DA());
		return localFile.exists();
	}
	
	public static void makeDirectory(File folder, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDAMakeDirectoryWorker(folder), false, completeHandler);
	}
	
	public static void copyFiles(List<ILEntry> src, ILEntry dst, OnCompleteHandler completeHandler) {
		// The Future is handed to onStarted only after submitTask returns, so the task may already
		// be running when the handler first sees it.
		Future<?> future = ILAsyncTaskMgr.submitTask(new ILDACopyWorkerV2(src, dst), false, completeHandler);
		if(completeHandler != null)
			completeHandler.onStarted(future);
	}
	
	
	public static void moveFiles(List<ILEntry> src, ILEntry dst, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDAMoveWorkerV2(src, dst), false, completeHandler);
	}
	
	/**
	 * The secure copy and move overloads pass the folder password and question-and-answer data
	 * into their workers. Unlike the plain copy, they do not call onStarted.
	 */
	public static void copyFiles(List<ILEntry> src, ILEntry dst, String secureFolderPwd, ILQnA orgiQna, OnCompleteHandler completeHandler){
		ILAsyncTaskMgr.submitTask(new ILDACopyWorkerSecure(src,dst,secureFolderPwd,orgiQna), false, completeHandler);
	}
	
	public static void moveFiles(List<ILEntry> src, ILEntry dst, String secureFolderPwd, ILQnA orgiQna, OnCompleteHandler completeHandler){
		ILAsyncTaskMgr.submitTask(new ILDAMoveWorkerSecure(src,dst,secureFolderPwd,orgiQna), false, completeHandler);
	}
	
	
	public static void uploadFiles(List<ILEntry> fromList, ILNetFolder toFolder, ILCredential cred, OnCompleteHandler onCompleteHandler) {		
		
		// Uploads use true as the second submitTask argument, unlike all local operations here.
		// The returned Future goes to onStarted when a handler is present.
		Future<?> future = ILAsyncTaskMgr.submitTask(new ILNetUploadMultipleWorkerV4(fromList,toFolder, cred), true, onCompleteHandler);
		if(onCompleteHandler != null)
			onCompleteHandler.onStarted(future);
	}

	
	public static void uploadFiles(List<ILEntry> fromList, ILNetFolder toFolder, ILCredential cred, String secureFolderPwd, OnCompleteHandler onCompleteHandler) {		
		
		// Same flow as the plain upload; the password is passed to the secure upload worker.
		Future<?> future = ILAsyncTaskMgr.submitTask(new ILNetUploadMultipleWorkerSecure(fromList,toFolder, cred, secureFolderPwd), true, onCompleteHandler);
		if(onCompleteHandler != null)
			onCompleteHandler.onStarted(future);
	}
	
	/**
	 * Both source and destination are plain Files, not ILEntry objects.
	 */
	public static void renameFile(File src, File dst, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILDARenameWorker(src, dst), false, completeHandler);
	}
	
	/**
	 * Submits the whole list to one metadata worker; the parsed results come back through the
	 * handler.
	 */
	public static void parseMetaData(List<ILEntry> localFiles, OnCompleteHandler completeHandler) {
		ILAsyncTaskMgr.submitTask(new ILMetaParseWorker(localFiles), false, completeHandler);
	}

}
