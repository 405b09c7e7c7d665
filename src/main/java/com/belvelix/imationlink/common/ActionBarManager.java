/*
 * Drives the app's action bar: it maps a numeric screen mode held in CurrentMode.currentMode to a
 * set of up to five visible menu items, each with an icon and title. It then routes taps on those
 * items to view-mode changes, popups, delete confirmations and create-folder or create-playlist
 * dialogs. The host calls setMenuItems first, then setListeners and updateActionBarMenuIcon,
 * because all three work on the cached MenuItem fields. The title written onto each item is what
 * its click listener later reads to decide what the tap means. New folders are made through
 * FileRoot's current file service, and completion callbacks tell the main activity which folder
 * view to refresh.
 */
package com.belvelix.imationlink.common;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import com.belvelix.entry.ILFolder;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.manager.ILNetFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILCredential;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.io.File;

/**
 * Holds the menu items and dialogs across calls, so one instance is tied to one built options menu
 * and must get fresh items from setMenuItems whenever that menu is rebuilt.
 */
public class ActionBarManager {
    /**
     * Folder the local file browser is showing; null means the browser is at its root, and
     * addNewFolderListener then falls back to the mount path and the root folder's write flag.
     */
    private ILFolder mCurrentLocalFolder;
    /**
     * Folder the network browser is showing; null makes new folders go under "/".
     */
    private ILNetFolder mCurrentNetFolder;
    private Context mContext;
    /**
     * Created anew on each tap of the matching icon, and read back by the OK listeners and
     * makeNewDirectory, so those must only run after the dialog exists.
     */
    private MyEditDialog mAddNewFolderDialog, mAddNewPlayListDialog;
    /**
     * Five slots filled by setMenuItems, in the order that setMenuIcon's five arguments use:
     * upload, play, gridMode, searchIcon, more.
     */
    private MenuItem upload, play, more, searchIcon, gridMode;
    private NavigationDrawerFragment.NavigationDrawerCallbacks mainActivityCallBack;
    private NavigationDrawerFragment drawer;
    private SearchView searchView;

    /**
     * Stores the context used to build dialogs; onMenuClicked casts it to MainActivity for
     * select-all, so it must be that activity.
     */
    ActionBarManager(Context mContext,
                     NavigationDrawerFragment.NavigationDrawerCallbacks mainActivityCallBack, NavigationDrawerFragment drawer) {
        this.mContext = mContext;
        this.mainActivityCallBack = mainActivityCallBack;
        this.drawer = drawer;
    }

