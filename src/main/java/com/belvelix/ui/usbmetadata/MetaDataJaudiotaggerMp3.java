/*
 * Reads metadata from audio files on a mounted volume into ILFileMetaInfo records. It uses
 * jaudiotagger for MP3 and FLAC and Android's MediaMetadataRetriever for M4A, and writes any
 * embedded cover art as a JPEG in the mount's album folder. The static parse methods take a record
 * whose file_uri is relative to the mount path, fill in title, artist, album and duration, and
 * return that same record; on failure they log and return it partly filled. The deprecated
 * constructor instead walks a list of absolute paths and, depending on the mode, reads headers and
 * tags or extracts album pictures into an instance list. getFileMetaInfoList later copies that
 * list out. Both routes name picture files by MetaDataClass.getCacheKey of the track's
 * mount-relative path, so a track always maps to the same JPEG, which is overwritten on each save.
 */
package com.belvelix.ui.usbmetadata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.flac.FlacTag;
import org.jaudiotagger.tag.images.Artwork;
import org.json.JSONObject;

/**
 * The Class MetaDataJaudiotaggerMp3.
 */
public class MetaDataJaudiotaggerMp3 {
    
    /** The Constant TAG. */
    private static final String TAG = "MetaDataJaudiotaggerMp3";
    
    /** Mode: read the mp3 header and tags. */
    public static int DEF_JAUDIOTAGGER_MODE_HEADER = 0;
    
    /** Mode: extract the album picture. */
    public static int DEF_JAUDIOTAGGER_MODE_ALBUM = 1;
    
    /** The parsed file meta info list. */
    private ArrayList<ILFileMetaInfo> mILFileMetaInfoList = null;
    
    /** The meta id filter, keyed by file name. */
    private Hashtable<String, Integer> mhMetaIdFilter = new Hashtable<String, Integer>();
    
    /** The mount path. */
    private String mStrMountPath = "";

    /**
     * Instantiates a new meta data jaudiotagger mp3.
     */
    @Deprecated
	public MetaDataJaudiotaggerMp3(int iMode, ArrayList<String> listFilePath, Hashtable<String, Integer> hMetaIdFilter, String strMountPath) {

		// The field is initialised to null, so on construction this check always creates a fresh
		// list.
		if (mILFileMetaInfoList == null) {
			mILFileMetaInfoList = new ArrayList<ILFileMetaInfo>();
		}
		// The caller's filter replaces the default empty table and may be null; getHeadContent and
		// getAlbumPhoto both test for null before using it.
		mStrMountPath = strMountPath;
		mhMetaIdFilter = hMetaIdFilter;

		// Paths are handled one by one in list order, and a failure on one path does not stop the
		// loop.
		for (int i = 0; i < listFilePath.size(); i++) {
			ILFileMetaInfo getILFileMetaInfo = new ILFileMetaInfo();
			// Any mode value other than the album constant, including unknown ones, falls through
			// to header parsing.
			if (iMode == DEF_JAUDIOTAGGER_MODE_ALBUM) {

				// In album mode a record is kept only when a picture was decoded, so the output
				// list can be shorter than the input list.
				if (getAlbumPhoto(listFilePath.get(i), getILFileMetaInfo, strMountPath)) {
					mILFileMetaInfoList.add(getILFileMetaInfo);
				}
			}
			else {
				// In header mode the record is added even when getHeadContent caught an exception,
				// so entries may be only partly filled.
				getHeadContent(listFilePath.get(i), getILFileMetaInfo, strMountPath);
				mILFileMetaInfoList.add(getILFileMetaInfo);
			}
		}
	}


