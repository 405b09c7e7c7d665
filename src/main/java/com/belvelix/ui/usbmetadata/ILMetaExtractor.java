/*
 * Fills an ILFileMetaInfo from a media file by the file's kind. Video goes through VideoExtractor,
 * audio goes through MetaDataJaudiotaggerMp3 chosen by file extension, and photos go through
 * ImageMetadata. Any MediaMetadataRetriever created here is released in a finally block, so it is
 * freed even when parsing throws.
 */
package com.belvelix.ui.usbmetadata;

import android.media.MediaMetadataRetriever;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.metadata.ILFileMetaInfo;

import java.io.File;

import lombok.SneakyThrows;

public final class ILMetaExtractor {

	@SneakyThrows
	public static void extractVideoMeta(ILFileMetaInfo meta, String basepath) {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			// One retriever is shared by both calls and is released only after both have run.
			VideoExtractor.parseVideoFile(meta, basepath, mmr);
			VideoExtractor.saveVideoPic(meta, basepath, mmr);
		} finally {
			mmr.release();
		}

	}

	/**
	 * extract music information
	 */
	@SneakyThrows
	public static void extractMusicMeta(ILFileMetaInfo meta, String basepath) {
		MediaMetadataRetriever mmr = null;
		try {
			String extension = ILEntry.getExtension(meta.file_name);
			// The extension match ignores case: "flac" and "m4a" pick their own parsers, and every
			// other extension goes to the MP3 tag and album picture path.
			if (extension.equalsIgnoreCase("flac")) {
				MetaDataJaudiotaggerMp3.parseFlacTag(meta, basepath);
			} else if (extension.equalsIgnoreCase("m4a")) {
				// Only the M4A path creates a retriever, so mmr stays null on the other paths and
				// the finally block checks it before release.
				mmr = new MediaMetadataRetriever();
				MetaDataJaudiotaggerMp3.parseM4ATag(meta, basepath, mmr);
			} else {
				MetaDataJaudiotaggerMp3.parseMp3Tag(meta, basepath);
				MetaDataJaudiotaggerMp3.saveAlbumPic(meta, basepath);
			}
		} finally {
			if(mmr != null) mmr.release();
		}
	}

	public static void extractPhotoMeta(ILFileMetaInfo meta, String basePath) {
		
		String strPhotoResolution = ImageMetadata.parseResolution(new File(basePath + meta.file_uri));
		
		// The raw result keeps the tag dashes and spaces. For example, "- 1920 x- 1080 " loses its
		// spaces to become "-1920x-1080", then loses every dash to become "1920x1080".
		strPhotoResolution = strPhotoResolution.replaceAll(" ", "");
		strPhotoResolution = strPhotoResolution.replace("-", "");
		
		meta.photo_resolution = strPhotoResolution;
		
	}
	
	public static void extractPhotoMetaV2(ILFileMetaInfo meta, String basePath) {
		ImageMetadata.parsePhotoV2(new File(basePath + meta.file_uri), meta);
		
	}
}
