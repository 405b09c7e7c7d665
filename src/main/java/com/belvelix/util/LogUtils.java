/*
 * Holds logging helpers and shared string constants. printLog discards its arguments, while
 * printApplauseLog writes an info line prefixed with the current FileRoot's name. The first block
 * of constants holds fully qualified class names obtained at class initialization, and the second
 * holds fixed event labels grouped by screen.
 */
package com.belvelix.util;

import com.norvavo.android.Log;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.NavigationDrawerFragment;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.ui.files.BackUpManager;
import com.belvelix.ui.files.FilesDialogListAdapter;
import com.belvelix.ui.files.FilesLocalListAdapter;
import com.belvelix.ui.files.FilesServerListAdapter;
import com.belvelix.ui.files.FragmentDialogFilesList;
import com.belvelix.ui.files.FragmentListFiles;
import com.belvelix.ui.files.FragmentServerListFiles;
import com.belvelix.ui.files.SinglePhotoActivity;
import com.belvelix.ui.music.FragmentDialogSongAdapter;
import com.belvelix.ui.music.FragmentDialogSongs;
import com.belvelix.ui.music.FragmentMusicAlbum;
import com.belvelix.ui.music.FragmentMusicArtist;
import com.belvelix.ui.music.FragmentMusicArtistAlbumDetail;
import com.belvelix.ui.music.FragmentMusicGenre;
import com.belvelix.ui.music.FragmentMusicGenreDetail;
import com.belvelix.ui.music.FragmentMusicPlayList;
import com.belvelix.ui.music.FragmentMusicPlayListDetail;
import com.belvelix.ui.music.FragmentMusicSongs;
import com.belvelix.ui.music.MusicAlbumAdapter;
import com.belvelix.ui.music.MusicArtistAdapter;
import com.belvelix.ui.music.MusicArtistAlbumDetailAdapter;
import com.belvelix.ui.music.MusicGenreAdapter;
import com.belvelix.ui.music.MusicGenreDetailAdapter;
import com.belvelix.ui.music.MusicPlayListAdapter;
import com.belvelix.ui.music.MusicPlayListDetailAdapter;
import com.belvelix.ui.music.MusicService;
import com.belvelix.ui.photo.FragmentGridPhoto;
import com.belvelix.ui.photo.FragmentListPhoto;
import com.belvelix.ui.serverdiscovery.ServerDiscoveryActivity;
import com.belvelix.ui.settings.LINKHomeAdminAdapter;
import com.belvelix.ui.video.FragmentGridVideo;

/**
 * Every member is static. printLog has an empty body, but Java still evaluates its arguments at
 * each call site, so any string building passed to it still runs.
 */
public class LogUtils {
    // logging is disabled
    public static void printLog(String log1, String log2) {
    }

    /**
     * Writes nothing when FileRoot.getFileRoot() returns null. Otherwise the message is the root's
     * name, a space, then log, written at info level with className as the tag; for example, a
     * root named "Home" and log "Share" give "Home Share".
     */
    public static void printApplauseLog(String className, String log) {
        if (FileRoot.getFileRoot() != null) {
            // Log here is the imported com.norvavo.android.Log, not android.util.Log.
            Log.i(className, FileRoot.getFileRoot().getName() + " " + log);
        }
    }

