/*
 * Deletes the filesystem paths behind a list of entries, walking each directory depth-first. Every
 * file or folder it meets is recorded as a success or a failure in a single ILDeleteResults, which
 * doWork returns. Each entry object built during the walk carries the first input entry's
 * credential. prepare and prepareFolder build separate file and folder lists from the same input
 * without deleting anything.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.exception.ILInstantialError;
import com.belvelix.util.ILCredential;
import com.belvelix.worker.result.ILDeleteResults;
import com.belvelix.worker.result.ILIResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ILDADeleteWorker extends ILAbstractWorker
{
    static private final String TAG = "ILDADeleteWorker";
    private List<ILEntry> toBeDeleteList;
    private List<ILLocalFile> deleteList_;
    private List<ILEntry> deleteFolderList_;
    private ILDeleteResults result;

    private ILCredential mCredential;

    /**
     * The input list is copied, so later changes by the caller do not affect the walk; an empty
     * list leaves mCredential null, and that null is passed into every entry nativeDelete builds.
     */
    public ILDADeleteWorker(List<ILEntry> entries)
    {
        toBeDeleteList = new ArrayList<ILEntry>();
        deleteList_ = new ArrayList<ILLocalFile>();
        deleteFolderList_ = new ArrayList<ILEntry>();
        toBeDeleteList.clear();
        toBeDeleteList.addAll(entries);
        result =new ILDeleteResults(entries);
        if(entries.size()>0)
            mCredential = entries.get(0).getAccount();

    }

    // Deletes children first, then the file itself, recording each outcome
    private void  nativeDelete(File file){
        // Children go first because java.io.File.delete removes only empty directories; if
        // listFiles returns null, no children are visited, but the directory's own delete is still
        // attempted.
        if(file.isDirectory()){
            File[] files = file.listFiles();

             if (files != null)
                 for (File f : files){
                     nativeDelete(f);
                 }
        }
        // Built before deleting, because afterwards isDirectory returns false and a folder would
        // be recorded as a file.
        ILEntry entry = null;
        if(file.isDirectory()){
            entry = new ILLocalFolder(mCredential, file);
        }else{
            entry = new ILLocalFile(mCredential, file);
        }
        // File.delete reports failure as false rather than throwing, so every failure ends up in
        // the result instead of aborting the walk.
        boolean isOk = file.delete();
        if (isOk)
            result.addSuccessDelFile(entry);
        else
            result.addFailDelFile(entry);
    }

    @Override
    ILIResult doWork()
    {
        // Each entry is resolved to its path with getAbsolutePath_DA and deleted there, whether it
        // is a file or a folder.
        for (ILEntry i:toBeDeleteList) {
            File f = new File(i.getAbsolutePath_DA());
            nativeDelete(f);
        }

        return result;
    }

    private void prepare()
    {
        for (ILEntry i:toBeDeleteList)
        {
            if (!i.isFolder())
                deleteList_.add((ILLocalFile)i);
            else
                prepareFolder(i);
        }
    }
    /**
     * Adds the folder before its contents, so deleteFolderList_ holds parents ahead of children; a
     * child that cannot be wrapped is logged and skipped.
     */
    private void prepareFolder(ILEntry folder)
    {
        deleteFolderList_.add(folder);
        File[] subFiles = new File(folder.getAbsolutePath_DA()).listFiles();
        for (File j:subFiles)
        {
            try {
                if (j.isFile())
                    deleteList_.add(new ILLocalFile(folder.getAccount(),j));
                else
                    prepareFolder(new ILLocalFolder(folder.getAccount(),j));
            }
            catch (ILInstantialError e)
            {
                Log.e(TAG, "Can not instatial ILLocalFile,ILLocalFolder=" + e.toString());
            }
        }
    }

    @Override
    void initIncrement() {

    }
}
