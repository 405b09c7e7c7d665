/*
 * Defines the asynchronous contract that each storage backend implements: whole or paged folder
 * listing, create, rename, copy, move and delete, plus media listings for music, movies, photos
 * and playlists. Mutating and listing methods return void and report through the nested listener
 * interfaces, so their results arrive in onComplete or onError callbacks. Only isExists, getName,
 * getCredentail, getMountPath and getRootFolder answer directly. Most operations declare
 * ILInvalidArgumentException, so a backend can reject bad arguments by throwing at call time.
 * Paged folder listings carry an ILPagingInfo and media listings an ILItemNumInfo, and the
 * matching listener receives one of the same type with the entries.
 */
package com.belvelix.manager;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILUploadResults;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

public abstract class ILFileService {

	public ILFileService() {
		super();
	}

	/**
	 * Synchronous, unlike the listener-based operations, so the caller gets the answer as a return
	 * value.
	 */
	public abstract boolean isExists(ILEntry iEntry);

	public abstract void makeDirectory(ILFolder base, OnMkDirectoryCompleteListener l) throws ILInvalidArgumentException;

	public abstract void rename(ILEntry iFile, String newName, OnRenameFileCompleteListener l) throws ILInvalidArgumentException;

	/**
	 * Errors for the whole call go to onError, while onComplete lists the entries that could not
	 * be copied. onStarted hands over a Future, and the standard Future API lets the caller cancel
	 * the running copy through it.
	 */
	public abstract void copyFiles(List<ILEntry> iFiles, ILFolder target, OnCopyFilesCompleteListener l) throws ILInvalidArgumentException;

	/**
	 * The move listener has no onStarted, so unlike copyFiles the caller gets no Future handle for
	 * the task.
	 */
	public abstract void moveFiles(List<ILEntry> iFiles, ILFolder target, OnMoveFilesCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listFiles(ILFolder iFolder, OnListCompleteListener l) throws ILInvalidArgumentException;

	/**
	 * The caller passes the page position in ILPagingInfo, and the listener receives an
	 * ILPagingInfo back alongside the page of entries.
	 */
	public abstract void listFilesWithPage(ILPagingInfo ilPagingInfo, ILFolder iFolder, OnDavPagingListCompleteListener l) throws ILInvalidArgumentException;

	/**
	 * The listener's first argument holds only the entries that failed to delete, not the whole
	 * input list.
	 */
	public abstract void deleteFiles(List<ILEntry> iFiles, OnDeleteFilesCompleteListener l) throws ILInvalidArgumentException;

	public abstract String getName();

	public abstract ILCredential getCredentail();

	public abstract String getMountPath();

	/*  ********************************* services for different types of media types ****************************** */

	public abstract void listMusicWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listMusicGenreWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listMusicArtistWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l)
			throws ILInvalidArgumentException;

	public abstract void listMusicAlbumWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l)
			throws ILInvalidArgumentException;

	/**
	 * Narrows the music listing by the chosen search field matched against the given URI, paged
	 * with the same ILItemNumInfo as the other media listings.
	 */
	public abstract void listMusicBy(ILSearchField uriField, String fileUri, ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listMovieWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listPhotoWithPage(ILItemNumInfo itemNumInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	/**
	 * Takes an ILPagingInfo, unlike the other media listings, yet reports through
	 * OnPagingListCompleteListener, which hands back an ILItemNumInfo.
	 */
	public abstract void listPlayListWithPage(ILPagingInfo pageInfo, OnPagingListCompleteListener l) throws ILInvalidArgumentException;

	public abstract ILFolder getRootFolder();

	/**
	 * Shares its listener types with listFiles and listFilesWithPage, so callers can switch
	 * between the two versions without changing callback code.
	 */
	public abstract void listFilesV2(ILFolder folder, OnListCompleteListener l) throws ILInvalidArgumentException;

	public abstract void listFilesWithPageV2(ILPagingInfo pageInfo, ILFolder folder, OnDavPagingListCompleteListener l) throws ILInvalidArgumentException;

	public static interface OnDavPagingListCompleteListener {
		public abstract void onComplete(ILPagingInfo pageInfo, List<ILEntry> dir, ILIError error);
	}

	public static interface OnPagingListCompleteListener {
		public abstract void onComplete(ILItemNumInfo iteminfo, List<ILEntry> dir, ILIError error);
	}

	public static interface OnListCompleteListener {
		public abstract void onComplete(List<ILEntry> dir, ILIError error);
	}

	public static interface OnDeleteFilesCompleteListener {
		public abstract void onComplete(List<ILEntry> failedDelete, ILIError error);
	}

	/**
	 * onProcess reports progress as a float, and onStarted delivers the Future of the transfer
	 * task so the caller can keep a handle to it.
	 */
	public static interface OnUploadCompleteListener {
		public abstract void onComplete(ILUploadResults result, ILIError error);
		public abstract void onProcess(float progress);
		public abstract void onStarted(Future<?> task);
	}

	public static interface OnDownloadCompleteListener {
		public abstract void onComplete(ILDownloadResultsV2 result, ILIError error);
		public abstract void onProcess(float progress);
		public abstract void onStarted(Future<?> task);
	}

	/**
	 * Splits failure in two ways: onError for the operation as a whole, and the failedCopy list in
	 * onComplete for single entries.
	 */
	public static interface OnCopyFilesCompleteListener {
		public abstract void onComplete(List<ILEntry> failedCopy, ILEntry target, ILCopyResults results);

		public abstract void onError(ILIError error);

		public abstract void onProcess(float progress);

		public abstract void onStarted(Future<?> task);
	}

	public static interface OnMoveFilesCompleteListener {
		public abstract void onComplete(List<ILEntry> failedCopy, ILEntry target, ILMoveResults results);

		public abstract void onError(ILIError error);

		public abstract void onProcess(float progress);
	}

	public static interface OnRenameFileCompleteListener {
		public abstract void onComplete(ILEntry base, ILIError error);
	}

	public static interface OnMkDirectoryCompleteListener {
		public abstract void onComplete(ILFolder created, ILIError error);
	}

	/**
	 * isDirectory is a boxed Boolean, so receivers should check it for null before unboxing.
	 */
	public static interface OnExistCompleteListener {
		public abstract void onComplete(ILEntry path, Boolean isDirectory, ILIError error);
	}

	public static interface OnServiceConnectListener {
		public abstract void onResponse(boolean isConnect, ILLoginInfo ilLoginInfo, ILIError error);
	}

	/**
	 * Delivers a page start offset, a response URL and the settings as string pairs, together with
	 * any error.
	 */
	public static interface OnSettingCompleteListener {

		public abstract void onComplete(int pageStartOffset, String responseUrl, Map<String, String> settings, ILIError error);
	}

	public static interface OnLoginCompleteListener {

		public abstract void onLoginResult(boolean success, ILLoginInfo info, ILIError error);

	}

	/**
	 * Despite its getter-style name, getFreeSpace is a callback that receives the free space and
	 * an ILIError reason.
	 */
	public static interface OnFreeSpaceListener {
		public abstract void getFreeSpace(long freeSpace, ILIError reason);
	}

}
