/*
 * Keeps static, process-wide selections: the active file service, the primary type and the music
 * page. ILOperateMode reads the service from here to pick transfer types.
 */
package com.belvelix.imationlink.common;

import com.belvelix.manager.ILFileService;

public class FileRoot {
    private static ILFileService mFileRoot;

    private static ILPrimaryType mPrimaryType;

    private static ILMusicPage mMusicTab;

    public static void setFileRoot(ILFileService fileRoot) {
        mFileRoot = fileRoot;
    }
    public static ILFileService getFileRoot() {
        return mFileRoot;
    }
 
    public static void setPrimaryType(ILPrimaryType type){
        mPrimaryType = type;
    }
    
    public static ILPrimaryType getPrimaryType(){
        return mPrimaryType;
    }

    /**
     * Maps a tab index to ILMusicPage by declaration order; an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setMusicTab(int position) {
        ILMusicPage[] musicpages = ILMusicPage.values();
        mMusicTab = musicpages[position];
    }

    public static ILMusicPage getMusicPage() {
        return mMusicTab;
    }
    
}