    /**
     * Needs setMenuItems to have run first, or the item fields are still null when listeners are
     * attached.
     */
    void setListeners() {
        // Collapsing the search item clears the filter by searching for the empty string, which
        // also happens when setSearchViewCollapse closes it from code.
        searchIcon.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                LogUtils.printLog("focus", "collapse");
                mainActivityCallBack.searchFileList("", false);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                LogUtils.printLog("focus", "Expand");
                return true;
            }
        });

        // The first slot shows either export or sort, and its title tells which: setMenuDrawable
        // writes the Upload title with the export icon and the FileSort title with the sort icon.
        upload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Compares against the localized string from resources, so these titles must be
                // set through setMenuDrawable rather than by hand.
                if (upload.getTitle().equals(
                        ILApplication.getContext().getString(
                                R.string.ILMessageCodeUIActionBarUpload))) {
                    onMenuClicked(R.drawable.items_export_selector,
                            item.getActionView());
                } else if (upload.getTitle().equals(
                        ILApplication.getContext().getString(
                                R.string.ILMessageCodeUIActionBarFileSort))) {
                    onMenuClicked(R.drawable.files_sort_selector,
                            item.getActionView());
                }

                // Returning false leaves the tap unconsumed, so the normal menu dispatch still
                // runs afterwards.
                return false;
            }
        });

        // The play slot can hold slideshow, export, new-folder, delete or sort icons, but its
        // listener does nothing with the tap.
        play.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                return false;
            }
        });

        // Dispatches on the title of the third slot; the title was set by setMenuDrawable for the
        // icon now shown there.
        gridMode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // item.getActionView() below is what the sort popup receives as its anchor.

                if (gridMode.getTitle().equals(
                        ILApplication.getContext().getString(
                                R.string.ILMessageCodeUIActionBarFileSort))) {
                    // Reached when the third slot carries the sort icon, as in modes 15, 16, 21,
                    // 22, 26 and 28.
                    onMenuClicked(R.drawable.files_sort_selector,
                            item.getActionView());
                } else if (gridMode
                        .getTitle()
                        .equals(ILApplication
                                .getContext()
                                .getString(
                                        R.string.ILMessageCodeUIActionBarGrid))) {
                    // The grid title appears in modes 1 and 2, where setMenuDrawable pairs it with
                    // the grid icon.
                    mainActivityCallBack
                            .onChangeViewMode(R.drawable.photos_gridview_selector);
                } else if (gridMode.getTitle().equals("checkall")) {
                    // The literal "checkall" title is set only in setMenuDrawable for the
                    // check_all icon, as in modes 38, 39 and 48.
                    onMenuClicked(R.drawable.check_all, item.getActionView());
                }
                // As with the other slots, the tap is left unconsumed.
                return false;
            }
        });

    }

    /**
     * Caches the items by id so later visibility and icon changes need no further lookups; call it
     * again after each menu inflation.
     */
    void setMenuItems(Menu menu) {
        upload = menu.findItem(R.id.action_upload);
        play = menu.findItem(R.id.action_play);
        gridMode = menu.findItem(R.id.action_grid);
        searchIcon = menu.findItem(R.id.action_search);
        more = menu.findItem(R.id.action_more);
        // The search item's action view is kept as a SearchView so setMenuDrawable can show or
        // hide it apart from the item.
        searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
    }

    /**
     * Each case passes five drawable ids, one per slot in the order upload, play, gridMode,
     * search, more. A zero hides that slot, and a nonzero id shows it and picks its icon and
     * title.
     */
    void updateActionBarMenuIcon() {
        LogUtils.printLog(LogUtils.DRAWER,
                "setActionBarItem - " + CurrentMode.currentMode);
        // Modes with no case, such as 11 or 17, fall to default and leave the bar as it was.
        switch (CurrentMode.currentMode) {
            case 0:
                setMenuIcon(0, 0, 0, 0, 0);
                break;
            case 1:
                setMenuIcon(R.drawable.files_sort_selector,
                        R.drawable.photos_slideshow_selector,
                        R.drawable.photos_gridview_selector,
                        R.drawable.search_selector, 0);
                break;
            // Example: mode 2 shows all five slots, titled Upload, Play, Grid, with the search
            // view visible and more titled Trash.
            case 2:
                setMenuIcon(R.drawable.items_export_selector,
                        R.drawable.photos_slideshow_selector,
                        R.drawable.photos_gridview_selector,
                        R.drawable.search_selector, R.drawable.items_del_selector);
                break;
            case 3:
                // Same as mode 1 except that the third slot shows the list icon and title in place
                // of the grid one.
                setMenuIcon(R.drawable.files_sort_selector,
                        R.drawable.photos_slideshow_selector,
                        R.drawable.photos_listview_selector,
                        R.drawable.search_selector, 0);
                break;
            // Modes 4, 5 and 44 put export in slot one, slideshow in slot two and delete in slot
            // three, and hide search and more.
            case 4:
            case 5:
            case 44:
                setMenuIcon(R.drawable.items_export_selector,
                        R.drawable.photos_slideshow_selector,
                        R.drawable.items_del_selector, 0, 0);
                break;
            case 6:
                setMenuIcon(0, 0, 0, R.drawable.search_selector, 0);
                break;
            case 7:
                setMenuIcon(0, R.drawable.items_export_selector,
                        R.drawable.items_del_selector, 0, 0);
                break;
            case 8:
                setMenuIcon(0, 0, 0, 0, 0);
                break;
            // The music variant clears the icon and title of a zero third or fourth slot instead
            // of hiding the item, so here those items stay visible but blank.
            case 9:
            case 14:
                setMusicMenuIcon(0, 0, 0,
                        R.drawable.search_selector, 0);
                break;
            case 10:
            case 40:
                setMenuIcon(0, 0, 0, 0, 0);
                break;
            // Modes 12 and 13 give the same bar: an add-playlist button in slot three and search
            // in slot four.
            case 12:
                setMusicMenuIcon(0, 0, R.drawable.music_addplaylist_selector,
                        R.drawable.search_selector, 0);
                break;
            case 13:
                setMusicMenuIcon(0, 0, R.drawable.music_addplaylist_selector,
                        R.drawable.search_selector, 0);
                break;
            case 15:
            case 21:
            case 22:
            case 28:
                // Reads the "incre" sort preference, but both branches pass the same icon set, so
                // the bar looks the same for either sort order.
                if (MySharedPreferences.getStringData("sort", "incre")
                        .equals("incre")) {
                    setMenuIcon(0,
                            R.drawable.files_newfolder_selector,
                            R.drawable.files_sort_selector,
                            R.drawable.search_selector, 0);
                } else {
                    setMenuIcon(0,
                            R.drawable.files_newfolder_selector,
                            R.drawable.files_sort_selector,
                            R.drawable.search_selector, 0);
                }
                break;
            case 16:
            case 26:
                if (MySharedPreferences.getStringData("sort", "incre")
                        .equals("incre")) {
                    setMenuIcon(R.drawable.items_export_selector,
                            R.drawable.files_newfolder_selector,
                            R.drawable.files_sort_selector,
                            R.drawable.search_selector, 0);
                } else {
                    setMenuIcon(R.drawable.items_export_selector,
                            R.drawable.files_newfolder_selector,
                            R.drawable.files_sort_selector,
                            R.drawable.search_selector, 0);
                }
                break;
            case 18:
                setMenuIcon(0, 0,
                        R.drawable.items_export_selector, 0, 0);
                break;
            case 36:
                setMenuIcon(0, 0, 0, 0, 0);
                break;
            case 38:
                setMenuIcon(R.drawable.items_export_selector,
                        R.drawable.items_del_selector, R.drawable.check_all, 0, 0);
                break;
            case 39:
            case 48:
                setMenuIcon(0, R.drawable.items_del_selector, R.drawable.check_all, 0, 0);
                break;
            case 43:
                setMenuIcon(0, 0, 0, 0, 0);
                break;
            case 45:
            case 46:
            case 47:
                setMenuIcon(0, 0, 0,
                        0, 0);
                break;
            default:
                break;
        }

        // Runs after the switch, so with the drawer open every slot is hidden whatever the mode
        // chose.
        if (drawer.isDrawerOpen())
            setMenuIcon(0, 0, 0, 0, 0);
    }

    /**
     * Visibility depends only on whether each id is zero; the ids themselves are applied
     * afterwards by setMenuDrawable.
     */
    private void setMenuIcon(int resMenuOne, int resMenuTwo, int resMenuThree,
                             int resMenuFour, int resMenuFive) {
        LogUtils.printLog(LogUtils.DRAWER, "setMenuIcon - resMenuOne "
                + resMenuOne + " resMenuTwo " + resMenuTwo + " resMenuThree "
                + resMenuThree + "  resMenuFour " + resMenuFour
                + " resMenuFive " + resMenuFive);
        // Slot one is the upload item; a zero hides it.
        if (resMenuOne != 0) {
            upload.setVisible(true);
        } else {
            upload.setVisible(false);
        }

        if (resMenuTwo != 0) {
            play.setVisible(true);
        } else {
            play.setVisible(false);
        }

        if (resMenuThree != 0) {
            gridMode.setVisible(true);
        } else {
            gridMode.setVisible(false);
        }
        if (resMenuFour != 0) {
            searchIcon.setVisible(true);
        } else {
            searchIcon.setVisible(false);
        }
        if (resMenuFive != 0) {
            more.setVisible(true);
        } else {
            more.setVisible(false);
        }
        // Called for every set of ids, so even a hidden item gets its icon and title updated when
        // its id is nonzero.
        setMenuDrawable(resMenuOne, resMenuTwo, resMenuThree, resMenuFour,
                resMenuFive);
    }


    /**
     * Differs from setMenuIcon only in slots three and four: a zero there blanks the item's icon
     * and title but leaves its visibility as it was.
     */
    private void setMusicMenuIcon(int resMenuOne, int resMenuTwo,
                                  int resMenuThree, int resMenuFour, int resMenuFive) {
        if (resMenuOne != 0) {
            upload.setVisible(true);
        } else {
            upload.setVisible(false);
        }

        if (resMenuTwo != 0) {
            play.setVisible(true);
        } else {
            play.setVisible(false);
        }

        if (resMenuThree != 0) {
            gridMode.setVisible(true);
        } else {
            // Clearing the title also stops gridMode's click listener from matching any branch
            // until a later call sets a title again.
            gridMode.setIcon(null);
            gridMode.setTitle("");
        }
        if (resMenuFour != 0) {
            searchIcon.setVisible(true);
        } else {
            // The search item keeps its visibility; only setMenuDrawable's zero branch hides its
            // SearchView.
            searchIcon.setIcon(null);
            searchIcon.setTitle("");
        }
        if (resMenuFive != 0) {
            more.setVisible(true);
        } else {
            more.setVisible(false);
        }
        setMenuDrawable(resMenuOne, resMenuTwo, resMenuThree, resMenuFour,
                resMenuFive);
    }

    /**
     * For each nonzero id, sets the icon and the localized title that the click listeners compare
     * against. Ids not listed for a slot keep that slot's previous title.
     */
    private void setMenuDrawable(int resMenuOne, int resMenuTwo,
                                 int resMenuThree, int resMenuFour, int resMenuFive) {
        // For slot one only the export and sort icons get titles; any other id changes the icon
        // alone.
        if (resMenuOne != 0) {
            upload.setIcon(resMenuOne);

            // This title is what routes a later tap on upload to the export popup.
            if (resMenuOne == R.drawable.items_export_selector) {
                upload.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarUpload));
            } else if (resMenuOne == R.drawable.files_sort_selector) {
                upload.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarFileSort));
                upload.setIcon(R.drawable.files_sort_selector);
            }
        }

        // Play first gets the icon by id, then the title and the same icon again for each known
        // id.
        if (resMenuTwo != 0) {
            play.setIcon(resMenuTwo);
            if (resMenuTwo == R.drawable.photos_slideshow_selector) {
                play.setTitle(ILApplication.getContext().getResources()
                        .getString(R.string.ILMessageCodeUIActionBarPlay));
                play.setIcon(R.drawable.photos_slideshow_selector);
            } else if (resMenuTwo == R.drawable.items_export_selector) {
                play.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarUpload));
                play.setIcon(R.drawable.items_export_selector);
            } else if (resMenuTwo == R.drawable.files_newfolder_selector) {
                play.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarFolderAdd));
                play.setIcon(R.drawable.files_newfolder_selector);
            } else if (resMenuTwo == R.drawable.items_del_selector) {
                play.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarTrash));
                play.setIcon(R.drawable.items_del_selector);
            } else if (resMenuTwo == R.drawable.files_sort_selector) {
                play.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarFileSort));
                play.setIcon(R.drawable.files_sort_selector);
            }

        }

        // Unlike slots one and two, slot three sets no icon for ids outside this chain, so an
        // unknown id leaves both icon and title as they were.
        if (resMenuThree != 0) {
            if (resMenuThree == R.drawable.photos_gridview_selector) {
                gridMode.setTitle(ILApplication.getContext().getResources()
                        .getString(R.string.ILMessageCodeUIActionBarGrid));
                gridMode.setIcon(R.drawable.photos_gridview_selector);
            } else if (resMenuThree == R.drawable.photos_listview_selector) {
                gridMode.setTitle(ILApplication.getContext().getResources()
                        .getString(R.string.ILMessageCodeUIActionBarList));
                gridMode.setIcon(R.drawable.photos_listview_selector);
            } else if (resMenuThree == R.drawable.items_export_selector) {
                gridMode.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarUpload));
                gridMode.setIcon(R.drawable.items_export_selector);
            } else if (resMenuThree == R.drawable.music_addplaylist_selector) {
                gridMode.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarPlaylistAdd));
                gridMode.setIcon(R.drawable.music_addplaylist_selector);
            } else if (resMenuThree == R.drawable.items_del_selector) {
                gridMode.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarTrash));
                gridMode.setIcon(R.drawable.items_del_selector);
            } else if (resMenuThree == R.drawable.files_sort_selector) {
                gridMode.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarFileSort));
                gridMode.setIcon(R.drawable.files_sort_selector);
            } else if (resMenuThree == R.drawable.check_all) {
                // A fixed, non-localized marker title that the gridMode listener tests for.
                gridMode.setTitle("checkall");
                gridMode.setIcon(R.drawable.check_all);
            }
        }

        // The SearchView's visibility follows slot four's id even when setMusicMenuIcon left the
        // item itself visible.
        if (resMenuFour != 0) {
            LogUtils.printLog(LogUtils.DRAWER, "setMenuIcon resMenuFour "
                    + resMenuFour + " visible");
            searchView.setVisibility(View.VISIBLE);
            if (resMenuFour == R.drawable.search_selector) {
                searchIcon.setIcon(R.drawable.search_selector);
            }
        } else {
            // Hides only the action view; with setMenuIcon the item is hidden too, with
            // setMusicMenuIcon it stays visible but blank.
            searchView.setVisibility(View.GONE);
        }

        // Only delete and search icons are handled for the more slot; other ids leave it as it
        // was.
        if (resMenuFive != 0) {
            if (resMenuFive == R.drawable.items_del_selector) {
                more.setTitle(ILApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.ILMessageCodeUIActionBarTrash));
                more.setIcon(R.drawable.items_del_selector);
            } else if (resMenuFive == R.drawable.search_selector) {
                more.setIcon(R.drawable.search_selector);
            }
        }

    }

    /**
     * Dispatches on a drawable id rather than a menu id, so callers pass the icon they showed.
     * Most branches forward to the main activity callback when it is set.
     */
    void onMenuClicked(int reId, View v) {
        switch (reId) {

            // The dialog keeps a reference to addNewFolderListener, which reads the folder name
            // back from mAddNewFolderDialog when OK is pressed.
            case R.drawable.files_newfolder_selector:
                mAddNewFolderDialog = new MyEditDialog(mContext,
                        addNewFolderListener);
                // OK starts disabled; re-enabling it as the user types is left to the dialog.
                mAddNewFolderDialog.setOkButtonDisable();
                mAddNewFolderDialog.setHintMessage(mContext
                        .getString(R.string.ILMessageCodeUILayoutFolderName));
                mAddNewFolderDialog.show();
                LogUtils.printApplauseLog("Files Add New Folder",
                        "Files Add New Folder");
                break;
            case R.drawable.photos_gridview_selector:
                if (mainActivityCallBack != null)
                    mainActivityCallBack.onChangeViewMode(R.drawable.photos_gridview_selector);
                break;
            case R.drawable.photos_listview_selector:
                if (mainActivityCallBack != null)
                    mainActivityCallBack.onChangeViewMode(R.drawable.photos_listview_selector);
                break;
            case R.drawable.photos_slideshow_selector:
                if (mainActivityCallBack != null)
                    mainActivityCallBack.onSlideShowMode();
                break;
            // The popup is anchored to the tapped item's action view.
            case R.drawable.files_sort_selector:
                if (mainActivityCallBack != null)
                    mainActivityCallBack.onCreatePopupWindowsForSort(v);
                // After the sort popup opens, the bar is reset to the layout of the current mode.
                updateActionBarMenuIcon();
                break;
            case R.drawable.items_export_selector:
                if (mainActivityCallBack != null)
                    mainActivityCallBack.onCreatePopupWindows(v);
                break;
            // The confirm message depends on the mode: 39 asks about playlists, 38 and 48 about
            // music, and 2, 5 and 44 about photos. Any other mode shows no dialog.
            case R.drawable.items_del_selector:
                if (CurrentMode.currentMode == 39) {
                    showDeleteDialog(ILApplication.getContext().getResources()
                            .getString(R.string.ILMessageTipDeletePlaylist));
                } else if (CurrentMode.currentMode == 48) {
                    showDeleteDialog(ILApplication.getContext().getResources()
                            .getString(R.string.ILMessageTipDeleteMusic));
                } else if (CurrentMode.currentMode == 38) {
                    showDeleteDialog(ILApplication.getContext().getResources()
                            .getString(R.string.ILMessageTipDeleteMusic));
                } else if ((CurrentMode.currentMode == 5) || (CurrentMode.currentMode == 44)
                        || (CurrentMode.currentMode == 2)) {
                    showDeleteDialog(ILApplication.getContext().getResources()
                            .getString(R.string.ILMessageTipDeletePhotos));
                }
                break;
            // Uses a blank hint and the add-songs title, and becomes non-cancelable so the dialog
            // can only close through its buttons.
            case R.drawable.music_addplaylist_selector:
                mAddNewPlayListDialog = new MyEditDialog(mContext,
                        addPlayListListener);
                mAddNewPlayListDialog.setOkButtonDisable();
                mAddNewPlayListDialog
                        .setTitle(ILApplication.getContext().getString(R.string.ILMessageCodeUILayoutPlaylistAddSongsTitle));
                mAddNewPlayListDialog.setHintMessage("");
                mAddNewPlayListDialog.setCancelable(false);
                mAddNewPlayListDialog.show();
                LogUtils.printApplauseLog("Music Add PlayList ",
                        "Music Add PlayList ");

                break;
            case R.drawable.check_all:
                // Shows a toast, then asks MainActivity to select every music entry, which needs
                // mContext to be that activity.
                ToastMessage.showToastMessage(mContext, "check");
                ((MainActivity) mContext).selectAllMusic();
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation goes through MainActivity, and the drawer's delete listener runs when the user
     * accepts.
     */
    private void showDeleteDialog(String ret) {
        MainActivity.setConfirmDialog(ret, drawer.onConfirmDeleteListener);
    }

    /**
     * OK handler of the new-folder dialog. It picks the parent path and the write check for the
     * current file service, then dismisses the dialog whatever the outcome.
     */
    private View.OnClickListener addNewFolderListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String folderName = "";
            boolean isWritable = false;
            // FileRoot's service decides local or network handling; with any other service type
            // nothing is created and the dialog is still dismissed.
            if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                // At the local root, uses the mount path and asks the root folder whether it is
                // writable.
                if (mCurrentLocalFolder == null) {
                    folderName = FileRoot.getFileRoot().getMountPath();
                    isWritable = ((ILLocalFileService) FileRoot.getFileRoot())
                            .getRootFolder().isWritable();
                } else {
                    folderName = mCurrentLocalFolder.getAbsolutePath_DA();
                    isWritable = mCurrentLocalFolder.isWritable();
                }
                // A read-only parent gets a warning and no create attempt.
                if (!isWritable) {
                    DialogFactory.showWarningDialog(
                            mContext,
                            mContext.getString(R.string.ILMessageTipNoPermissionCreateFolder));
                } else {
                    makeNewDirectory(folderName, mCurrentLocalFolder);
                }

            } else if (FileRoot.getFileRoot() instanceof ILNetFileService) {
                // With no current network folder, the new folder goes under "/".
                if (mCurrentNetFolder == null) {
                    folderName = "/";
                } else {
                    folderName = mCurrentNetFolder.getPath();
                }
                makeNewDirectory(folderName, mCurrentNetFolder);
            }

            // Dismissed after makeNewDirectory has read the name, since that method reads the name
            // from this dialog.
            mAddNewFolderDialog.dismiss();
        }
    };

    /**
     * Collapses only when expanded; collapsing fires the expand listener, which resets the file
     * list search to the empty string.
     */
    void setSearchViewCollapse() {
        if ((searchIcon != null) && searchIcon.isActionViewExpanded()) {
            searchIcon.collapseActionView();
        }
    }

    /**
     * Kept for new-folder creation and passed back when the local view refreshes after success.
     */
    void setLocalFolder(ILFolder folder) {
        mCurrentLocalFolder = folder;
    }

    void setNetFolder(ILNetFolder folder) {
        mCurrentNetFolder = folder;
    }

    /**
     * Builds two paths. dirFile, from dir, is only checked on the device's file system for an
     * existing directory. newDir, from the current folder's getPath() or "/" when there is none,
     * is the path given to the new folder object. Example: dir "/mnt/a", name "B" and no current
     * folder check "/mnt/a/B" but create "/B".
     */
    private void makeNewDirectory(String dir, ILFolder currentFolder) {
        File dirFile = new File(dir + "/"
                + mAddNewFolderDialog.getFolderName());
        File newDir = null;
        if (currentFolder == null) {
            newDir = new File("/" + mAddNewFolderDialog.getFolderName());
        } else {
            newDir = new File(currentFolder.getPath() + "/"
                    + mAddNewFolderDialog.getFolderName());

        }

        // An existing directory of that name stops creation with a warning.
        if (dirFile.exists() && dirFile.isDirectory()) {
            DialogFactory.showWarningDialog(mContext,
                    mContext.getString(R.string.ILMessageTipFolderExists));
            return;
        }
        // An empty name skips creation silently; the caller still dismisses the dialog.
        if (!mAddNewFolderDialog.getFolderName().isEmpty()) {
            // The credential of the active service is reused for the new folder object.
            ILCredential credential = FileRoot.getFileRoot().getCredentail();

            // The service type picks the folder class and which completion listener refreshes
            // which view.
            if (FileRoot.getFileRoot() instanceof ILLocalFileService) {
                ILFolder newFolder = new ILLocalFolder(credential,
                        newDir.getPath(), mAddNewFolderDialog.getFolderName());
                FileRoot.getFileRoot().makeDirectory(newFolder,
                        mkLocalDirectoryCompleteListener);
            } else {
                LogUtils.printLog("makenewfolder",
                        newDir.getPath() + " "
                                + mAddNewFolderDialog.getFolderName());
                ILFolder newFolder = new ILNetFolder(credential,
                        newDir.getPath(), mAddNewFolderDialog.getFolderName());
                FileRoot.getFileRoot().makeDirectory(newFolder,
                        mkNetDirectoryCompleteListener);
            }
        }
    }

    /**
     * Completion callback for local folder creation; on success it refreshes the local view at
     * mCurrentLocalFolder, which may be null at the root.
     */
    private ILFileService.OnMkDirectoryCompleteListener mkLocalDirectoryCompleteListener = new ILFileService.OnMkDirectoryCompleteListener() {

        @Override
        public void onComplete(ILFolder newFolder, ILIError error) {
            if (error != null) {
                LogUtils.printLog(LogUtils.DRAWER,
                        "mkDirectoryCompleteListener - " + error.toString());
                // Errors that are not ILError are only logged here, with no message to the user.
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                }
            } else {
                LogUtils.printLog(
                        LogUtils.DRAWER,
                        "mkDirectoryCompleteListener - name : "
                                + newFolder.getName() + " path : "
                                + newFolder.getPath());
                mainActivityCallBack.refreshLocalFileViews(mCurrentLocalFolder);
            }
        }
    };

    /**
     * Completion callback for network folder creation; unlike the local one it shows a generic
     * failure message for errors that are not ILError.
     */
    private ILFileService.OnMkDirectoryCompleteListener mkNetDirectoryCompleteListener = new ILFileService.OnMkDirectoryCompleteListener() {

        @Override
        public void onComplete(ILFolder newFolder, ILIError error) {
            if (error != null) {
                LogUtils.printLog(LogUtils.DRAWER,
                        "mkNetDirectoryCompleteListener - " + error.toString());
                if (error instanceof ILError) {
                    DialogFactory.showWarningDialog(mContext, error.toString());
                } else {
                    DialogFactory
                            .showErrorMessage(
                                    ILApplication
                                            .getContext()
                                            .getResources()
                                            .getString(
                                                    R.string.ILMessageTipCreateFolderFail),
                                    mContext);
                }
            } else {
                LogUtils.printLog(
                        LogUtils.DRAWER,
                        "mkNetDirectoryCompleteListener - name : "
                                + newFolder.getName() + " path : "
                                + newFolder.getPath());
                // Refreshes the network view at the folder the user is in, which may be null at
                // the root.
                mainActivityCallBack
                        .refreshNetFileViews(mCurrentNetFolder);
            }
        }
    };

    /**
     * OK handler of the add-playlist dialog: closes it, stores the entered name through the
     * drawer, then reports the new playlist to the main activity.
     */
    View.OnClickListener addPlayListListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mAddNewPlayListDialog.dismiss();
            // The name is read from the dialog after dismiss, so the dialog object must still hold
            // its text at this point.
            drawer.insertPlayListDB(mAddNewPlayListDialog.getEditText());
            // The -1 passed first is handed to the main activity along with the name.
            mainActivityCallBack.addPlayListFinish(-1,
                    mAddNewPlayListDialog.getEditText());
        }
    };
}
