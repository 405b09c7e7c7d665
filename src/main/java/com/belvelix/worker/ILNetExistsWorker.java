/*
 * Checks over WebDAV whether one remote entry exists and wraps the answer in an ILFileExistResult.
 * The entry's WebDAV path is turned into a URI through the credential. Any exception becomes an
 * error result instead of propagating.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILFileExistResult;
import com.belvelix.worker.result.ILIResult;

import de.aflx.sardine.Sardine;

import java.io.IOException;

public class ILNetExistsWorker extends ILSardineWorker {
    private static final String TAG = "ILNetExistsWorker";
    /**
     * The file/folder in internet to check for existence
     */
    private ILEntry entry;
    public ILNetExistsWorker(ILEntry entry, ILCredential account) {
        super(account);
        this.entry = entry;
    }
    @Override
    void initIncrement() {
        
    }
    @Override
    ILIResult doWork() {
        Sardine sardine = getSardine();
        ILFileExistResult r;
        try {
            
            boolean isExists = sardine.exists(account.getUri(entry.getAbsolutePath_Webdav()));
            
            r = new ILFileExistResult(entry, isExists);
            
        } catch(IOException error) {
            Log.e(TAG, error.toString());
            r = new ILFileExistResult(new ILError(ILIError.WITHOUT_NET_ERROR, entry.getAbsolutePath_Webdav()+" "+ILIError.Reason.IO_FAIL, ILIError.UAction.CHECK_NET, error, false));
        }
        catch(Exception error) {
            r = new ILFileExistResult(new ILError(ILIError.UNEXPECTED_ERROR, entry.getAbsolutePath_Webdav()+"  check exist", ILIError.UAction.INFO_ADMIN, error, false));
        }
        
        return r;
    }
    

}
