/*
 * Pairs a page-based request (page number, page size, order code) with the paging totals a reply
 * fills in. Request and Response are inner classes, created from the outer instance by the field
 * initializers.
 */
package com.belvelix.util;

public class ILPagingInfo {
	
	public static final int ORDER_ALPHA_ASC = 0;
    /**
     * The order codes take the values 0, 2, 4 and 8.
     */
    public static final int ORDER_ALPHA_DESC = ORDER_ALPHA_ASC + 2;
    public static final int ORDER_DATE_ASC = ORDER_ALPHA_ASC + 4;
    public static final int ORDER_DATE_DESC = ORDER_ALPHA_ASC + 8;

	public Request request = new Request();
	public Response response = new Response();
	
	public class Request{
		public int page;
		public int perPage;
		/**
		 * Not initialized, so it starts at 0, which equals ORDER_ALPHA_ASC.
		 */
		public int orderBy;

        @Override
        public String toString() {
            return "Request [page=" + page + ", perPage=" + perPage
                    + ", orderBy=" + orderBy + "]";
        }
		
	}
	public class Response{
		public int currentPage;
		public int perPage;
		public int totalFiles;
		public int lastPage;
        
        @Override
        public String toString() {
            return "Response [currentPage=" + currentPage + ", perPage="
                    + perPage + ", totalFiles=" + totalFiles + ", lastPage="
                    + lastPage + "]";
        }
        
	}

	@Override
	public String toString() {
		return "ILPagingInfo [request=" + request + ", response=" + response
				+ "]";
	}
	
}
