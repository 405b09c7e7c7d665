/*
 * Reads photo dimensions and capture dates with two libraries. The metadata-extractor reader's
 * tags are scanned as text for "Image Width" and "Image Height", while Android's ExifInterface
 * attributes are read directly. Results come back either as a width "x" height string or are
 * written into the fields of an ILFileMetaInfo. Caught exceptions are logged under
 * MetaDataClass.TAG2 and not rethrown, so callers see an empty or partial value.
 */
package com.belvelix.ui.usbmetadata;

import android.media.ExifInterface;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageMetadata {

	
	/**
	 * Returns "" when the file does not exist or reading fails. Otherwise it returns the width,
	 * "x" and the height as cut from the tag text, still with dashes and spaces, such as "- 640 x-
	 * 480 ", or just "x" when no dimension tag was found.
	 */
	public static String parseResolution(File fImageFile) {
		String strPhotoResolution = "";
		String strHeight = "";
		String strWidth = "";

		if (fImageFile.exists()) {
			try {
				Metadata metadata = ImageMetadataReader.readMetadata(fImageFile);
				out: for (Directory directory : metadata.getDirectories()) {
					for (Tag tag : directory.getTags()) {

						// The value is cut from the first "-" after the tag name up to the last
						// "pixels". For example, "[JPEG] Image Height - 480 pixels" yields "- 480
						// ".
						String strTag = tag.toString();
						// read the height and width from the tag description
						if (strTag.indexOf("Image Height") > 0) {
							int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Height"));
							int iIndexE = strTag.lastIndexOf("pixels");
							// When there is no "pixels", the slice runs to the end of the tag
							// text.
							if(iIndexE > 0){
								strHeight = strTag.substring(iIndexS, iIndexE);
							}else{
								strHeight = strTag.substring(iIndexS, strTag.length());
							}
						}

						if (strTag.indexOf("Image Width") > 0) {
							int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Width"));
							int iIndexE = strTag.lastIndexOf("pixels");
							if(iIndexE > 0){
								strWidth = strTag.substring(iIndexS, iIndexE);
							}else{
								strWidth = strTag.substring(iIndexS, strTag.length());
							}
						}

						// Stops the scan over all directories at the first tag where both values
						// are known.
						if(strWidth != null && !strWidth.equals("") && strHeight != null && !strHeight.equals("")){
							strPhotoResolution = strWidth + "x" + strHeight;
							break out;
						}
					}
				}
				// Also runs after the labelled break and gives the same value there. When neither
				// dimension matched, the result is "x".
				strPhotoResolution = strWidth + "x" + strHeight;
			} catch (Exception e) {
				LogUtils.printLog(MetaDataClass.TAG2, "Exception: "+e.toString());
			}
		}
		return strPhotoResolution;
	}

	
	/**
	 * On a file ExifInterface can open, this sets file_created only when TAG_DATETIME parses. It
	 * always sets photo_resolution, using "" when either dimension attribute is missing.
	 */
	public static void parsePhotoV2(File fImageFile, ILFileMetaInfo meta) {
		if (fImageFile.exists()) {
			try {
				ExifInterface exif = new ExifInterface(fImageFile.getAbsolutePath());
				
				String exifDate = getTagString(ExifInterface.TAG_DATETIME, exif);
				if (exifDate != null && !exifDate.isEmpty()) {
					Date date;
					try {
						// A new SimpleDateFormat is made on each call because the class is not
						// thread-safe. Text that does not fit the pattern is logged, and
						// file_created keeps its previous value.
						date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(exifDate);
						meta.file_created = date;
					} catch (Throwable e) {
						Log.e("exif", "Can't parse date=" + exifDate);
					}
				}
				LogUtils.printLog("exif-date", "exif date: " + exifDate + " " + fImageFile.getName());
				
				String photoWidth = getTagString(ExifInterface.TAG_IMAGE_WIDTH, exif);
				// ExifInterface names the height attribute TAG_IMAGE_LENGTH.
				String photoHeight = getTagString(ExifInterface.TAG_IMAGE_LENGTH, exif);
				
				if (photoWidth != null && !photoWidth.isEmpty() && photoHeight != null && !photoHeight.isEmpty()) {
					meta.photo_resolution = photoWidth + "x" + photoHeight;
				} else {
					meta.photo_resolution = "";
				}
			} catch (IOException e) {
				LogUtils.printLog(MetaDataClass.TAG2, "Exception: "+e.toString());
			}

		}
	}
	
	private static String getTagString(String tag, ExifInterface exif) {
		return exif.getAttribute(tag);
	}
	
	
	/**
	 * Sends each directory to a handler chosen by its class's simple name. Because more than one
	 * handler can overwrite photo_resolution, the last directory that has both dimensions decides
	 * the value.
	 */
	public static void parsePhoto(File fImageFile, ILFileMetaInfo meta) {
		if (fImageFile.exists()) {
			try {
				Metadata metadata = ImageMetadataReader.readMetadata(fImageFile);
				
				for (Directory directory : metadata.getDirectories()) {

					if ("ExifSubIFDDirectory".equalsIgnoreCase(directory.getClass().getSimpleName())) {
						retrieveEXIFInfo(directory, meta);
					} else if ("ExifIFD0Directory".equalsIgnoreCase(directory.getClass().getSimpleName())) {
						retrieveCamaraInfo(directory, meta);
					} else {
						retrieveGeneralInfo(directory, meta);
					}
				}
			} catch (Exception e) {
				LogUtils.printLog(MetaDataClass.TAG2, "Exception: "+e.toString());
			}

		}
	}
	
	
	/**
	 * Reads the original capture time tag. The dimension strings are used as returned, without
	 * removing spaces or dashes. When either one is missing, an existing resolution is kept and
	 * only a null resolution becomes "".
	 */
	private static void retrieveEXIFInfo(Directory directory, ILFileMetaInfo meta) {
		String exifDate = directory.getString(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
		if (exifDate != null && !exifDate.isEmpty()) {
			Date date;
			try {
				date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(exifDate);
				meta.file_created = date;
			} catch (Throwable e) {
				Log.e("exif", "Can't parse date=" + exifDate);
			}
		}
		
		LogUtils.printLog("exif", "exif date: " + exifDate);
		
		String photoWidth = directory.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH);
		String photoHeight = directory.getString(ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT);
		
		if (photoWidth != null && !photoWidth.isEmpty() && photoHeight != null && !photoHeight.isEmpty()) {
			meta.photo_resolution = photoWidth + "x" + photoHeight;
		} else if (meta.photo_resolution == null) {
			meta.photo_resolution = "";
		}
	}


	private static void retrieveCamaraInfo(Directory directory, ILFileMetaInfo meta) {
		
	}
		
	/**
	 * Parses tag text the same way as parseResolution, then removes spaces and dashes, so "- 640 "
	 * and "- 480 " become "640x480".
	 */
	private static void retrieveGeneralInfo(Directory directory, ILFileMetaInfo meta) {
		String strHeight = "";
		String strWidth = "";

		// Dimensions accumulate within this directory only. Until both are known, photo_resolution
		// is set to "" only when it has no value yet. After that, every later tag writes the same
		// cleaned value again.
		for (Tag tag : directory.getTags()) {

			String strTag = tag.toString();
			// read the height and width from the tag description
			if (strTag.indexOf("Image Height") > 0) {
				int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Height"));
				int iIndexE = strTag.lastIndexOf("pixels");
				if(iIndexE > 0){
					strHeight = strTag.substring(iIndexS, iIndexE);
				}else{
					strHeight = strTag.substring(iIndexS, strTag.length());
				}
			}

			if (strTag.indexOf("Image Width") > 0) {
				int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Width"));
				int iIndexE = strTag.lastIndexOf("pixels");
				if(iIndexE > 0){
					strWidth = strTag.substring(iIndexS, iIndexE);
				}else{
					strWidth = strTag.substring(iIndexS, strTag.length());
				}
			}

			if(strWidth != null && !strWidth.equals("") && strHeight != null && !strHeight.equals("")){
				String strPhotoResolution = strWidth + "x" + strHeight;
				strPhotoResolution = strPhotoResolution.replaceAll(" ", "");
				strPhotoResolution = strPhotoResolution.replace("-", "");
				
				meta.photo_resolution = strPhotoResolution;
				continue;
			}else if (meta.photo_resolution == null){
				meta.photo_resolution = "";
			}
		}
	}	
	
	

	/**
	 * Reads the width and height of an image from its metadata.
	 * 
	 * @return the resolution as "width x height"
	 */
	public static String setImageFile(File fImageFile, String strFilePath) {
		// Uses the same tag scan as parseResolution, but returns at the first tag where both
		// values are known and does not first check that the file exists. Reader exceptions are
		// caught and logged, leaving "".
		String strPhotoResolution = "";
		String strHeight = "";
		String strWidth = "";
		try {
			Metadata metadata = ImageMetadataReader.readMetadata(fImageFile);

			for (Directory directory : metadata.getDirectories()) {
				for (Tag tag : directory.getTags()) {

					String strTag = tag.toString();

					// read the height and width from the tag description
					if (strTag.indexOf("Image Height") > 0) {
						int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Height"));
						int iIndexE = strTag.lastIndexOf("pixels");
						if(iIndexE > 0){
							strHeight = strTag.substring(iIndexS, iIndexE);
						}else{
							strHeight = strTag.substring(iIndexS, strTag.length());
						}
						
					}

					if (strTag.indexOf("Image Width") > 0) {
						int iIndexS = strTag.indexOf("-", strTag.indexOf("Image Width"));
						int iIndexE = strTag.lastIndexOf("pixels");
						if(iIndexE > 0){
							strWidth = strTag.substring(iIndexS, iIndexE);
						}else{
							strWidth = strTag.substring(iIndexS, strTag.length());
						}
						
					}

					if(strWidth != null && !strWidth.equals("") && strHeight != null && !strHeight.equals("")){
						LogUtils.printLog(MetaDataClass.TAG2, "tag: " + fImageFile.getAbsolutePath());
						strPhotoResolution = strWidth + "x" + strHeight;
						return strPhotoResolution;
					}

				}
			}
			LogUtils.printLog(MetaDataClass.TAG2, "return: " + fImageFile.getAbsolutePath());
			// Reached only when no tag supplied both values, so this gives "x" plus whichever
			// single value was found.
			strPhotoResolution = strWidth + "x" + strHeight;
		} catch (Exception e) {
			LogUtils.printLog(MetaDataClass.TAG2, "Exception: "+e.toString());
		}
		return strPhotoResolution;
	}

}
