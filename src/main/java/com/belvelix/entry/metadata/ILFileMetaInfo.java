/*
 * Holds the metadata of one media file in public fields. Common file properties come first,
 * followed by photo, video and music fields that stay unset when they do not apply. The object is
 * Serializable, and isValid checks only the common fields that every entry must carry.
 */
package com.belvelix.entry.metadata;

import java.io.Serializable;
import java.util.Date;

public class ILFileMetaInfo implements Serializable {
    private static final String TAG = "ILFileMetaInfo";
    private static final long serialVersionUID = 1L;

    // Common Properties
    public int meta_id;
    /**
     * A null value makes isValid return false.
     */
    public ILMetaType meta_type;
    public String file_name;
    public String file_uri;
    public String album_url;
    public long file_size;
    public Date file_created;
    public Date file_modified;

    // Photo Properties
    public String photo_resolution;

    // Video Properties
    public String media_duration;
    /**
     * Numeric counterpart of media_duration. It is kept separately and is not printed by toString.
     */
    public long media_duration_long;

    // Music properties
    public String music_title;
    public String music_artist;
    public String music_album_name;
    /**
     * Starts at -1 instead of Java's default 0, so an object whose album id was never set can be
     * told apart from one with album id 0.
     */
    public int music_album_id = -1;
    public String music_genre;
    public String music_year;

    // other music property or unexpected properties from music.
    public String music_ext;
    // music ID3Tag
    public String music_id3tag;


    // temporary dirty flag
    public int is_dirty = 0;

    public int countAlbum;
    public int countSong;

    /**
     * Requires a type, a non-empty name and URI, and both dates. Size, id and the per-type fields
     * are not checked, so an entry with file_size 0 and no music fields still passes.
     */
    public boolean isValid() {
        return meta_type != null && file_name != null && !file_name.isEmpty() &&
                file_uri != null && !file_uri.isEmpty() && file_created != null && file_modified != null;
    }

    @Override
    public String toString() {
        // Prints most fields, but album_url, media_duration_long, countAlbum and countSong are
        // left out.
        return "ILFileMetaInfo [meta_id=" + meta_id + ", meta_type="
                + meta_type + ", file_name=" + file_name + ", file_uri="
                + file_uri + ", file_size=" + file_size + ", file_created="
                + file_created + ", file_modified=" + file_modified
                + ", photo_resolution=" + photo_resolution
                + ", media_duration=" + media_duration + ", music_title="
                + music_title + ", music_artist=" + music_artist
                + ", music_album_name=" + music_album_name
                + ", music_album_id=" + music_album_id + ", music_genre="
                + music_genre + ", music_year=" + music_year + ", music_ext="
                + music_ext + ", music_id3tag=" + music_id3tag + " ,is_dirty" + is_dirty + "]";
    }



}
