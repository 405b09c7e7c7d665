package com.belvelix.entry.metadata;

/**
 * we define much belvelix used type here for convenient,please carefully change
 * them, for those values are bind to db
 */
public enum ILMetaType {

    META_UNKNOW(0), // unknow the status
    META_PHOTO(1), // a photo
    META_VIDEO(2), // a video
    META_MUSIC(3), // this is a music
    META_MUSIC_ALBUM(4); // this is a music album folder

    /**
     * This number is what gets stored, and it currently equals the ordinal. Keep existing numbers
     * fixed when adding or reordering constants.
     */
    private int dbValue;

    private ILMetaType(int db) {
        this.dbValue = db;
    }

    public int getDbValue() {
        return dbValue;
    }


}
