/*
 * Lists a WebDAV folder through Sardine and turns each returned resource into a folder or file
 * entry bound to the given credential. doWork gets a client from getSardine, converts every
 * DavResource and drops the listed folder itself. It then wraps the entries, or an I/O error, in
 * an ILArrayListResult and logs network reachability.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILArrayListResult;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ILNetListWorker extends ILSardineWorker {
    private static final String TAG = "ILNetListWorker";
    private String fullPath;

    public ILNetListWorker(String fullPath , ILCredential account) {
        super(account);
        this.fullPath = fullPath;
    }

    @Override
    void initIncrement() {
    }

    @Override
    public ILIResult doWork() {
        Sardine sardine = getSardine();
        List<ILEntry> _fileList = new ArrayList<ILEntry>();
        try {
            List<DavResource> fileList = sardine.list(account.getUri(fullPath));
            for (DavResource res : fileList) {
                ILEntry entry ;
                // Directories get no size; only files copy the resource's content length.
                if (res.isDirectory()) {
                    entry = new ILNetFolder(account);
                } else {
                    entry = new ILNetFile(account);
                    entry.setSize(res.getContentLength());
                    LogUtils.printLog(TAG, "name="+res.getName()+",size="+res.getContentLength());
                }
                // Only the first "/webdav/home" is removed, so a resource at
                // "/webdav/home/music/a.mp3" is stored with the path "/music/a.mp3".
                entry.setPath(res.getPath().replaceFirst("/webdav/home", ""));
                entry.setName(res.getName());
                entry.setCreated(res.getCreation());
                entry.setModified(res.getModified());
                _fileList.add(entry);
            }
            // The first resource is the listed folder itself
            _fileList.remove(0);
            logNetStatus(true);
            return new ILArrayListResult(_fileList);
        } catch (IOException ex) {
            Log.e(TAG, ex.toString());
            logNetStatus(false);
            // Any I/O failure while listing yields an error result with no entries, marked as a
            // network error with a check-the-network action.
            return new ILArrayListResult(new ILError(ILIError.WITHOUT_NET_ERROR , ILIError.Reason.IO_FAIL ,
                    ILIError.UAction.CHECK_NET , ex, false));
        }
    }
}
