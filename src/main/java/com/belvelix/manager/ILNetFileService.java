/*
 * Implements a file service for a network storage device reached over WebDAV, either at the
 * profile's IP address or through a local P2P tunnel port. Nearly every public operation first
 * checks device connectivity and, when it is down, reports a code-900 network error to the
 * listener and returns. Otherwise it calls a static ILNetDAO method with the current credential
 * and adapts that method's asynchronous OnCompleteHandler callbacks to the caller's listener,
 * stamping each returned entry with the credential. connect and connectAuto set the connection
 * state that getCredentail reads to pick the address or the tunnel port, and login connects first
 * while that state is still DISCONNECT. The session from doLogin and an admin session captured by
 * loginWith are kept in fields, and the device-setting calls default to the admin session.
 */
package com.belvelix.manager;

import com.belvelix.dao.ILNetDAO;
import com.belvelix.dao.ILServiceDAO.OnCompleteHandler;
import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.exception.ILTaskFail;
import com.belvelix.exception.ILUnhandledError;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.p2p.ILP2pService.OnP2PConnectListener;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILDeleteResults;
import com.belvelix.worker.result.ILDownloadResultsV2;
import com.belvelix.worker.result.ILFileExistResult;
import com.belvelix.worker.result.ILGenricResult;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILIpodListResult;
import com.belvelix.worker.result.ILLoginResult;
import com.belvelix.worker.result.ILMoveResults;
import com.belvelix.worker.result.ILPagingWebdavListResult;
import com.belvelix.worker.result.ILSettingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * File service that accesses a network storage device over WebDAV, either
 * directly by IP or through a P2P tunnel.
 */
public class ILNetFileService extends ILFileService {

	/**
	 * Built lazily by getCredentail from the profile and reused after that. A successful password
	 * change for the profile's own account sets it back to null, so the next call rebuilds it from
	 * the updated profile.
	 */
	private ILCredential credential;
	/**
	 * Session string stored by doLogin from the server's login reply. hasLogin treats any non-null
	 * value as logged in, and a failed login leaves the previous value in place.
	 */
	String currentSessionId_;
	/**
	 * Connectivity helper consulted at the start of every network operation, before any DAO call
	 * is made.
	 */
	private ILNetUtil netUtil = new ILNetUtil(ILApplication.getContext());
	/**
	 * Local port of the P2P tunnel, set by doConnectP2P. getCredentail applies it to the
	 * credential while the state is P2P_CONNECT, and gotoWiFiState sets it back to 0.
	 */
	private int p2pPort_ = 0;
	/**
	 * Holds one of the three state constants below. It starts as DISCONNECT, which makes the first
	 * login run connect before it logs in, and no method shown here sets it back to DISCONNECT.
	 */
	private int conState_ = DISCONNECT;
	private String macAddr_;
	/**
	 * Server name from the last successful login. It stays empty until then, and getHostName falls
	 * back to the profile name while it is empty.
	 */
	private String serverName_ = "";
	/**
	 * This flag and isP2POk_ are cleared by resetMutux at the start of connectAuto. Whichever of
	 * gotoWiFiState or gotoP2PState sets its flag first then blocks the other from changing the
	 * connection state.
	 */
	private boolean isWiFiOk_ = false;
	private boolean isP2POk_ = false;

	/**
	 * Session captured by loginWith when the user name is "admin" in any letter case. It is the
	 * default session for factory reset, shutdown or reboot, host-name changes and network info,
	 * and it stays empty until such a login succeeds.
	 */
	private String adminSession_ = "";

	private static final String TAG = "ILNetFileService";
	/**
	 * Connection states stored in conState_. The code only compares them for equality, so their
	 * numeric values carry no other meaning.
	 */
	private static final int DISCONNECT = 0;
	private static final int IP_CONNECT = 1;
	private static final int P2P_CONNECT = 2;

	/**
	 * Device profile holding the name, IP, port, account, password, P2P info and MAC. It is
	 * changed in memory by setUserCredentail, by a P2P login and by a password change, and
	 * updateProfile writes it back to storage.
	 */
	ILServiceProfile profile;

	public ILNetFileService(ILServiceProfile profile) {
		this.profile = profile;
	}

