/*
 * Caches bitmaps by string key on two levels: soft references in memory, which the garbage
 * collector may clear under pressure, and PNG files in a directory on disk. A lookup tries memory
 * and then disk, and puts disk hits back into memory. A store fills memory at once and queues the
 * disk write on the instance's own single background thread. Keys are flattened into file names
 * before either level sees them. Static factories hand out one shared instance for network images
 * and one per storage path.
 */
package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * Bitmap cache backed by soft references in memory and PNG files on disk.
 */
public class LocalImageCache {
   private ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache;
   private boolean diskCacheEnabled = false;
   private String diskCachePath;
   private ExecutorService writeThread;

   private static LocalImageCache netCache;
   /**
    * Holds one cache per mount path, created on first request under the class lock.
    */
   private static ConcurrentHashMap<String, LocalImageCache> sdCaches = new ConcurrentHashMap<String, LocalImageCache>();

   public LocalImageCache(Context context) {
      diskCachePath = context.getApplicationContext().getCacheDir().getAbsolutePath() + "/web_image_cache";
      init();
   }

   public LocalImageCache(String path) {
      // Thumbnails for a storage path are kept under that path plus ILUtil.SDCARD_THUMBNAIL_PATH.
      diskCachePath = path + ILUtil.SDCARD_THUMBNAIL_PATH;
      init();
   }

   public static synchronized LocalImageCache getCacheForNet(Context context) {
      if (netCache == null) {
         netCache = new LocalImageCache(context);
      }
      return netCache;
   }

   public static synchronized LocalImageCache getCacheForSD(String path) {
      LocalImageCache result = sdCaches.get(path);
      if (result == null) {
         result = new LocalImageCache(path);
         sdCaches.put(path, result);
      }
      return result;
   }

   /**
    * Only the per-path caches are cleared, so the network cache keeps its memory entries, and no
    * disk files are deleted.
    */
   public static synchronized void cleanAllMemoryCaches() {
      Enumeration<LocalImageCache> caches = sdCaches.elements();
      while (caches.hasMoreElements()) {
         caches.nextElement().clearMemoryCache();
      }
   }

   private void init() {
      memoryCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
      File dir = new File(diskCachePath);
      dir.mkdirs();
      // If the directory cannot be created, disk reads and writes are skipped for the life of the
      // instance and only memory is used.
      diskCacheEnabled = dir.exists();
      writeThread = Executors.newSingleThreadExecutor();
   }

   private int determineCacheSize() {
      final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
      return memClass / 8;
   }

   public Bitmap get(String url) {
      String key = getCacheKey(url);
      Bitmap result = getBitmapFromMemory(key);
      if (result == null) {
         // A disk hit is decoded from the PNG and added back to memory, so the next get skips
         // decoding.
         result = getBitmapFromDisk(key);
         if (result != null)
            cacheBitmapToMemory(key, result);
      }
      return result;
   }

   public void put(String url, Bitmap bmp) {
      String key = getCacheKey(url);
      // The memory entry is visible at once, but the file exists only after the queued write has
      // run.
      cacheBitmapToMemory(key, bmp);
      cacheBitmapToDisk(key, bmp);

   }

   public void remove(String url) {
      if (null != url) {
         String key = getCacheKey(url);
         this.memoryCache.remove(key);
         // The file is deleted on the calling thread, not on the write thread.
         File f = new File(this.diskCachePath, key);
         if (f.exists() && f.isFile()) {
            f.delete();
         }
      }
   }

   /**
    * Deletes every plain file directly in the cache directory and leaves subdirectories in place.
    */
   public void clear() {
      this.memoryCache.clear();
      File f = new File(this.diskCachePath);
      if (f.exists() && f.isDirectory()) {
         File[] files = f.listFiles();
         for (File file : files) {
            if (file.exists() && file.isFile()) {
               file.delete();
            }
         }
      }
   }

   public void clearMemoryCache() {
      this.memoryCache.clear();
   }

   private void cacheBitmapToMemory(String key, Bitmap bmp) {
      memoryCache.put(key, new SoftReference<Bitmap>(bmp));
   }

   /*
    * Writes the bitmap as PNG into the disk cache directory.
    */
   private void cacheBitmapToDisk(final String key, final Bitmap bmp) {
      // write on the single background thread
      LogUtils.printLog("LocalImageCache", "disk cache Path=" + this.diskCachePath);
      LogUtils.printLog("LocalImageCache", "disk cache file name(key)=" + key + " ,(" + bmp.getWidth() + "," + bmp.getHeight() + ")");
      // Writes run one at a time on this instance's thread, so two puts of the same key land on
      // disk in the order they were submitted.
      writeThread.execute(new Runnable() {
         @Override
         public void run() {
            if (diskCacheEnabled) {
               BufferedOutputStream ostream = null;
               try {

                  ostream = new BufferedOutputStream(new FileOutputStream(new File(diskCachePath, key)), 2 * 1024);
                  // PNG is lossless, so the quality argument of 100 has no effect on the output.
                  bmp.compress(Bitmap.CompressFormat.PNG, 100, ostream);
               } catch (FileNotFoundException e) {
                  Log.e("LocalImageCache", "cache to disk fail=" + e.toString());
               } finally {
                  if (ostream != null) {
                     try {
                        ostream.flush();
                        ostream.close();
                     } catch (IOException e) {
                     }
                  }
               }
            }
         }
      });
   }

   private Bitmap getBitmapFromMemory(String key) {
      Bitmap result = null;
      SoftReference<Bitmap> reference = this.memoryCache.get(key);
      if (reference != null) {
         result = reference.get();
      }
      return result;
   }

   private Bitmap getBitmapFromDisk(String key) {

      LogUtils.printLog("photo", "enter getBitmapFromDisk");
      Bitmap result = null;
      if (diskCacheEnabled) {
         // This is the same file name that cacheBitmapToDisk wrote, because both use the flattened
         // key.
         String filePath = this.diskCachePath + "/" + key;
         File f = new File(filePath);
         if (f.exists()) {
            LogUtils.printLog("photo", "file lenght :" + f.length());
            f.length();
            
            // decodeFile returns null for a partly written or unreadable file, and get treats that
            // as a miss.
            result = BitmapFactory.decodeFile(filePath);

         }
      }
      LogUtils.printLog("photo", "after decodeFile");
      if (result != null) {
         LogUtils.printLog("photo", "bmp from disk(WxH)=" + result.getWidth() + "x" + result.getHeight());
      }
      return result;
   }

   // Turns a path or URL into a flat file name usable as a cache key
   private String getCacheKey(String imageURL) {
       // A null key is treated as an error, not as a miss.
       if (imageURL == null)
           throw new RuntimeException("Null url passed in");
      // Each of . : / , % ? & = becomes +, then runs of + collapse into one, so
      // /m/a.mp3-Sbob-200x200-7 becomes +m+a+mp3-Sbob-200x200-7.
      return imageURL.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+", "+");
   }

   @SuppressWarnings("unused")
   private static final String TAG = "LocalImageCache";
}