    /**
     * Parses the m4a tag.
     * 
     * @return the iL file meta info
     */
    public static ILFileMetaInfo parseM4ATag(ILFileMetaInfo parserILFileMetaInfo,
            String strMountPath, MediaMetadataRetriever retriever) {
        // Any exception in this outer try is logged, and the record comes back with whatever
        // fields were set before the failure.
        try {
            // The path is plain string concatenation with no separator added, so the mount path
            // and file_uri must already join into a valid path.
            File file = new File(strMountPath + parserILFileMetaInfo.file_uri);
            if (file.exists()) {
                // The retriever is supplied and owned by the caller, and this method does not
                // release it.
                retriever.setDataSource(file.getAbsolutePath());
                String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (strDuration != null && !strDuration.isEmpty()) {
                    // The retriever reports milliseconds; integer division gives whole seconds,
                    // for example "215870" becomes 215. A non-numeric string throws here, and the
                    // outer catch then skips the tag fields.
                    parserILFileMetaInfo.media_duration_long = Long.valueOf(strDuration) / 1000;
                    parserILFileMetaInfo.media_duration = parserILFileMetaInfo.media_duration_long + "";
                }
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                LogUtils.printLog("media", "album=" + album);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                LogUtils.printLog("media", "artist=" + artist);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                LogUtils.printLog("media", "genre=" + genre);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                // Keys missing from the file come back as null, and these assignments overwrite
                // earlier values with that null.
                parserILFileMetaInfo.music_artist = artist;
                parserILFileMetaInfo.music_album_name = album;
                parserILFileMetaInfo.music_genre = genre;
                parserILFileMetaInfo.music_title = title;
                // Picture extraction has its own try, so a failed decode or write does not undo
                // the text fields already set.
                try {
                    byte[] bPic = retriever.getEmbeddedPicture();
                    if (bPic != null) {
                        LogUtils.printLog("media", "pic len=" + bPic.length);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bPic, 0, bPic.length);
                        if (bitmap != null) {
                            saveBitmapToJPG(strMountPath, parserILFileMetaInfo.file_uri, bitmap);
                        }
                    }
                } catch (Exception e) {
                    Log.e("media", "pic cannot get");
                }

            }
        } catch (Exception e) {
            // Only the exception text is logged, and the caller cannot tell from the return value
            // that parsing failed.
            Log.e(TAG, "parse m4a file fail(skip)=" + e.toString());
        }

