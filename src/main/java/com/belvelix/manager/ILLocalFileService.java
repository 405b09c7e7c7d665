/*
 * Exposes one mounted local storage volume, identified by its mount path, as a file service that
 * lists folders and media catalogs, makes directories, renames, deletes, copies and moves entries,
 * and uploads entries to a network folder. Most public methods check their arguments up front and
 * throw ILInvalidArgumentException. They then hand the work to static ILDeviceDAO calls, whose
 * OnCompleteHandler callbacks turn results into the ILFileService listener calls. Listed entries
 * are built with, or given, the single credential that is created lazily from the mount path.
 * Local copies and moves report progress in two stages: the transfer fills 0 to 90 and the
 * metadata parse fills 90 to 100.
 */
package com.belvelix.manager;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.belvelix.dao.ILDeviceDAO;
import com.belvelix.dao.ILServiceDAO.OnCompleteHandler;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILNoEnoughSpaceError;
import com.belvelix.exception.ILUnhandledError;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.ILDADbSearchWorker;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDeleteResults;
import com.belvelix.worker.result.ILFileResult;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILIpodListResult;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILUploadResults;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Each instance is bound to one mount path for its lifetime; every path this class derives
 * (metadata DB, album, thumbnail, free space, root folder) starts from that path.
 */
public class ILLocalFileService extends ILFileService {
	protected static final String TAG = "ILLocalFileService";

	/**
	 * Built on the first call to getCredentail and reused afterwards, so every entry this service
	 * creates shares the same credential object.
	 */
	private ILCredential credential;
	/**
	 * The "/" default is always replaced, because both constructors assign the path they are
	 * given.
	 */
	private String mountPath = "/";
	private String storageName = "";
	/**
	 * Only read when the root virtual folders are built in listFiles(null, ...).
	 */
	private boolean isPrimaryStorage;
    /**
     * Only reported through isUsb; no file operation here branches on it.
     */
    private boolean isUSB = false;

	public ILLocalFileService(String path, String name, boolean isPrimary) {
		this.mountPath = path;
		this.storageName = name;
		this.isPrimaryStorage = isPrimary;
	}

    /**
     * Same as the three-argument constructor, but also records whether the volume is USB storage;
     * the other constructor leaves isUSB false.
     */
    public ILLocalFileService(String path, String name, boolean isPrimary, boolean isUsb) {
        this.mountPath = path;
        this.storageName = name;
        this.isPrimaryStorage = isPrimary;
        this.isUSB = isUsb;
    }

	/**
	 * Two services are equal only when both mount paths are non-null and equal as strings; name,
	 * primary flag and USB flag are ignored. A service whose mount path is null is unequal to
	 * everything, itself included.
	 */
	@Override
	public boolean equals(Object o) {
        boolean result = false;

        if (o != null && o instanceof ILLocalFileService){
        	ILLocalFileService f = (ILLocalFileService) o;
            if (f.getMountPath() != null && this.getMountPath() != null)
                result = this.getMountPath().equals(f.getMountPath());
        }

        return result;
	}

    public boolean isUsb() {
        return isUSB;
    }

	/**
	 * Each of these path getters joins the mount path and an ILUtil constant by plain string
	 * concatenation, so no separator is added between them.
	 */
	public String getMetaDbFilePath() {
		String metaDbFilePath = this.mountPath + ILUtil.SDCARD_METADB_FILE;
		return metaDbFilePath;
	}

	public String getMetaDbDirectoryPath() {
		String metaDbDirectoryPath = this.mountPath + ILUtil.SDCARD_METADB_PATH;
		return metaDbDirectoryPath;
	}

	public String getAlbumDirectoryPath() {
		String metaDbDirectoryPath = this.mountPath + ILUtil.SDCARD_ALBUM_PATH;
		return metaDbDirectoryPath;
	}

	public String getThumbnailDirectoryPath() {
		String metaDbDirectoryPath = this.mountPath + ILUtil.SDCARD_THUMBNAIL_PATH;
		return metaDbDirectoryPath;
	}

	@Override
	public String getName() {
		return this.storageName;
	}

	@Override
	public String getMountPath() {
		return mountPath;
	}


	/*
	 * listFiles(null, listener) lists the root vFolders.
	 * Otherwise virtual folders are listed through the primary or secondary vFolder lookup,
	 * and normal folders are listed directly.
	 */
	@Override
	public void listFiles(ILFolder folder, OnListCompleteListener listener) throws ILInvalidArgumentException {
		// A null folder is allowed, since it selects the root virtual folders; any non-null folder
		// must be an ILLocalFolder because it is cast below.
		if (listener == null
			|| (folder != null && !(folder instanceof ILLocalFolder))){
			throw new ILInvalidArgumentException();
		}

		// The root and primary-virtual branches call the listener before this method returns,
		// while the other two branches report through ILDeviceDAO callbacks.
		if (folder == null){
			listener.onComplete(ILLocalFolder.newVFolders(mountPath, isPrimaryStorage), null);
		}else{
			ILLocalFolder parentFolder = (ILLocalFolder)folder;

			// isVirtual picks the branch here, while listSecondaryVFolder separately checks
			// isVirtualFolder and reports an error through the listener if that is false.
			if (parentFolder.isVirtual()){
				if (parentFolder.isPrimary){
					listener.onComplete(listPrimaryVFolder(parentFolder), null);
				}else{
					listSecondaryVFolder(parentFolder, listener);
				}
			}else{
				listNormalFolder(parentFolder, listener);
			}
		}
	}

