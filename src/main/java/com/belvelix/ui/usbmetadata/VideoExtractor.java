/*
 * Reads video metadata and saves a preview frame for a file found at mnt_path plus the entry's
 * file_uri, using a MediaMetadataRetriever supplied and kept by the caller. Failures are logged
 * and skipped rather than thrown, so one bad file leaves the entry partly filled instead of
 * stopping the caller.
 */
package com.belvelix.ui.usbmetadata;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoExtractor {
	
	private static final String TAG = "VideoExtractor";
	
	/**
	 * A missing file returns data unchanged. The duration string from the retriever is
	 * milliseconds; media_duration always gets it, even null, while media_duration_long is set
	 * only for a non-empty value, and a non-numeric string throws NumberFormatException, which is
	 * caught and logged.
	 */
	public static ILFileMetaInfo parseVideoFile( ILFileMetaInfo data, String mnt_path  , MediaMetadataRetriever retriever) {
		try {
			File fileAudio = new File(mnt_path + data.file_uri);
			if ( fileAudio.exists() ) {
				retriever.setDataSource(fileAudio.getAbsolutePath());
				String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				data.media_duration = duration;
				
				if( duration != null && !duration.isEmpty() ){
					data.media_duration_long = Long.valueOf(duration);
				}
				
				LogUtils.printLog("meta","video duration="+duration);

			}
		} catch (Exception e) {
			Log.e(TAG,"parse video file fail(skip)="+e.toString());
		}
		
		return data;
	}
	
	/**
	 * Works only for an extension equal to mp4 ignoring case. The frame is taken near 2,000,000
	 * microseconds, which is 2 seconds; OPTION_CLOSEST_SYNC picks the nearest sync frame, so the
	 * image may come from slightly before or after that point.
	 */
	public static void saveVideoPic( ILFileMetaInfo data, String mnt_path  , MediaMetadataRetriever retriever) {
		String extension = ILEntry.getExtension(data.file_name);
		
		if( extension == null )
			return;
		
		if( !extension.equalsIgnoreCase("mp4") )
			return;
		
		Bitmap bmp = null;
		
		try {
			File fileAudio = new File(mnt_path + data.file_uri);
			if ( !fileAudio.exists() ) {
				return;
			}
			retriever.setDataSource(fileAudio.getAbsolutePath());
			bmp = retriever.getFrameAtTime(2000000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
			
			if( bmp != null ) {
				saveBitmapToJPG(mnt_path,data.file_uri,bmp);
			}

		} catch (Exception e) {
			Log.e(TAG,"save video frame file fail(skip)="+e.toString());
		} finally{
			// The finally block releases the bitmap on every path after a frame was returned,
			// including after a failed save.
			if( bmp != null ) {
				bmp.recycle();
				System.gc();
			}
		}
	}
	

	
	/**
	 * Writes into the album folder under mnt_path, naming the file by MetaDataClass.getCacheKey of
	 * the entry's uri plus ".jpg" at JPEG quality 90. FileOutputStream truncates an existing file,
	 * so a second save replaces the earlier image; if mkdirs fails, opening the stream throws and
	 * the error is only logged.
	 */
	private static void saveBitmapToJPG(String mnt_path ,String key_name, Bitmap bitmap) {
		
		File file = new File(mnt_path + ILUtil.SDCARD_ALBUM_PATH);
		if ( !file.exists() ) {
			file.mkdirs();
		}
		File newFile = new File(file, MetaDataClass.getCacheKey(key_name) + ".jpg"); 
		
		Bitmap newBitmap = bitmap;
		
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(newFile);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
			outStream.flush();
		} catch (Exception e) {
			Log.e(TAG,"save album picture fail="+e.toString());
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					Log.e(TAG,"close album picture file fail="+e.toString());
				}
			}
		}
	}
}
