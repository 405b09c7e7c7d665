/*
 * Models a file on a remote service whose path is a server-side path resolved to URIs through the
 * account. The parent path is recomputed from path whenever it is asked for, so the value stored
 * by a constructor is never returned. getPathWithAuth adds session and user parameters taken from
 * the active service in ILFileServiceMgr when a session exists.
 */
package com.belvelix.entry;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.util.ILCredential;

public class ILNetFile extends ILFile {
    private static final long serialVersionUID = 1L;

    /**
     * Leaves path and name empty, so they must be filled in before any URI method is used.
     */
    public ILNetFile(ILCredential account) {
        this.account = account;
    }

    public ILNetFile(ILCredential account, String path) {
        this.account = account;
        this.path = path;
        name = getFileName(path);
        parentPathname = getParentPathName(path);
    }

    public ILNetFile(ILCredential account, String path, ILFileMetaInfo metaInfo) {
        this.path = path;
        name = getFileName(path);
        parentPathname = getParentPathName(path);
        this.metaInfo = metaInfo;
        this.account = account;
    }


    /**
     * The deprecated forms have no account and set thumbnailPath to the raw path.
     */
    @Deprecated
    public ILNetFile(String path, String name) {
        this.path = path;
        this.name = name;
        parentPathname = getParentPathName(path);
        thumbnailPath = path;
    }
    
    @Deprecated
    public ILNetFile(String path) {
        this.path = path;
        name = getFileName(path);
        parentPathname = getParentPathName(path);
        thumbnailPath = path;
    }

    
    @Override
    public void setAccount(ILCredential account) {
        this.account  = account;
    }
    
    /**
     * Server-side path under "/dav/home", e.g. "/Photos/a.jpg" becomes
     * account.getUri("/dav/home/Photos/a.jpg").
     */
    @Override
    public String getThumbnailPath() {
        return account.getUri("/dav/home" + path);
    }

    /**
     * Without an active session the plain URI comes back; with one, getFullPathParameter is
     * appended, and userName stays null when no net file service is active.
     */
    public String getPathWithAuth() {
        String pathWithAuth = account.getUri(getAbsolutePath_Ipod());
        String sessionId = ILFileServiceMgr.getActiveSessionId();

        String userName = null;
        ILNetFileService netFileService = ILFileServiceMgr.getActiveNetFileService();
        if(netFileService != null) {
            userName = netFileService.getCredentail().getUserName();
        }

        if(sessionId != null) {
            pathWithAuth += getFullPathParameter(sessionId, userName);

        }
        return pathWithAuth;
    }

    /**
     * Derived from path on every call, so it stays correct even after path is changed.
     */
    @Override
    public String getParentPathname() {
        return getParentPathName(path);
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isOnNet() {
        return true;
    }
}
