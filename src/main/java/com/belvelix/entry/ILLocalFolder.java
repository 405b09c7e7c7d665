/*
 * Models local folders of three kinds: real directories held by mount-relative path, music
 * grouping folders (artist, album, genre) built from a metadata record, and virtual folders
 * produced by the static factories through a private constructor. The isPrimary, isRoot and
 * inherited isVirtual flags tell these kinds apart; the factories set them explicitly, and the
 * File-based constructors clear them. Writability follows the same rule as local files: primary
 * external storage or a USB mount is writable, and any other mount only inside the app's own files
 * directory. getParentFolder rebuilds a real folder from the stored parent path.
 */
package com.belvelix.entry;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.util.ILCredential;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ILLocalFolder extends ILFolder {
    private static final long serialVersionUID = 1L;

    /**
     * Public flags; isRoot becomes true through newRootFolder and newPrimaryVFolder, and for a
     * real directory whose parent is exactly "/storage".
     */
    public boolean isPrimary = false;
    public boolean isRoot = false;
    
    /**
     * Same app-specific prefix as in ILLocalFile, matched against the mount-relative path in
     * isWritable.
     */
    private static final String Privacy_PATH = "/Android/data/" + ILApplication.getPkgName() + "/files";
    
    /**
     * Public directory paths evaluated once at class load.
     */
    private static final String[] PUBLIC_DIRS = { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS).getAbsolutePath(),
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS).getAbsolutePath() };

    /**
     * Each grouping kind prefixes the value with its own fixed string, so an artist and a genre
     * that are both called "Jazz" get distinct paths; any other genreType leaves path and name
     * unset.
     */
    public ILLocalFolder(ILFileMetaInfo fileMetaInfo, ILFileType genreType) {
        metaInfo = fileMetaInfo;

        type = genreType;

        if(type == ILFileType.MUSIC_ARTIST) {
            path = "/eac53baf-c3a4-457b-bea3-c5eea6ee7f00_" + fileMetaInfo.music_artist;
            name = fileMetaInfo.music_artist;
        } else if(type == ILFileType.MUSIC_ALBUM) {
            path = "/acb0c59b-1ff9-4426-9fb0-0a3d5f7af9c9_" + fileMetaInfo.music_album_name;
            name = fileMetaInfo.music_album_name;
        } else if(type == ILFileType.MUSIC_GENRE) {
            path = "/19c4a78c-cdcd-4cca-8cf2-c889ad020887_" + fileMetaInfo.music_genre;
            name = fileMetaInfo.music_genre;
        }
    }

    /**
     * Rejects null and non-directories with ILInstantialError whose message carries the offending
     * path, before any field is set.
     */
    public ILLocalFolder(ILCredential account, File f)
            throws ILInstantialError {
        if (f == null || !f.isDirectory()) {
            throw new ILInstantialError((f == null ? "null" : f.getPath())
                    + " is not a directory(234)", null);
        }

        // Stripping the mount yields a relative path, e.g. "/storage/usb1/Photos" with mount
        // "/storage/usb1" becomes "/Photos"; parentPathname stays absolute.
        path = f.getAbsolutePath().replaceFirst(account.getFileMountPath(), "");
        name = f.getName();
        size = 0;
        created = new Date(f.lastModified());
        modified = new Date(f.lastModified());

        parentPathname = f.getParent();
        type = ILFileType.FOLDER;
        isVirtual = false;
        isPrimary = false;
        isRoot = false;
        this.account = account;

        // A mount point such as "/storage/usb1" has parent "/storage" and is therefore flagged as
        // a root.
        if (f.getParent().equals("/storage")) {
            isRoot = true;
        }

    }

    /**
     * Stores the path without touching the disk; type, dates and parent are left unset, and the
     * thumbnail path initially equals the path.
     */
    public ILLocalFolder(ILCredential account, String absPath, String name) {
        path = absPath;
        this.name = name;
        isVirtual = false;
        isPrimary = false;
        isRoot = false;
        thumbnailPath = this.path;
        this.account = account;
    }

    /**
     * Same checks as the account form, but path stays absolute and there is no account, so
     * account-based methods have nothing to resolve against.
     */
    @Deprecated
    public ILLocalFolder(File f) throws ILInstantialError {
        if (f == null || !f.isDirectory()) {
            throw new ILInstantialError(
                    (f == null ? "null" : f.getPath()) + " is not a directory", null);
        }

        path = f.getAbsolutePath();
        name = f.getName();
        size = 0;
        created = new Date(f.lastModified());
        modified = new Date(f.lastModified());

        parentPathname = f.getParent();
        type = ILFileType.FOLDER;
        isVirtual = false;
        isPrimary = false;
        isRoot = false;
    }

    /**
     * Account-less variant of the path and name constructor.
     */
    @Deprecated
    public ILLocalFolder(String absPath, String name) {
        path = absPath;
        this.name = name;
        isVirtual = false;
        isPrimary = false;
        isRoot = false;
        thumbnailPath = this.path;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public boolean isOnNet() {
        return false;
    }

    /**
     * Leaves account, type and thumbnailPath unset; only the factories below call it.
     */
    private ILLocalFolder(String rPath, String vFolderName,
            boolean isPrimary, boolean isRootFolder, boolean isVirtualFolder) {
        // used for a virtual folder in a folder
        path = rPath;
        name = vFolderName;
        isVirtual = isVirtualFolder;
        this.isPrimary = isPrimary;
        isRoot = isRootFolder;
    }

    /**
     * Same decision as ILLocalFile.isWritable: the mount type is tested first, then the
     * app-specific prefix.
     */
    @Override
    public boolean isWritable() {
        if (isPrimarySD() || isUsb()) {
            return true;
        }
        return getPath().startsWith(Privacy_PATH);
    }

    private boolean isPrimarySD() {

        return getAccount().getFileMountPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private boolean isUsb() {

        return getAccount().getFileMountPath().toLowerCase().startsWith("/storage/usb");
    }

    @SuppressLint("NewApi")
    private boolean isPrimaryWritable(){
        if(!getPath().startsWith(Privacy_PATH)){
            for(String pubPath : PUBLIC_DIRS) {
                if(getAbsolutePath_DA().startsWith(pubPath)) return true;
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                String doucumentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                if(getAbsolutePath_DA().startsWith(doucumentPath)) return true;
            }
            return false;
        }else{
            return true;
        }

    }

    /**
     * Returns four virtual, non-root folders in the fixed order Photos, Videos, Music, Files, all
     * sharing rootPath and the caller's isPrimary value.
     */
    public static List<ILEntry> newVFolders(String rootPath,
            boolean isPrimary) {

        List<ILEntry> virtualFolders = new ArrayList<ILEntry>(4);
        virtualFolders.add(new ILLocalFolder(rootPath, "Photos", isPrimary, false, true));
        virtualFolders.add(new ILLocalFolder(rootPath, "Videos", isPrimary, false, true));
        virtualFolders.add(new ILLocalFolder(rootPath, "Music", isPrimary, false, true));
        virtualFolders.add(new ILLocalFolder(rootPath, "Files", isPrimary, false, true));
        
        return virtualFolders;
    }

    /**
     * Marks the folder as root and virtual but not primary.
     */
    public static ILLocalFolder newRootFolder(String rootPath, String name) {

        ILLocalFolder rootFolder = new ILLocalFolder(rootPath, name, false, true, true);
        
        return rootFolder;
    }
    
    /**
     * Sets all three flags and fixes the display name to "SD Primary".
     */
    public static ILLocalFolder newPrimaryVFolder(String rootPath) {

        ILLocalFolder primaryFolder = new ILLocalFolder(rootPath, "SD Primary", true, true, true);
        return primaryFolder;
    }

    /**
     * Goes through the checked File constructor, so it throws ILInstantialError when the stored
     * parent is not an existing directory; the result is again mount-relative for this account.
     */
    public ILLocalFolder getParentFolder() {
        File file = new File(getParentPathname());
        return new ILLocalFolder(account, file);
    }


    /**
     * Always the folder path under the account mount as a file URI, whatever kind of folder this
     * is.
     */
    @Override
    public String getThumbnailPath() {
        return "file://" + getAccount().getFileMountPath() + path;
    }


}
