/*
 * Serializable record of one track's details plus an entry list; strings start empty, position and
 * duration at zero, musicIndex at -1 and ilEntry null.
 */
package com.belvelix.ui.music;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String albumName = "";
    public String albumCoverPath = "";
    public String musicName = "";
    public String musicPath = "";
    public int musicPosition = 0;
    public int musicDuration = 0;
    public String artistName = "";
    public int musicIndex = -1;
    public ArrayList<? extends Parcelable> ilEntry=null;
}
