/*
 * Holds a parsed media-listing reply and converts its children into entries. getFileList walks the
 * children up to totalNumberOfChildren and derives each path from the child's id or name. Folders
 * are typed by the parent's content type, while files get metadata parsed from the child's name
 * along with its times and size. All reply times are seconds and are multiplied by 1000 for Date.
 */
package com.belvelix.http.json;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFileType;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ILIpodListResp {
	
	/**
	 * IPODTYPE_FOLDER is compared with a child's thumbtype; the artist, album and genre values are
	 * compared with the parent's content type.
	 */
	private static final String IPODTYPE_FOLDER = "folder";
	private static final String IPODTYPE_PHOTO = "photo";
	private static final String IPODTYPE_AUDIO = "audio";
	/**
	 * an artist folder contains many albums of it
	 */
	private static final String IPODTYPE_ARTIST = "audart";
	/**
	 * a album "folder" for listing music in it
	 */
	private static final String IPODTYPE_ALBUM = "audalb";
	/**
	 * a music type folder,for list many artist in it
	 */
	private static final String IPODTYPE_GENRE = "audgenr";
	
	public class ListPhotoRespParent {
		public String thumbtype;
		public String name;
		public String id;
		public String type;
		
		/**
		 * Splits the id on "|" keeping empty segments and returns the second one only when there
		 * are more than two, e.g. "hdds|audart|all" gives "audart" but "hdds|audgenr" gives "".
		 */
		public String getContentType() {
			String [] idSpecSegment = id.split("[|]",-1);
			if (idSpecSegment.length > 2) {
				return idSpecSegment[1];
			}
			return "";
		}
	}
	
	public class ListPhotoRespSelf {
		public String thumbtype;
		public String name;
		public String id;
		public String type;
	}
	
	public class ListPhotoRespChildrenContent {
		
		private static final String TAG = "ListPhotoRespChildrenContent";
		//{\"thumbtype\":\"photo\",\"name\":\"2012:10:18 15:49:47-1600x1200-4000507\",
		//\"id\":\"-1|photo|/webdav/Photo/DSC04126.JPG\",\"ctime\":1350565787,\"mtime\":1350565787,
		//\"filesize\":519757,\"type\":\"file\"}
		public String thumbtype;
		public String name;
		public String id;
		public long ctime;
		public long mtime;
		public long exif_date;
		public long filesize;
		public String type;
		public String duration;
		
		public String getFilePath() {
			// For folders the name itself serves as the path, with no id parsing.
			if (IPODTYPE_FOLDER.equals(thumbtype)) {
				return name;
			}
			
			// Returning null makes getFileList skip the child, as for "more" placeholders.
			if (thumbtype == null 
					|| thumbtype.equals("more")
					|| id == null) {
				return null;
			}
			
			// The id must split into exactly four segments with a non-empty third one holding the
			// path.
			String [] idSpecSegment = id.split("[|]",-1);
			if (idSpecSegment.length != 4
					|| idSpecSegment[2] == null
					|| idSpecSegment[2].isEmpty()) {
				return null;
			}
			String path = "";
			//file: "-1|photo|/webdav/Photo/DSC04126.JPG"
			String [] pathSegment = idSpecSegment[2].substring(1).split("\\/",-1);
			
			// The first two path components are dropped, e.g. third segment
			// "/webdav/Photo/DSC04126.JPG" splits into webdav, Photo, DSC04126.JPG and yields
			// "/DSC04126.JPG"; a path of only two components yields "".
			for (int i = 2; i < pathSegment.length; i++) {
				path += "/"+pathSegment[i];
			}
			return path;
			
			//dir: "{\"thumbtype\":\"folder\",\"name\":\"Photo\",\"id\":\"-1|folder|/Photo\",\"ctime\":-1}"
		}

		public ILFileMetaInfo getMetaInfo() {
			
			// Audio and photo children get parsed metadata; folders and every other thumbtype get
			// an empty ILFileMetaInfo.
			if (thumbtype.equals("audio")) {
				return makeAudioType();
			}
			else if (thumbtype.equals("photo")) {
				return makePhotoType();
			}
			else if (thumbtype.equals("folder")) {
				// folders carry no meta info
				return new ILFileMetaInfo();
			}
			
			
			return new ILFileMetaInfo();
		}
		
		private ILFileMetaInfo makeAudioType() {
			ILFileMetaInfo info = new ILFileMetaInfo();
			info.meta_type = ILMetaType.META_MUSIC;
			info.media_duration = ILUtil.convertSecondsToHMmSs(duration);
			info.media_duration_long = ILUtil.convertToSeconds(duration);
			// The name must hold at least five "$"-separated fields; e.g. "Solid Steel$Solid
			// Steel$$0$mp3$$Artist B" gives title and artist "Solid Steel", empty album, year "0"
			// and extension "mp3", and later fields are ignored.
			if (name != null && !name.isEmpty()) {
				String [] nameSegment = name.split("\\$",-1);//"Solid Steel$Solid Steel$$0$mp3$$Artist B"
				info.music_title = nameSegment[0];
				info.music_artist = nameSegment[1];
				info.music_album_name = nameSegment[2];
				info.music_year = nameSegment[3];
				info.music_ext = nameSegment[4];
			}
			return info;
		}
		
		private ILFileMetaInfo makePhotoType() {
			ILFileMetaInfo info = new ILFileMetaInfo();
			
			info.meta_type = ILMetaType.META_PHOTO;
			// The name must hold at least two "-"-separated fields; e.g. "2012:10:18
			// 15:49:47-1600x1200-4000507" gives resolution "1600x1200".
			if (name != null && !name.isEmpty()) {
				String [] nameSegment = name.split("\\-",-1);
				// 2012:10:18 15:49:47-1600x1200-4000507
				info.file_created = getDateFromString(nameSegment[0]);
				info.photo_resolution= nameSegment[1];
			}
			// A positive exif_date sets the creation time, otherwise ctime does; both are seconds,
			// hence the factor 1000.
			if (exif_date > 0) {
				info.file_created = new Date(exif_date*1000);
			}
			else {
				info.file_created = new Date(ctime*1000);
			}
			return info;
		}
		
		/**
		 * Parses "yyyy:MM:dd HH:mm:ss" as UTC; a null, empty or unparsable string gives null, and
		 * parse failures are only logged.
		 */
		private Date getDateFromString(String time) {
			if (time == null || time.isEmpty()) {
				return null;
			}
			Date result = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				result = sdf.parse(time);
			} catch (ParseException e) {
				Log.w(TAG, "date string parse error,return null string ");
			}
			
			return result;
		}
		
	}
	
	public String responseType;
	public ListPhotoRespParent parent;
	public ListPhotoRespSelf self;
	public int totalNumberOfItems;
	public int totalNumberOfChildren;
	public int startIndexOfChildren;
	private List<ListPhotoRespChildrenContent> children;
	
	/**
	 * Null children yields an empty list.
	 */
	public List<ILEntry> getFileList(ILCredential account) {
		List<ILEntry> entrys = new ArrayList<ILEntry>();
		if (children == null) {
			return entrys;
		}
		
		int readCount = 0;
		for (ListPhotoRespChildrenContent sourceEntry : children) {
			
			// The cap counts every child visited, including ones later skipped for a null path;
			// e.g. with a cap of 2 and children "more", A, B, the placeholder uses one slot, A is
			// added and B is never reached.
			if (readCount >= totalNumberOfChildren) {
				return entrys;
			}
			else {
				readCount++;
			}
			
			String fullPath = sourceEntry.getFilePath();
			if (fullPath == null) {
				Log.e("ipod","Warn: get null file path ,check ipod api response");
				continue;
			}
			ILEntry targetEntry;
			
			// Folders use the path as both path and name; a parent content type other than artist,
			// album or genre leaves the entry's type unchanged.
			if (sourceEntry.thumbtype.equals(IPODTYPE_FOLDER)) {
				targetEntry = new ILNetFolder(account,fullPath, fullPath);
				
				if (parent.getContentType().equals(IPODTYPE_ARTIST)) {
					targetEntry.setType(ILFileType.MUSIC_ARTIST);
				}
				else if(parent.getContentType().equals(IPODTYPE_ALBUM)) {
					targetEntry.setType(ILFileType.MUSIC_ALBUM);
				}
				else if(parent.getContentType().equals(IPODTYPE_GENRE)) {
					targetEntry.setType(ILFileType.MUSIC_GENRE);
				}
			}
			else {
				// Files take metadata from getMetaInfo, and ctime and mtime in seconds are
				// converted to milliseconds.
				targetEntry = new ILNetFile(account,fullPath, sourceEntry.getMetaInfo());
				targetEntry.setCreated(new Date(sourceEntry.ctime*1000));
				targetEntry.setModified(new Date(sourceEntry.mtime*1000));
				targetEntry.setSize(sourceEntry.filesize);
			}
			
			entrys.add(targetEntry);
		}
		return entrys;
	}
}