	/**
	 * Two services are equal only when both have a non-null profile and those profiles are equal.
	 * If either profile is null the result is false, even when an instance is compared with
	 * itself.
	 */
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null && o instanceof ILNetFileService) {
			ILNetFileService other = (ILNetFileService) o;
			if (other.profile != null && this.profile != null) {
				isEqual = this.profile.equals(other.profile);
			}
		}
		return isEqual;
	}

	@Deprecated
	public boolean isSameProfile(ILServiceProfile profile) {
		// A null argument gives false here instead of being passed to the profile's equals.
		if (profile == null) {
			return false;
		}

		return this.profile.equals(profile);
	}

	public String getSessionId() {
		return currentSessionId_;
	}

	public ILServiceProfile getProfile() {
		return profile;
	}

	@Override
	public String getName() {
		return profile.sname;
	}

	public String getHostName() {
		// Prefers the name the server reported at login. For example, before any login has
		// succeeded this returns profile.sname.
		return serverName_.isEmpty() ? profile.sname : serverName_;
	}

	@Override
	public String getMountPath() {
		// The WebDAV mount path is fixed and does not depend on whether the connection is by IP or
		// by P2P.
		return "/webdav/home";
	}

	public void setUserCredentail(String userName, String userPass) {
		// Only the in-memory profile changes here; nothing is written to storage by this method.
		profile.saccount = userName;
		profile.spassword = userPass;
	}

	@Override
	public ILCredential getCredentail() {
		// The credential is created once from the profile's ip, port, account and password. The
		// steps below then refresh it on every call to match the current connection state.
		if (credential == null) {
			credential = new ILCredential(profile.sip, profile.sport,
					profile.saccount, profile.spassword);
		}

		// In IP state, and also while disconnected, the profile's address is applied. In P2P state
		// the tunnel port is applied instead; for example, a tunnel opened on port 40001 makes
		// every later DAO call in that state use port 40001.
		if (conState_ == IP_CONNECT)
			credential.updateWifiIP(profile.sip);
		else if (conState_ == P2P_CONNECT)
			credential.updateP2PPort(p2pPort_);
		else
			credential.updateWifiIP(profile.sip);
		return credential;
	}

	@Override
	public ILFolder getRootFolder() {
		// A new root folder "/" is built on each call and bound to the current credential, so it
		// follows whichever connection mode is active at that moment.
		ILNetFolder rootFolder = new ILNetFolder(getCredentail(), "/");
		return rootFolder;
	}
	
	private ILError noNetError(){
		// Shared no-network error with code 900 and the check-network user action. The null cause
		// and the false flag are passed as given.
		return new ILError(900, ILIError.Reason.NETWORK_IS_DOWN, ILIError.UAction.CHECK_NET, null,false);
	}

	/**
	 * Wraps a relative path in a folder and hands it to listFiles. Connectivity is therefore
	 * checked here and again inside listFiles.
	 */
	public void listBackupFiles(final String relativePath, final OnListCompleteListener listener)throws ILInvalidArgumentException {
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, noNetError());
			return;
		}
		ILNetFolder parentFolder = new ILNetFolder(getCredentail(), relativePath);
		listFiles(parentFolder, listener);
	}

	@Override
	public void listFiles(final ILFolder parentFolder, final OnListCompleteListener listener) throws ILInvalidArgumentException {
		// A null listener, or a folder that is not an ILNetFolder, throws. A null folder is
		// allowed and selects the virtual top level handled below.
		if (listener == null||(parentFolder != null && !(parentFolder instanceof ILNetFolder))) {
			throw new ILInvalidArgumentException();
		}

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, noNetError());
			return ;
		}
		
		// With no parent folder, the virtual folders from ILNetFolder.newVFolders() are reported
		// synchronously and no request reaches the device.
		if (parentFolder == null) {
			listener.onComplete(ILNetFolder.newVFolders(),
					null);
		} else {
			ILNetFolder parent = (ILNetFolder) parentFolder;
			ILNetDAO.listFiles(parent, this.getCredentail(),
					new OnCompleteHandler() {

						@Override
						public void onFail(ILIError error) {
							if (listener != null) {
								listener.onComplete(null, error);
							}
						}

						@Override
						public void onComplete(ILIResult obj) {
							if (listener != null) {
								if(obj != null){
									// Each entry gets the current credential so that later
									// operations on it reach the device through the same
									// connection mode. The list object from the DAO result is
									// passed to the listener as it is.
									ILArrayListResult<ILEntry> files = (ILArrayListResult<ILEntry>) obj;
									List<ILEntry> entries = files.getList();
									for(ILEntry e : entries){
										e.setAccount(getCredentail());
									}
									listener.onComplete(entries, null);
								}
								else{
									// A null result is reported as an empty list with no error,
									// not as a failure.
									listener.onComplete(
											new ArrayList<ILEntry>(), null);
								}
							}
						}
					});
		}
	}

	
	@Override
	public void listFilesV2(final ILFolder parentFolder, final OnListCompleteListener listener) throws ILInvalidArgumentException {
		if (listener == null||(parentFolder != null && !(parentFolder instanceof ILNetFolder))) {
			throw new ILInvalidArgumentException();
		}

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, noNetError());
			return ;
		}
		
	
		// A null parent maps to the root folder, so the DAO call below always receives a concrete
		// folder.
		ILNetFolder parent = null;
		if(parentFolder == null){
			parent = new ILNetFolder(getCredentail(),"/");
		}
		else{
			parent = (ILNetFolder)parentFolder;
		}
		
		ILNetDAO.listFiles(parent, this.getCredentail(),
				new OnCompleteHandler() {
					@Override
					public void onFail(ILIError error) {
						if (listener != null) {
							listener.onComplete(null, error);
						}
					}

					@Override
					public void onComplete(ILIResult obj) {
						if (listener != null) {							
							if(obj != null){
								ILArrayListResult<ILEntry> files = (ILArrayListResult<ILEntry>) obj;
								List<ILEntry> entries = files.getList();
								for(ILEntry e : entries){
									e.setAccount(getCredentail());
								}
								listener.onComplete(entries , null);
							}
							else{
								listener.onComplete(new ArrayList<ILEntry>() , null);
							}
						}
					}
				});
	}		

	@Deprecated
	@Override
	public void listFilesWithPage(final ILPagingInfo pageInfo,final ILFolder parentFolder, final OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if (listener == null||(parentFolder != null && !(parentFolder instanceof ILNetFolder))) {
			throw new ILInvalidArgumentException();
		}
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null,null,noNetError());
			return ;
		}
		
		if (parentFolder == null) {
			// A fabricated single page for the virtual folders: page 1 of 1, perPage copied from
			// the request, and totalFiles set to 4. For example, a request for 20 per page reports
			// perPage 20 and 4 files in total.
			pageInfo.response.currentPage = 1;
			pageInfo.response.lastPage = 1;
			pageInfo.response.perPage = pageInfo.request.perPage;
			pageInfo.response.totalFiles = 4;
			listener.onComplete(pageInfo, ILNetFolder.newVFolders(),
					null);
		} else {
			ILNetFolder parent = (ILNetFolder) parentFolder;
			ILNetDAO.listFilesWithPage(pageInfo,parent, this.getCredentail(),
					new OnCompleteHandler() {

						@Override
						public void onFail(ILIError error) {
							if (listener != null) {
								listener.onComplete(pageInfo, null, error);
							}
						}

						@Override
						public void onComplete(ILIResult obj) {
							if (listener != null) {
								// Casting null is legal, so the null check comes after the cast.
								// On success the DAO's paging info replaces the request's; on a
								// null result the request's pageInfo goes back with an empty list.
								ILPagingWebdavListResult result = (ILPagingWebdavListResult)obj;
								if(obj != null){
									List<ILEntry> entries = result.getResultList();
									for(ILEntry e : entries){
										e.setAccount(getCredentail());
									}
									listener.onComplete(result.getPagingInfo(),entries, null);
								}
								else{
									listener.onComplete(pageInfo,
											new ArrayList<ILEntry>(), null);
								}
							}
						}
					});
		}
	}

	/**
	 * Builds the folder from a relative path and delegates; the argument and connectivity checks
	 * happen in the overload it calls.
	 */
	public void listFilesWithPageV2(String relativePath, ILPagingInfo pageInfo,
			OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		ILNetFolder parentFolder = new ILNetFolder(getCredentail(),relativePath);
		listFilesWithPageV2(pageInfo, parentFolder, listener);
	}
	
	
	@Override
	public void listFilesWithPageV2(final ILPagingInfo pageInfo,final ILFolder parentFolder, final OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if (listener == null||(parentFolder != null && !(parentFolder instanceof ILNetFolder))) {
			throw new ILInvalidArgumentException();
		}			
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null,null,noNetError());
			return ;
		}

		ILNetFolder parent = null;
		if(parentFolder == null){
			parent = new ILNetFolder(getCredentail(),"/");
		}
		else{
			parent = (ILNetFolder)parentFolder;
		}
			
		ILNetDAO.listFilesWithPage(pageInfo,parent, this.getCredentail(),
					new OnCompleteHandler() {

						@Override
						public void onFail(ILIError error) {
							if (listener != null) {
								listener.onComplete(pageInfo, null, error);
							}
						}

						@Override
						public void onComplete(ILIResult obj) {
							if (listener != null) {
								ILPagingWebdavListResult result = (ILPagingWebdavListResult)obj;
								if(obj != null){
									List<ILEntry> entries = result.getResultList();
									for(ILEntry e : entries){
										e.setAccount(getCredentail());
									}
									listener.onComplete(result.getPagingInfo(),entries, null);
								}
								else{
									listener.onComplete(pageInfo,new ArrayList<ILEntry>(), null);
								}
							}
						}
					});
		
	}

	@Override
	public void listMusicWithPage(final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
		if(listener == null||itemNumInfo == null || itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllMusicWithPage(this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> entries = result.getResultList();
						for(ILEntry e : entries){
							e.setAccount(getCredentail());
						}
						// Music images are cached on the callback thread before the listener is
						// notified, so the listener runs only after caching returns.
						ILUtil.cacheMusicImages(entries);
						listener.onComplete(result.getItemNumInfo(), entries, null);
					}
					else{
						// A null result is answered with the caller's own itemNumInfo and an empty
						// list, with no error.
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}
	}


	@Override
	public void listMusicArtistWithPage(final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(listener == null||itemNumInfo == null || itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllArtistWithPage(this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> artists = result.getResultList();
						for(ILEntry e : artists){
							e.setAccount(getCredentail());
						}
						listener.onComplete(result.getItemNumInfo(), artists, null);
					}
					else{
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}		
	}


	@Override
	public void listMusicAlbumWithPage(final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(listener == null||itemNumInfo == null || itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllMusicAlbumWithPage(this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> albums = result.getResultList();
						for(ILEntry e : albums){
							e.setAccount(getCredentail());
						}
						listener.onComplete(result.getItemNumInfo(), albums, null);
					}
					else{
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}			
		
	}


	@Override
	public void listMusicGenreWithPage(final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(listener == null||itemNumInfo == null || itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllMusicGenreWithPage(this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> entries = result.getResultList();
						for(ILEntry e : entries){
							e.setAccount(getCredentail());
						}
						listener.onComplete(result.getItemNumInfo(), entries, null);
					}
					else{
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}				
	}


	@Override
	public void listPlayListWithPage(ILPagingInfo pageInfo, OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
		if (listener == null) {
			throw new ILInvalidArgumentException();
		}
		throw new ILUnhandledError("NOT IMPLEMETED YET");
	}


	@Override
	public void listMusicBy(ILSearchField type, String term,
			final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException{
		if(listener == null || term ==null||term.isEmpty() || itemNumInfo == null||itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listMusicBy(term,type,getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> entries = result.getResultList();
						for(ILEntry e : entries){
							e.setAccount(getCredentail());
						}
						listener.onComplete(result.getItemNumInfo(), entries, null);
					}
					else{
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}				
	}


	@Override
	public void listMovieWithPage(final ILItemNumInfo itemNumInfo,final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(listener == null){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllMovieWithPage( this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						// Failure passes null paging info rather than the caller's itemNumInfo,
						// unlike the music and photo listings.
						listener.onComplete(null, null, error);
					}					
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					// The response echoes the requested start index and count, sets
					// startIndexOfChildren to 0, and sets both totals to the number of entries
					// returned. For example, a start of 0 and a count of 50 that returns 12 movies
					// reports totals of 12.
					ILItemNumInfo info = new ILItemNumInfo();
					info.request.startIndex = itemNumInfo.request.startIndex;
					info.request.numberOfItems = itemNumInfo.request.numberOfItems;
					info.response.startIndexOfChildren = 0;
					if(obj != null){
						ILArrayListResult<ILEntry> result = (ILArrayListResult<ILEntry>)obj;
						List<ILEntry> entries = result.getList();
						for(ILEntry e : entries){
							e.setAccount(getCredentail());
						}
						info.response.totalNumberOfChildren = entries.size();
						info.response.totalNumberOfItems = entries.size();
						listener.onComplete(info, entries, null);
					}
					else{
						// A null result gives null paging info together with an empty list.
						listener.onComplete(null,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}				
	}


	@Override
	public void listPhotoWithPage(final ILItemNumInfo itemNumInfo, final OnPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(listener == null||itemNumInfo == null || itemNumInfo.request.numberOfItems == 0){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, null, noNetError());
		}
		else{
			ILNetDAO.listAllPhotoWithPage(this.getCredentail(), itemNumInfo, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(itemNumInfo, null, error);
					}					
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(obj != null){
						ILIpodListResult result = (ILIpodListResult)obj;
						List<ILEntry> entries = result.getResultList();
						for(ILEntry e : entries){
							e.setAccount(getCredentail());
						}
						listener.onComplete(result.getItemNumInfo(), entries, null);
					}
					else{
						listener.onComplete(itemNumInfo,new ArrayList<ILEntry>(),null);
					}
				}
			});
		}				
	}


	@Override
	public void deleteFiles(final List<ILEntry> fileList, final OnDeleteFilesCompleteListener listener) throws ILInvalidArgumentException {
		// The list may hold only net files and folders. An empty list passes this check, because
		// isValidType returns true when there are no entries.
		if (fileList == null||!isValidType(fileList)) {
			throw new ILInvalidArgumentException();
		}

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return ;
		}
		
		// An empty list completes at once with that same list and no request. If the listener is
		// null, the else branch sends the empty list to the DAO instead.
		if (fileList.size() == 0 && listener != null) {
			listener.onComplete(
					fileList,null);
		} else {
			ILNetDAO.deleteFiles(fileList,
					this.getCredentail(), new OnCompleteHandler() {
						@Override
						public void onComplete(ILIResult obj) {
							if (listener != null) {
								ILDeleteResults results = (ILDeleteResults)obj;
								// Success reports only the files the DAO actually deleted, so a
								// partial delete shows up as a shorter list. Failure reports the
								// whole input list together with the error.
								listener.onComplete(results.getSuccessDelFiles(), null);
							}
						}

						@Override
						public void onFail(ILIError error) {
							if (listener != null) {
								listener.onComplete(fileList, error);
							}
						}
					});

		}

	}

	@Override
	public boolean isExists(ILEntry f) {
		return false;
	}

	/**
	 * No network and failure both report a null entry and false. Success reports the entry and the
	 * exists flag taken from the DAO's result.
	 */
	public void isExists(final ILEntry f,final OnExistCompleteListener listener) throws ILInvalidArgumentException {
		if (listener == null||f == null) {
			throw new ILInvalidArgumentException();
		}

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null, false, noNetError());
			return ;
		}

		ILNetDAO.exists(f, this.getCredentail(), new OnCompleteHandler() {

			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null, false, error);
				}
			}

			@Override
			public void onComplete(ILIResult obj) {
				if(listener != null){
					ILFileExistResult result = (ILFileExistResult)obj;
					listener.onComplete(result.getEntry(),result.isExists(),null);
				}
			}
		});
	}

	@Override
	public void makeDirectory(final ILFolder folder,final OnMkDirectoryCompleteListener listener) throws ILInvalidArgumentException {
		if (listener == null||folder == null||(folder != null && !(folder instanceof ILNetFolder))) {
			throw new ILInvalidArgumentException();
		}	

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null,noNetError());
			return ;
		}
		
		folder.setAccount(getCredentail());
		
		ILNetDAO.makeDirectory((ILNetFolder) folder, this.getCredentail(),
				new OnCompleteHandler() {
					@Override
					public void onFail(ILIError error) {
						if (listener != null) {
							// The listener gets the same folder object on both paths; only the
							// error argument tells success from failure.
							listener.onComplete(folder, error);
						}
					}

					@Override
					public void onComplete(ILIResult obj) {
						if (listener != null) {
							listener.onComplete(folder,null);
						}
					}
				});
	}

	@Override
	public void copyFiles(final List<ILEntry> listSrc, final ILFolder dstFolder,
			final OnCopyFilesCompleteListener listener) throws ILInvalidArgumentException {
		if (listSrc == null||!isValidType(listSrc)||dstFolder ==null||!isValidType(dstFolder)||listSrc.isEmpty()) {
			throw new ILInvalidArgumentException();
		}	

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onError(noNetError());
			return ;
		}
		
		ILNetDAO.copyFiles(listSrc, (ILNetFolder) dstFolder,
				this.getCredentail(), new OnCompleteHandler() {

					@Override
					public void onUpdating(float process) {
						if(listener != null){
							listener.onProcess(process);
						}
					}					
					
					@Override
					public void onFail(ILIError error) {
						if (listener != null) {
							listener.onError(error);
						}
					}

					@Override
					public void onComplete(ILIResult obj) {
						ILCopyResults results = (ILCopyResults) obj;
						if (listener != null) {
							listener.onComplete(listSrc, dstFolder,results);
						}
					}
				});
	}

	@Override
	public void moveFiles(final List<ILEntry> listSrc,
			final ILFolder dstFolder, final OnMoveFilesCompleteListener listener) throws ILInvalidArgumentException {
		if (listSrc == null||!isValidType(listSrc)||dstFolder ==null||!isValidType(dstFolder)||listSrc.isEmpty()) {
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onError(noNetError());
			return ;
		}
		ILNetDAO.moveFiles(listSrc, (ILNetFolder) dstFolder,
				this.getCredentail(), new OnCompleteHandler() {

					@Override
					public void onUpdating(float process) {
						if(listener != null){
							listener.onProcess(process);
						}
					}					
					

					@Override
					public void onFail(ILIError error) {
						if (listener != null) {
							listener.onError(error);
						}
					}

					@Override
					public void onComplete(ILIResult obj) {
						ILMoveResults results = (ILMoveResults) obj;
						if (listener != null) {
							listener.onComplete(listSrc, dstFolder,results);
						}
					}
				});
	}

	@Override
	public void rename(final ILEntry source,final String renameStr,final OnRenameFileCompleteListener listener) throws ILInvalidArgumentException {

		if (source == null||!isValidType(source)||renameStr == null||renameStr.isEmpty()) {
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null,noNetError());
			return ;
		}
		ILNetDAO.renameFile(source, renameStr, getCredentail(),
				new OnCompleteHandler() {

					@Override
					public void onFail(ILIError error) {
						if(listener !=null)
							listener.onComplete(source, error);
					}

					@Override
					public void onComplete(ILIResult obj) {
						if (listener != null) {
							ILGenricResult<ILEntry> renamed = (ILGenricResult<ILEntry>)obj;
							listener.onComplete(renamed.getValue(), null);
						}
							
					}
				});
	}

	/**
	 * Every search variant goes through search with a fixed mode number: this one passes 0, and
	 * the photo, video and music variants pass 1, 2 and 3.
	 */
	public void searchWithPaging(ILPagingInfo pageInfo,ILFolder inFolder, String keyword,OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		search(pageInfo,0,inFolder, keyword, listener);
	}	
	
	public void searchPhotoWithPaging(ILPagingInfo pageInfo,ILFolder inFolder,String keyword, OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException{
		search(pageInfo, 1, inFolder, keyword, listener);
	}
	
	public void searchVideoWithPaging(ILPagingInfo pageInfo,ILFolder inFolder, String keyword,OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		search(pageInfo,2,inFolder, keyword, listener);
	}

	public void searchMusicWithPaging(ILPagingInfo pageInfo,ILFolder inFolder,String keyword,OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		search(pageInfo,3, inFolder, keyword, listener);
	}

	/**
	 * Needs a non-null net folder, a non-empty keyword and a listener. Results are handled like a
	 * paged folder listing, with entries stamped with the credential and the DAO's paging info
	 * returned.
	 */
	private void search(final ILPagingInfo pageInfo,int searchMode,final ILFolder inFolder,final String keyword,final OnDavPagingListCompleteListener listener) throws ILInvalidArgumentException {
		if(inFolder ==null||keyword == null||keyword.isEmpty()||listener==null||
				(inFolder != null && !(inFolder instanceof ILNetFolder))){
			throw new ILInvalidArgumentException();
		}
		

		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null,null,noNetError());
			return ;
		}
		else{
			ILNetFolder parent = (ILNetFolder)inFolder;
			ILNetDAO.searchWithPaging(pageInfo,searchMode,parent, keyword, getCredentail(),new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(pageInfo, null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						ILPagingWebdavListResult result = (ILPagingWebdavListResult)obj;
						if(obj != null){
							List<ILEntry> entries = result.getResultList();
							for(ILEntry e : entries){
								e.setAccount(getCredentail());
							}
							listener.onComplete(result.getPagingInfo(),entries, null);
						}
						else{
							listener.onComplete(pageInfo,new ArrayList<ILEntry>(),null);
						}
					}
				}
			});
		}		
	}
	
	/**
	 * Returns true only when every entry is a net file or net folder, and true for an empty list.
	 * The callers reject empty lists before this check runs.
	 */
	private boolean isNetType(List<ILEntry> fromList){
		boolean result = true;
		for(ILEntry e : fromList){
			if((e instanceof ILNetFile)||(e instanceof ILNetFolder)){
				continue;
			}
			else{
				result = false;
				break;
			}
		}
		return result;
	}
	
	/*************** download,query meta data,move,copy ************************/

	public void download(List<ILEntry> fromList, ILLocalFolder toFolder,	final OnDownloadCompleteListener listener) throws ILInvalidArgumentException {
		if (fromList == null || toFolder == null || fromList.isEmpty()||!isNetType(fromList)||
				!(toFolder instanceof ILLocalFolder)) {
			throw new ILInvalidArgumentException();
		}
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return;
		}
		
		ILNetDAO.downloadFiles(fromList, toFolder , getCredentail() , new OnCompleteHandler() {
	
			@Override
			public void onUpdating(float process) {
				if(listener != null){
					listener.onProcess(process);
				}
			}
			
			@Override
			public void onComplete(ILIResult obj) {
				ILDownloadResultsV2 result = (ILDownloadResultsV2)obj;
				if(listener != null){
					// The result's last error is passed even on success, so a partial failure can
					// arrive with both a result and an error.
					listener.onComplete(result , result.getLastError());
				}
			}
			
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null , error);
				}
			}
			@Override
			public void onStarted(Future<?> future) {
				if(listener != null){
					listener.onStarted(future);
				}				
			}
		});
		
	}
	
	/**
	 * Download followed by a metadata parse of the downloaded files, with progress split between
	 * the two steps. A DAO failure reports a null result together with the error.
	 */
	public void copyToLocalFolder(List<ILEntry> fromList, ILLocalFolder toFolder,final OnDownloadCompleteListener listener) throws ILInvalidArgumentException{
		if (fromList == null || toFolder == null || fromList.isEmpty()||!isNetType(fromList)||
				!(toFolder instanceof ILLocalFolder)) {
			throw new ILInvalidArgumentException();
		}
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return;
		}		
		
		ILNetDAO.downloadFiles(fromList, toFolder, getCredentail() ,  new OnCompleteHandler() {
			
			@Override
			public void onUpdating(float process) {
				LogUtils.printLog("process", "process="+process);
				if(listener != null){
					// Download progress is scaled into the first 90 of a 0–100 range. For example,
					// a download at 50 is reported as 45.
					listener.onProcess(0.9f * process);
				}				
			}
			
			@Override
			public void onComplete(ILIResult obj) {
				final ILDownloadResultsV2 result = (ILDownloadResultsV2)obj;
				List<ILEntry> localFiles = result.getSuccessDstFiles();
				// The parse step runs only when at least one file landed locally. Otherwise the
				// listener is told 100 right away and completes with the download result.
				if(localFiles.size() > 0){
					ILNetDAO.parseMetaData(localFiles, new OnCompleteHandler() {
						@Override
						public void onUpdating(float process) {
							if(listener != null){
								// Parse progress fills the last 10 points. For example, a parse at
								// 50 gives 90 + 5 = 95.
								listener.onProcess(90.0f + 0.1f * process);
							}
						}						
						
						@Override
						public void onFail(ILIError error) {
							// A parse failure still delivers the download result, but with the
							// parse error in place of the last download error.
							if(listener != null){
								listener.onComplete(result , error);
							}
						}
						
						@Override
						public void onComplete(ILIResult obj) {
							if(listener != null){
								listener.onComplete(result , result.getLastError());
							}							
						}
					});
				}else{
					if(listener != null){
						listener.onProcess(100);
						listener.onComplete(result , result.getLastError());
					}
				}					
			}
			
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null , error);
				}				
			}

			@Override
			public void onStarted(Future<?> future) {
				if(listener != null){
					listener.onStarted(future);
				}					
			}
		});
	}


	/**
	 * Download, then parse metadata, then delete the successfully downloaded sources from the
	 * device. Progress is split between download and parse in the same way as in
	 * copyToLocalFolder.
	 */
	public void moveToLocalFolder(List<ILEntry> fromList, ILLocalFolder toFolder,final OnDownloadCompleteListener listener) throws ILInvalidArgumentException {
		if (fromList == null || toFolder == null || fromList.isEmpty()||!isNetType(fromList)||
				!(toFolder instanceof ILLocalFolder)) {
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return;
		}		
		

		ILNetDAO.downloadFiles(fromList, toFolder,getCredentail(),new OnCompleteHandler() {
			
			@Override
			public void onUpdating(float process) {
				if(listener != null){
					listener.onProcess(0.9f * process);
				}					
			}
			
			@Override
			public void onComplete(ILIResult obj) {
				final ILDownloadResultsV2 result = (ILDownloadResultsV2)obj;
				final List<ILEntry> netFiles = result.getSuccessSrcFiles();
				// When no source downloaded successfully, the listener completes immediately and
				// nothing is deleted from the device.
				if(netFiles.isEmpty() && listener != null){
					listener.onComplete(result , result.getLastError());
				}
				else{
					List<ILEntry> localFiles = result.getSuccessDstFiles();
					if(localFiles.size() > 0){
						ILNetDAO.parseMetaData(localFiles, new OnCompleteHandler() {
							
							@Override
							public void onUpdating(float process) {
								if(listener != null){
									listener.onProcess(90.0f + 0.1f * process);
								}
							}							
							
							@Override
							public void onFail(ILIError error) {
								// A parse failure is routed into this handler's own onComplete, so
								// the successfully downloaded sources are still deleted.
								onComplete(null);
							}
							
							@Override
							public void onComplete(ILIResult obj) {
								// Whether the delete succeeds or fails, the listener receives the
								// download result and its last download error; the delete's own
								// error is not passed on.
								ILNetDAO.deleteFiles(netFiles,getCredentail(),new OnCompleteHandler() {
									
									@Override
									public void onFail(ILIError error) {
										if(listener != null){
											listener.onComplete(result , result.getLastError());
										}										
									}
									
									@Override
									public void onComplete(ILIResult obj) {
										if(listener != null){
											listener.onComplete(result , result.getLastError());
										}										
									}
								});
							}
						});
					}
					else{
						// With no local files to parse, the sources are deleted directly. Progress
						// jumps to 100 only when that delete succeeds.
						ILNetDAO.deleteFiles(netFiles,getCredentail(),new OnCompleteHandler() {
							
							@Override
							public void onFail(ILIError error) {
								if(listener != null){
									listener.onComplete(result , result.getLastError());
								}								
							}
							
							@Override
							public void onComplete(ILIResult obj) {
								if(listener != null){
									listener.onProcess(100);
									listener.onComplete(result , result.getLastError());
								}								
							}
						});						
					}
				}	
				
			}
			
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null  , error);
				}
			}
			
			@Override
			public void onStarted(Future<?> future) {
				if(listener != null){
					listener.onStarted(future);
				}				
			}
		});
	}

	public void copyToSecureFolder(List<ILEntry> fromList, ILLocalFolder toFolder, String password,final OnDownloadCompleteListener listener) throws ILInvalidArgumentException {
		// Delegates with a null question-and-answer value.
		copyToSecureFolder(fromList, toFolder, password, null ,listener);
	}

	/**
	 * Download into a secured local folder protected by a non-empty password and an optional
	 * question and answer. There is no metadata step, and progress is forwarded unscaled.
	 */
	public void copyToSecureFolder(List<ILEntry> fromList, ILLocalFolder toFolder,	String password, final ILQnA qa,final OnDownloadCompleteListener listener)throws ILInvalidArgumentException {
		if (fromList == null || toFolder == null || fromList.isEmpty()||!isNetType(fromList)||
				!(toFolder instanceof ILLocalFolder)||password == null||password.isEmpty()) {
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return;
		}		

		ILNetDAO.downloadFiles(fromList, toFolder, getCredentail(), password,qa,new OnCompleteHandler() {
			
			@Override
			public void onUpdating(float process) {
				LogUtils.printLog("process", "process="+process);
				if(listener != null){
					listener.onProcess(process);
				}
			}
			
			@Override
			public void onComplete(ILIResult obj) {
				ILDownloadResultsV2 result = (ILDownloadResultsV2)obj;
				result.getSuccessDstFiles();
				if(listener != null){
					listener.onComplete(result , result.getLastError());
				}											
			}
			
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null , error);
				}		
			}

			@Override
			public void onStarted(Future<?> future) {
				if(listener != null){
					listener.onStarted(future);
				}	
				
			}
		});
	}

	public void moveToSecureFolder(List<ILEntry> fromList, ILLocalFolder toFolder, String password, final OnDownloadCompleteListener listener) throws ILInvalidArgumentException {
		// Delegates with a null question-and-answer value.
		moveToSecureFolder(fromList, toFolder, password, null,listener);
	}

	/**
	 * Secured download followed by deletion of the successfully downloaded sources. This path has
	 * no metadata parse and no progress scaling.
	 */
	public void moveToSecureFolder(List<ILEntry> fromList, ILLocalFolder toFolder,	String password, ILQnA qa,final OnDownloadCompleteListener listener)	throws ILInvalidArgumentException {
		if (fromList == null || toFolder == null || fromList.isEmpty()||!isNetType(fromList)||
				!(toFolder instanceof ILLocalFolder)||password == null||password.isEmpty()) {
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onComplete(null , noNetError());
			return;
		}		
		

		ILNetDAO.downloadFiles(fromList, toFolder, getCredentail(), password,qa , new OnCompleteHandler() {
			
			@Override
			public void onUpdating(float process) {
				if(listener != null){
					listener.onProcess(process);
				}
			}
			
			@Override
			public void onComplete(ILIResult obj) {
				final ILDownloadResultsV2 result = (ILDownloadResultsV2)obj;
				result.getSuccessDstFiles();
				final List<ILEntry> netFiles = result.getSuccessSrcFiles();
				if(netFiles.isEmpty() && listener != null){
					listener.onComplete(result , result.getLastError());
				}
				else{
					// Unlike moveToLocalFolder, a delete failure is reported with the delete
					// error, and a successful delete clears the error to null even when some
					// downloads failed.
					ILNetDAO.deleteFiles(netFiles, getCredentail(),new OnCompleteHandler(){

						@Override
						public void onFail(ILIError error) {
							if(listener != null){
								listener.onComplete(result , error);
							}							
						}

						@Override
						public void onComplete(ILIResult obj) {
							if(listener != null){
								listener.onComplete(result , null);
							}							
						}
					});
				}				
			}
			
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onComplete(null , error);
				}	
			}

			@Override
			public void onStarted(Future<?> future) {
				if(listener != null){
					listener.onStarted(future);
				}	
				
			}
		});
	}

	/**
	 * Returns true only when every entry is a local file or local folder, and true for an empty
	 * list.
	 */
	private boolean isLocalType(List<ILEntry> fromList){
		boolean result = true;
		for(ILEntry e : fromList){
			if((e instanceof ILLocalFile)||(e instanceof ILLocalFolder))
				continue;
			else{
				result = false;
				break;
			}
		}
		return result;
	}



	/**
	 * Reads free space by sending a login request and parsing the freeSpace field of the reply.
	 * The value is -1 when there is no network, when the request fails, or when the field cannot
	 * be parsed.
	 */
	public void getServerFreeSpace(final OnFreeSpaceListener listener) {
		if (listener == null) {
			throw new ILInvalidArgumentException();
		}			
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.getFreeSpace(-1L, noNetError());
			return ;
		}
		
		ILCredential currentCredential = getCredentail();
		ILNetDAO.httpLogin(currentCredential, new OnCompleteHandler() {

			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.getFreeSpace(-1L, error);
				}
			}

			@Override
			public void onComplete(ILIResult obj) {
				ILLoginResult result = (ILLoginResult)obj;
				ILLoginInfo secrets = result.getInfo();
				String freeSpace = secrets.freeSpace;
				long size = -1L;
				ILError error = null;				
				try {
					// A reply value such as "abc" leaves size at -1 and attaches an
					// INVALID_SERVER_RESP error, and the listener is still called once.
					size = Long.parseLong(freeSpace);
				} catch (NumberFormatException e) {
					error = new ILError(ILIError.SERVER_ERROR,ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER,e,false);
				}
				listener.getFreeSpace(size, error);
			}
		});
	}

	public boolean isP2P(){
		return conState_ == P2P_CONNECT;
	}
	
	public boolean hasLogin(){
		return (currentSessionId_ != null);
	}
	
	/**
	 * Builds a tunnel from the profile's P2P info and account. A positive value is the tunnel
	 * port; the connection state itself is changed only by the caller, through gotoP2PState.
	 */
	private void doConnectP2P(final OnServiceConnectListener listener){
		ILFileServiceMgr.buildP2PTunnel(profile.sinfo, profile.saccount, profile.spassword, new OnP2PConnectListener() {
			
			@Override
			public void onConnect(int portAndCode) {
				LogUtils.printLog("p2p", "==build p2p channel(portOrCode="+portAndCode+")==");
				if(portAndCode>0){
					p2pPort_ = portAndCode;
					listener.onResponse(true, null,null);
				}
				else {
					// A value of -3 maps to WRONG_USER_PASS. Any other non-positive value maps to
					// P2P_CHANNEL_FAIL with the value appended, so -5 becomes "...(-5)".
					String s = (portAndCode == -3 ? ILIError.Reason.WRONG_USER_PASS : ILIError.Reason.P2P_CHANNEL_FAIL+"("+portAndCode+")");
					listener.onResponse(false, null,new ILError(ILIError.P2P_ERROR,s,ILIError.UAction.CHECK_NET,null,false));
				}
			}
		});
	}
	
	/**
	 * Drops any P2P tunnel, points the credential at the profile's IP address, and then runs a
	 * connection test against it.
	 */
	private void doConnectWiFi(final OnServiceConnectListener listener){
		ILFileServiceMgr.disconnectP2PTunnel();
		// Calling getCredentail here makes sure the credential field passed to connectTest below
		// has been created.
		getCredentail().updateWifiIP(profile.sip);
		ILNetDAO.connectTest(credential,new OnCompleteHandler(){
			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onResponse(false, null,error);
				}		  			
			}
			
			@Override
			public void onComplete(ILIResult obj) {	
				ILBoolResult result = (ILBoolResult)obj;
				boolean isConnectable = result.getValue();
				// An unreachable device is reported as false with a socket-timeout error, and a
				// reachable one as true with no error.
				ILError e = new ILError(ILIError.WITHOUT_NET_ERROR, ILIError.Reason.SOCKET_TIMEOUT, ILIError.UAction.DO_LATER, null, false);
				listener.onResponse(isConnectable, null , isConnectable?null:e);
			}
		});
	}
	
	public void connect(final OnServiceConnectListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onResponse(false, null,noNetError());
			return ;
		}

		// connection modes: 0 = auto, 2 = IP only, 4 = P2P only
		int connMode = profile.getConnMode();
		if (connMode == 0)
			connectAuto(listener);
		else if (connMode == 2) {
			if (profile.isOnlyP2P())
				listener.onResponse(false, null,
						new ILError(900, "No ip setting", "Check Setting",
								null, false));
			else
				doConnectWiFi(new OnServiceConnectListener() {

					@Override
					public void onResponse(boolean isConnect,
							ILLoginInfo secrets, ILIError error) {
						// resetMutux is not called on this path, so the state moves only if the
						// opposite flag is not already set by an earlier connect. The state is
						// updated before the listener is called.
						if (isConnect)
							gotoWiFiState();
						listener.onResponse(isConnect, null, error);
					}
				});
		} else if (connMode == 4) {
			if (profile.isOnlyWiFi())
				listener.onResponse(false, null,
						new ILError(900, "No uid setting", "Check Setting",
								null, false));
			else
				doConnectP2P(new OnServiceConnectListener() {

					@Override
					public void onResponse(boolean isConnect,
							ILLoginInfo secrets, ILIError error) {
						if (isConnect)
							gotoP2PState();
						listener.onResponse(isConnect, null, error);
					}
				});
		} else {
			listener.onResponse(
					false,
					null,
					new ILError(900, "Invalid connect mode",
							ILIError.UAction.INFO_ADMIN, null, false));
		}
	}

	/**
	 * Clears the winner flags, then connects by Wi-Fi only or P2P only according to the profile.
	 * Otherwise it tries Wi-Fi first and falls back to P2P.
	 */
	public void connectAuto(final OnServiceConnectListener listener) {
		if (!netUtil.isConnected(ILApplication.getContext())) {
			listener.onResponse(false, null, noNetError());
			return;
		}

		resetMutux();
		if (profile.isOnlyWiFi()) {
			doConnectWiFi(new OnServiceConnectListener() {
				@Override
				public void onResponse(boolean isConnect, ILLoginInfo secrets,
						ILIError error) {
					if (isConnect)
						gotoWiFiState();
					listener.onResponse(isConnect, null, error);
				}
			});
		} else if (profile.isOnlyP2P()) {
			doConnectP2P(new OnServiceConnectListener() {

				@Override
				public void onResponse(boolean isConnect,
						ILLoginInfo secrets, ILIError error) {
					if (isConnect)
						gotoP2PState();
					listener.onResponse(isConnect, null, error);
				}
			});
		} else {
			doConnectWiFi(new OnServiceConnectListener() {
				@Override
				public void onResponse(boolean isConnect, ILLoginInfo secrets,
						ILIError error) {
					if (isConnect) {
						gotoWiFiState();
						listener.onResponse(isConnect, null, null);
						return;
					}

					// Wi-Fi failed, so P2P is tried next. The listener then receives only the P2P
					// outcome, and the Wi-Fi error is dropped.
					doConnectP2P(new OnServiceConnectListener() {

						@Override
						public void onResponse(boolean isConnect,
								ILLoginInfo secrets, ILIError error) {
							if (isConnect)
								gotoP2PState();
							listener.onResponse(isConnect, null, error);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Logs in with the stored credential, which goes through connect first when the state is still
	 * DISCONNECT.
	 */
	public void login(final OnServiceConnectListener listener){		
		login(getCredentail() , listener);
	}
	
	public void login(String pass,final OnServiceConnectListener listener){
		// An empty or null password is reported as wrong user or password without any request.
		if(pass == null||pass.isEmpty()){
			if(listener!= null){
				listener.onResponse(false, null,new ILError(ILIError.USER_PASS_ERROR,ILIError.Reason.WRONG_USER_PASS,ILIError.UAction.PLEASE_TRY_AGAIN,null,false));
			}
		}
		else{
			ILCredential dbCredential = getCredentail();
			// A password equal to the stored one uses the normal login. A different one logs in
			// with a one-time credential that has the same ip, port and user, and the profile is
			// left unchanged.
			if(pass.equals(dbCredential.getUserPass())){
				login(listener);
			}
			else{
				ILCredential oneTimeCredential = new ILCredential(dbCredential.getIp(),dbCredential.getPort(),dbCredential.getUserName(),pass);
				login(oneTimeCredential,listener);
			}
		}		
	}
	
	/**
	 * Moves to IP state only if P2P has not already claimed the connection since the last reset;
	 * doing so also sets the tunnel port back to 0. It is synchronized with gotoP2PState so the
	 * two callbacks cannot interleave.
	 */
	synchronized private void gotoWiFiState(){
		if(!this.isP2POk_) {
			p2pPort_    = 0;
			conState_   = IP_CONNECT;
			this.isWiFiOk_ = true;
		}		
	}

	/**
	 * Moves to P2P state only if Wi-Fi has not already claimed the connection since the last
	 * reset; the tunnel port set by doConnectP2P is kept.
	 */
	synchronized private void gotoP2PState(){
		if(!this.isWiFiOk_) {
			conState_   = P2P_CONNECT;
			this.isP2POk_ = true;
		}
	}
	
	/**
	 * Clears both winner flags without taking the lock that the two goto methods use.
	 */
	private void resetMutux(){
		isP2POk_   = false;
		isWiFiOk_ = false;		
	}
	
	/**
	 * Connect, then log in with the given credential. A failed connect is reported as false with
	 * the connect error.
	 */
	private void ConnectThenLogin(final ILCredential credential,final OnServiceConnectListener listener) {
		// Once connect succeeds, a goto method has moved conState_ away from DISCONNECT, so the
		// nested login goes straight to the P2P or IP branch.
		connect(new OnServiceConnectListener() {				
			@Override
			public void onResponse(boolean isConnect, ILLoginInfo secrets,ILIError error) {
				if(isConnect){
					login(credential,listener);
				}
				else{
					listener.onResponse(false, null,error);
				}
			}
		});
	}

	/**
	 * While disconnected this connects first and then re-enters login. In P2P state it rebuilds
	 * the tunnel before logging in, and in IP state it drops any tunnel and logs in directly.
	 */
	private void login(final ILCredential credential,final OnServiceConnectListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onResponse(false, null,noNetError());
			return ;
		}

		if (conState_ == DISCONNECT) {
			ConnectThenLogin(credential, listener);
			return;
		}

		if (isP2P()) {
			ILFileServiceMgr.buildP2PTunnel(profile.sinfo,profile.saccount,profile.spassword, new OnP2PConnectListener() {

				@Override
				public void onConnect(int portAndCode) {
					LogUtils.printLog("p2p", "==build p2p channel(portOrCode="+ portAndCode + ")==");
					if(portAndCode>0){
						// The new tunnel port is written into the profile, the cached credential
						// and the passed credential, which may be a one-time credential. doLogin's
						// updateProfile then saves the profile with this port.
						getProfile().sport =portAndCode; 
						getCredentail().setPort(portAndCode);
						credential.setPort(portAndCode);
						LogUtils.printLog("p2p", "do Login ...... ");
						doLogin(credential,listener);
					}
					else {
						String s = (portAndCode == -3 ? ILIError.Reason.WRONG_USER_PASS : ILIError.Reason.P2P_CHANNEL_FAIL+"("+portAndCode+")");
						listener.onResponse(false, null,new ILError(ILIError.P2P_ERROR,s,ILIError.UAction.CHECK_NET,null,false));
					}
				}
			});
		}
		else{
			ILFileServiceMgr.disconnectP2PTunnel();
			doLogin(credential, listener);
		}
	}

	/**
	 * Sends the login request. On success it stores the server name, session and MAC, saves the
	 * profile, and reports the login info; failure leaves all those fields unchanged.
	 */
	private void doLogin(final ILCredential credential, final OnServiceConnectListener listener) {
		LogUtils.printLog("doLogin", "doLogin reset" + currentSessionId_);
		ILNetDAO.httpLogin(credential, new OnCompleteHandler() {

			@Override
			public void onFail(ILIError error) {
				if(listener != null){
					listener.onResponse(false, null , error);
				}
			}

			@Override
			public void onComplete(ILIResult obj) {
				ILLoginResult result = (ILLoginResult) obj;
				ILLoginInfo values = result.getInfo();
				serverName_ = values.serverName;
				currentSessionId_ = null;
				currentSessionId_ = values.sessionString;
				macAddr_ = values.macsString;
				// The MAC from the reply is copied into the profile so that updateProfile saves
				// it.
				profile.smac = macAddr_;
				updateProfile();
				LogUtils.printLog("doLogin", "currentSessionId_"+ currentSessionId_);
				if (listener != null) {
					listener.onResponse(true,values, null);
				}
			}
		});
	}
	
	private void updateProfile(){
		// The result of the update is only logged; a failed save is not reported to any listener.
		boolean updateOk = ILServiceProfileDAO.updateServiceProfile(ILApplication.getContext(), this.getProfile());
		LogUtils.printLog(TAG, "updateServiceProfile ="+ updateOk);
	}
	
	
	/*********	device setting apis	**********/	
	
	public void resetToFactorySetting(final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.resetToFactorySetting(getCredentail(), adminSession_, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null ){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						ILSettingResult result = (ILSettingResult)obj;
						if(obj != null){
							ILFileServiceMgr.setActiveNetFileService((ILNetFileService)null);
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
		}
	}

	/**
	 * Sends no session, only the credential. A null result throws ILUnhandledError on the callback
	 * thread.
	 */
	public void getFirmwareVersion(final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.getFirmwareVersion(getCredentail(), new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null ){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						ILSettingResult result = (ILSettingResult)obj;
						if(obj != null){
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
		}
	}
	
	/**
	 * Uses the caller's session. Success clears the active net service in the same way as a
	 * factory reset.
	 */
	public void shutDownOrReboot(final boolean isShutDown,int afterMinutes,String session,final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.shutDownOrReboot(isShutDown,afterMinutes,getCredentail(), session, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null ){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						ILSettingResult result = (ILSettingResult)obj;
						if(obj != null){
							ILFileServiceMgr.setActiveNetFileService((ILNetFileService)null);
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
		}
	}

	/**
	 * Uses the admin session captured by loginWith.
	 */
	public void shutDownOrReboot(boolean isShutDown,int afterMinutes,OnSettingCompleteListener listener){
		shutDownOrReboot(isShutDown, afterMinutes, adminSession_, listener);
	}

	/**
	 * Failure messages get ":setHostName error" appended, which tells them apart from the other
	 * setting calls.
	 */
	public void setHostName(String hostName,String session,final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			LogUtils.printLog("login", "set host name session="+session);
			ILNetDAO.setHostName(hostName,getCredentail(),session,new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error1) {
					if(listener != null ){
						listener.onComplete(error1.getCode(), error1.toString()+":setHostName error", null, error1);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						if(obj != null){
							ILSettingResult result = (ILSettingResult)obj;
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
			
		}
	}
	
	
	public void setHostName(String hostName,final OnSettingCompleteListener listener){
		setHostName(hostName, adminSession_ , listener);
	}
		
	/**
	 * The session is checked by fetching network info with it, so the listener gets that request's
	 * server code, message, data or error.
	 */
	public void isAdminSessionVailid(String sessionId,final OnSettingCompleteListener listener){
		getNetworkInfo(sessionId,listener);
	}
	
	/**
	 * Failure messages get ":getNetworkInfo error" appended. A null result throws ILUnhandledError
	 * on the callback thread.
	 */
	private void getNetworkInfo(String session,final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.getNetworkInfo(getCredentail(), session, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error1) {
					if(listener!=null){
						listener.onComplete(error1.getCode(), error1.toString()+":getNetworkInfo error", null, error1);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener!=null){
						if(obj != null){
							ILSettingResult result = (ILSettingResult)obj;
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
		}
	}
	
	/**
	 * Uses the admin session captured by loginWith.
	 */
	private void getNetworkInfo(final OnSettingCompleteListener listener){
		getNetworkInfo(adminSession_, listener);
	}
	
	/**
	 * Sends a login request and builds disk info from the free and used space in the reply. The
	 * request does not change currentSessionId_ or the profile.
	 */
	public void getDiskInfo(final OnSettingCompleteListener listener){		
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.httpLogin(getCredentail(), new OnCompleteHandler(){
				@Override
				public void onFail(ILIError error) {
					if(listener != null){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}					
				}
				@Override
				public void onComplete(ILIResult obj) {
					ILLoginResult result = (ILLoginResult)obj;
					ILLoginInfo values = result.getInfo();
					long total = 0L;
					String freeSpace = values.freeSpace;
					String usedSpace = values.usedSpace;
					try{
						LogUtils.printLog("disk", "free="+freeSpace+" ,used="+usedSpace);
						long free = Long.parseLong(freeSpace);
						long used = Long.parseLong(usedSpace);
						// The total is free plus used. For example, free "300" and used "700"
						// report availableSpace "300" and totalSpace "1000"; if either value
						// cannot be parsed, an INVALID_SERVER_RESP error is reported instead.
						total = free + used;
					}
					catch(NumberFormatException e){
						ILError error = new ILError(ILIError.SERVER_ERROR,ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER,e,false);
						if(listener != null){
							listener.onComplete(error.getCode(), error.toString(), null, error);
						}
						return;
					}
					LogUtils.printLog("disk", "total="+total);
					Map<String,String> dataMap = new HashMap<String, String>(2);
					dataMap.put("availableSpace",values.freeSpace);
					dataMap.put("totalSpace", String.valueOf(total));
					if(listener != null){
						// A successful result is reported with code 0 and a fixed message, and its
						// data is the two-entry map built above.
						listener.onComplete(0,"operation done",dataMap,null);		
					}									
				}
			});
		}
	}	
	
	/**
	 * Logs in as the given admin, then adds the user using the session from that login. All four
	 * strings must be non-empty and the listener non-null.
	 */
	public void addUser(String adminName,String adminPass,final String userName,final String userPass,final OnSettingCompleteListener listener) throws ILInvalidArgumentException{
		if(		adminName ==null||adminName.isEmpty()
				||adminPass ==null||adminPass.isEmpty()
				||userName ==null||userName.isEmpty()
				||userPass ==null||userPass.isEmpty()
				||listener ==null){
			throw new ILInvalidArgumentException();
		}
		
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			loginWith(adminName, adminPass, new OnLoginCompleteListener() {
				
				@Override
				public void onLoginResult(boolean isSuccess,
						final ILLoginInfo secrets, ILIError error) {
					if(isSuccess){
						try {
							String token = secrets.sessionString;
							// The new user's password is encrypted with the cipher modulus and
							// public value from this login reply. Any exception during encryption
							// or the add call is reported as CIPHER_FAIL.
							String encryptPass = ILUtil.crypt(secrets.cipherModulus, secrets.cipherPublic, userPass);
							addUserWithSession(userName, encryptPass, token, listener);
						} catch (Exception e) {
							ILError cipherError = new ILError(ILIError.CLIENT_ERROR,ILIError.Reason.CIPHER_FAIL,ILIError.UAction.INFO_ADMIN,e,false);
							listener.onComplete(cipherError.getCode(), cipherError.toString(), null, cipherError);
						}
					}
					else{
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
			});
		}
	}
	
	/**
	 * Logs in with a one-time credential at the current ip and port. It does not change
	 * currentSessionId_ or the profile.
	 */
	public void loginWith(String userName,String userPass,final OnLoginCompleteListener listener)throws ILInvalidArgumentException{
		if(		userName ==null||userName.isEmpty()
				||userPass ==null||userPass.isEmpty()
				||listener ==null){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			listener.onLoginResult(false, null, noNetError());	
		}
		else{
			ILCredential currentCredential = getCredentail();
			ILCredential anotherPeople = new ILCredential(currentCredential.getIp(),currentCredential.getPort(),userName,userPass);
			final String fuserName = userName;
			ILNetDAO.httpLogin(anotherPeople, new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error1) {
					if(listener != null){
						listener.onLoginResult(false, null, error1);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					ILLoginResult result = (ILLoginResult)obj;
					final ILLoginInfo secrets = result.getInfo();
					// The name match ignores case, so "Admin" also updates adminSession_ and
					// becomes the default for later setting calls.
					if(fuserName.equalsIgnoreCase("admin")){
						adminSession_ = secrets.sessionString;
					}
					if(listener != null){
						listener.onLoginResult(true, secrets, null);
					}
				}
			}); 
		}
	}

	/**
	 * The password is sent as given, so it must already be encrypted with the server's cipher
	 * values, as addUser does.
	 */
	public void addUserWithSession(String userName,String encryptUserPass,String adminSession,final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.addUser(userName, encryptUserPass, adminSession, getCredentail(), new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null ){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener != null){
						ILSettingResult result = (ILSettingResult)obj;
						if(obj != null){
							listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
						}
						else{
							throw new ILUnhandledError();
						}						
					}
				}
			});
		}
	}
	
	/**
	 * Logs in as the user, encrypts the old and new passwords with the cipher values from that
	 * reply, and finishes in changePassFinal.
	 */
	public void changePassword(final String userName,final String userPass,final String newPass,final OnSettingCompleteListener listener) throws ILInvalidArgumentException{
		if(		userName ==null||userName.isEmpty()
				||userPass ==null||userPass.isEmpty()
				||newPass ==null||newPass.isEmpty()
				||listener ==null){
			throw new ILInvalidArgumentException();
		}
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			loginWith(userName, userPass, new OnLoginCompleteListener() {
				
				@Override
				public void onLoginResult(boolean isSuccess,
						final ILLoginInfo secrets, ILIError error) {
					if(isSuccess){
						try {
							LogUtils.printLog("set", "session="+secrets.sessionString);
							String session = secrets.sessionString;
							String encryptPass = ILUtil.crypt(secrets.cipherModulus, secrets.cipherPublic, userPass);
							String encryptNewPass = ILUtil.crypt(secrets.cipherModulus, secrets.cipherPublic, newPass);
							changePassFinal(userName, encryptPass, encryptNewPass, session, newPass, listener);
						} catch (Exception e) {
							// Encryption or call failures are reported as code -1, with an
							// ILTaskFail that carries the exception's message.
							listener.onComplete(-1, e.getMessage(), null, new ILTaskFail(e.getMessage(), e));
						}
					}
					else{
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}
				}
			});
		}

	}
	
	/**
	 * cleanNewPass is the unencrypted new password. It is stored in the profile only after the
	 * server returns code 0 for the profile's own account.
	 */
	public void changePassFinal(final String userName,String encryptUserPass,String encryptenewPass,String session,final String cleanNewPass,final OnSettingCompleteListener listener){
		if(!netUtil.isConnected(ILApplication.getContext())){
			ILError error = noNetError();
			listener.onComplete(error.getCode(), error.toString(), null, error);
		}
		else{
			ILNetDAO.changePassword(userName,encryptUserPass,encryptenewPass, session, getCredentail(), new OnCompleteHandler() {
				
				@Override
				public void onFail(ILIError error) {
					if(listener != null ){
						listener.onComplete(error.getCode(), error.toString(), null, error);
					}					
				}
				
				@Override
				public void onComplete(ILIResult obj) {
					if(listener!=null){
						ILSettingResult result = (ILSettingResult)obj;
						if(result == null){
							// A null result throws on the callback thread and the listener is not
							// called.
							throw new ILUnhandledError();
						}
						// Only a code of 0 for the profile's own account updates the stored
						// password. Clearing the cached credential makes getCredentail rebuild it
						// with the new password, and updateProfile then saves the profile.
						if(result.getCode() == 0 && userName.equals(profile.saccount)){
							profile.spassword = cleanNewPass;
							credential = null;
							updateProfile();
						}
						listener.onComplete(result.getCode(), result.getMsg(), result.getData(), null);
					}
				}
			});		
		}		
	}

	/**
	 * Returns true only when every entry is a net file or net folder. An empty list gives true,
	 * which is why deleteFiles handles the empty case separately.
	 */
	private boolean isValidType(List<ILEntry> entries){
		boolean result = true;
		for(ILEntry e : entries){
			if(isValidType(e))
				continue;
			else{
				result = false;
				break;
			}
		}
		return result;
	}
	
	private boolean isValidType(ILEntry f){
		// A null entry fails both instanceof tests and so counts as invalid.
		return (f instanceof ILNetFolder)||(f instanceof ILNetFile);
	}
	
	
}
