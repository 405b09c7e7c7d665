/*
 * Models a folder on a remote service, identified by its server-side path. The reported size is
 * always 0, and the parent path is derived from path on each call. newVFolders returns the four
 * top-level entries, with "Files" mapped to the root "/".
 */
package com.belvelix.entry;

import com.belvelix.util.ILCredential;

import java.util.ArrayList;
import java.util.List;

public class ILNetFolder extends ILFolder {
    private static final long serialVersionUID = 1L;

    @Deprecated
    public ILNetFolder() {}
    
    public ILNetFolder(ILCredential account) {
        this.account = account;
    }
    /**
     * These two constructors leave the parentPathname field empty; getParentPathname derives it from path.
     */
    public ILNetFolder(ILCredential account, String path) {
        this.path = path;
        name = getFolderName(path);
        parentPathname = "";
        this.account = account;
    }

    public ILNetFolder(ILCredential account, String path, String name) {
        this.path = path;
        this.name = name;
        parentPathname = "";
        this.account = account;
    }

    /**
     * With isAutoName false the name stays empty rather than being taken from the path.
     */
    public ILNetFolder(ILCredential account, String path, boolean isAutoName) {
        this.path = path;
        this.name = (isAutoName ? getFolderName(path) : "");
        parentPathname = getParentPathName(path);
        this.account = account;
    }

    /**
     * Has no account, so folders built this way, including those from newVFolders, need setAccount
     * before account-based use.
     */
    public ILNetFolder(String path, String name) {
        this.path = path;
        this.name = name;
        parentPathname = getParentPathName(path);
    }
    
    @Override
    public String getParentPathname() {
        return getParentPathName(path);
    }

    /**
     * Remote folders report no aggregate size.
     */
    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public boolean isOnNet() {
        return true;
    }

    /**
     * Photos, Videos and Music use their own top-level paths, while "Files" points at the server
     * root.
     */
    public static List<ILEntry> newVFolders() {
        List<ILEntry> virtualFolders = new ArrayList<ILEntry>(4);
        virtualFolders.add(new ILNetFolder("/Photos", "Photos"));
        virtualFolders.add(new ILNetFolder("/Videos", "Videos"));
        virtualFolders.add(new ILNetFolder("/Music", "Music"));
        virtualFolders.add(new ILNetFolder("/", "Files"));
        
        return virtualFolders;
    }
}
