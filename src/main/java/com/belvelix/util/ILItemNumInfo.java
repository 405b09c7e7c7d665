/*
 * Pairs the parameters of a range request, given as start index and item count, with the totals a
 * reply fills in. Request and Response are inner rather than static classes, so each is created
 * from an ILItemNumInfo instance, as the two field initializers do.
 */
package com.belvelix.util;

public class ILItemNumInfo {

    public static final int ORDER_ALPHA_ASC = 0;
    /**
     * The order codes take the values 0, 2, 4 and 8, each an offset from ORDER_ALPHA_ASC.
     */
    public static final int ORDER_ALPHA_DESC = ORDER_ALPHA_ASC + 2;
    public static final int ORDER_DATE_ASC = ORDER_ALPHA_ASC + 4;
    public static final int ORDER_DATE_DESC = ORDER_ALPHA_ASC + 8;
    
    public Request request = new Request();
    public Response response = new Response();

    public class Request {
        public int startIndex;
        public int numberOfItems;
        public int orderBy = ORDER_ALPHA_ASC;

        @Override
        public String toString() {
            return "Request [startIndex=" + startIndex + ", numberOfItems="
                    + numberOfItems + " ,orderBy=" + orderBy + "]";

        }
    }

    public class Response {
        public int totalNumberOfChildren;
        public int startIndexOfChildren;
        public int totalNumberOfItems;
        @Override
        public String toString() {
            return "Response [totalNumberOfChildren="
                    + totalNumberOfChildren + ", startIndexOfChildren="
                    + startIndexOfChildren + ", totalNumberOfItems="
                    + totalNumberOfItems + "]";
        }
        
    }

    @Override
    public String toString() {
        return "ILItemNumInfo [request=" + request + ", response=" + response
                + "]";
    }
}
