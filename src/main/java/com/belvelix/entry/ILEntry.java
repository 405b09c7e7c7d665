/*
 * Abstract serializable base for storage entries, holding path, name, parent path, dates, size,
 * type, thumbnail path, virtual flag, metadata and an account credential. Absolute paths are built
 * by prefixing the stored path with the account's mount path or a fixed root, and URL suffixes by
 * joining a session id with an encoded login name. Type and metadata are created lazily on first
 * read. Static helpers split path strings at the last '/' or '.', and subclasses decide folder
 * status, network status and size.
 */
package com.belvelix.entry;

import android.net.Uri;

import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILUtil;

import java.io.Serializable;
import java.util.Date;


public abstract class ILEntry implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String TAG = ILEntry.class.getSimpleName();	
		
    public static final String HOME_SMARTPHONE_NEED_ACCT = "/home";
    public static final String HOME_IPOD                 = "/dav/home";
    public static final String HOME_WEBDAV               = "/webdav/home";
    public static final String PR_SESSION_NEED_SID       = "?session=";
    public static final String PR_THUMBNAIL              = "&thumbnail";
    public static final String PR_LOGIN_NEED_ACT         = "&login=";
    public static final String PR_WEBVIEW                = "&webview";
    
    
	/**
	 * Requires an account to have been set; the mount path and stored path are concatenated with
	 * no separator inserted.
	 */
	public String getAbsolutePath_DA(){
		return getAccount().getFileMountPath() + path;
	}
	
	public String getAbsolutePath_Webdav(){
		return HOME_WEBDAV + path;
	}
	
	public String getAbsolutePath_Ipod(){
		return HOME_IPOD + path;
	}
	
	
	/**
	 * A null session id yields "" whatever the login; otherwise session "abc" and login "bob" give
	 * "?session=abc&thumbnail&login=bob", and a null login drops the login part.
	 */
	public static String getThumbnailPathParameter(String session_id, String login_name){
		if(session_id == null)
			return "";
		else
			return PR_SESSION_NEED_SID + session_id + PR_THUMBNAIL + ((login_name == null) ? "" : (PR_LOGIN_NEED_ACT + Uri.encode(login_name)));
	}
	
	/**
	 * Same shape as the thumbnail variant with "&webview" in its place.
	 */
	public static String getWebviewPathParameter(String session_id, String login_name){
		if(session_id == null)
			return "";
		else
			return PR_SESSION_NEED_SID + session_id + PR_WEBVIEW + ((login_name == null) ? "" : (PR_LOGIN_NEED_ACT + Uri.encode(login_name)));
	}
	
	/**
	 * Same as the other builders but with no mode flag, e.g. "?session=abc&login=bob".
	 */
	public static String getFullPathParameter(String session_id, String login_name){
		if(session_id == null)
			return "";
		else
			return PR_SESSION_NEED_SID + session_id +  ((login_name == null) ? "" : (PR_LOGIN_NEED_ACT + Uri.encode(login_name)));
	}
	
	
	ILFileMetaInfo metaInfo;

	
    public void setSize( long size ) {
		this.size = size;
	}


	public boolean isVirtual() {
		return isVirtual;
	}

    public abstract boolean isFolder();
    
    
    public abstract boolean isOnNet();
    
    
    /**
     * Returns false here for every entry; only a subclass override can report true.
     */
    public boolean isWritable(){
    	return false;
	}
	
	String path;
    
    
    public String getPath() {
		return path;
	}

	public void setPath( String path ) {
		this.path = path;
	}

	String name;
    
    public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	
    String parentPathname;
	
	public String getParentPathname() {
		return parentPathname;
	}

	public void setParentPathname( String parentPathname ) {
		this.parentPathname = parentPathname;
	}

	Date created;
	Date modified;
	long size;
	ILFileType type;
	String thumbnailPath = "";
	boolean isVirtual = false;
	
	
	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setThumbnailPath( String thumbnailPath ) {
		this.thumbnailPath = thumbnailPath;
	}

	public abstract long getSize();

	public Date getCreated() {
		return created;
	}

	public void setCreated( Date created ) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified( Date modified ) {
		this.modified = modified;
	}

	/**
	 * With no stored type, the type comes from ILUtil.getFileType applied to the name's extension
	 * and is cached; a null name passes a null extension, and setType replaces the cached value.
	 */
	public ILFileType getType() {
		
		if ( type == null ) {
			type = ILUtil.getFileType(getExtension(name));
		}
		
		return type;
	}

	public void setType( ILFileType type ) {
		this.type = type;
	}

	/**
	 * Creates an empty metadata object on first read, so this getter does not return null even
	 * after setMetaInfo(null).
	 */
	public ILFileMetaInfo getMetaInfo() {
		
		if ( metaInfo == null ) {
			metaInfo = new ILFileMetaInfo();
		}
		
		return metaInfo;
	}

	public void setMetaInfo( ILFileMetaInfo metaInfo ) {
		this.metaInfo = metaInfo;
	}

	ILCredential account;
	
	public void setAccount( ILCredential account ) {
		this.account = account;
	}

	public ILCredential getAccount() {
		return account;
	}
	
	/**
	 * get file extension
	 * 
	 * @param fileName
	 * @return file extension or null if not found
	 */
	public static String getExtension(String fileName){
		// Takes the text after the last '.': "a.tar.gz" gives "gz", "sample." gives "", and
		// "README" or null gives null.
		String result = null;
		
		if( fileName != null ){
			int idx = fileName.lastIndexOf('.');
			
			if( idx != -1 ){
				if( idx == fileName.length()-1 )
				{
					//case that file ends by '.'   c:\sample.
					result = new String("");
				}else{
					result = fileName.substring(idx+1, fileName.length());
				}
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Cuts at the last '.': "a.tar.gz" gives "a.tar", ".sample" gives "", "README" is returned
	 * unchanged; a null argument throws.
	 */
	public static String getFileNameWithoutExtension(String fileName){
		int idx = fileName.lastIndexOf('.');
		
		if( idx != -1 ){
			if( idx == 0 )
			{
				//case that file name starts with '.'   .sample
				fileName = new String("");
			}else{
				fileName = fileName.substring(0, idx);
			}
		}
		
		return fileName;
	}
	
	/**
	 * Each trailing '/' is stripped and the rest handed to getFolderName, so "/sample/hello/"
	 * gives "hello"; a path without '/' such as "sample.jpg" gives null, "" gives null, and null
	 * throws.
	 */
	public static String getFileName( String path ){
		String result = null;
		
		if( !path.isEmpty() ){
			if( path.endsWith("/") ) {
				//end with '/'  return the one before.  eg. /sample/hello/  --->hello  
				result = getFolderName(  path.substring(0,path.length()-1) );
			} else {
				//c:/sample.jpg  -> sample.jpg
				
				int idx = path.lastIndexOf('/');
				
				if( idx != -1 ){
					result = path.substring(idx+1);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Same logic as getFileName but recursing into itself, so repeated trailing slashes are all
	 * stripped: "/a//" gives "a".
	 */
	public static String getFolderName( String path ){
		String result = null;
		
		if( !path.isEmpty() ){
			if( path.endsWith("/") ) {
				//end with '/'  return the one before.  eg. /sample/hello/  --->hello  
				result = getFolderName(  path.substring(0,path.length()-1) );
			} else {
				//c:/sample.jpg  -> sample.jpg
				
				int idx = path.lastIndexOf('/');
				
				if( idx != -1 ){
					result = path.substring(idx+1);
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * get parent path
	 * e.g. 
	 * 		param	      /sample/None1/None.txt
	 * 		return        /sample/None1
	 * 
	 * 		param         c:/sample
	 * 		return  	     c:
	 * 
	 * @param path
	 * @return parent path or null if there is no '/'
	 */
	public static String getParentPathName( String path ){
		// Keeps the text before the last '/': "/top" gives "", "top" gives null, and trailing
		// slashes are stripped first, so "/a/b/" gives "/a".
		String result = null;
		
		if( !path.isEmpty() ){
			if( path.endsWith("/") ) {
				//end with '/'  use the path without the trailing '/'
				result = getParentPathName(  path.substring(0,path.length()-1) );
			} else {
				// c:/sample -> c:
				int idx = path.lastIndexOf('/');
				
				if( idx != -1 ){
					result = path.substring(0, idx);
				}
			}
		}
		
		return result;
	}
	
}