        return parserILFileMetaInfo;
    }

    /**
     * Parses the mp3 tag.
     * 
     * @return the iL file meta info
     */
    public static ILFileMetaInfo parseMp3Tag(ILFileMetaInfo parserILFileMetaInfo,
            String strMountPath) {
        try {
            // Header and tag values are gathered here and stored in music_id3tag only if execution
            // reaches the end of the block.
            JSONObject jsonID3 = new JSONObject();

            File file = new File(strMountPath + parserILFileMetaInfo.file_uri);
            if (file.exists()) {
                // The cast throws if jaudiotagger does not return an MP3File for this file; the
                // outer catch handles it.
                MP3File mp3File = (MP3File) AudioFileIO.read(file);
                MP3AudioHeader header = mp3File.getMP3AudioHeader();
                jsonID3.put("Length", header.getTrackLength());
                jsonID3.put("BitRate", header.getBitRate());
                jsonID3.put("Encoder", header.getEncoder());
                jsonID3.put("Format", header.getFormat());
                jsonID3.put("Channel", header.getChannels());
                jsonID3.put("SampleRate", header.getSampleRate());
                jsonID3.put("MpegLayer", header.getMpegLayer());
                jsonID3.put("MP3StartByte", header.getMp3StartByte());
                jsonID3.put("PreciseTrackLength", header.getPreciseTrackLength());
                jsonID3.put("NumberOfFrames", header.getNumberOfFrames());
                jsonID3.put("EncodingType", header.getEncodingType());
                jsonID3.put("MpegVersion", header.getMpegVersion());

                // The tag may be null; the ID3v1 branch dereferences it without a check.
                Tag tag = mp3File.getTag();
                // When an ID3v1 tag exists, its fields are copied first; a field missing from the
                // tag is returned by getFirst as an empty string, not null.
                if (mp3File.hasID3v1Tag()) {
                    jsonID3.put("Artist", tag.getFirst(FieldKey.ARTIST));
                    jsonID3.put("Album", tag.getFirst(FieldKey.ALBUM));
                    jsonID3.put("Title", tag.getFirst(FieldKey.TITLE));
                    jsonID3.put("Year", tag.getFirst(FieldKey.YEAR));
                    jsonID3.put("Genre", tag.getFirst(FieldKey.GENRE));

                    parserILFileMetaInfo.music_title = tag.getFirst(FieldKey.TITLE);
                    parserILFileMetaInfo.music_artist = tag.getFirst(FieldKey.ARTIST);
                    parserILFileMetaInfo.music_album_name = tag.getFirst(FieldKey.ALBUM);
                    parserILFileMetaInfo.music_genre = tag.getFirst(FieldKey.GENRE);

                }
                // fall back to the ID3v2 frames when no title was found
                if (tag != null) {
                    // The frame fallback runs only while music_title is still null, which mainly
                    // happens when there was no ID3v1 tag. An exception while this condition is
                    // evaluated goes to the outer catch, which skips the duration and JSON below.
                    if (tag.hasCommonFields() && !tag.isEmpty() && !tag.toString().equals("")
                            && !tag.getFirst("TIT2").equals("") && parserILFileMetaInfo.music_title == null) {
                        // This inner try discards failures silently; fields assigned before the
                        // failure keep their new values.
                        try {
                            parserILFileMetaInfo.music_title = tag.getFirst("TIT2");
                            parserILFileMetaInfo.music_artist = tag.getFirst("TPE1");
                            parserILFileMetaInfo.music_album_name = tag.getFirst("TALB");
                            parserILFileMetaInfo.music_genre = tag.getFirst("TCON");
                            jsonID3.put("Title", parserILFileMetaInfo.music_title);
                            jsonID3.put("Artist", parserILFileMetaInfo.music_artist);
                            jsonID3.put("Album", parserILFileMetaInfo.music_album_name);
                            jsonID3.put("Genre", parserILFileMetaInfo.music_genre);
                            // The year comes straight from the frame and is written only to the
                            // JSON, never to the record.
                            jsonID3.put("Year", tag.getFirst("TYER"));

                        } catch (Exception mp3ex) {

                        }

                    }
                }

                LogUtils.printLog("mp3", "mp3Tag track len=" + header.getTrackLength() + " ,precise len=" + header.getPreciseTrackLength());
                // The precise length is fractional seconds, and the cast truncates it: 215.73
                // becomes 215. It is stored as a plain number string here, not in the hhh:mm:ss
                // form getHeadContent writes.
                double dDuration = header.getPreciseTrackLength();
                long longDuration = (long) dDuration;
                parserILFileMetaInfo.media_duration = String.valueOf(longDuration);
                parserILFileMetaInfo.media_duration_long = (long) dDuration;
                LogUtils.printLog("mp3", "org duration(num)=" + dDuration + " ,duration string=" + parserILFileMetaInfo.media_duration
                        + " ,duration long(num)=" + parserILFileMetaInfo.media_duration_long);
                LogUtils.printLog("metadata",
                        "" + parserILFileMetaInfo.music_artist + " " + parserILFileMetaInfo.music_title);
                parserILFileMetaInfo.music_id3tag = jsonID3.toString();
                LogUtils.printLog(MetaDataClass.TAG2, "----> jsonID3: " + parserILFileMetaInfo.music_id3tag);
            }
        } catch (Exception e) {
            Log.e(TAG, "parse mp3 file fail(skip)=" + e.toString());
        }

        return parserILFileMetaInfo;
    }

    /**
     * Save album pic.
     */
    public static void saveAlbumPic(ILFileMetaInfo parserILFileMetaInfo,
            String strMountPath) {
        // The bitmap is declared outside the try so the finally block can recycle it once
        // saveBitmapToJPG has compressed it, even if a later step throws.
        Bitmap bitmap = null;
        try {
            // A missing file is skipped silently, and nothing is returned to show whether a
            // picture was saved.
            File file = new File(strMountPath + parserILFileMetaInfo.file_uri);

            if (file.exists()) {
                MP3File mp3File = (MP3File) AudioFileIO.read(file);
                Tag tag = mp3File.getTag();
                // Artwork is read only for files that carry a tag.
                if (tag != null) {
                    // Only the first artwork entry is used; any further embedded pictures are
                    // ignored.
                    Artwork artwork = tag.getFirstArtwork();
                    if (artwork != null) {
                        byte[] byteArray = artwork.getBinaryData();
                        bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                        if (bitmap != null) {
                            saveBitmapToJPG(strMountPath, parserILFileMetaInfo.file_uri, bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Read, cast and decode failures are printed to the stack trace and otherwise ignored.
            e.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Parses the flac tag.
     * 
     * @return the iL file meta info
     */
    public static ILFileMetaInfo parseFlacTag(ILFileMetaInfo parserILFileMetaInfo,
            String strMountPath) {
        try {
           
            // The file is checked before reading, so a missing file leaves the record unchanged.
            File file = new File(strMountPath + parserILFileMetaInfo.file_uri);
            // read all tags from FLAC file.
            if (file.exists()) {
                // The FLAC reader is used directly whatever the file's extension, so a non-FLAC
                // file throws here and is logged below.
                FlacFileReader flacFileReader = new FlacFileReader();
                AudioFile flacFile = flacFileReader.read(file);
                JSONObject jsonID3 = new JSONObject();
                
                if (flacFile != null) {
                	
                	AudioHeader header = flacFile.getAudioHeader();                 
                    jsonID3.put("Length", header.getTrackLength());
                    jsonID3.put("BitRate", header.getBitRate());
                    jsonID3.put("Format", header.getFormat());
                    jsonID3.put("Channel", header.getChannels());
                    jsonID3.put("SampleRate", header.getSampleRate());
                    jsonID3.put("EncodingType", header.getEncodingType());
                    
                    // The FLAC header gives whole seconds, so unlike the M4A path no division is
                    // needed.
                    parserILFileMetaInfo.media_duration_long = header.getTrackLength();
                    parserILFileMetaInfo.media_duration = parserILFileMetaInfo.media_duration_long + "";
                }
                            
                // The cast relies on the FLAC reader returning a FlacTag, and a file without tags
                // yields null.
                FlacTag tag = (FlacTag) flacFile.getTag();
                if (tag != null) {
                    // Genre is not read on the FLAC path, so music_genre keeps whatever value the
                    // record already had.
                    parserILFileMetaInfo.music_title = tag.getFirst(FieldKey.TITLE);
                    parserILFileMetaInfo.music_artist = tag.getFirst(FieldKey.ARTIST);
                    parserILFileMetaInfo.music_album_name = tag.getFirst(FieldKey.ALBUM);
                    // The JSON here holds only header fields, and it is stored only when a tag is
                    // present.
                    parserILFileMetaInfo.music_id3tag = jsonID3.toString();
                    Artwork artwork = tag.getFirstArtwork();
                    // The artwork bytes are checked for null before decoding, and a decode that
                    // gives no bitmap writes no file.
                    if (artwork != null) {
                        byte[] bArt = artwork.getBinaryData();
                        if (bArt != null) {
                            LogUtils.printLog("media", "artwork len=" + bArt.length);
                            Bitmap songImage = BitmapFactory.decodeByteArray(bArt, 0, bArt.length);
                            if (songImage != null) {
                                saveBitmapToJPG(strMountPath, parserILFileMetaInfo.file_uri, songImage);
                            }

                        }
                    }
                    LogUtils.printLog("metadata", "" + parserILFileMetaInfo.music_title +
                            " " + "artist " + parserILFileMetaInfo.music_artist
                            + "album " + parserILFileMetaInfo.music_album_name);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse flac file fail(skip)=" + e.toString());
        }

        return parserILFileMetaInfo;
    }

    /**
     * Reads the mp3 header and tags into the given meta info.
     */
    @Deprecated
    private void getHeadContent(String strFilePath, ILFileMetaInfo parserILFileMetaInfo,
			String strMountPath) {
		// Unlike the static parsers, this takes an absolute path and derives file_uri from it
		// further down.
		try {
			JSONObject jsonID3 = new JSONObject();

			File file = new File(strFilePath);
			// The same MP3File cast rule applies: a file read as another type throws and is caught
			// at the end.
			MP3File mp3File = (MP3File) AudioFileIO.read(file);
			MP3AudioHeader rawHead = mp3File.getMP3AudioHeader();
            jsonID3.put("Length", rawHead.getTrackLength());
            jsonID3.put("BitRate", rawHead.getBitRate());
            jsonID3.put("Encoder", rawHead.getEncoder());
            jsonID3.put("Format", rawHead.getFormat());
            jsonID3.put("Channel", rawHead.getChannels());
            jsonID3.put("SampleRate", rawHead.getSampleRate());
            jsonID3.put("MpegLayer", rawHead.getMpegLayer());
            jsonID3.put("MP3StartByte", rawHead.getMp3StartByte());
            jsonID3.put("PreciseTrackLength", rawHead.getPreciseTrackLength());
            jsonID3.put("NumberOfFrames", rawHead.getNumberOfFrames());
            jsonID3.put("EncodingType", rawHead.getEncodingType());
            jsonID3.put("MpegVersion", rawHead.getMpegVersion());

			Tag tag = mp3File.getTag();
			if (mp3File.hasID3v1Tag()) {
	            jsonID3.put("Artist", tag.getFirst(FieldKey.ARTIST));
	            jsonID3.put("Album", tag.getFirst(FieldKey.ALBUM));
	            jsonID3.put("Title", tag.getFirst(FieldKey.TITLE));
	            jsonID3.put("Year", tag.getFirst(FieldKey.YEAR));
	            jsonID3.put("Genre", tag.getFirst(FieldKey.GENRE));
	            
				parserILFileMetaInfo.music_title = tag
						.getFirst(FieldKey.TITLE);
				parserILFileMetaInfo.music_artist = tag
						.getFirst(FieldKey.ARTIST);
				parserILFileMetaInfo.music_album_name = tag
						.getFirst(FieldKey.ALBUM);
				parserILFileMetaInfo.music_genre = tag.getFirst(FieldKey.GENRE);

			}
			// fall back to the ID3v2 frames when no title was found
			if (tag != null) {
				if (tag.hasCommonFields() && !tag.isEmpty()
						&& !tag.toString().equals("")
						&& !tag.getFirst("TIT2").equals("")
						&& parserILFileMetaInfo.music_title == null) {
					try {
						parserILFileMetaInfo.music_title = tag.getFirst("TIT2");
						parserILFileMetaInfo.music_artist = tag
								.getFirst("TPE1");
						parserILFileMetaInfo.music_album_name = tag
								.getFirst("TALB");
						parserILFileMetaInfo.music_genre = tag
								.getFirst("TCON");
			            jsonID3.put("Title", parserILFileMetaInfo.music_title);
			            jsonID3.put("Artist", parserILFileMetaInfo.music_artist);
			            jsonID3.put("Album", parserILFileMetaInfo.music_album_name);
			            jsonID3.put("Genre", parserILFileMetaInfo.music_genre);
			            jsonID3.put("Year", tag.getFirst("TYER"));

					} catch (Exception mp3ex) {

					}

				}
			}

			// The plain file name, without its folder, is the key used against the meta id filter
			// below.
			String strFileName = file.getName();
			parserILFileMetaInfo.meta_type = ILMetaType.META_MUSIC;
			parserILFileMetaInfo.file_name = strFileName;
			// String.replace removes every occurrence of the mount path, not just the leading one.
			parserILFileMetaInfo.file_uri = file.getAbsolutePath().replace(
					strMountPath, "");
			parserILFileMetaInfo.file_size = file.length();
			// java.io.File offers no creation time, so both dates come from the last-modified
			// time.
			parserILFileMetaInfo.file_created = new Date(file.lastModified());
			parserILFileMetaInfo.file_modified = new Date(file.lastModified());
			parserILFileMetaInfo.photo_resolution = "";
			// Duration is built as hhh:mm:ss from whole seconds. For example, 3725.6 s gives 1
			// hour, 2 minutes and 5 seconds, shown as "001:02:05". Hours are not wrapped and
			// print with at least three digits: 90000 s (25 h) shows as
			// "025:00:00".
			double dDuration = rawHead.getPreciseTrackLength();
			int iHour = (int) (dDuration / 3600);
			int iMinute = (int) (dDuration / 60) % 60;
			// The cast applies before the remainder, so the fraction is dropped first: 3725.6
			// gives 3725 % 60 = 5.
			int iSecond = (int) dDuration % 60;

			// hhh:mm:ss
			String strDuration = (iHour < 10 ? "00"+iHour : iHour < 100 ? "0"+iHour: iHour) + ":"
					+ (iMinute < 10 ? "0" + iMinute : iMinute)
					+ ":"
					+ (iSecond < 10 ? "0" + iSecond : iSecond);
			parserILFileMetaInfo.media_duration =  strDuration;
			// Album id is reset to 0 for track records; only getAlbumPhoto fills it from the
			// filter.
			parserILFileMetaInfo.music_album_id = 0;
			parserILFileMetaInfo.music_id3tag = jsonID3.toString();
			// The lookup is by bare file name, so files with the same name in different folders
			// get the same meta_id.
			if (mhMetaIdFilter != null && mhMetaIdFilter.get(strFileName) != null) {
				parserILFileMetaInfo.meta_id = mhMetaIdFilter.get(strFileName);
			}
		} catch (Exception e) {
			// On any failure the record keeps whatever fields were set before the exception.
			e.printStackTrace();
		}
	}

    /**
     * Gets the file meta info list.
     * 
     * @param listFileMetaInfo the list the parsed entries are added to
     */
    @Deprecated
    public void getFileMetaInfoList(ArrayList<ILFileMetaInfo> listFileMetaInfo) {
        // Entries are appended, not replaced, and the same record objects are shared, so calling
        // this twice adds every record twice.
        listFileMetaInfo.addAll(mILFileMetaInfoList);
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // internal functions
    // ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets the album photo.
     * 
     * @return true if an album picture was decoded
     */
    @Deprecated
    private boolean getAlbumPhoto(String strFilePath, ILFileMetaInfo parserILFileMetaInfo,
            String strMountPath) {
        // The result turns true only after a bitmap decodes, whatever the outcome of writing it.
        boolean bGetBitmap = false;
        try {
            File file = new File(strFilePath);
            MP3File mp3File = (MP3File) AudioFileIO.read(file);
            File fileBitmap = null;
            Tag tag = mp3File.getTag();
            String strFileName = file.getName();
            if (tag != null) {
            	// The last four characters are dropped as an extension: "song.mp3" becomes "song".
            	// Names shorter than four characters throw, and the method returns false.
            	String strAlbumFileName = strFileName.substring(0, strFileName.length()-4);
                parserILFileMetaInfo.meta_type = ILMetaType.META_MUSIC_ALBUM;
                parserILFileMetaInfo.file_name = strAlbumFileName;
                parserILFileMetaInfo.media_duration = "";
                parserILFileMetaInfo.music_title = tag.getFirst(FieldKey.TITLE);
                parserILFileMetaInfo.music_artist = tag.getFirst(FieldKey.ARTIST);
                parserILFileMetaInfo.music_album_name = tag.getFirst(FieldKey.ALBUM);
                // For album records the genre field holds the picture format, not a music genre.
                parserILFileMetaInfo.music_genre = "jpg";

                // The filter is expected to key meta_id by the stripped name ("song") and
                // music_album_id by the full name ("song.mp3").
                if (mhMetaIdFilter != null && mhMetaIdFilter.get(strAlbumFileName) != null) {
                    parserILFileMetaInfo.meta_id = mhMetaIdFilter.get(strAlbumFileName);
                }
                if (mhMetaIdFilter != null && mhMetaIdFilter.get(strFileName) != null) {
                    parserILFileMetaInfo.music_album_id = mhMetaIdFilter.get(strFileName);
                }
                Artwork artwork = tag.getFirstArtwork();
                if (artwork != null) {
                    byte[] byteArray = artwork.getBinaryData();
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    if (bitmap != null) {
						String strFileAbsPath = file.getAbsolutePath();
						strFileAbsPath = strFileAbsPath.replaceFirst(strMountPath, "");
						fileBitmap = setBitmapToJPG(strMountPath, strFileAbsPath, bitmap);
						if (fileBitmap != null) {
							// For album records file_uri points to the saved JPEG, not to the
							// source MP3.
							parserILFileMetaInfo.file_uri = fileBitmap.getAbsolutePath().replace(strMountPath, "");
							parserILFileMetaInfo.file_size = fileBitmap.length();
							parserILFileMetaInfo.file_created = new Date(fileBitmap.lastModified());
							parserILFileMetaInfo.file_modified = new Date(fileBitmap.lastModified());
							parserILFileMetaInfo.photo_resolution = bitmap.getWidth() + "x" + bitmap.getHeight();
						}
						// The bitmap is recycled only after its width and height have been read
						// for photo_resolution.
						bitmap.recycle();
						bGetBitmap = true;
					}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bGetBitmap;
    }

    /**
     * Sets the bitmap to jpg.
     * 
     * @return the file
     */
    @Deprecated
    private static File setBitmapToJPG(String strMountPath, String strFileName, Bitmap bmp) {

        // The album folder is created under the mount path, so each mounted volume keeps its own
        // picture cache.
        String strImageFileName = ILUtil.SDCARD_ALBUM_PATH;

        // save to file
        File directory = new File(strMountPath + strImageFileName);
        // The result of mkdirs is ignored; if the folder cannot be made, the stream below throws,
        // and that failure is logged.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // The name is derived from the relative track path, so saving the same track again
        // overwrites the same JPEG.
        File file = new File(directory, MetaDataClass.getCacheKey(strFileName) + ".jpg");

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            // JPEG quality 90 trades some size for quality; compress writes nothing if the bitmap
            // has already been recycled.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            Log.e(TAG, "save album picture fail=" + e.toString());
        } finally {
            // The stream is closed in finally, so the file handle is released even when
            // compression throws.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "close album picture file fail=" + e.toString());
                }
            }
        }

        // The File is returned whether or not the write succeeded, so callers cannot use it to
        // detect failure.
        return file;
    }
    
    /**
     * Writes the picture in the same way as setBitmapToJPG but returns nothing; the static parse
     * methods use it with the record's file_uri.
     */
    private static void saveBitmapToJPG(String strMountPath, String strFileName, Bitmap bmp) {

        String strImageFileName = ILUtil.SDCARD_ALBUM_PATH;

        // save to file
        File directory = new File(strMountPath + strImageFileName);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Callers pass file_uri, so when that matches the relative path used by getAlbumPhoto,
        // both write to the same JPEG.
        File file = new File(directory, MetaDataClass.getCacheKey(strFileName) + ".jpg");

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
            fOut.flush();
        } catch (Exception e) {
            Log.e(TAG, "save album picture fail=" + e.toString());
        } finally {
            // Close failures are only logged, and a partly written JPEG can stay on disk.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    Log.e(TAG, "close album picture file fail=" + e.toString());
                }
            }
        }
    }
    
}
