package com.belvelix.dao;

public class ILPlayListSongs {
    public int pid;
    /**
     * @see ILPlayListInfo#playlist_id
     */
    public int playlist_id;

    /**
     * title of the song
     */
    public String song_title;

    /**
     * song id
     */
    public int song_id;
    
    /**
     * path of the song file
     */
    public String song_path;

    /**
     * pid -1 marks a song not yet stored; insertPlayListSongs replaces it with the row id.
     */
    public ILPlayListSongs() {
        pid = -1;
    }

    /**
     * Only a null path is invalid; an empty path passes here but is not stored by insert.
     */
    public boolean isValid() {
        return song_path == null ? false : true;
    }
}
