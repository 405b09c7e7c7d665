/*
 * Builds metadata for each entry from its file on disk, classifies the file by extension, runs the
 * matching extractor and writes the record to a metadata database under the mount path. Progress
 * is reported once per entry as the share of entries handled. Failures while extracting or writing
 * a single file are swallowed so the rest still run, and the result turns false only when
 * something else throws out of add.
 */
package com.belvelix.worker;

import android.annotation.SuppressLint;
import android.util.Log;

import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.ILEntry;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.imationlink.common.ILApplication;
import com.belvelix.ui.usbmetadata.ILMetaExtractor;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILBoolResult;
import com.belvelix.worker.result.ILIResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ILMetaParseWorker extends ILAbstractWorker {
	
	private static final String TAG = "ILMetaParseWorker";
	
	private List<ILEntry> toBeParseList;
	
	/**
	 * Starts true and is set to false only by the catch in doWork.
	 */
	private ILBoolResult result;
	
	public ILMetaParseWorker(List<ILEntry> entries) {
		this.toBeParseList = entries;
		result = new ILBoolResult(true);
	}

	@Override
	ILIResult doWork() {
		try{
			add(toBeParseList);
		}catch(Throwable e){
			Log.e(TAG,"Fail parse and save meta data to DB. Don't warry ,it should be correct in next scan proccess");
			result.setValue(false);
		}
		return result;
	}
	
	public void add(List<ILEntry> localFiles) {
		if(!localFiles.isEmpty()){
			int total = localFiles.size();
			int parsed = 0;
			// The first entry's mount path is used for every entry, including the database
			// location.
			String mountPath = localFiles.get(0).getAccount().getFileMountPath();
			List<ILFileMetaInfo> metaInfos = new ArrayList<ILFileMetaInfo>();
			ILFileMetaInfo info;
			for (ILEntry entry : localFiles) {
				LogUtils.printLog(TAG, "PARSE "+entry.getModified());
				++parsed;
				info = createMetaInfo(entry);
				if(info!=null){
					metaInfos.add(info);
					// Swallowed so one unreadable file does not stop the batch; the record is
					// still written with its basic fields.
					try{
						scanSpecifiedFile(info,mountPath);
					}catch(Throwable e){}
					
					try{
						ILFileMetaInfoDAO.insertOrUpdateMetaInfo(ILApplication.getContext(),info, mountPath+ILUtil.SDCARD_METADB_FILE);
					}catch(Throwable e){}
				}	
				// Counts missing files too; example: 3 of 4 entries reports 75.
				float updateProcess = parsed * 100.0f / total;
				updateProcess(updateProcess);
			}
			
		}
	}
	
	
	private void scanSpecifiedFile(ILFileMetaInfo meta,String mountPath){
		if(meta.meta_type == ILMetaType.META_VIDEO){
			ILMetaExtractor.extractVideoMeta(meta, mountPath);
		}else if(meta.meta_type == ILMetaType.META_MUSIC){
			ILMetaExtractor.extractMusicMeta(meta, mountPath);
		}else if(meta.meta_type == ILMetaType.META_PHOTO){
			ILMetaExtractor.extractPhotoMetaV2(meta, mountPath);
		}
	}
	
	private ILFileMetaInfo createMetaInfo(ILEntry entry){
		File f = new File(entry.getAbsolutePath_DA());
		// The entry's modified time is stamped onto the file before reading it back, so the
		// record's dates come from the entry; on a missing file setLastModified just returns
		// false.
		f.setLastModified(entry.getModified().getTime());
		
		LogUtils.printLog(TAG, "createMetaInfo "+f.lastModified());
		if(f.exists()){
			return createMetaInfo(f,entry.getAccount().getFileMountPath());
		}else{
			return null;
		}
		
	}
	
	@SuppressLint("DefaultLocale")
	private ILFileMetaInfo createMetaInfo(File f,String fileMountPath){
		if(!f.exists()){
			return null;
		}else{
			ILFileMetaInfo metaInfo = new ILFileMetaInfo();
			metaInfo.meta_type = ILMetaType.META_UNKNOW;
			metaInfo.file_name = f.getName();
			// Removes the first match of the mount path, leaving the path relative to the mount.
			metaInfo.file_uri = f.getPath().replaceFirst(fileMountPath, "");
			metaInfo.file_size = f.length();
			metaInfo.file_created = new Date(f.lastModified()); //dirty trick, it should get the actually created time 
			metaInfo.file_modified = new Date(f.lastModified());
			
			String ext = ILEntry.getExtension(metaInfo.file_name);
			// Extensions shorter than three characters, or none at all, stay META_UNKNOW.
			if(ext == null || ext.length()<3){
				return metaInfo;
			}
			
			ext = ext.toLowerCase(Locale.ROOT);
			// The leading space keeps real matches above index 0; example: "png" is found at 9 and
			// becomes PHOTO, while "jpeg" gives -1 and stays unknown.
			if (" jpg bmp png gif".indexOf(ext) > 0) {
				metaInfo.meta_type = ILMetaType.META_PHOTO;
			} else if (" 3gp mp4 mov asf m4a".indexOf(ext) > 0) {
				// m4a sits in the video list but is audio, so it is redirected to MUSIC.
				if(ext.equals("m4a")){
					metaInfo.meta_type = ILMetaType.META_MUSIC;
				}else{
					metaInfo.meta_type = ILMetaType.META_VIDEO;
				}
			} else if (" mp3 aac wav".indexOf(ext) > 0) {
				metaInfo.meta_type = ILMetaType.META_MUSIC;
			} else if (" flac".indexOf(ext) > 0) {
				metaInfo.meta_type = ILMetaType.META_MUSIC;
			}
			
			return metaInfo;
		}
	}

	@Override
	void initIncrement() {}
}
