/*
 * Pre-fills a local bitmap cache with thumbnails for a list of entries. doWork uses the first
 * entry to choose the cache: the application context for network entries, otherwise the entry
 * account's mount path. For each entry whose path-and-time key is missing, it downloads the
 * thumbnail, decodes it with power-of-two downsampling, and scales it to 800x800 when downsampling
 * happened. Each downloaded bitmap is also stored under keys built from the artist and album. The
 * cache sits in a static field that each doWork call replaces, and progress is never reported.
 */
package com.belvelix.worker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.belvelix.component.imageview.LocalImageCache;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILIResult;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;

public class ILCacheAlbumImageWorker extends ILAbstractWorker {
    private final static String TAG = "ILCacheAlbumImageWorker";

    private static final int READ_TIMEOUT = 10000;
    private static final int CONNECT_TIMEOUT = 5000;

    /**
     * Shared by all instances. It is reassigned on every doWork call with a non-empty list.
     */
    private static LocalImageCache webImageCache;
    private List<ILEntry> musicFiles;

    public ILCacheAlbumImageWorker(final List<ILEntry> files) {
        musicFiles = files;
    }

    @Override
    void initIncrement() {
    }

    @Override
    ILIResult doWork() {
        // An empty list skips all work, and the result is still true.
        if (musicFiles.size() > 0) {
            // Use its Account to get FileMountPath as key to distinguish local or remote
            ILEntry entry = musicFiles.get(0);
            // Only the first entry is checked, so its location decides the cache for every entry
            // in the list.
            if (entry instanceof ILNetFolder || entry instanceof ILNetFile) {
                webImageCache = new LocalImageCache(ILApplication.getContext());
            } else {
                webImageCache = new LocalImageCache(entry.getAccount()
                        .getFileMountPath());
            }
            for (ILEntry f : musicFiles) {
                cacheImage(f);
            }

        }
        return new ILBoolResult(true);
    }

    private void cacheImage(ILEntry entry) {
        long tick = 0l;
        Date modififiedDate = entry.getModified();

        // With no modified date the tick stays 0. Path /m/a.mp3 modified at 1000 ms gives key
        // "/m/a.mp3-1000", so a changed date means a new key and a fresh download.
        if (modififiedDate != null)
            tick = entry.getModified().getTime();

        // Save orginal image into cache, key=path-ticks
        String key = entry.getPath();
        key += "-" + tick;

        // On a hit, neither the thumbnail nor the artist/album keys are rewritten.
        if (webImageCache.get(key) == null) {
            Bitmap bitmap = getBitmapFromUrl(entry.getThumbnailPath());

            if (bitmap != null) {
                webImageCache.put(key, bitmap);

                // Cache cover image
                String artist = entry.getMetaInfo().music_artist;
                // The fixed prefix plus the artist name forms the key, so other tracks by that
                // artist can look up this bitmap as a cover.
                if (artist != null && !artist.isEmpty()) {
                    // Use the artist and album as key, to check cover cache and
                    // to ensure the cover for other musics from the same
                    // artist/album
                    webImageCache.put(
                            "/eac53baf-c3a4-457b-bea3-c5eea6ee7f00_"
                                    + artist, bitmap);
                }

                // Same scheme as the artist key, using its own prefix and the album name.
                String album = entry.getMetaInfo().music_album_name;
                if (album != null && !album.isEmpty())
                    webImageCache.put(
                            "/acb0c59b-1ff9-4426-9fb0-0a3d5f7af9c9_"
                                    + album, bitmap);
            }
        } else {
            LogUtils.printLog(TAG, "*** cache hit!!");
        }
    }

    private Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;

        System.gc();
        // startsWith("http") matches both http and https. Other URLs are fetched unchanged.
        if (url.startsWith("http")) {
            // Remote thumbnails are requested with the active session
            final String sessionString = ILFileServiceMgr
                    .getActiveSessionId();

            // With no active session, no session parameter is appended.
            if (sessionString != null) {
                url += ILEntry.getThumbnailPathParameter(sessionString, null);
            }
        }

        boolean bMustResize = false;
        InputStream is = null;
        try {
            LogUtils.printLog(TAG, "***url=" + url);
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // In the first pass only outWidth/outHeight are filled and the returned bitmap is
            // null.
            options.inJustDecodeBounds = true;
            is = (InputStream) conn.getContent();

            // Here we just get the bound of the image, do not
            // produce a big image.
            bitmap = BitmapFactory.decodeStream(is, null, options);
            is.close();
            // For example, a 3000x2000 image gives sample size 2, so it decodes at 1500x1000 and
            // is then resized.
            options.inSampleSize = calculateInSampleSize(options, 800, 800);

            // If this is a real image, then we need to do resizing
            bMustResize = (options.inSampleSize == 1) ? false : true;
            // The first stream has been consumed, so a second connection is opened below to decode
            // the pixels.
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // trying to enable native memory allocation
            tryToEnableNativeAllocate(options);

            conn = new URL(url).openConnection();
            is = (InputStream) conn.getContent();

            try {
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } catch (OutOfMemoryError error) {
                System.gc();
                Log.e(TAG, "***OOM");
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }
            }

            is.close();
        } catch (Exception ex) {
            Log.e(TAG, "url not found=" + url);
        } finally {
            // Closes the stream when an exception skipped the explicit close.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception closeEx) {
                    Log.e(TAG, "close failed=" + closeEx.toString());
                }
            }
        }

        if (bMustResize)
            return getResizedBitmap(bitmap, 800, 800);

        return bitmap;
    }

    /**
     * Sets inNativeAlloc through reflection when the platform's Options has that field. If the
     * field is absent, the exception is logged and decoding goes ahead without it.
     */
    private void tryToEnableNativeAllocate(BitmapFactory.Options options) {
        try
        {
            Field nativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc");
            nativeAlloc.setBoolean(options, true);
        } catch (IllegalAccessException exception) {
            LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + exception.toString());
        } catch (IllegalArgumentException exception) {
            LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + exception.toString());
        } catch (NoSuchFieldException exception) {
            LogUtils.printLog(TAG, "tryToEnableNativeAllocate failure=" + exception.toString());
        }
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int samplesize = 1;

        // If neither side is above its limit, or the bounds pass failed and left
        // outWidth/outHeight unusable, the size stays 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / samplesize) > reqHeight
                    && (halfWidth / samplesize) > reqWidth) {
                samplesize *= 2;
            }
        }
        LogUtils.printLog(TAG,  "samples=" + samplesize + " real height=" + height + " width=" + width + " req height=" + reqHeight + " req width=" + reqWidth );
        // 1 means the image is decoded at full size
        return samplesize;
    }

    /**
     * Scales each axis on its own, so aspect ratio is not kept. A 1500x1000 input gets factors
     * 0.533 and 0.8 and comes out 800x800. Note that height is the first parameter.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        if (bm == null)
            return null;

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);
        // recreate the new Bitmap
        Bitmap resizedBitmap = null;
        try
        {
            // The final false turns off filtering, so scaling uses the nearest pixels.
            resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
                    false);
        } catch (IllegalArgumentException ae) {
            Log.e(TAG, "resize bitmap fail,return null=" + ae.toString());
        }
        LogUtils.printLog(TAG, "previous w=" + width + " ,h=" + height + " ,new w=" + resizedBitmap.getWidth() + " ,h=" + resizedBitmap.getHeight());
        return resizedBitmap;
    }
}
