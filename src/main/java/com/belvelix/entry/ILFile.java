/*
 * Abstract file entry whose folder check is final and false, so no subclass can report itself a
 * folder; toString prints the stored type field, not the lazily derived one.
 */
package com.belvelix.entry;

public abstract class ILFile extends ILEntry {
	
	private static final String TAG = ILFile.class.getSimpleName();
	
	private static final long serialVersionUID = 1L;
	
	@Override
    public final boolean isFolder() {
		return false;
	}


	@Override
	public String toString() {
		return "ILFile [metaInfo=" + metaInfo + ", path=" + path
				+ ", name=" + name + ", parentPathname=" + parentPathname
				+ ", created=" + created + ", modified=" + modified + ", size="
				+ size + ", type=" + type + ", thumbnailPath=" + thumbnailPath
				+ ", isVirtual=" + isVirtual + "]";
	}
	
	
	
	
	
	
	
	
}
