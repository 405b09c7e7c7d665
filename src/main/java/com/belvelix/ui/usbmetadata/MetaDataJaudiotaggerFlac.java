/*
 * Reads FLAC files with jaudiotagger at construction time, turning each path into an
 * ILFileMetaInfo kept in an internal list that callers copy out afterwards. The constructor walks
 * the paths in order and calls getHeadContent for each. getHeadContent fills music fields from the
 * tag, packs audio header values into a JSON string and sets a meta id looked up by bare file
 * name. getFileMetaInfoList then appends the collected entries to a caller's list.
 */
package com.belvelix.ui.usbmetadata;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.flac.FlacFileReader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.flac.FlacTag;
import org.json.JSONObject;

public class MetaDataJaudiotaggerFlac {

    private ArrayList<ILFileMetaInfo> mILFileMetaInfoList = null;
    /**
     * Maps a bare file name, without directory, to its meta id; the constructor replaces it with
     * its argument, which may be null.
     */
    private Hashtable<String,Integer> mhMetaIdFilter = new Hashtable<String,Integer>();
    private String mStrMountPath = "";

    public MetaDataJaudiotaggerFlac(ArrayList<String> listFilePath, Hashtable<String, Integer> hMetaIdFilter, String strMountPath) {
        if (mILFileMetaInfoList == null)
            mILFileMetaInfoList = new ArrayList<ILFileMetaInfo>();

        mStrMountPath = strMountPath;
        mhMetaIdFilter = hMetaIdFilter;
        // An entry is added for every path even when parsing fails, so the list matches
        // listFilePath in size and order, and a failed file leaves a default ILFileMetaInfo.
        for (int i=0; i<listFilePath.size(); i++) {
            ILFileMetaInfo getILFileMetaInfo = new ILFileMetaInfo();
            getHeadContent(listFilePath.get(i), getILFileMetaInfo, strMountPath);
            mILFileMetaInfoList.add(getILFileMetaInfo);
        }
    }

    private void getHeadContent(String strFilePath, ILFileMetaInfo parserILFileMetaInfo, String strMountPath) {
        try {
            File file = new File(strFilePath);
            FlacFileReader flacFileReader = new FlacFileReader();
            AudioFile flacFile = flacFileReader.read(file);
            JSONObject jsonID3 = new JSONObject();
            if (null != flacFile){
                AudioHeader header = flacFile.getAudioHeader();
                jsonID3.put("Length",header.getTrackLength());
                jsonID3.put("BitRate",header.getBitRate());
                jsonID3.put("Format",header.getFormat());
                jsonID3.put("Channel",header.getChannels());
                jsonID3.put("SampleRate",header.getSampleRate());
                jsonID3.put("EncodingType",header.getEncodingType());
            }

            FlacTag tag = (FlacTag)flacFile.getTag();
            String strFileName = file.getName();
            // Without a tag none of these fields are set, though meta_id below may still be.
            if (tag != null) {
                parserILFileMetaInfo.meta_type = ILMetaType.META_MUSIC;
                parserILFileMetaInfo.file_name = strFileName;
                // Strips the mount path to get a device-relative URI, e.g. "/mnt/usb/a/b.flac"
                // with mount "/mnt/usb" gives "/a/b.flac".
                parserILFileMetaInfo.file_uri = file.getAbsolutePath().replace(strMountPath, "");
                parserILFileMetaInfo.file_size = file.length();
                parserILFileMetaInfo.file_created = new Date(file.lastModified());
                parserILFileMetaInfo.file_modified = new Date(file.lastModified());
                parserILFileMetaInfo.photo_resolution = "";
                parserILFileMetaInfo.media_duration = "";
                parserILFileMetaInfo.music_title = tag.getFirst(FieldKey.TITLE);
                parserILFileMetaInfo.music_artist = tag.getFirst(FieldKey.ARTIST);
                parserILFileMetaInfo.music_album_name = tag.getFirst(FieldKey.ALBUM);
                parserILFileMetaInfo.music_album_id = 0;
                // Genre holds the file extension: "song.flac" gives "flac", and a name with no dot
                // yields the whole name, since lastIndexOf returns -1 and substring starts at 0.
                parserILFileMetaInfo.music_genre = strFileName.substring(strFileName.lastIndexOf(".") + 1);
                parserILFileMetaInfo.music_id3tag = jsonID3.toString();
            }

            // The lookup uses only the name, so same-named files in different folders get the same
            // id.
            if (mhMetaIdFilter != null && mhMetaIdFilter.get(strFileName) != null) {
                parserILFileMetaInfo.meta_id = mhMetaIdFilter.get(strFileName);
            }
            LogUtils.printLog(MetaDataClass.TAG,"flac ----> jsonID3: " + jsonID3.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends rather than replaces, so entries already in the caller's list are kept.
     */
    public void getFileMetaInfoList(ArrayList<ILFileMetaInfo> listFileMetaInfo) {
        listFileMetaInfo.addAll(mILFileMetaInfoList);
    }
}
