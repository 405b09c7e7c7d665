package com.belvelix.dao;

import java.io.Serializable;
import java.util.Date;

public class ILServiceProfile implements Serializable{

	public ILServiceProfile(){
		// is_active, modified and last_active are not set here and keep the Java defaults of false
		// and null.
		sid=-1;
		sname="";
		sip="";
		sport=80;
		sentry="";
		smac="";
		sinfo="";
		saccount="user";
		spassword="user";
        connMode = CONN_AUTO;
        isHeader = false;
        isLive = false;
        isEmpty = false;
	}
    /**
     * auto switch between wifi and p2p
     */
    public static final int CONN_AUTO = 0;

    /**
     * only wifi
     */
    public static final int CONN_WIFI = 2;

    /**
     * only p2p
     */
    public static final int CONN_P2P = 4;

    private static final long serialVersionUID = 1L;
	/**
	 * station's id
	 */
	public int sid;
	/**
	 * station friendly name
	 */
	public String sname;
	/**
	 * wifi ip. "127.0.0.1" also counts as no wifi ip for p2p.
	 */
	public String sip;

    /**
     * station port
     */
	public int sport;
	/**
	 * service entry
	 */
	public String sentry;
	/**
	 * mac address
	 */
	public String smac;
	/**
	 * p2p info, empty when only wifi is used
	 */
	public String sinfo;
	/**
	 * access account
	 */
	public String saccount;
	/**
	 * access password
	 */
	public String spassword;
    public int connMode;
	/**
	 * profile is active or not
	 */
	public boolean is_active;
	/**
	 * last modification datetime
	 */
	public Date modified;
	/**
	 * last active datetime
	 */
	public Date last_active;
	/**
	 * flag to indicate this service profile is a header view of a service list
	 */
	public boolean isHeader;
	/**
	 * flag to indicate this service is live
	 */
	public boolean isLive;

	public boolean isEmpty;


    public boolean isOnlyWiFi() {
        // wifi ip not empty, p2p info empty
        return (sinfo == null || sinfo.isEmpty())
                && (sip != null && !sip.isEmpty());
    }

    public boolean isOnlyP2P() {
        // wifi ip empty, p2p info not empty
        return (sip == null || sip.isEmpty() || sip.equals("127.0.0.1"))
                && (sinfo != null && !sinfo.isEmpty());
    }

    public int getConnMode(){
        if(isOnlyWiFi()){
            connMode = CONN_WIFI;
        }else if(isOnlyP2P()){
            connMode = CONN_P2P;
        }else{
            connMode = CONN_AUTO;
        }
        return connMode;
    }
	/**
	 * current profile works in internet or not
	 * if not, it may work in local network with wifi
	 */
    @Deprecated
	public boolean inInternet(){
		// Throws if sip or sinfo is null.
		return sip.equals("127.0.0.1") && !sinfo.isEmpty();
	}

    public boolean isValid() {
        return sip != null && !sip.isEmpty();
    }

    /**
     * This overloads rather than overrides Object.equals, so collections and equals(Object) still
     * compare by identity. target must not be null.
     */
    public boolean equals(ILServiceProfile target) {
        return theSameString(sip, target.sip) && theSameString(sname, target.sname)
                && sport == target.sport;
    }

    /**
     * Null or empty values never match, so profiles lacking sip or sname are never equal, not even
     * to themselves.
     */
    private boolean theSameString(String ip, String ip2) {
        return !(ip == null || ip.isEmpty()) && (ip2 != null && !ip2.isEmpty()) && ip.equals(ip2); 
    }

    @Override
    public String toString() {
        return "ILServiceProfile [sid=" + sid + ", sname=" + sname + ", sip=" + sip 
                + ", sport="+ sport+ ", sentry=" + sentry + ", smac=" + smac + ", sinfo="
                + sinfo + ", saccount=" + saccount + ", spassword=" + spassword + ", is_active="
                + is_active + ", modified=" + modified + ", last_active=" + last_active + "]";
    }
}
