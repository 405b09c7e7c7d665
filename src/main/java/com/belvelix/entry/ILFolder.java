/*
 * Abstract folder entry: the folder check is final and true, type defaults to FOLDER, and
 * predicates recognise the four category folders by requiring the inherited virtual flag plus an
 * exact, case-sensitive name match.
 */
package com.belvelix.entry;

public abstract class ILFolder  extends ILEntry {
	
	private static final long serialVersionUID = 1L;

    final static String  NAME_PRIMARY_DIR = "SD Primary";
	
    final static String  NAME_PHOTO_DIR   = "Photos";
    final static String  NAME_VIDEO_DIR   = "Videos";
    final static String  NAME_AUDIO_DIR   = "Music";
    final static String  NAME_FILE_DIR    = "Files";
    
    /**
     * <p> checking if this is a virtual folder. <p/>
     * </p>such as: /Photos /Videos /Music /Files<p/>
     * 
     * @return boolean true for virtual folder.
     */
    public boolean isVirtualFolder(){
    	// Because && short-circuits, a null name throws only when the entry is virtual; a
    	// non-virtual folder named "Photos" still returns false.
    	boolean isVirtualFolder = 
    			isVirtual &&
    			(name.equals(NAME_PHOTO_DIR) 
    			|| name.equals(NAME_VIDEO_DIR)
    			|| name.equals(NAME_AUDIO_DIR)
    			|| name.equals(NAME_FILE_DIR));
    			
    	return isVirtualFolder;
    }
    
    public boolean isPhotoFolder(){
    	return isVirtual && name.equals(NAME_PHOTO_DIR);
    }
    
    public boolean isVideoFolder(){
    	return isVirtual && name.equals(NAME_VIDEO_DIR);
    }
    
    public boolean isAudioFolder(){
    	return isVirtual && name.equals(NAME_AUDIO_DIR);
    }
    
    public boolean isFileFolder(){
    	return isVirtual && name.equals(NAME_FILE_DIR);
    }
	
		
	@Override
	public ILFileType getType() {
		
		// Overrides the extension-based lookup, so a folder named "album.jpg" reports FOLDER
		// unless a type was set explicitly.
		if ( type == null ){
			type = ILFileType.FOLDER;
		}
		
		return type;
	}

	
	@Override
	public String toString() {
		return "ILFolder [path=" + path + ", name=" + name
				+ ", parentPathname=" + parentPathname + ", created=" + created
				+ ", modified=" + modified + ", size=" + size + ", type="
				+ type + ", thumbnailPath=" + thumbnailPath + ", isVirtual="
				+ isVirtual + "]";
	}


	@Override
	public final boolean isFolder() {
		return true;
	}

	
	
	
}