    /**
     * Each value is a fully qualified name such as "com.belvelix.ui.photo.FragmentListPhoto". It
     * comes from a method call, so it is not a compile-time constant: callers read it at run time,
     * and renaming a class changes the value without recompiling them. Initializing LogUtils
     * references every one of these classes, so each must be present at run time.
     */
    public static final String DRAWER = NavigationDrawerFragment.class.getName();
    /**
     * PHOTOLISTFRAG and FragmentListPhoto hold the same string, so either gives the same result
     * when compared against a tag.
     */
    public static final String PHOTOLISTFRAG = FragmentListPhoto.class.getName();
    /**
     * Some field names differ from the class they hold: FilesListAdapter holds
     * FilesLocalListAdapter's name, and MusicDetailAdapter holds MusicArtistAlbumDetailAdapter's.
     */
    public static final String FilesListAdapter = FilesLocalListAdapter.class.getName();
    /**
     * When a field shares its simple name with a class, the class literal still resolves to the
     * type. Elsewhere inside LogUtils, a bare use of that name in an expression refers to this
     * String field, not to the class.
     */
    public static final String FragmentListFiles = FragmentListFiles.class.getName();
    public static final String FragmentServerListFiles = FragmentServerListFiles.class.getName();
    public static final String FilesDialogListAdapter = FilesDialogListAdapter.class.getName();
    public static final String FragmentDialogFilesList = FragmentDialogFilesList.class.getName();
    public static final String FilesServerListAdapter = FilesServerListAdapter.class.getName();
    public static final String FragmentMusicArtist = FragmentMusicArtist.class.getName();
    public static final String MusicArtistAdapter = MusicArtistAdapter.class.getName();
    public static final String FragmentMusicSongs = FragmentMusicSongs.class.getName();
    public static final String FragmentMusicAlbum = FragmentMusicAlbum.class.getName();
    public static final String MusicDetailAdapter = MusicArtistAlbumDetailAdapter.class.getName();
    public static final String FragmentDialogSongAdapter = FragmentDialogSongAdapter.class.getName();
    public static final String FragmentDialogSongs = FragmentDialogSongs.class.getName();
    public static final String MusicPlayListAdapter = MusicPlayListAdapter.class.getName();
    public static final String MusicPlayListDetailAdapter = MusicPlayListDetailAdapter.class.getName();
    public static final String FragmentMusicPlayListDetail = FragmentMusicPlayListDetail.class.getName();
    public static final String FragmentMusicPlayList = FragmentMusicPlayList.class.getName();
    public static final String FragmentListPhoto = FragmentListPhoto.class.getName();
    public static final String MusicAlbumAdapter =  MusicAlbumAdapter.class.getName();
    public static final String SinglePhotoActivity = SinglePhotoActivity.class.getName();
    public static final String AudioPlayerActivity = AudioPlayerActivity.class.getName();
    public static final String LINKHomeAdminAdapter = LINKHomeAdminAdapter.class.getName();
    public static final String MyEditDialog = MyEditDialog.class.getName();
    public static final String MusicService = MusicService.class.getName();
    public static final String ServerDiscoveryActivity = ServerDiscoveryActivity.class.getName();
    public static final String BackUpManager = BackUpManager.class.getName();
    public static final String MusicGenreAdapter = MusicGenreAdapter.class.getName();
    /**
     * FragmentMusicDetail and FragmentMusicArtistAlbumDetail both hold
     * FragmentMusicArtistAlbumDetail's name.
     */
    public static final String FragmentMusicDetail = FragmentMusicArtistAlbumDetail.class.getName();
    public static final String FragmentMusicGenre = FragmentMusicGenre.class.getName();
    public static final String MusicGenreDetailAdapter = MusicGenreDetailAdapter.class.getName();
    public static final String FragmentMusicGenreDetail = FragmentMusicGenreDetail.class.getName();
    public static final String FragmentMusicArtistAlbumDetail = FragmentMusicArtistAlbumDetail.class.getName();
    public static final String FragmentGridPhoto = FragmentGridPhoto.class.getName();
    public static final String FragmentGridVideo = FragmentGridVideo.class.getName();
    /**
     * Unlike the entries above, this is a literal: it holds only a simple name with no package,
     * and renaming a class does not change it.
     */
    public static final String MAINACTIVITY = "MainActivity";

