/*
 * Builds the file-system search request: a nested object with action "get" and a one-element data
 * list holding mode, path, pattern and paging. Each factory fixes the mode to "all", "photo",
 * "video" or "music". The private constructor fills the single list element and sends page and
 * per-page as strings.
 */
package com.belvelix.http.json;

import java.util.ArrayList;
import java.util.List;

public class ILSPSearchReqV2 {
	
	private class SearchData {
		public String mode;
		public String path;
		public String pattern;
		public String page;
		public String per_page;
	}
	
	private class SearchReqContent {
		public String action = "get";
		public List<SearchData> data;
		
		/**
		 * Seeding exactly one element lets the outer constructor write through get(0); an empty
		 * list would throw IndexOutOfBoundsException there.
		 */
		public SearchReqContent() {
			data = new ArrayList<SearchData>(1);
			data.add(new SearchData());
		}
	}

	SearchReqContent request = new SearchReqContent();
	
	/**
	 * The request field initializer has already run, so request.data is populated before these
	 * writes.
	 */
	private ILSPSearchReqV2(String mode, String path, String pattern,
			int page, int perPage) {
		request.data.get(0).mode = mode;
		request.data.get(0).path = path;
		request.data.get(0).pattern = pattern;
		// Numbers go out as strings, e.g. page 3 becomes "3".
		request.data.get(0).page = String.valueOf(page);
		request.data.get(0).per_page = String.valueOf(perPage);
	}
	
	public static ILSPSearchReqV2 makeFileSearchReq(String path, String pattern,
			int page, int perPage) {
		return new ILSPSearchReqV2("all", path, pattern, page, perPage);
	}
	
	public static ILSPSearchReqV2 makePhotoSearchReq(String path, String pattern,
			int page, int perPage) {
		return new ILSPSearchReqV2("photo", path, pattern, page, perPage);
	}
	
	public static ILSPSearchReqV2 makeVideoSearchReq(String path, String pattern,
			int page, int perPage) {
		return new ILSPSearchReqV2("video", path, pattern, page, perPage);
	}

	public static ILSPSearchReqV2 makeMusicSearchReq(String path, String pattern,
			int page, int perPage) {
		return new ILSPSearchReqV2("music", path, pattern, page, perPage);
	}
}
