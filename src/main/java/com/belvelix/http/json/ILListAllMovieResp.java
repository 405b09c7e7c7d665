/*
 * Holds a parsed movie-listing reply and turns it into video file entries. getMovieFiles reads at
 * most data.length movies. For each one, getRelativePath supplies the path, and the duration, size
 * and creation time are filled in, with seconds converted to milliseconds.
 */
package com.belvelix.http.json;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;
import com.belvelix.util.ILUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ILListAllMovieResp {

	public class Data {
		int total;
		int length;
		List<Movie> movies;
	}
	public class Movie {

		String filename;
		String path;
		long duration;// second
		long ctime;// created time,second
		long filesize;

		/**
		 * Drops the leading "/", skips the first two components and appends the filename, e.g.
		 * "/src/share/Movies" with "a.mp4" gives "/Movies/a.mp4", while "/src/share" gives
		 * "/a.mp4".
		 */
		public String getRelativePath() {
			String[] cStrings = path.substring(1).split("/");// "/xxxx"->"xxxx"

			if (cStrings.length > 2) {// contain source and share name
				StringBuffer sbBuffer = new StringBuffer();
				for (int i = 2; i < cStrings.length; i++) {// skip source and
															// share
					sbBuffer.append("/" + cStrings[i]);
				}
				sbBuffer.append("/" + filename);
				return sbBuffer.toString();
			}

			return "/" + filename;
		}

	}
	
	public Data data;
	public String success;
	
	public List<ILEntry> getMovieFiles() {
			
		int readCount = 0;
		List<ILEntry> files = new ArrayList<ILEntry>(data.length);
		for (Movie movie : data.movies) {
			
			// Stops after data.length movies even if the list holds more.
			if (readCount >= data.length) {
				return files;
			}
			else {
				readCount++;
			}
			
			ILNetFile file = new ILNetFile(movie.getRelativePath(),movie.filename);
			ILFileMetaInfo metaInfo = new ILFileMetaInfo();
			metaInfo.meta_type = ILMetaType.META_VIDEO;
			
			// A negative duration shows as "00"; the millisecond value below still multiplies the
			// raw, negative seconds.
			if (movie.duration < 0) {
				metaInfo.media_duration = "00";
			}
			else {
				metaInfo.media_duration = ILUtil.convertSecondsToHMmSs(movie.duration);
			}
			metaInfo.media_duration_long = movie.duration * 1000;
			file.setMetaInfo(metaInfo);
			file.setCreated(new Date(movie.ctime * 1000));
			// No modification time is in the reply, so it mirrors the creation time.
			file.setModified(file.getCreated());
			file.setSize(movie.filesize);
			files.add(file);
		}
		return files;
	}
}
