/*
 * Holds how to reach a file store: either a local mount path, or an HTTP host, port and user
 * credentials, and derives URIs and file paths from them. Port 0 stands for the default HTTP port,
 * so getUri leaves the port out.
 */
package com.belvelix.util;

import java.io.Serializable;

public class ILCredential implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int WiFi_Port = 80;
    public static final String P2P_IP = "127.0.0.1";
    public static final String HTTP_SCHEMA = "http://";
    public static final String FILE_SCHEMA = "file://";
    
    private String mount = "";
    private String ip = "";
    private int port; // 0 represent 80
    private String userName = "";
    private String userPass = "";

    /** File mount path local */
    public ILCredential(String fileMount) {
        mount = fileMount;
    }

    public ILCredential(String ip, int port, String userName, String userPass) {
        this.ip = ip;
        // A credential built with 80 yields a URI with no port part, while 8080 yields :8080.
        this.port = (port == 80) ? 0 : port;
        this.userName = userName;
        this.userPass = userPass;
    }

    public ILCredential cloneCredential() {
        // Goes through the four-argument constructor, which takes no mount, so mount is copied
        // afterwards; port is already stored in its final form, so the 80-to-0 mapping changes
        // nothing.
        ILCredential copy = new ILCredential("" + ip, port, "" + userName, "" + userPass);
        copy.mount = mount;
        return copy;
    }
    
    /**
     * P2P to Wifi
     * */
    public void updateWifiIP(String newIp) { //setIP
        this.ip = newIp;
        // Sets 80 directly rather than 0, so getUri then writes :80 into the URI.
        this.port = WiFi_Port;
    }

    /**
     * Wifi to P2P 
     * */
    public void updateP2PPort(int p2pPort) {
        this.ip = P2P_IP;
        this.port = p2pPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String newIp) {
        this.ip = newIp;
    }

    public void setPort(int p) {
        this.port = p;
    }
    
    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getUri(String filePath) {
        return new StringBuilder(HTTP_SCHEMA)
                .append(ip)
                .append( (port==0) ? "" : ":" + port)
                .append(ILUtil.urlEncode(filePath))
                .toString();
    }

    public String getMetaDbFilePath() {
        // String.valueOf turns a null mount into the text null; with the four-argument constructor
        // mount is empty, so the result is just the ILUtil constant.
        return new StringBuilder(String.valueOf(mount))
                .append(ILUtil.SDCARD_METADB_FILE).toString();
    }

    public String getAlbumPath() {
        return new StringBuilder(String.valueOf(mount))
                .append(ILUtil.SDCARD_ALBUM_PATH).toString();
    }

    public String getFileMountPath() {
        return mount;
    }

    @Override
    public String toString() {
        return "ILCredential [mount=" + mount + ", ip=" + ip + ", port="
                + port + ", userName=" + userName + ", userPass=" + userPass
                + "]";
    }

}
