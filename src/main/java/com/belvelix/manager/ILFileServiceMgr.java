/*
 * Static hub that hands out file services and tracks which network service is active. Local
 * services come from the primary external storage plus the paths ILStorageUtil reports for
 * external SD cards. Network services are built from stored ILServiceProfile rows. autoConnectV2
 * takes the most recently active profile, connects, saves it as active and then logs in, updating
 * the shared currentActiveService along the way. A static initializer binds ILP2pService when the
 * class loads, and the Connection callbacks set or clear p2pService, so the P2P helpers return -99
 * until binding completes.
 */
package com.belvelix.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.belvelix.dao.ILServiceProfile;
import com.belvelix.dao.ILServiceProfileDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.p2p.ILP2pService;
import com.belvelix.util.ILLoginInfo;
import com.belvelix.util.ILNetUtil;
import com.belvelix.util.ILStorageUtil;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.ILBonjourWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ILFileServiceMgr {

	private static final String TAG = "ILFileServiceMgr";
	/**
	 * Stays null until the first getThumbnailPath or getMountPoint call, then is built once and
	 * never rebuilt, so cards attached later are missing from it.
	 */
	private static List<String> sdcardMountPoints;
	/**
	 * Package-private shared state; the autoConnect methods and the setters write it, and
	 * getActiveNetFileService and getActiveSessionId read it.
	 */
	static ILNetFileService currentActiveService;
	public static Context appContext;

	private static ILNetUtil netUtil = new ILNetUtil(ILApplication.getContext());

	private static ILNetFileService currentConnectedNetFileService;
	
	private static ILBonjourWorker bonjourWorker;
	
	public static interface OnServiceFoundListener{
		public void onServiceFound(String domain, String ip,String p2pUid);
	}
	
	@Deprecated
	public static String getThumbnailPath(String fileUri) {
		// The first call also creates the thumbnail folders, so this happens once per process.
		if(sdcardMountPoints == null) {
			buildSdCardMountPoints();
			buildThumbnailDirectories();
		}
		for (String mountPath : sdcardMountPoints) {
			if (fileUri.startsWith("file://" + mountPath)) {
				fileUri = mountPath + ILUtil.SDCARD_THUMBNAIL_PATH;
				break;
			}
		}

		return fileUri;
	}
	
	public static String getMountPoint(String fileUri) {
		if(sdcardMountPoints == null) {
			buildSdCardMountPoints();
			buildThumbnailDirectories();
		}
		for (String mountPath : sdcardMountPoints) {
			if (fileUri.startsWith("file://" + mountPath)) {
				fileUri = "file://" + mountPath;
				break;
			}
		}

		return fileUri;
	}


	/**
	 * Primary storage is added first and the SD-card paths follow in HashSet order, which sets the
	 * match order used by the lookups above.
	 */
	private static void buildSdCardMountPoints() {
		sdcardMountPoints = new ArrayList<String>(2);
		sdcardMountPoints.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		final HashSet<String> sdcards = ILStorageUtil.getExtSdCardPaths();
		for (String path : sdcards) {
			sdcardMountPoints.add(path);
		}
	}


	/**
	 * Each mount gets a thumbnail folder holding an empty .nomedia file, the Android marker that
	 * tells the media scanner to skip a folder. A creation failure is only logged, so the loop
	 * goes on to the next mount.
	 */
	private static void buildThumbnailDirectories() {
		if(null != sdcardMountPoints) {
			for(String mountPath: sdcardMountPoints) {
				File thumbFile = new File(mountPath + ILUtil.SDCARD_THUMBNAIL_PATH);
				thumbFile.mkdirs();
				File nomediaFile = new File(thumbFile, ".nomedia");
				try {
					nomediaFile.createNewFile();
				} catch (Throwable e) {
					Log.e(TAG, ".nomedia not created="+e.toString());
				}
			}
		}
	}

	/**
	 * Builds new service objects on every call rather than caching them. Primary storage is named
	 * "Primary" and flagged true; each SD card is named after its folder and flagged false.
	 */
	public static List<ILLocalFileService> getLocalFileServices() {
		List<ILLocalFileService> entries = new ArrayList<ILLocalFileService>(2);
		entries.add(new ILLocalFileService(Environment.getExternalStorageDirectory().getAbsolutePath(),"Primary", true));
			final HashSet<String> sdcards = ILStorageUtil.getExtSdCardPaths();
			for (String path : sdcards) {
				entries.add(new ILLocalFileService(path, ILEntry.getFolderName(path), false));
			}
		return entries;
	}


	/**
	 * Only the first USB path is used. A securefolder directory is created under it before the
	 * service is built; the result is null when no USB path exists.
	 */
	public static ILLocalFileService getUsbFileService() {
        ILLocalFileService result = null;
        List<String> path = ILStorageUtil.getUsbTokenPath();
        if (path.size() > 0) {
            File secureForlderPath = new File(path.get(0) + "/securefolder");
            secureForlderPath.mkdirs();
            result = new ILLocalFileService(path.get(0), ILEntry.getFolderName(path.get(0)), false, true);
        }
        return result;
    }


    /**
     * The profile list is read before clearAllActive runs, so it still reflects the last active
     * server. On a successful connect the profile is marked active, saved and made current before
     * login starts. The listener receives the login result. currentActiveService keeps the
     * connected service even if login then fails.
     */
    public static void autoConnectV2(final ILFileService.OnServiceConnectListener listener) {
        List<ILServiceProfile> profiles = ILServiceProfileDAO.queryLastActived(ILApplication.getContext());
        currentActiveService = null;
        ILServiceProfileDAO.clearAllActive(ILApplication.getContext());
        // With no stored profile, the listener gets a no-active-server error and no connection is
        // attempted.
        if (profiles.size() == 0) {
            if (listener != null)
                listener.onResponse(false, null, new ILError(ILIError.WITHOUT_ACTIVE_SERVER_ERROR, ILIError.Reason.NO_ACTIVE_SERVER, ILIError.UAction.SELECT_SERVER, null, false));
        } else {
            final ILNetFileService activeService = new ILNetFileService(profiles.get(0));
            activeService.connect(new ILFileService.OnServiceConnectListener() {
                @Override
                public void onResponse(boolean isConnect, ILLoginInfo info, ILIError error) {
                    if (isConnect) {
                        activeService.getProfile().is_active = true;
                        activeService.getProfile().last_active = new Date();
                        ILServiceProfileDAO.updateServiceProfile(ILApplication.getContext(), activeService.getProfile());
                        // set the current active server
                        currentActiveService = activeService;
                        activeService.login(new ILFileService.OnServiceConnectListener() {
                            @Override
                            public void onResponse(boolean isConnect, ILLoginInfo info, ILIError error) {
                                if (isConnect) {
                                    // set the current active server
                                    currentActiveService = activeService;
                                }
                                if (listener != null) listener.onResponse(isConnect, info, error);
                            }
                        });
                    } else {
                        if (listener != null)
                            listener.onResponse(false, null, error);
                    }
                }
            });
        }
    }

    /**
     * Same flow as autoConnectV2 without the connect step: it logs in directly, and the profile is
     * marked active and made current only if login succeeds.
     */
    @Deprecated
	public static void autoConnect(final ILFileService.OnServiceConnectListener listener) {
		List<ILServiceProfile> profiles = ILServiceProfileDAO.queryLastActived(ILApplication.getContext());
		currentActiveService = null;
		ILServiceProfileDAO.clearAllActive(ILApplication.getContext());
		if (profiles.size() == 0) {
			if (listener != null)
				listener.onResponse(false, null, new ILError(ILIError.WITHOUT_ACTIVE_SERVER_ERROR, ILIError.Reason.NO_ACTIVE_SERVER, ILIError.UAction.SELECT_SERVER, null, false));
		} else {
			final ILNetFileService activeService = new ILNetFileService(profiles.get(0));
			activeService.login(new ILFileService.OnServiceConnectListener() {
				@Override
				public void onResponse(boolean isConnect, ILLoginInfo info, ILIError error) {
					if (isConnect) {
						activeService.getProfile().is_active = true;
						activeService.getProfile().last_active = new Date();
						ILServiceProfileDAO.updateServiceProfile(ILApplication.getContext(), activeService.getProfile());
						// set the current active server
						currentActiveService = activeService;
					}
					if (listener != null) listener.onResponse(isConnect, info, error);
				}
			});
		}
	}


	public static ILNetFileService getActiveNetFileService() {
		return currentActiveService;
	}

    public static void setActiveNetFileService(ILNetFileService netFileService) {
        currentActiveService = netFileService;
    }

    /**
     * Each call builds a new ILNetFileService, so references taken earlier from
     * getActiveNetFileService still point to the old instance.
     */
    public static void setActiveNetFileService(ILServiceProfile profile) {
        if (profile == null) {
            currentActiveService = null;
        } else {
            currentActiveService = new ILNetFileService(profile);
        }
    }

    /**
     * Returns null when no network service is active.
     */
    public static String getActiveSessionId() {
        ILNetFileService fs = getActiveNetFileService();
        String sessionId = null;
        if (fs != null) sessionId = fs.currentSessionId_;
        return sessionId;
    }


    @Deprecated
    public static void setCurrentConnectedNetFileService(
			ILNetFileService netService) {
		currentConnectedNetFileService = null;
		currentConnectedNetFileService = netService;
	}

    @Deprecated
	public static ILNetFileService getCurrentConnectedNetFileService() {
		return currentConnectedNetFileService;
	}


	/**
	 * Profiles come back ordered by last activity, and each is wrapped in a new ILNetFileService.
	 */
	public static List<ILNetFileService> getNetFileServices() {
			List<ILServiceProfile> infos = ILServiceProfileDAO.queryAllProfilesOrderByLastActive(ILApplication.getContext());
			List<ILNetFileService> serviceList = makeServieProfilesToNetFileServices(infos);

		return serviceList;
	}

	private static List<ILNetFileService> makeServieProfilesToNetFileServices(
			List<ILServiceProfile> infos) {
		List<ILNetFileService> serviceList = new ArrayList<ILNetFileService>();
		for(ILServiceProfile p: infos) {
			serviceList.add(new ILNetFileService(p));
		}
		return serviceList;
	}

	/**
	 * Casts the binder to ILP2pService.Access to reach the service instance, and drops the
	 * reference when the connection is lost.
	 */
	private static class Connection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			p2pService = ((ILP2pService.Access) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			p2pService = null;
		}
	}

	private static ILP2pService p2pService;
	/**
	 * Binding starts when the class is first used and completes asynchronously, so p2pService is
	 * null until onServiceConnected runs. BIND_AUTO_CREATE creates the service if it is not
	 * running.
	 */
	private final static ServiceConnection connection;
	static {
		Intent in = new Intent(ILApplication.getContext(), ILP2pService.class);
		connection = new Connection();
		ILApplication.getContext().bindService(in, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * When the service is not bound, the listener is called at once with -99, the same value
	 * getP2PStatus returns in that state. The listener must then be non-null.
	 */
	public static void buildP2PTunnel(String uid, String account, String passwd, ILP2pService.OnP2PConnectListener listener) {
		if (p2pService != null)
			p2pService.connect(uid, account, passwd, listener);
		else
			listener.onConnect(-99);
	}

	/**
	 * Does nothing while the service is not bound.
	 */
	public static void disconnectP2PTunnel() {
		if (p2pService != null)
			p2pService.disconnect();
	}

	public static int getP2PStatus() {
		if (p2pService != null) {
			return p2pService.getStatus();
		} else {
			return -99;
		}
	}
	
	/**
	 * The worker is created once from the application context; later calls reset it before a new
	 * search. A found service is forwarded only when pid equals the fixed string and p2pUid is
	 * non-null, and pid itself is not passed on.
	 */
	public static void discoverNetServices(final Context appCtx, final OnServiceFoundListener listener) {
		if(bonjourWorker==null){
			bonjourWorker=new ILBonjourWorker(appCtx.getApplicationContext());
		}else{
			bonjourWorker.reset();
		}
		bonjourWorker.findServers(new ILBonjourWorker.OnBonjourServiceFoundListener() {
			@Override
			public void onServiceFound(String domain, String ip, String pid,String p2pUid) {
				if (listener != null &&pid!= null&&p2pUid!=null&&
						pid.equals("11860101")) {
					listener.onServiceFound(domain,ip,p2pUid);
				}
			}
		});
	}

	/**
	 * Wraps the most recently active profile in a new service, or returns null when no profile is
	 * stored.
	 */
	@Deprecated
	public static ILNetFileService getLastActiveNetFileService(Context appCtx) {
		List<ILServiceProfile> services = ILServiceProfileDAO.queryAllProfilesOrderByLastActive(appCtx);
		ILNetFileService result = null;
		if(services.size() >= 1) {
			result = new ILNetFileService(services.get(0));
		}
		return result;
	}

	public static List<ILServiceProfile> getAllNetFileService(Context appCtx) {
		List<ILServiceProfile> services = ILServiceProfileDAO.queryAllProfilesOrderByLastActive(appCtx);
		return services;
	}

	/**
	 * Only non-null profiles that pass isValid are inserted; otherwise it logs and returns null.
	 */
	public static ILServiceProfile addNewNetFileService(Context appCtx, ILServiceProfile profile) {
		ILServiceProfile insertedProfile = null;
		if(profile != null && profile.isValid()) {
			insertedProfile = ILServiceProfileDAO.insertServiceProfile(appCtx, profile);
		} else {
			LogUtils.printLog(TAG, "ILServiceProfile is not valid");
		}
		return insertedProfile;
	}

	/**
	 * A null profile or one whose sid is -1 is skipped, and false is returned without calling the
	 * DAO.
	 */
	public static boolean updateNetFileService(Context appCtx, ILServiceProfile profile) {
		boolean res = false;
		if(profile != null && profile.sid != -1) {
			res = ILServiceProfileDAO.updateServiceProfile(appCtx, profile);
		}
		return res;
	}

	/**
	 * Uses the same rule as updateNetFileService: a null profile or sid -1 returns false and
	 * nothing is deleted.
	 */
	public static boolean deleteNetFileService(Context appCtx, ILServiceProfile profile) {
		boolean res = false;
		if(profile != null && profile.sid != -1) {
			res = ILServiceProfileDAO.deleteServiceProfile(appCtx, profile);
		}
		return res;
	}
}
