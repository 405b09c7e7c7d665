/*
 * Loads an image for a plain URL from a shared cache, downloading it on a miss and storing the
 * result.
 */
package com.belvelix.component.imageview;

import android.content.Context;
import android.graphics.Bitmap;

import com.belvelix.entry.ILEntry;
import com.belvelix.util.LogUtils;

@Deprecated
public class ILWebAnyImage extends ILAImage {
   /**
    * This cache is static, so all instances share it. It is created on the first getBitmap call
    * and is a separate instance from the one getCacheForNet returns, though both use the same
    * directory.
    */
   private static LocalImageCache imageCache;

   public ILWebAnyImage(String imageURL, int widthInPx, int heightInPx, long tick) {
      super(imageURL, widthInPx, heightInPx, tick);
   }

    @Override
    public Bitmap getBitmap(Context context) {
        if (imageCache == null)
            imageCache = new LocalImageCache(context.getApplicationContext());

        Bitmap bitmap = null;
        // A null URL returns null without touching the cache.
        if (url != null) {
            bitmap = imageCache.get(getCacheKey());
            if (bitmap == null) {
                bitmap = getBitmapFromUrl(url);
                if (bitmap != null) {
                    imageCache.put(getCacheKey(), bitmap);
                }
            } else {
                LogUtils.printLog(TAG, "*** cache hit!!(any)");
            }
        }
        return bitmap;
    }

   @Override
   protected String appendHttpParameters(String session, String userNameNullable) {
      // Both sides must exceed 128 to request the full image, so 200x100 asks for the thumbnail. A
      // null user name is always passed on.
      if (imgWidth > 128 && imgHeight > 128)
          return ILEntry.getFullPathParameter(session, null);
      else
          return ILEntry.getThumbnailPathParameter(session, null);
   }

   private static final String TAG = "ILWebAnyImage";
}
