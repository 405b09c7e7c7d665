/*
 * Turns a parsed search response into file and folder entries for the given account. Only the
 * first element of response.data is read. Each item in its file_list becomes an ILNetFolder or an
 * ILNetFile. getRelativePath shortens each item's path, and getDateFromStr turns its modified
 * string into a Date. An empty list comes back when data is missing or empty, or when its first
 * element has no file_list.
 */
package com.belvelix.http.json;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.ijson.annotations.SerializedName;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ILSPSearchRespV2 {
	private static final String TAG = "ILSPSearchResp";

	private static final String BOOL_TRUE = "true";
	private static final String BOOL_FALSE = "false";

	public SearchResp response;
	
	
	public List<ILEntry> getFileList(ILCredential account){
		List<ILEntry> list = new ArrayList<ILEntry>();
		if(response.data == null || response.data.size() == 0 || response.data.get(0).file_list == null){
			return list;
		}
		for(SearchFile sf:response.data.get(0).file_list){
			ILEntry entry;
    		// Only the exact string "true" makes a folder, and any other value makes a file; a
    		// null is_dir throws NullPointerException here.
    		if(sf.is_dir.equals(BOOL_TRUE)){
    			 entry = new ILNetFolder(account, getRelativePath(sf.fq_path), true);
    		}
    		else{
    			entry = new ILNetFile(account, getRelativePath(sf.fq_path));
    			// Size is sent as a string, and a null or non-numeric value throws
    			// NumberFormatException, which ends the whole conversion.
    			entry.setSize(Long.parseLong(sf.size));
    		}
  			entry.setModified(getDateFromStr(sf.modified));
			list.add(entry);
		}	
		
		return list;
	}

	private String getRelativePath(String path){
		//Drop the leading slash and the first two path components
		String replacedPath = "";
		// For example, "/a/b/c/d.txt" splits into [a, b, c, d.txt] and becomes "/c/d.txt". The -1
		// limit keeps trailing empty parts, so "/a/b/c/" gives "/c/", while "/a/b" gives "".
		String[] pathComp= path.substring(1).split("\\/", -1);
		for(int i=0; i< pathComp.length; i++){
			if(i!=0 && i!=1){
				replacedPath += "/"+ pathComp[i];
			}
		}
		return replacedPath;
	}
	

	public static Date getDateFromStr(String dateStr) { 
		if(dateStr == null){
			return null;
		}
		LogUtils.printLog(TAG,"to be parse date="+dateStr);
		// Expects a full US month name, then day, four-digit year and 24-hour time, read as UTC; a
		// new formatter is built on every call.
		SimpleDateFormat dateFormat=new SimpleDateFormat("MMMM dd yyyy HH:mm:ss",Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC" ));
		Date date=null;
		try {
         date=dateFormat.parse(dateStr);
        
		} catch (ParseException e) { 
			LogUtils.printLog(TAG,"date string parse error,return null string ="+e.toString());
		} 
		return date; 
} 

	public class SearchFile{
		public String fq_path;
		public String is_dir;
		public String modified;
		public String size;
	}
	
	public class SearchData{
		 List<SearchFile> file_list;
		 public String current_page;
		 public int total_files;
		 public int last_page;
		 public String per_page;
		
	}
	
	public  class SearchResp {
	        @SerializedName("api version")
	        public String apiVersion;

	        public String action;
	        public String resource;
	  
	        @SerializedName("status code")
	        public int statusCode;
	  
	        @SerializedName("status message")
	        public String statusMessage;

	        public List<SearchData> data;
	        
	}
}