	// lists the folder directly; the root folder is used when no folder is given
	@Override
	public void listFilesV2(ILFolder folder, OnListCompleteListener listener) throws ILInvalidArgumentException	{
		if (listener == null
				|| (folder != null && !(folder instanceof ILLocalFolder))){

			throw new ILInvalidArgumentException();
		}

		// The ILInstantialError from building the root folder is turned into
		// ILInvalidArgumentException, so callers only deal with the one declared exception.
		if (folder == null) {
			try {
				folder = new ILLocalFolder(getCredentail(), this.getMountPath(), "");
			} catch (ILInstantialError e) {
				throw new ILInvalidArgumentException();
			}
		}

		ILLocalFolder parentFolder = (ILLocalFolder)folder;
		listNormalFolder(parentFolder, listener);
	}

    /**
     * Paged directory listing is not offered for local storage; both paged variants throw
     * unchecked UnsupportedOperationException instead of the declared exception.
     */
    @Override
    public void listFilesWithPage(ILPagingInfo pageInfo, ILFolder folder, OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException	{
        throw new UnsupportedOperationException();
    }

    @Override
    public void listFilesWithPageV2(ILPagingInfo pageInfo, ILFolder folder, OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException	{
        throw new UnsupportedOperationException();
    }

	/**
	 * The cached credential is keyed on the mount path, so it stays valid for as long as this
	 * instance exists.
	 */
	@Override
	public ILCredential getCredentail() {
		if (credential == null){
			credential = new ILCredential(getMountPath());
		}
		return credential;
	}

	@Override
    public ILFolder getRootFolder() {
    	ILLocalFolder folder = new ILLocalFolder(getCredentail(), this.getMountPath(), "");
    	return folder;
    }


	/**
	 * Sets the credential on each entry in place and returns the same list, so the result can be
	 * passed straight to a listener.
	 */
	private List<ILEntry> setupEntries(List<ILEntry> list) {
		for (ILEntry entry : list) {
			entry.setAccount(getCredentail());
		}

		return list;
	}

	@Override
    public void listMusicWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
        // A request for zero items is rejected up front, together with a null listener or a null
        // paging info; the other media listers below apply the same three checks.
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        // Music and the other media catalogs come from ILDeviceDAO queries keyed by the
        // credential, not from walking the folder tree.
        ILDeviceDAO.listAllMusicWithPage(getCredentail(), inf, new OnCompleteHandler(){
			@Override
			public void onFail(ILIError error) {
				// On failure the listener gets the caller's original paging info, a null list and
				// the error.
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                // A null result is not treated as an error: the listener gets the original paging
                // info and an empty list.
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
                    final List<ILEntry> entries = setupEntries(result.getResultList());

                    // cache the images of the listed music entries
                    ILUtil.cacheMusicImages(entries);

                    // The listener receives the paging info returned by the query, not the request
                    // object, so response counts come from the DAO.
                    listener.onComplete(result.getItemNumInfo(), entries, null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    /**
     * Follows the same rules as listMusicWithPage, except that no images are cached for the listed
     * entries.
     */
    @Override
    public void listMusicArtistWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listAllArtistWithPage(getCredentail(), inf, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    @Override
    public void listMusicAlbumWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listAllMusicAlbumWithPage(getCredentail(), inf, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    @Override
    public void listMusicGenreWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listAllMusicGenreWithPage(getCredentail(), inf, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    /**
     * Not implemented for local storage; this throws ILUnhandledError rather than the declared
     * ILInvalidArgumentException.
     */
    @Override
    public void listPlayListWithPage(ILPagingInfo pagingInfo, OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        throw new ILUnhandledError("NOT IMPLEMETED YET");
    }

    /**
     * filedType and name are passed through unchecked; only the listener and paging info are
     * validated, as in the other media listers.
     */
    @Override
    public void listMusicBy(ILSearchField filedType, String name, final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listMusicBy(getCredentail(), inf, filedType, name, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    @Override
    public void listMovieWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listAllMovieWithPage(getCredentail(), inf, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {
                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
					listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

    @Override
    public void listPhotoWithPage(final ILItemNumInfo inf, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
        if (listener == null || inf == null || inf.request.numberOfItems == 0){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.listAllPhotoWithPage(getCredentail(), inf, new OnCompleteHandler(){
            @Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(inf, null, error);
                }
			}

			@Override
			public void onComplete(ILIResult obj) {

                if (obj != null)
                {
                    ILIpodListResult result = (ILIpodListResult)obj;
                    // Logs the total item count reported by the DAO before the entries are handed
                    // on.
                    LogUtils.printLog("photopage", "photo " + result.getItemNumInfo().response.totalNumberOfItems);
					listener.onComplete(result.getItemNumInfo(), setupEntries(result.getResultList()), null);
                }
                else
                {
                    listener.onComplete(inf, new ArrayList<ILEntry>(), null);
                }
			}
        });
    }

	/**
	 * Unlike the media listers, this one reports through OnDavPagingListCompleteListener and fills
	 * the caller's ILPagingInfo response in place. pageInfo itself is not null-checked, and
	 * request.perPage must be non-zero because it is used as a divisor below.
	 */
	public void searchDataByTypeWithPaging(ILDADbSearchWorker.ILDADbSearchType type, final ILPagingInfo pageInfo, String keyWord, final OnDavPagingListCompleteListener listener)throws ILInvalidArgumentException{
		if (keyWord == null || keyWord.isEmpty() || listener == null){
			throw new ILInvalidArgumentException();
		}
		ILDeviceDAO.searchDataWithPaging(type, pageInfo, keyWord, getCredentail(), new OnCompleteHandler(){
			@Override
			public void onFail(ILIError error) {
				if (listener != null) {
					listener.onComplete(pageInfo, null, error);
				}
			}
			@Override
			public void onComplete(ILIResult obj) {
                // The cast runs before the null check; casting null succeeds, so a null result
                // still reaches the empty-list branch.
                if (listener != null) {

                    ILIpodListResult result = (ILIpodListResult)obj;

					if (obj != null) {

						ILItemNumInfo iInfo = result.getItemNumInfo();

						// The response fields are written into the same ILPagingInfo object the
						// caller passed in, so the caller sees the updated values as well.
						pageInfo.response.currentPage 	= pageInfo.request.page;
						pageInfo.response.perPage 		= pageInfo.request.perPage;
						pageInfo.response.totalFiles 	= iInfo.response.totalNumberOfItems;
						// Ceiling division: with 25 total items and perPage 10 this gives 25/10 =
						// 2, plus 1 for the remainder 5, so lastPage is 3; with exactly 20 items
						// it is 2.
						pageInfo.response.lastPage		= (iInfo.response.totalNumberOfItems / pageInfo.request.perPage) + (iInfo.response.totalNumberOfItems % pageInfo.request.perPage == 0 ? 0 : 1);


						listener.onComplete(pageInfo, setupEntries(result.getResultList()), null);
					} else {
						listener.onComplete(pageInfo, new ArrayList<ILEntry>(), null);
					}

				}
			}
		});
	}

	/**
	 * Every entry must be a local file or a local folder, or the call throws before anything is
	 * deleted.
	 */
	@Override
	public void deleteFiles(final List<ILEntry> fromList, final OnDeleteFilesCompleteListener listener) throws ILInvalidArgumentException {
		if (fromList == null || !isValidType(fromList))	{
			throw new ILInvalidArgumentException();
		}

		// An empty list completes at once with the same list. If the list is empty and the
		// listener is null, the empty list still goes to ILDeviceDAO.deleteFiles.
		if (fromList.size() == 0 && listener != null) {
			listener.onComplete(fromList, null);
		} else {
			OnCompleteHandler handler = new OnCompleteHandler(){
				@Override
				public void onComplete(ILIResult obj) {
					// Only the entries that were actually deleted are passed to ILMetaMgr.remove
					// and to the listener, so partial success reports a shorter list.
					ILDeleteResults result = (ILDeleteResults)obj;
					List<ILEntry> entries = result.getSuccessDelFiles();
					ILMetaMgr.remove(entries);
					if (listener != null) {
						listener.onComplete(entries, null);
					}
				}
				@Override
				public void onFail(ILIError error) {
					// On failure the listener gets the full input list, not the entries that may
					// already have been deleted.
					if (listener != null) {
	                    listener.onComplete(fromList, error);
					}
				}
			};
			ILDeviceDAO.deleteFiles(fromList, handler);
		}
	}

	/**
	 * Entries of any other type return false without asking ILDeviceDAO.
	 */
	@Override
	public boolean isExists(ILEntry filePart) {
		return isValidType(filePart)
		   	 ? ILDeviceDAO.exists(filePart)
		   	 : false;
	}

	@Override
	public void makeDirectory(final ILFolder dstFolder, final OnMkDirectoryCompleteListener listener) throws ILInvalidArgumentException {
		if ((dstFolder == null) || (!isValidType(dstFolder))) {
			throw new ILInvalidArgumentException();
		}

		// The directory is created at the folder's absolute path; the listener always gets the
		// same dstFolder back, with a null error on success.
		File dstFile = new File(dstFolder.getAbsolutePath_DA());

		ILDeviceDAO.makeDirectory(dstFile, new OnCompleteHandler(){
			@Override
			public void onComplete(ILIResult obj) {
				if (listener != null) {
					listener.onComplete(dstFolder, null);
				}
			}
			@Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(dstFolder, error);
				}
			}
		});
	}

	/**
	 * Copies local entries into an existing local folder. After the copy, metadata is parsed for
	 * each destination file that succeeded, and the listener is notified only after that parse
	 * ends.
	 */
	@Override
	public void copyFiles(final List<ILEntry> listSrc, final ILFolder dstFolder, final OnCopyFilesCompleteListener copyFilesCompleteListener) throws ILInvalidArgumentException {
		// This logging runs before validation but does not dereference a null dstFolder, because
		// isValidType relies on instanceof and isExists returns false for non-local types.
		LogUtils.printLog("isValid", "folder " + !isValidType(dstFolder) + " " + !isExists(dstFolder));

		if ((listSrc == null) || !isValidType(listSrc)
			|| (dstFolder == null) || !isValidType(dstFolder) || listSrc.isEmpty() || !isExists(dstFolder)){
			throw new ILInvalidArgumentException();
		}

		// The space check uses >=, so a 100-byte copy onto a volume with exactly 100 free bytes is
		// refused. The error goes to onError instead of being thrown, and no DAO call is made.
		if (ILUtil.getLocalFilesSize(listSrc) >= getFreeSize()){
			if (copyFilesCompleteListener != null) {
				copyFilesCompleteListener.onError(new ILNoEnoughSpaceError());
			}
		} else {
			OnCompleteHandler handler = new OnCompleteHandler() {
				@Override
				public void onStarted(Future<?> future) {
					if (copyFilesCompleteListener != null) {
						copyFilesCompleteListener.onStarted(future);
					}
				}
				@Override
				public void onUpdating(float process) {
					if (copyFilesCompleteListener != null) {
						// The copy stage is scaled into 0 to 90: an update of 50 is reported as
						// 45, which leaves 90 to 100 for the parse stage.
						copyFilesCompleteListener.onProcess(process * 0.9f);
					}
				}
				@Override
				public void onComplete(final ILIResult obj) {
					final ILCopyResults results = (ILCopyResults)obj;
					List<ILEntry> ILDstFileEntries = results.getSuccessDstFiles();
					// Metadata is parsed only for destination files that were copied; if none
					// succeeded, progress jumps straight to 100.
					if(ILDstFileEntries.size() > 0) {
						LogUtils.printLog(TAG, "parseMetaData " + ILDstFileEntries.get(0).getModified());

						OnCompleteHandler parseMetaDataHandler = new OnCompleteHandler() {
							@Override
							public void onComplete(ILIResult obj) {

								if (copyFilesCompleteListener != null){
									copyFilesCompleteListener.onComplete(listSrc, dstFolder, results);
									LogUtils.printLog("photopage", "onComplete " + results.getSuccessDstFiles().size());
								}
							}

							@Override
							public void onFail(ILIError error) {

							}

							@Override
							public void onUpdating(float percent) {
								if (copyFilesCompleteListener != null) {
									// The parse stage maps onto 90 to 100: an update of 50 becomes
									// 50 × 0.1 + 90 = 95, and 100 becomes 100.
									copyFilesCompleteListener.onProcess(percent * 0.1f + 90);
								}
							}
						};

						ILDeviceDAO.parseMetaData(ILDstFileEntries, parseMetaDataHandler);
					} else {
						// Nothing succeeded, so there is nothing to parse: the listener gets a
						// final 100 and the results, which still list the failures.
						if (copyFilesCompleteListener != null) {
							copyFilesCompleteListener.onProcess(100);
							copyFilesCompleteListener.onComplete(listSrc, dstFolder, results);
						}
					}
				}

				@Override
				public void onFail(ILIError error) {
					if (copyFilesCompleteListener != null) {
						copyFilesCompleteListener.onError(error);
					}
				}

			};

			ILDeviceDAO.copyFiles(listSrc, dstFolder, handler);
		}
	}

	@Override
	public void moveFiles(final List<ILEntry> listSrc, final ILFolder dstFolder, final OnMoveFilesCompleteListener listener) throws ILInvalidArgumentException {
		if ((listSrc == null) || !isValidType(listSrc)
			|| (dstFolder == null) || !isValidType(dstFolder) || listSrc.isEmpty() || !isExists(dstFolder)){
			throw new ILInvalidArgumentException();
		}

		if (ILUtil.getLocalFilesSize(listSrc) >= getFreeSize()){
			if (listener != null) {
				listener.onError(new ILNoEnoughSpaceError());
			}
		} else {

			ILDeviceDAO.moveFiles(listSrc, dstFolder, new OnCompleteHandler() {

				@Override
				public void onComplete(final ILIResult obj) {
					// Only the sources that moved are passed to ILMetaMgr.remove; sources that
					// failed to move keep their metadata.
					ILMoveResults results = (ILMoveResults)obj;
					ILMetaMgr.remove(results.getSuccessSrcFiles());

					// parse meta data for destination files of successful move operation
					List<ILEntry> ILDstFileEntries = results.getSuccessDstFiles();
					if(ILDstFileEntries.size() > 0) {
						LogUtils.printLog(TAG,  "parseMetaData " + ILDstFileEntries.get(0).getModified());

						OnCompleteHandler parseMetaDataHandler = new OnCompleteHandler(){
							@Override
							public void onComplete(ILIResult obj) {
								if (listener != null) {
									listener.onComplete(listSrc, dstFolder, results);
								}
							}

							@Override
							public void onFail(ILIError error) {
							}

							@Override
							public void onUpdating(float percent) {
								if (listener != null) {
									listener.onProcess(percent * 0.1f + 90);
								}
							}
						};

						ILDeviceDAO.parseMetaData(ILDstFileEntries, parseMetaDataHandler);
					} else {

						// No destination succeeded, so the listener gets 100 and the results right
						// away, without a parse stage.
						if (listener != null) {
							listener.onProcess(100);
							listener.onComplete(listSrc, dstFolder, results);
						}
					}


				}
				@Override
				public void onUpdating(float percent) {
					if (listener != null) {
						// Moving takes the first 90% of the progress range, and the parse step
						// below adds 90 to its own share.
						listener.onProcess(percent * 0.9f);
					}
				}
				@Override
				public void onFail(ILIError error) {
					if (listener != null) {
						listener.onError(error);
					}
				}

			});
		}
	}

	/**
	 * Delegates with a null security question-and-answer; the password is still required by the
	 * full overload.
	 */
	public void copyFilesSecure(List<ILEntry> listSrc, ILFolder dstFolder, String securityPassword, OnCopyFilesCompleteListener copyFilesCompleteListener) {
		copyFilesSecure(listSrc, dstFolder, securityPassword, null, copyFilesCompleteListener);
	}

	/**
	 * Like copyFiles, but the copy goes through the password-taking ILDeviceDAO.copyFiles overload
	 * and the password must be non-empty. The result may skip the metadata parse depending on
	 * where the destination lies.
	 */
	public void copyFilesSecure(List<ILEntry> listSrc, ILFolder dstFolder, String securityPassword, ILQnA securityQnA, final OnCopyFilesCompleteListener listener) throws ILInvalidArgumentException {
		if ((listSrc == null) || !isValidType(listSrc)
			|| (dstFolder == null) || !isValidType(dstFolder) || listSrc.isEmpty() || !isExists(dstFolder)
			|| (securityPassword == null) || securityPassword.isEmpty()){
			throw new ILInvalidArgumentException();
		}

		if (ILUtil.getLocalFilesSize(listSrc) >= getFreeSize()){
			if (listener != null) {
				listener.onError(new ILNoEnoughSpaceError());
			}
		} else {

			OnCompleteHandler h = new OnCompleteHandler(){
				@Override
				public void onUpdating(float percent) {
					if (listener != null) {
						listener.onProcess(percent * .9f);
					}
				}

				@Override
				public void onComplete(ILIResult obj) {
					ILCopyResults results = (ILCopyResults)obj;
					List<ILEntry> ILDstFileEntries = results.getSuccessDstFiles();
					// Only the first destination entry is tested for the secure-folder state;
					// because every file goes into the same dstFolder, that one check decides for
					// all of them.
					if(ILDstFileEntries.size() > 0) {
						// meta data is only parsed for files outside the secure folder
						if (ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER == ILUtil.isInsideSecureFolder(ILDstFileEntries.get(0))) {

							OnCompleteHandler parseMetaDataHandler = new OnCompleteHandler() {
								@Override
								public void onComplete(ILIResult obj) {
									if (listener != null) {
										listener.onComplete(listSrc, dstFolder, results);
									}
								}

								@Override
								public void onFail(ILIError error) {
								}

								@Override
								public void onUpdating(float percent) {
									if (listener != null) {
										listener.onProcess(percent * .1f + 90);
									}
								}
							};

							ILDeviceDAO.parseMetaData(ILDstFileEntries, parseMetaDataHandler);
						} else {
							// Destinations inside a secure folder are not parsed; the listener
							// gets a final 100 and the results at once.
							if (listener != null) {
								listener.onProcess(100);
								listener.onComplete(listSrc, dstFolder, results);
							}
						}
					} else {
						if (listener != null) {
							listener.onProcess(100);
							listener.onComplete(listSrc, dstFolder, results);
						}
					}
				}

				@Override
				public void onFail(ILIError error) {
					if (listener != null) {
						listener.onError(error);
					}
				}
			};

			ILDeviceDAO.copyFiles(listSrc, dstFolder, securityPassword, securityQnA, h);
		}
	}

	public void moveFilesSecure(List<ILEntry> listSrc, ILFolder dstFolder, String securityPassword, final OnMoveFilesCompleteListener listener) throws ILInvalidArgumentException {
		moveFilesSecure(listSrc, dstFolder, securityPassword, null, listener);
	}

	/**
	 * Secure counterpart of moveFiles: password-checked and passed to ILDeviceDAO.moveFiles.
	 * Source metadata is removed for files that moved, and destination metadata is parsed only
	 * outside a secure folder.
	 */
	public void moveFilesSecure(List<ILEntry> listSrc, ILFolder dstFolder, String securityPassword, ILQnA securityQnA, final OnMoveFilesCompleteListener listener) throws ILInvalidArgumentException {
		if ((listSrc == null) || !isValidType(listSrc)
				|| (dstFolder == null) || !isValidType(dstFolder) || listSrc.isEmpty() || !isExists(dstFolder)
				|| (securityPassword == null) || securityPassword.isEmpty()){
			throw new ILInvalidArgumentException();
		}

		if (ILUtil.getLocalFilesSize(listSrc) >= getFreeSize()){
			if (listener != null) {
				listener.onError(new ILNoEnoughSpaceError());
			}
		} else {

			ILDeviceDAO.moveFiles(listSrc, dstFolder, securityPassword, securityQnA, new OnCompleteHandler(){

				@Override
				public void onComplete(final ILIResult obj) {
					ILMoveResults results = (ILMoveResults)obj;
					LogUtils.printLog("secure", "dst " + results.getAllFiles().size());
					ILMetaMgr.remove(results.getSuccessSrcFiles());
					List<ILEntry> ILDstFileEntries = results.getSuccessDstFiles();
					// Unlike the secure copy, this also guards against a null destination list
					// before reading its first element.
					if(ILDstFileEntries != null && ILDstFileEntries.size() > 0) {
						LogUtils.printLog("secure", "dst " + ILDstFileEntries.get(0));
						if (ILUtil.ILSecureState.NOT_INSIDE_SECURE_FOLDER == ILUtil.isInsideSecureFolder(ILDstFileEntries.get(0))) {

							OnCompleteHandler parseMetaDataHandler = new OnCompleteHandler(){
								@Override
								public void onComplete(ILIResult obj) {
									if (listener != null) {
										listener.onComplete(listSrc, dstFolder, results);
									}
								}

								@Override
								public void onFail(ILIError error) {
								}

								@Override
								public void onUpdating(float percent) {
									if (listener != null) {
										listener.onProcess(percent * .1f + 90);
									}
								}
							};

							ILDeviceDAO.parseMetaData(ILDstFileEntries, parseMetaDataHandler);
						} else {
							if (listener != null) {
								listener.onProcess(100);
								listener.onComplete(listSrc, dstFolder, results);
							}
						}
					} else {
						if (listener != null) {
							listener.onProcess(100);
							listener.onComplete(listSrc, dstFolder, results);
						}
					}
				}
				@Override
				public void onUpdating(float percent) {
					if (listener != null) {
						listener.onProcess(percent * 0.9f);
					}
				}
				@Override
				public void onFail(ILIError error) {
					if (listener != null) {
						listener.onError(error);
					}
				}

			});
		}

	}

	/**
	 * Same test as isValidType for lists but without logging; an empty list passes because the
	 * loop never runs.
	 */
	private boolean isLocalType(List<ILEntry> list){
		for (ILEntry entry : list) {
			if (!(entry instanceof ILLocalFile) && !(entry instanceof ILLocalFolder)){
				return false;
			}
		}

		return true;
	}

	/**
	 * Uploads local entries to a network folder. Progress and the started Future are forwarded
	 * unscaled, because there is no metadata stage.
	 */
	public void copyToServer(List<ILEntry> fromList, ILNetFolder toFolder, final OnUploadCompleteListener listener) throws ILInvalidArgumentException {
		 if (fromList == null || toFolder == null
				   || fromList.isEmpty() || !isLocalType(fromList)
				   || !(toFolder instanceof ILNetFolder)){
		    	throw new ILInvalidArgumentException();
		    }

		 ILDeviceDAO.uploadFiles(fromList, toFolder, getCredentail(), new OnCompleteHandler(){
			@Override
			public void onFail(ILIError error) {
				// On upload failure the listener gets a null result together with the error.
				if (listener != null) {
					listener.onComplete(null, error);
				}
			}

			@Override
			public void onComplete(ILIResult obj) {
				ILUploadResults result = (ILUploadResults)obj;
				if (listener != null) {
					listener.onComplete(result, null);
				}
			}

			@Override
			public void onUpdating(float percent) {
				if (listener != null) {
					listener.onProcess(percent);
				}
			}

			@Override
			public void onStarted(Future<?> future) {
				if (listener != null) {
					listener.onStarted(future);
				}
			}
		 });

	}

	/**
	 * A move to the server is an upload followed by a local delete, run in that order inside the
	 * upload's completion callback.
	 */
	public void moveToServer(List<ILEntry> fromList, ILNetFolder toFolder, final OnUploadCompleteListener listener) throws ILInvalidArgumentException {
		 if (fromList == null || toFolder == null
				   || fromList.isEmpty() || !isLocalType(fromList)
				   || !(toFolder instanceof ILNetFolder)){
		    	throw new ILInvalidArgumentException();
		    }

		 ILDeviceDAO.uploadFiles(fromList, toFolder, getCredentail(), new OnCompleteHandler(){
			@Override
			public void onFail(ILIError error) {
				if (listener != null) {
					listener.onComplete(null, error);
				}
			}
			@Override
			public void onComplete(ILIResult obj) {
				final ILUploadResults result = (ILUploadResults)obj;

				// Only files that uploaded successfully are deleted locally, so files whose upload
				// failed stay where they are.
				List<ILEntry> localFiles = result.getSuccessFiles();

				ILDeviceDAO.deleteFiles(localFiles, new OnCompleteHandler(){
					@Override
					public void onComplete(ILIResult obj) {
						ILDeleteResults delResult = (ILDeleteResults)obj;
						List<ILEntry> entries = delResult.getSuccessDelFiles();
						// Metadata is removed only for the local files whose delete succeeded.
						ILMetaMgr.remove(entries);
						if (listener != null) {
							listener.onComplete(result, null);
						}
					}
					@Override
					public void onFail(ILIError error) {
						// If the local delete fails, the listener still gets the upload result,
						// now paired with the delete error, so the upload outcome is not lost.
						if (listener != null) {
		                    listener.onComplete(result, error);
						}
					}
				});

			}
			@Override
			public void onUpdating(float percent) {
				if (listener != null) {
					listener.onProcess(percent);
				}
			}

			@Override
			public void onStarted(Future<?> future) {
				if (listener != null) {
					listener.onStarted(future);
				}
			}
		 });
	}

    /**
     * Same flow as copyToServer, but the password, which must be non-empty, goes to the
     * password-taking uploadFiles overload.
     */
    public void copySecureFilesToServer(List<ILEntry> fromList, ILNetFolder toFolder, String password, final OnUploadCompleteListener listener) throws ILInvalidArgumentException {
        if (fromList == null || toFolder == null
                || fromList.isEmpty() || !isLocalType(fromList)
                || !(toFolder instanceof ILNetFolder)
                || password == null || password.isEmpty()){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.uploadFiles(fromList, toFolder, getCredentail(), password, new OnCompleteHandler(){
            @Override
            public void onFail(ILIError error) {
                if (listener != null) {
                    listener.onComplete(null, error);
                }
            }

            @Override
            public void onComplete(ILIResult obj) {
                ILUploadResults result = (ILUploadResults)obj;
                if (listener != null) {
                    listener.onComplete(result, null);
                }
            }

            @Override
            public void onUpdating(float percent) {
                if (listener != null) {
                    listener.onProcess(percent);
                }
            }

            @Override
            public void onStarted(Future<?> future) {
                if (listener != null) {
                    listener.onStarted(future);
                }
            }
        });

    }

    /**
     * Same upload-then-delete sequence as moveToServer, using the password-taking upload overload.
     */
    public void moveSecureFilesToServer(List<ILEntry> fromList, ILNetFolder toFolder, String password, final OnUploadCompleteListener listener) throws ILInvalidArgumentException {
        if (fromList == null || toFolder == null
                || fromList.isEmpty() || !isLocalType(fromList)
                || !(toFolder instanceof ILNetFolder)
                || password == null || password.isEmpty()){
            throw new ILInvalidArgumentException();
        }

        ILDeviceDAO.uploadFiles(fromList, toFolder, getCredentail(), password, new OnCompleteHandler(){
            @Override
            public void onFail(ILIError error) {
                if (listener != null) {
                    listener.onComplete(null, error);
                }
            }
            @Override
            public void onComplete(ILIResult obj) {
                final ILUploadResults result = (ILUploadResults)obj;

                List<ILEntry> localFiles = result.getSuccessFiles();

                ILDeviceDAO.deleteFiles(localFiles, new OnCompleteHandler(){
                    @Override
                    public void onComplete(ILIResult obj) {
                        ILDeleteResults delResult = (ILDeleteResults)obj;
                        List<ILEntry> entries = delResult.getSuccessDelFiles();
                        ILMetaMgr.remove(entries);
                        if (listener != null) {
                            listener.onComplete(result, null);
                        }
                    }
                    @Override
                    public void onFail(ILIError error) {
                        if (listener != null) {
                            listener.onComplete(result, error);
                        }
                    }
                });

            }
            @Override
            public void onUpdating(float percent) {
                if (listener != null) {
                    listener.onProcess(percent);
                }
            }

            @Override
            public void onStarted(Future<?> future) {
                if (listener != null) {
                    listener.onStarted(future);
                }
            }
        });

    }

	/**
	 * The entry must be a local type that exists and newName must be non-empty. A name collision
	 * throws here instead of being reported through the listener.
	 */
	@Override
	public void rename(final ILEntry filePart, String newName, final OnRenameFileCompleteListener listener) throws ILInvalidArgumentException {
		if (filePart == null || !isValidType(filePart) || !isExists(filePart)
		    || (newName == null) || newName.isEmpty()){
			throw new ILInvalidArgumentException();
		}

		File srcFile = new File(filePart.getAbsolutePath_DA());
		File dstFile = new File(srcFile.getParent(), newName);
		if (dstFile.exists()){
			throw new ILInvalidArgumentException();
		}

		ILDeviceDAO.renameFile(srcFile, dstFile, new OnCompleteHandler(){
			@Override
			public void onComplete(ILIResult obj) {
				if (listener != null) {
					ILFileResult renamed = (ILFileResult)obj;

					// The result is rebuilt as a folder or a file according to what the renamed
					// path is now; if building fails, the listener gets a null entry with a null
					// error.
					ILEntry newEntry = null;
					try {
						if (renamed.getFile().isDirectory()){
							newEntry = new ILLocalFolder(getCredentail(), renamed.getFile());
						}else{
							newEntry = new ILLocalFile(getCredentail(), renamed.getFile());
						}
					} catch (ILInstantialError e) {
						Log.w(TAG, "ILInstantialError=" + e.toString());
					}

					listener.onComplete(newEntry, null);
				}
			}
			@Override
			public void onFail(ILIError error) {
				// On failure the listener gets the original, unrenamed entry.
				if (listener != null) {
                    listener.onComplete(filePart, error);
				}
			}
		});
	}


	/**
	 * Maps a primary virtual folder to a platform public directory (pictures, movies or music),
	 * falling back to the external storage root. These paths come from Environment, not from
	 * mountPath.
	 */
	private File getPrimaryVFolderPath(final ILLocalFolder folder) {
		File primaryPath = null;

		if (folder.isPhotoFolder()){
			primaryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		}else if(folder.isVideoFolder()){
			primaryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		}else if(folder.isAudioFolder()){
			primaryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		}else if(folder.isFileFolder()){
			primaryPath = Environment.getExternalStorageDirectory();
		}else{
			primaryPath = Environment.getExternalStorageDirectory();
		}
		return primaryPath;
	}

	// NOTE: normal case is to list all sub-files except hidden-files in vFolder
	private List<ILEntry> listPrimaryVFolder(final ILLocalFolder folder) {

		// listFiles returns null when the path is not a readable directory, so the null check
		// below yields an empty result in that case.
		File primaryPath = getPrimaryVFolderPath(folder);

		File[] nonHiddenFiles = primaryPath.listFiles();

		// filter out hidden files
		List<File> list = new ArrayList<File>();
		if (nonHiddenFiles != null) {
			for (File file : nonHiddenFiles) {
				// A file is dropped if the system marks it hidden or its name begins with a dot,
				// covering both ways a file can count as hidden.
				if (!file.isHidden() && !file.getName().startsWith(".")) {
					list.add(file);
				}
			}
		}

		List<ILEntry> ret = this.filesToEntryListV2(getCredentail(), list);

		return ret;
	}


	/**
	 * Listing is done by ILDeviceDAO.listVFolder; a null result gives an empty list and a failure
	 * gives a null list with the error.
	 */
	private void listSecondaryVFolder(final ILLocalFolder folder, final OnListCompleteListener listener) {
	    if (!folder.isVirtualFolder()){
	    	// A folder that is not a virtual folder is reported through the listener as an error
	    	// instead of being thrown, so callers always hear back through the listener.
	    	listener.onComplete(null, new ILInvalidArgumentException());
	    	return;
	    }

	    ILDeviceDAO.listVFolder(folder, new OnCompleteHandler() {

			@Override
			public void onComplete(ILIResult obj) {
				if (listener != null) {
					if (obj != null) {
						ILArrayListResult<File> result = (ILArrayListResult)obj;
				        List<ILEntry> list = filesToEntryListV2(getCredentail(), result.getList());
				        listener.onComplete(list, null);
					} else {
						listener.onComplete(new ArrayList<ILEntry>(), null);
					}
				}
			}

			@Override
			public void onFail(ILIError error) {
				if (listener != null) {
					listener.onComplete(null, error);
				}
			}

		});

	}

    /**
     * The listener must be non-null, because the early error path calls it without a check; the
     * public callers ensure this.
     */
    private void listNormalFolder(ILLocalFolder folder, final OnListCompleteListener listener) {
    	File file = new File(folder.getAbsolutePath_DA());
        // Missing paths and plain files are rejected before any DAO call, with an error sent
        // through the listener.
        if (!file.exists() || !file.isDirectory()){
        	listener.onComplete(null, new ILInvalidArgumentException());
        	return;
        }

        ILDeviceDAO.listFiles(file, new OnCompleteHandler() {
			@Override
			public void onComplete(ILIResult obj) {
				if (listener != null) {
					if (obj != null) {
						ILArrayListResult<File> result = (ILArrayListResult)obj;
				        List<ILEntry> list = filesToEntryListV2(getCredentail(), result.getList());
				        listener.onComplete(list, null);
					} else {
						listener.onComplete(new ArrayList<ILEntry>(1), null);
					}
				}
			}

			@Override
			public void onFail(ILIError error) {
				if (listener != null) {
                    listener.onComplete(null, error);
				}
			}
		});

    }


	/**
	 * Returns the bytes available to the app on the mounted volume; the copy and move methods
	 * compare it against the total size of their sources.
	 */
	@SuppressLint("NewApi")
	public long getFreeSize(){
		StatFs stat = new StatFs(getMountPath());

		long freeSize = 0;

	    // The long-valued StatFs getters exist only from API 18; older devices fall back to the
	    // int getters.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
	    {
	    	freeSize = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	    }
	    else{
	        // Both ints are widened before multiplying: 1,000,000 blocks × 4,096 bytes =
	        // 4,096,000,000, which would overflow int's 2,147,483,647 limit.
	        freeSize = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	    }

		return freeSize;
	}

	/**
	 * Fails on the first non-local entry; an empty list counts as valid, which is why callers
	 * check isEmpty separately.
	 */
	private boolean isValidType(List<ILEntry> list){
		for (ILEntry entry : list) {
			if (!isValidType(entry)){
				return false;
			}
		}

		return true;
	}

	/**
	 * A null entry fails the instanceof tests and so is invalid, not a NullPointerException.
	 */
	private boolean isValidType(ILEntry entry){
		LogUtils.printLog("isValid", "valid " + ((entry instanceof ILLocalFolder) || (entry instanceof ILLocalFile)));
		return (entry instanceof ILLocalFolder) || (entry instanceof ILLocalFile);
	}

	/**
	 * Converts a File array into entries; directories become ILLocalFolder and everything else
	 * ILLocalFile, all sharing the given credential.
	 */
	private  List<ILEntry> filesToEntryList(ILCredential account, File[] files){
		List<ILEntry> list;
		if ((files == null) || (files.length == 0)){
			list = new ArrayList<ILEntry>(1);
		}else{
			list = new ArrayList<ILEntry>(files.length);
			for (int i = 0; i < files.length; ++i){
				try {
					if (files[i].isDirectory()){
						list.add(new ILLocalFolder(account, files[i]));
					}else{
						list.add(new ILLocalFile(account, files[i]));
					}
				} catch (ILInstantialError e) {
					Log.w(TAG, "ILInstantialError=" + e.toString());
				}
			}
		}

		return list;
	}

	/**
	 * List-based twin of filesToEntryList, with the same rules: null or empty input gives an empty
	 * list, and files that fail to convert are skipped.
	 */
	private List<ILEntry> filesToEntryListV2(ILCredential account, List<File> files){
		List<ILEntry> list;
		if ((files == null) || (files.size() == 0)){
			list = new ArrayList<ILEntry>(1);
		}else{
			list = new ArrayList<ILEntry>(files.size());

			for (File file : files) {
				try {
					if (file.isDirectory()){
						list.add(new ILLocalFolder(account, file));
					}else{
						list.add(new ILLocalFile(account, file));
					}
				} catch (ILInstantialError e) {
					Log.w(TAG, "ILInstantialError=" + e.toString());
				}
			}
		}

		return list;
	}

	/**
	 * Builds a folder from the given path and name and lists it through listFiles, so it follows
	 * the virtual or normal branch according to that folder.
	 */
	public void listBackupFiles(String path, String name, OnListCompleteListener listener) throws ILInvalidArgumentException {
		ILLocalFolder folder = new ILLocalFolder(getCredentail(), path, name);

		listFiles(folder, listener);
	}
}