    // Event name constants
    public static final String BELVELIX = "Belvelix";
    public static final String LaunchApp = "Launch Belvelix";
    // SettingsMain Page
    public static final String SettingsAbout = "Settings Click About";
    public static final String SettingsHelp = "Settings Click Help";
    public static final String SettingsShutdown = "Settings ShutDown";
    public static final String SettingsRestart = "Settings Restart";
    /**
     * SettingsBackUp, SettingsBackUpSkip and SettingsBackUpOverride all start with "Settings
     * BackUp", so a prefix check matches all three; only an exact comparison tells them apart.
     */
    public static final String SettingsBackUp = "Settings BackUp Click";
    public static final String SettingsBackUpSkip = "Settings BackUp(Skip existing files)";
    public static final String SettingsBackUpOverride = "Settings BackUp(Override existing files)";
    public static final String SettingsRestore = "Settings Restore";
    public static final String SettingsLinkCenterAdmin = "Settings Link Center Admin Click";
    // SettingsChangeDeviceName Page
    public static final String SettingsChangeDeviceName = "Settings Change Device Name";
    // ServerDiscovery Page
    public static final String LinkCenterManuallyConnect = "LinkCenter ManuallyConnect";
    public static final String LinkCenterQRCode = "LinkCenter QR code";
    public static final String LinkCenterConnect = "LinkCenter Connect";
    public static final String LinkCenterDelete = "LinkCenter Delete";

    // LINKHOMEPage
    public static final String LinkCenterEditPage = "Launch LinkCenter EditPage";
    // Share
    public static final String Share = "Share";
    // Photos Page
    public static final String PhotosStartSlideShow = "Photos Start SlideShow";
    public static final String PhotosChangePlayEachSlide = "Photos Change Play Each Slide";
    public static final String PhotosChangeTransition = "Photos Change Transition";
    /**
     * The value is "Photos Select", not the field name, so code matching on text must use this
     * string.
     */
    public static final String PhotosSelectPhoto = "Photos Select";
    public static final String PhotosChangeGridView = "Photos Change To GridView";
    public static final String PhotosDelete = "Photos Delete";
    public static final String PhotosSearch = "Photos Search";
    public static final String PhotosOnePhotoView = "Photos One Photo View";
    public static final String PhotosSlideSettingPage = "Photos in slideSetting page";
    //Videos
    public static final String VideosSearch = "Videos Search";
    public static final String VideosSelect = "Videos Select";
    public static final String VideosWatch = "Videos Watch";
    public static final String VideosDelete = "Videos Delete";
    // Files
    public static final String Sort = "Sort";
    public static final String FilesDelete = "Files Delete";
    public static final String FilesSearch = "Files Search";
    public static final String FilesInfoButton = "Files Info Click";
    public static final String FilesSelect = "Files Select";
    /**
     * The four sort labels differ only in the text in parentheses, for example "(new-old)" versus
     * "(old-new)" for date.
     */
    public static final String FilesSortByDateNewOld = "Files Sort By Date(new-old)";
    public static final String FilesSortByDateOldNew = "Files Sort By Date(old-new)";
    public static final String FilesSortByNameAZ = "Files Sort By Name(a-z)";
    public static final String FilesSortByNameZA = "Files Sort By Name(z-a)";
    public static final String FilesAddNewFolder = "Files Add New Folder";
    public static final String FilesFolderClick = "Files Folder Click";
    //Music
    public static final String MusicRepeat = "Music Repeat Songs";
    public static final String MusicShuffleAll = "Music Shuffle All";
    public static final String MusicSearch = "Music Search";
    /**
     * This value and MusicAddSongs end with a space, so an exact match must include that trailing
     * space.
     */
    public static final String MusicAddPlaylist = "Music Add PlayList ";
    public static final String MusicAddSongs = "Music Add Songs in playlist ";
    public static final String MusicDelete = "Music Delete";
    public static final String MusicPlaySong = "Music Play a song";

    //Setting Page
    public static final String SettingsAddNewUser = "Settings Add New User";
    public static final String SettingsAdminLogin  = "Settings Admin Login";
    public static final String SettingsChangePassword = "Settings Change Password";
}
