/*
 * Models one file on local storage, keyed by a path relative to the owning account's mount root.
 * Constructors fill the shared fields from a metadata record, from a java.io.File, or from an
 * account plus path; the path-based ones read size and dates from disk only when a name is also
 * passed. getThumbnailPath picks the file itself for photos and for any unrecognised kind, and a
 * cached JPEG for video or music. isWritable allows writing when the account's mount is primary
 * external storage or a USB mount, and otherwise only inside the app's own files directory.
 */
package com.belvelix.entry;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;

import java.io.File;
import java.util.Date;

public class ILLocalFile extends ILFile {
    private static final long serialVersionUID = 1L;
    private static final String TAG = "ILLocalFile";
    
    /**
     * Absolute paths of the shared public media, download, ringtone, alarm and notification
     * directories, resolved once when the class is initialised.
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
     * App-specific directory written relative to a mount root; for a package "a.b" it is
     * "/Android/data/a.b/files", and it is compared against the mount-relative path.
     */
    private static final String Privacy_PATH = "/Android/data/" + ILApplication.getPkgName() + "/files";

    
    /**
     * Copies path, name, size and dates straight from the metadata record; no file system access
     * happens here, and neither account nor parentPathname is assigned.
     */
    public ILLocalFile(ILFileMetaInfo fileMetaInfo) {
        metaInfo = fileMetaInfo;

        path = fileMetaInfo.file_uri;
        name = fileMetaInfo.file_name;
        size = fileMetaInfo.file_size;
        created = fileMetaInfo.file_created;
        modified = fileMetaInfo.file_modified;
    }


    /**
     * Keeps the absolute path, so the entry is not mount-relative and has no account; java.io.File
     * exposes only a last-modified time, so created and modified both take that value.
     */
    @Deprecated
    public ILLocalFile(File f) throws ILInstantialError {
        if (f == null) {
            throw new ILInstantialError("null File object", null);
        }

        path = f.getAbsolutePath();
        name = f.getName();
        size = f.length();
        created = new Date(f.lastModified());
        modified = new Date(f.lastModified());

        parentPathname = f.getParent();
    }


    /**
     * Stores the path as given and derives only the name; size, dates and parentPathname keep
     * their defaults because the disk is not read.
     */
    public ILLocalFile(ILCredential account_, String file_path) {
        path = file_path;
        name = getFileName(path);
        this.account = account_;
    }
    
    /**
     * Unlike the two-argument form, this takes the display name as given and then calls
     * retrieveMore, so account must already be set before that call.
     */
    public ILLocalFile(ILCredential account_, String file_path, String name) {
        path = file_path;
        this.name = name;
        this.account = account_;
        retrieveMore();
    }

    /**
     * Resolves the relative path against the mount, e.g. mount "/storage/emulated/0" plus
     * "/DCIM/a.jpg" gives "/storage/emulated/0/DCIM/a.jpg"; a missing file leaves size, dates and
     * parent unchanged, and parentPathname is stored as an absolute path.
     */
    private void retrieveMore() {
        File f = new File(account.getFileMountPath() + path);
        if (!f.exists()) {
            return;
        }
        size = f.length();
        created = new Date(f.lastModified());
        modified = new Date(f.lastModified());

        parentPathname = f.getParent();        
    }
    
    /**
     * Removes the first match of the mount path to make path mount-relative, e.g.
     * "/storage/usb1/x/y.mp3" with mount "/storage/usb1" becomes "/x/y.mp3", while parentPathname
     * keeps the absolute parent.
     */
    public ILLocalFile(ILCredential account, File file) throws ILInstantialError {
        if (file == null) {
            throw new ILInstantialError("null File object", null);
        }
        
        path = file.getAbsolutePath().replaceFirst(account.getFileMountPath(), "");
        name = file.getName();
        size = file.length();
        created = new Date(file.lastModified());
        modified = new Date(file.lastModified());

        parentPathname = file.getParent();
        this.account = account;
    }

    /**
     * Photos and unclassified files point at the file itself under the mount; video and music
     * point at "<albumPath>/<ILUtil.getCacheKey(path)>.jpg", so the key depends only on the
     * relative path.
     */
    @Override
    public String getThumbnailPath() {
        if (isPhoto()) {
            return "file://" + getAccount().getFileMountPath() + path;
        } else if(isVideo() || isMusic()) {
            return "file://" + getAccount().getAlbumPath() + "/" + ILUtil.getCacheKey(path) + ".jpg";
        }
        return "file://" + getAccount().getFileMountPath() + path;
    }


    /**
     * Treated as a photo when the metadata says so or when the file type has resource id 0, which
     * also sends such types down the photo branch in getThumbnailPath.
     */
    private boolean isPhoto() {

        return (getMetaInfo().meta_type == ILMetaType.META_PHOTO || getType().getResourceId() == 0);
    }


    /**
     * Either the metadata type or an MP4 file type is enough to count as video.
     */
    private boolean isVideo() {
        return (getMetaInfo().meta_type == ILMetaType.META_VIDEO || getType() == ILFileType.MP4);
    }


    /**
     * Either the metadata type or an MP3 file type is enough to count as music.
     */
    private boolean isMusic() {
        return (getMetaInfo().meta_type == ILMetaType.META_MUSIC || getType() == ILFileType.MP3);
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
     * Example: on a mount other than primary storage and not under /storage/usb,
     * "/Android/data/<pkg>/files/x.txt" is writable and "/Music/x.mp3" is not.
     */
    @Override
    public boolean isWritable() {
        if(isPrimarySD() || isUsb()) {
            return true;
        }
        return getPath().startsWith(Privacy_PATH);
    }

    /**
     * Needs an exact string match between the account mount and the primary external storage
     * directory, so any trailing slash or alias path fails it.
     */
    private boolean isPrimarySD() {

        return getAccount().getFileMountPath().equals(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Case-insensitive prefix test, so "/storage/USB1" and "/storage/usbotg" both qualify.
     */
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

}
