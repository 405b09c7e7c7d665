/*
 * Enumerates five file-item kinds; reordering them changes ordinal() and the order of values().
 */
package com.belvelix.util;

public enum ILFileExtensionType {
	PHOTOS, 
	MUSIC, 
	VIDEOS, 
	FILES,
	FOLDER
}
