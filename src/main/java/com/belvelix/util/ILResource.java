package com.belvelix.util;

import com.belvelix.imationlink.R;

public final class ILResource {

    static {
        loadConst();
    }

    /** Music resource */
    public static final int RES_MP3 = R.drawable.music_list_default;
    /** Document resource */
    public static final int RES_DOC = R.drawable.files_doc;
    /** Default document icon when file type not match */
    public static final int RES_DEFAULT = R.drawable.files_unknow;
    /** Default text icon  */
    public static final int RES_TXT = R.drawable.files_txt;
    /** Default resource for error msg*/
    public static final int RES_ERROR = R.drawable.icon_loading;
    /** Default pdf icon */
    public static final int RES_PDF = R.drawable.files_pdf;
    /** File folder icon  */
    public static final int RES_FOLDER = R.drawable.files_folder;
    /** Default resource for loading*/
    public static final int RES_LOADING = R.drawable.icon_loading;
	/** Video resource */
	public static final int RES_MP4 = R.drawable.video_list_default;

    private static void loadConst() {

    }

}
