/*
 * Loads a thumbnail bitmap for an entry through a local two-level cache and downloads it only on a
 * miss. getBitmap picks the cache according to whether the entry is a network file or folder or a
 * local one, then builds a key. On a download it stores the bitmap under that key, and also under
 * keys built from the artist and album names in the entry's metadata. Artist and album entries are
 * only ever read from the cache and never downloaded. appendHttpParameters picks the server
 * request variant from the requested size.
 */
package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFileType;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.LogUtils;

public class ILMusicAnyImage extends ILAImage {

    private static final String TAG = "ILMusicAnyImage"; 
    
     /**
      * Reassigned on every getBitmap call, so it holds the cache chosen for this entry's account.
      */
     private LocalImageCache imageCache;  
     private ILEntry entry;
      
    public ILMusicAnyImage(ILEntry entry, int widthInPx,int heightInPx,long tick) {
        super(entry.getThumbnailPath(), widthInPx, heightInPx,tick);
        this.entry = entry;    
      
    }   

    @Override
    public Bitmap getBitmap(Context context) {
    	LogUtils.printLog("photo","enter getBitmap ......");
    	String user = "";
        if (entry instanceof ILNetFolder || entry instanceof ILNetFile) {
            // All network entries share one app-wide cache, so the user part of the key (S plus
            // the account user name) keeps different accounts apart.
            imageCache = LocalImageCache.getCacheForNet(context.getApplicationContext());
            user = "S" + entry.getAccount().getUserName();
        } else {
            imageCache = LocalImageCache.getCacheForSD(entry.getAccount().getFileMountPath());
            // Local entries use a cache per mount path, and the user part is L plus that path's
            // folder name.
            user = "L" + ILEntry.getFolderName(entry.getAccount().getFileMountPath());
        }
        ILFileType type = entry.getType();
        // Artist and album entries are looked up by their bare path only and return null on a miss
        // instead of fetching.
        boolean isNeedGetFromSource = !(type == ILFileType.MUSIC_ARTIST || type == ILFileType.MUSIC_ALBUM) ;
        // For other entries the key is path-user-WxH-tick, for example /m/a.mp3-Sbob-200x200-7, so
        // a new size or tick misses and forces a fresh download.
        String key = entry.getPath();
        if (isNeedGetFromSource){
             key += "-" + user
                + "-" 
                + imgWidth + "x" + imgHeight
                + "-"
                + tick;
        }
        LogUtils.printLog("photo", "cache key : " + key + " isNeedGetFromSource : " + isNeedGetFromSource);
        Bitmap bitmap = imageCache.get(key);
        if (bitmap == null && isNeedGetFromSource) {     
            bitmap = getBitmapFromUrl(entry.getThumbnailPath());
            LogUtils.printLog("photo", "after getBitmapFromUrl, bitmap == null?" + (bitmap == null));
            if (bitmap != null) {
                imageCache.put(key, bitmap);
                String artist = entry.getMetaInfo().music_artist;
                if(artist != null && !artist.isEmpty()) {
                    // The same bitmap is also stored under a fixed prefix plus the artist name,
                    // and below under another prefix plus the album name, so it can later be found
                    // by name alone.
                    imageCache.put("/eac53baf-c3a4-457b-bea3-c5eea6ee7f00_" + artist, bitmap);
                }
                String album = entry.getMetaInfo().music_album_name;
                if(album != null && !album.isEmpty()) {
                    imageCache.put("/acb0c59b-1ff9-4426-9fb0-0a3d5f7af9c9_" + album, bitmap);
                }
            } else {
            	LogUtils.printLog("photo", "getBitmapFromUrl return null");
            }
        } else {
            LogUtils.printLog(TAG, (isNeedGetFromSource) ? "*** cache hit!!" : "cache not yet");
        }
        if (bitmap != null) {
           LogUtils.printLog(TAG, "getBitmap (WxH)=" + bitmap.getWidth() +"x" +bitmap.getHeight() );
           LogUtils.printLog(TAG, "bmp density=" + bitmap.getDensity());
           Log.i("photo", "displayed image : getBitmap (WxH)=" + bitmap.getWidth() +"x" +bitmap.getHeight() );
           Log.i("photo", "displayed image : bmp density=" + bitmap.getDensity());
        }
        return bitmap;
    } 
    
    @Override
    protected String appendHttpParameters(String session, String userNameNullable) {
        int widthLarge = 192;
        // Video entries always get the webview variant, whatever the size.
        if (entry.getMetaInfo().meta_type == ILMetaType.META_VIDEO)
            return ILEntry.getWebviewPathParameter(session, userNameNullable);

        // If either side is at most 192, the thumbnail variant is used. For example, 150x1000
        // gives thumbnail, 500x900 gives webview, and 1000x1000 gives webview or full depending on
        // the type's resource id.
        if(imgWidth <= widthLarge || imgHeight <= widthLarge) {
            return ILEntry.getThumbnailPathParameter(session, userNameNullable);
        } else {
            widthLarge = 800;
            if(imgWidth > widthLarge && imgHeight > widthLarge) {
                if (entry.getType().getResourceId() != 0) {
                    return ILEntry.getWebviewPathParameter(session, userNameNullable);
                } else {
                    return ILEntry.getFullPathParameter(session, userNameNullable);
                }
            } else {
                return ILEntry.getWebviewPathParameter(session, userNameNullable);
            }
        }     
    }
   
}
