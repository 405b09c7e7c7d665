/*
 * Backs a list of music album rows: each row's name, a thumbnail, and either song and album counts
 * or the artist and album of a search hit, depending on the mode string. Rows come from addData,
 * with a saved copy that searchFileList restores when the search text is empty. Ticking a row
 * pages through all songs named by that row using mFileRoot.listMusicBy, adding them to
 * mSelectedFileList; unticking pages through again and removes matching names. Outcomes reach the
 * host through mHandler messages and the static CurrentMode.currentMode, and select-all walks the
 * rows one at a time through newHandler and refreshActionbar.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageTask;
import com.belvelix.component.imageview.ILImageView;
import com.belvelix.entry.ILEntry;
import com.belvelix.exception.ILIError;
import com.belvelix.exception.ILInvalidArgumentException;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.ILItemNumInfo;
import com.belvelix.util.ILSearchField;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicAlbumAdapter extends BaseAdapter {

    /**
     * Page size for every listMusicBy request, and the step deleteListSingleMusicInfo adds to its
     * start index.
     */
    private static final int NUMBER_ITEMS_PAGE = 10;
    /**
     * getView handles only "NORMAL" and "SEARCH"; any other value shows just the name and border.
     */
    private String mCurrentMode = "NORMAL";
    private Handler mHandler;
    private Context mContext;

    /**
     * Row index to ticked state; set by addData and onCheckedChanged and cleared by
     * clearCheckStatus, but not read by any method here.
     */
    private LinkedHashMap<Integer, Boolean> isSelectedLinkHashMap;

    private ILFileService mFileRoot;
    /**
     * Rows currently displayed; it is also the list handed to the host on click and to the player.
     */
    private List<ILEntry> mFileList;
    /**
     * Songs gathered from ticked rows; the same list object is sent as msg.obj, so the host sees
     * later changes to it.
     */
    protected List<ILEntry> mSelectedFileList;


    private LayoutInflater inflater;
    /**
     * Full copy of the last addData list, used by searchFileList to restore rows when the search
     * text is cleared.
     */
    private ArrayList<ILEntry> mSaveFileList;

    /**
     * Keyed by row name; getView reads these two maps by musicEntry.getName() in NORMAL mode.
     */
    private LinkedHashMap<String, Integer> mSongCountMap;
    private LinkedHashMap<String, Integer> mAlbumCountMap;
    /**
     * Row index to checkbox state; getView restores a box from it only for indices the map already
     * holds.
     */
    private LinkedHashMap<Integer, Boolean> mCheckPosition;
    /**
     * Row index to whether the thumbnail loaded, which decides if the border image shows.
     */
    private List<Boolean> ThumbHasBorder;


    private List<ILEntry> mAlbumAryList;
    /**
     * Static, so every instance shares it; the constructor sets it to MUSIC_ALBUM before any
     * listing runs.
     */
    private static ILSearchField ILSearchType = null;
    /**
     * Index from which addData marks isSelectedLinkHashMap entries false; set to the last index of
     * the previous addData list.
     */
    private int mStartIndexSize;
    /**
     * Next start index computed by a paging callback; it is passed straight into the next page
     * request.
     */
    private int mStartIndexItem;
    /**
     * True while a select-all is walking the rows; refreshActionbar clears it after the last row.
     */
    private boolean mSelectAll;
    private boolean selectAllClick;
    /**
     * Row whose songs the next listSingleMusicInfo or deleteListSingleMusicInfo call loads, read
     * through the one-argument overloads.
     */
    private int mSelectPosition;

    private static final String TAG = MusicAlbumAdapter.class.getName();

    /**
     * Created with no Looper, so it is tied to the thread that builds the adapter; paging
     * callbacks post here so refreshActionbar runs on that thread.
     */
    Handler newHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshActionbar();
        }

    };

    /**
     * All lists and maps start empty; addData must be called before rows appear.
     */
    public MusicAlbumAdapter(Context context, Handler handler,
                             ILFileService fileRoot) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHandler = handler;
        mContext = context;
        mFileRoot = fileRoot;
        ILSearchType = ILSearchField.MUSIC_ALBUM;
        mFileList = new ArrayList<ILEntry>();
        mSelectedFileList = new ArrayList<ILEntry>();
        mSaveFileList = new ArrayList<ILEntry>();
        mSongCountMap = new LinkedHashMap<String, Integer>();
        mAlbumCountMap = new LinkedHashMap<String, Integer>();
        mCheckPosition = new LinkedHashMap<Integer, Boolean>();
        ThumbHasBorder = new ArrayList<Boolean>();
        isSelectedLinkHashMap = new LinkedHashMap<Integer, Boolean>();
        mAlbumAryList = new ArrayList<ILEntry>();

    }

    public int getCount() {

        return mFileList.size();
    }

    /**
     * Returns the boxed position, not the ILEntry; callers must index mFileList themselves.
     */
    public Object getItem(int position) {

        return position;
    }

    public long getItemId(int position) {

        return position;
    }


    /**
     * Reuses convertView through its ViewHolder tag and rebinds every field, because a recycled
     * row still shows the previous row's text, checkbox and border.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;

        if (convertView == null) {

            vi = inflater.inflate(R.layout.music_listview_items, null);

            holder = new ViewHolder();
            holder.photoThumb = (ILImageView) vi.findViewById(R.id.image);
            holder.rightLayout = (RelativeLayout) vi.findViewById(R.id.rightlayout);
            holder.musicName = (TextView) vi.findViewById(R.id.tvtitle);
            holder.albumCount = (TextView) vi.findViewById(R.id.albumcount);
            holder.songCount = (TextView) vi.findViewById(R.id.songcount);
            holder.checkBox = (CheckBox) vi.findViewById(R.id.checkImage);
            holder.photoThumbBorder = (ImageView) vi.findViewById(R.id.imageBorder);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        final int mPosition = position;

        // Guards against a position past mFileList, for example while the list is being replaced.
        if (position < mFileList.size()) {
            ILEntry musicEntry = mFileList.get(position);

            if (mCurrentMode.equals("NORMAL")) {

                // mAlbumAryList is filled by setAlbumIcon and lines up with mFileList by index; a
                // null slot or a row added later leaves the thumbnail as it was.
                if (position < mAlbumAryList.size() && mAlbumAryList.get(position) != null) {
                    ILEntry albumEntry = mAlbumAryList.get(position);
                    holder.photoThumb.setImageFileByResolution(albumEntry, 180, 180,
                            R.drawable.music_list_default,
                            R.drawable.music_list_default,
                            new ILImageTask.OnCompleteListener() {
                                @Override
                                public void onComplete(boolean gotBitmap) {
                                    if (gotBitmap) {
                                        // Relies on addData having grown ThumbHasBorder to the row
                                        // count; the redraw then shows the border through the
                                        // check below.
                                        ThumbHasBorder.set(mPosition, true);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                }

                // Example: a count of 12 for this row's name shows as "12 " followed by the
                // localized songs word; no entry clears the text.
                if (mSongCountMap.get(musicEntry.getName()) != null) {
                    int songsCount = mSongCountMap.get(musicEntry.getName());
                    holder.songCount.setText(songsCount + " " + mContext.getResources().getString(R.string.ILMessageCodeUILayoutSongs));
                } else {
                    holder.songCount.setText("");
                }

                if (mAlbumCountMap.get(musicEntry.getName()) != null) {
                    int albumCount = mAlbumCountMap.get(musicEntry.getName());
                    holder.albumCount.setText(albumCount + " " + mContext.getResources().getString(R.string.ILMessageCodeUILayoutAlbums));
                } else {
                    holder.albumCount.setText("");
                }
            } else if (mCurrentMode.equals("SEARCH")) {

                // Search hits use their own entry for the thumbnail rather than the album icon
                // list.
                holder.photoThumb.setImageFileByResolution(musicEntry, 180, 180,
                        R.drawable.music_list_default,
                        R.drawable.music_list_default,
                        new ILImageTask.OnCompleteListener() {
                            @Override
                            public void onComplete(boolean gotBitmap) {
                                if (gotBitmap) {
                                    // searchFileList does not grow ThumbHasBorder, so the list is
                                    // padded with false up to this row before it is set; e.g. size
                                    // 5 and row 7 adds three entries.
                                    while (ThumbHasBorder.size() <= mPosition) {
                                        ThumbHasBorder.add(false);
                                    }
                                    ThumbHasBorder.set(mPosition, true);
                                    notifyDataSetChanged();
                                }
                            }
                        });

                // In search mode the song and album text views are reused to show artist and album
                // name, falling back to localized unknown strings when null or empty.
                if (musicEntry.getMetaInfo().music_artist != null && !musicEntry.getMetaInfo().music_artist.isEmpty()) {
                    holder.songCount.setText(musicEntry.getMetaInfo().music_artist);
                } else {
                    holder.songCount.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownArtist));
                }

                if (musicEntry.getMetaInfo().music_album_name != null && !musicEntry.getMetaInfo().music_album_name.isEmpty()) {
                    holder.albumCount.setText(musicEntry.getMetaInfo().music_album_name);
                } else {
                    holder.albumCount.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownAlbum));
                }
            }

            if (musicEntry.getName() != null) {
                holder.musicName.setText(musicEntry.getName());
            }

            // When the row is beyond ThumbHasBorder the border keeps whatever visibility the
            // recycled view had.
            if (position < ThumbHasBorder.size()) {
                if (ThumbHasBorder.get(position)) {
                    holder.photoThumbBorder.setVisibility(View.VISIBLE);
                } else {
                    holder.photoThumbBorder.setVisibility(View.INVISIBLE);
                }
            }
        }

        holder.musicName.setSingleLine();
        holder.musicName.setEllipsize(TextUtils.TruncateAt.END);

        // Listeners are replaced on each bind so a recycled view reports its new position.
        vi.setOnLongClickListener(new OnLongClick(position));
        holder.rightLayout.setOnClickListener(new OnItemClickListener(position));
        holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));

        // Setting the box here happens after the new listener is attached, so onCheckedChanged can
        // fire; its isShown check limits what it does.
        if (mCheckPosition.size() > position) {
            if (mCheckPosition.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return vi;
    }

    /**
     * Row tap: in NORMAL mode hands the whole list and the tapped position to the host; in any
     * other mode plays the list from that position.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Sets the shared mode before sending, so the host can read CurrentMode.currentMode
            // when the message arrives.
            if (mCurrentMode.equals("NORMAL")) {
                CurrentMode.currentMode = 10;

                // obj is the live mFileList, arg2 the tapped row; the what and arg1 values are
                // read by the host handler.
                Message msg = new Message();
                msg.what = 10;
                msg.obj = mFileList;
                msg.arg1 = 34;
                msg.arg2 = mPosition;
                mHandler.sendMessage(msg);
                notifyDataSetChanged();

            } else {
                // Every mode other than NORMAL starts playback directly.
                startPlayMusic(mPosition);
            }

        }
    }

    ;

    /**
     * Shows the loading dialog, then starts AudioPlayerActivity with the whole row list and the
     * start index under keys taken from string resources.
     */
    private void startPlayMusic(int position) {
        MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The cast holds because mFileList is always the ArrayList created in the constructor.
        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath), (ArrayList) mFileList);
        bundle.putInt(mContext.getResources().getString(R.string.musicindex), position);
        intent.putExtras(bundle);
        intent.setClass(mContext, AudioPlayerActivity.class);
        mContext.startActivity(intent);
    }

    ;

    /**
     * typeText must not be null; an empty string restores the saved full list and otherwise the
     * given results replace the rows.
     */
    public void searchFileList(ArrayList<ILEntry> fileList, String typeText) {
        mFileList.clear();
        if (typeText.equals("")) {
            mFileList.addAll(mSaveFileList);
        } else {
            for (ILEntry entry : fileList) {
                mFileList.add(entry);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows with fileList but keeps existing check states; only indices with no entry
     * are set to false.
     */
    public void addData(List<ILEntry> fileList) {
        mFileList.clear();
        mSaveFileList.clear();
        for (int i = 0; i < fileList.size(); i++) {
            mFileList.add(fileList.get(i));
            mSaveFileList.add(fileList.get(i));
            // Example: a map with 0..9 and a new list of 15 adds false for 10..14 and keeps 0..9
            // as they were.
            if (mCheckPosition.get(i) == null) {
                mCheckPosition.put(i, false);
            }
        }
        // ThumbHasBorder only grows, so loaded-border flags of earlier rows survive a reload.
        int extraSize = mFileList.size() - ThumbHasBorder.size();
        for (int i = 0; i < extraSize; i++) {
            ThumbHasBorder.add(false);
        }

        // Example: the first call with 10 entries marks 0..9 false and sets the start to 9; a
        // later 15-entry call marks 9..14.
        for (int i = mStartIndexSize; i < mFileList.size(); i++) {
            isSelectedLinkHashMap.put(i, false);
        }
        mStartIndexSize = fileList.size() - 1;
        notifyDataSetChanged();
    }

    /**
     * Overwrites the counts for that name; rows are matched by name, so rows sharing a name show
     * the same counts.
     */
    public void setSongAlbumsCountData(String music_album_name, int songCounts, int albumCounts) {
        mSongCountMap.put(music_album_name, songCounts);
        mAlbumCountMap.put(music_album_name, albumCounts);
        notifyDataSetChanged();
    }




    /**
     * Reads the row name at mSelectPosition, which must be a valid index into mFileList.
     */
    private void listSingleMusicInfo(int startIndex) {
        listSingleMusicInfo(startIndex, mFileList.get(mSelectPosition).getName());
    }

    /**
     * The album name is passed down explicitly so later pages keep using it even if
     * mSelectPosition changes before they finish.
     */
    private void listSingleMusicInfo(int startIndex, final String albumName) {
        LogUtils.printLog("actionbar", "ListSingleMusicInfoAlbum " + CurrentMode.currentMode);
        final ILItemNumInfo info = getItemNumInfo(startIndex);
        try {
            // Loads every song of the album at mSelectPosition, one page at a time, appending each
            // page to mSelectedFileList. The callback calls this again with the next start index
            // until a page comes back null or empty; the album name is taken once when the chain
            // starts.
            mFileRoot.listMusicBy(ILSearchType, albumName,
                    info, new ILFileService.OnPagingListCompleteListener() {

                        @Override
                        public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {

                            // The next request starts after the items this response reports; e.g.
                            // start 0 and 10 children gives 10.
                            mStartIndexItem = (itemNumInfo.request.startIndex + itemNumInfo.response.totalNumberOfChildren);
                            // The chain stops at the first null or empty page; each non-empty page
                            // triggers another request.
                            if (fileList != null && fileList.size() > 0) {
                                for (ILEntry entry : fileList) {
                                    mSelectedFileList.add(entry);
                                }

                                listSingleMusicInfo(mStartIndexItem, albumName);
                            } else {
                                // checkStatus ends true only if every row in mCheckPosition is
                                // unticked, and then the gathered songs are dropped; an empty map
                                // leaves them.
                                boolean checkStatus = false;
                                for (int i = 0; i < mCheckPosition.size(); i++) {
                                    if (mCheckPosition.get(i)) {
                                        checkStatus = false;

                                        break;
                                    } else {
                                        checkStatus = true;
                                    }
                                }
                                if (checkStatus) {
                                    mSelectedFileList.clear();
                                }


                                // Result handling goes through newHandler so refreshActionbar runs
                                // on the adapter's thread.
                                newHandler.sendEmptyMessage(0);
                            }
                        }
                    });
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void deleteListSingleMusicInfo(int startIndex) {
        deleteListSingleMusicInfo(startIndex, mFileList.get(mSelectPosition).getName());
    }

    /**
     * Pages through the songs of albumName like listSingleMusicInfo, removing each by name from
     * mSelectedFileList instead of adding it.
     */
    private void deleteListSingleMusicInfo(int startIndex, final String albumName) {
        LogUtils.printLog("actionbar", "deleteListSingleMusicInfo " + CurrentMode.currentMode);
        final ILItemNumInfo info = getItemNumInfo(startIndex);

        try {
            mFileRoot.listMusicBy(ILSearchType, albumName,
                    info, new ILFileService.OnPagingListCompleteListener() {

                        @Override
                        public void onComplete(ILItemNumInfo itemNumInfo, List<ILEntry> fileList, ILIError error) {

                            // Unlike the adding chain, the next start is always the request start
                            // plus the page size, e.g. 20 becomes 30.
                            mStartIndexItem = (itemNumInfo.request.startIndex + NUMBER_ITEMS_PAGE);

                            if (fileList != null && fileList.size() > 0) {
                                for (ILEntry entry : fileList) {
                                    // Removal matches by name, so every selected song sharing a
                                    // name is dropped; i-- re-checks the slot that the next
                                    // element shifts into.
                                    for (int i = 0; i < mSelectedFileList.size(); i++) {
                                        if (mSelectedFileList.get(i).getName().equals(entry.getName())) {
                                            mSelectedFileList.remove(i);
                                            i--;
                                        }
                                    }

                                }
                            }
                            // Continues with the next page while pages come back non-empty.
                            if (fileList != null && fileList.size() > 0) {
                                deleteListSingleMusicInfo(mStartIndexItem, albumName);
                            } else {
                                // After the last page the host gets the gathered list with what 38
                                // if anything remains, otherwise what 9, and the shared mode is
                                // set to match.
                                Message msg = new Message();
                                if (mSelectedFileList.size() > 0) {
                                    msg.what = 38;
                                    msg.obj = mSelectedFileList;

                                    CurrentMode.currentMode = 38;
                                } else {
                                    msg.what = 9;

                                    CurrentMode.currentMode = 9;
                                    msg.obj = mSelectedFileList;
                                }
                                mHandler.sendMessage(msg);
                            }


                        }
                    });
        } catch (ILInvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a request for one page starting at index: e.g. index 20 gives startIndex 20 and
     * numberOfItems 10.
     */
    public static ILItemNumInfo getItemNumInfo(int index) {
        ILItemNumInfo info = new ILItemNumInfo();
        info.request.startIndex = index;
        info.request.numberOfItems = NUMBER_ITEMS_PAGE;
        return info;
    }

    /**
     * Clears selection state only; it sends no handler message and does not redraw.
     */
    public void refresh() {
        clearCheckStatus();
    }

    /**
     * Resets each index from 0 to the map size minus one to false, so it assumes the keys run
     * without gaps from zero.
     */
    private void clearCheckStatus() {
        for (int i = 0; i < mCheckPosition.size(); i++) {
            mCheckPosition.put(i, false);
        }
        mSelectedFileList.clear();
        isSelectedLinkHashMap.clear();
    }

    /**
     * Starts adding or removing the row's songs when its box changes and records the new state.
     */
    private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener {
        int mPosition;

        private OnCheckChangedListener(int position) {
            mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Message msg = new Message();
            msg.what = 38;

            // Only a box that is on screen starts a listing; other changes go straight to the
            // redraw below.
            if (buttonView.isShown()) {
                if (isChecked) {
                    mSelectPosition = mPosition;
                    buttonView.setChecked(true);
                    // Only starts the paged load; songs are added by later callbacks, and
                    // mCheckPosition is updated below before they run.
                    listSingleMusicInfo(0);

                    LogUtils.printLog("actionbar", "onCheckedChanged " + mSelectAll);
                    isSelectedLinkHashMap.put(mSelectPosition, true);

                } else {
                    mSelectPosition = mPosition;

                    deleteListSingleMusicInfo(0);
                    buttonView.setChecked(false);
                    isSelectedLinkHashMap.put(mSelectPosition, false);

                }
                // Stored after the listing starts; the end-of-listing check in listSingleMusicInfo
                // reads this map.
                mCheckPosition.put(mPosition, isChecked);
            }
            notifyDataSetChanged();

        }
    }

    /**
     * Builds mAlbumAryList, matching each row name against the map keys by string value; call it
     * after addData, since it reads mFileList.
     */
    public void setAlbumIcon(LinkedHashMap<String, ILEntry> artistAlbumHashMap) {
        mAlbumAryList.clear();
        // Order follows mFileList, one entry per row and null for a name without a key.
        for (int i = 0; i < mFileList.size(); i++) {
            ILEntry albumEntry = null;
            for (Object key : artistAlbumHashMap.keySet()) {
                if (mFileList.get(i).getName().equals(key.toString())) {
                    albumEntry = artistAlbumHashMap.get(key.toString());
                }
            }
            mAlbumAryList.add(albumEntry);
        }
        LogUtils.printLog("testAlbum", "size " + mAlbumAryList.size());
    }

    /**
     * The position argument is not stored; a long press only redraws the list.
     */
    private class OnLongClick implements View.OnLongClickListener {

        OnLongClick(int position) {

        }

        @Override
        public boolean onLongClick(View v) {
            notifyDataSetChanged();
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    /**
     * Does not redraw; callers need notifyDataSetChanged for rows to switch layout.
     */
    public void setCurrentMode(String currentMode) {
        mCurrentMode = currentMode;

    }

    /**
     * Toggles all rows: if any row is unticked, every row gets selected; if all are ticked,
     * everything is cleared. An empty check map leaves mSelectAll at its previous value.
     */
    public void selectAll() {
        // Stops at the first unticked row with mSelectAll true; it stays false only when every row
        // is ticked.
        for (int i = 0; i < mCheckPosition.size(); i++) {
            if (!mCheckPosition.get(i)) {
                mSelectAll = true;

                break;
            } else {
                mSelectAll = false;
            }
        }
        // The selection restarts from row 0, so songs gathered earlier are dropped before the walk
        // begins.
        mCheckPosition.clear();
        mSelectedFileList.clear();
        mSelectPosition = 0;

        // Loads row 0 only; refreshActionbar advances to later rows as each finishes.
        if (mSelectAll) {
            listSingleMusicInfo(0);
            LogUtils.printLog("actionbar", "selectAllAlbum " + mSelectAll);
        } else {
            mSelectedFileList.clear();
            Message msg = new Message();
            msg.what = 9;
            CurrentMode.currentMode = 9;
            msg.obj = mSelectedFileList;
            mHandler.sendMessage(msg);
        }


        // Check state is rebuilt for every row of the list.
        for (int i = 0; i < mFileList.size(); i++) {
            mCheckPosition.put(i, mSelectAll);
        }
        LogUtils.printLog(TAG, "selectAll " + mCheckPosition.size());
        notifyDataSetChanged();

    }

    /**
     * Sets only the shared mode from whether any songs are selected; no message is sent.
     */
    public void setActionBarIcon(){
        if (mSelectedFileList.size() > 0) {
            CurrentMode.currentMode = 38;
        } else {
            CurrentMode.currentMode = 9;
        }
    }

    /**
     * Runs after each completed add chain, reporting the current selection to the host and, during
     * select-all, moving on to the next row.
     */
    private void refreshActionbar(){
        Message msg = new Message();
        LogUtils.printLog("actionbar", "onComplete " + mSelectAll+" "+mSelectedFileList.size());
        if (mSelectedFileList.size() > 0) {
            msg.what = 38;
            msg.obj = mSelectedFileList;
            CurrentMode.currentMode = 38;
        } else {
            msg.what = 9;
            CurrentMode.currentMode = 9;
            msg.obj = mSelectedFileList;
        }


        // Example with 3 rows: after row 0 the position goes to 1, after row 1 to 2, and after row
        // 2 the test fails and select-all ends.
        if (mSelectAll && mSelectPosition < (mFileList.size() - 1)) {
            mSelectPosition++;

            listSingleMusicInfo(0);
        } else {
            mSelectAll = false;
        }

        // Sent after the next row's loading starts, so msg.obj is the live list that keeps
        // growing.
        mHandler.sendMessage(msg);
    }

    /**
     * Cached child views of one row layout, stored as the row's tag so getView skips repeated
     * findViewById calls.
     */
    public static class ViewHolder {


        public ILImageView photoThumb;
        public RelativeLayout rightLayout;
        public TextView musicName;
        public TextView albumCount;
        public TextView songCount;
        public CheckBox checkBox;
        public ImageView photoThumbBorder;

    }
}
