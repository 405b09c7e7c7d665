/*
 * Backs a song list view whose rows show name, artist and album, and runs a multi-select mode
 * alongside it. Outside selection mode a tap opens AudioPlayerActivity with the whole current list
 * and the tapped index. Inside it, a tap or a check box toggles that row. Selection state lives in
 * two structures that must change together: mCheckPosition maps each row index to its checked
 * flag, and mSelectItemAryList holds the chosen entries. Each selection change is reported to the
 * handler through sendDataToMain, and mSaveFileList keeps the last full list so searchFileList can
 * restore it when the search text is cleared.
 */
package com.belvelix.ui.music;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.CurrentMode;
import com.belvelix.imationlink.common.MainActivity;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.files.AudioPlayerActivity;
import com.belvelix.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MusicSongsAdapter extends BaseAdapter {

    public Resources res;
    int i = 0;
    /**
     * Rows currently shown. addData and searchFileList replace it, and getView, selection and
     * playback read it by index.
     */
    private List<ILEntry> mFileList;
    private ArrayList<ILEntry> mSearchFileList;
    /**
     * Full list from the last addData call. It is copied back into mFileList when the search text
     * is empty.
     */
    private ArrayList<ILEntry> mSaveFileList;
    /**
     * Set by the constructor from its own context.
     */
    private LayoutInflater inflater = null;
    private Context mContext;
    /**
     * Result of the last selectAll scan: true when that call checked every row, false when it
     * cleared them.
     */
    private boolean mSelectAll;
    /**
     * True while selection mode is on. Check boxes are then shown, and taps toggle checks instead
     * of starting playback.
     */
    private boolean longclick;
    private int mPlayingPosition = -1;//播放位置

    /**
     * Checked flag per row index, keyed 0..n-1 over the current mFileList. getView and
     * setSelectItems unbox the stored value, so a row needs an entry before selection mode reads
     * it.
     */
    public LinkedHashMap<Integer, Boolean> mCheckPosition;

    private ILFileService mFileRoot;
    /**
     * Selected entries in the order they were checked. sendDataToMain passes this same list object
     * as the message payload.
     */
    public List<ILEntry> mSelectItemAryList;
    public Handler mHandler;

    public MusicSongsAdapter(Context context, Handler handler, ILFileService fileRoot) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFileList = new ArrayList<ILEntry>();
        mSearchFileList = new ArrayList<>();
        mSaveFileList = new ArrayList<>();
        mSelectItemAryList = new ArrayList<>();
        mCheckPosition = new LinkedHashMap<>();
        mHandler = handler;
        this.mFileRoot = fileRoot;
        mContext = context;


    }

    @Override
    public int getCount() {
        return mFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View vi = convertView;
        // A row is inflated only when no recycled view is given. The ViewHolder tag caches its
        // child views so later binds skip findViewById.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.music_songs, null);
            holder = new ViewHolder();
            holder.musicName = (TextView) vi.findViewById(R.id.song);
            holder.musicArtist = (TextView) vi.findViewById(R.id.artist);
            holder.musicAlbum = (TextView) vi.findViewById(R.id.album);
            holder.playing = (ImageView) vi.findViewById(R.id.playingicon);
            holder.checkBox = (CheckBox) vi.findViewById(R.id.checkBox);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
            // Detaches the previous row's listener before rebinding, so the setChecked calls below
            // cannot report a change for the position this view showed before.
            holder.checkBox.setOnCheckedChangeListener(null);
        }

        // If the position is past the end of the list, for example after the list shrank but
        // before a redraw, the row keeps its old texts.
        if (mFileList.size() > position) {
            ILEntry musicEntry = mFileList.get(position);

            holder.musicName.setText(musicEntry.getName());

            // A null or empty artist falls back to the localized unknown-artist string. Album
            // names follow the same rule below.
            if (musicEntry.getMetaInfo().music_artist != null && !musicEntry.getMetaInfo().music_artist.isEmpty()) {
                holder.musicArtist.setText(musicEntry.getMetaInfo().music_artist);
            } else {
                holder.musicArtist.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownArtist));
            }

            if (musicEntry.getMetaInfo().music_album_name != null && !musicEntry.getMetaInfo().music_album_name.isEmpty()) {
                holder.musicAlbum.setText(musicEntry.getMetaInfo().music_album_name);
            } else {
                holder.musicAlbum.setText(mContext.getResources().getString(R.string.ILMessageCodeUILayoutUnknownAlbum));
            }

            if (position == 0) {
                LogUtils.printLog("musicsong", mFileList.get(position).getName() + " " + mFileList.get
                        (position).getMetaInfo().music_artist);
            }
        }

        // Only the row set through setPlayingPosition shows the playing icon. The default of -1
        // matches no row.
        if (mPlayingPosition == position) {
            holder.playing.setVisibility(View.VISIBLE);
        } else {
            holder.playing.setVisibility(View.GONE);
        }
        holder.musicName.setGravity(Gravity.CENTER_VERTICAL);
        holder.musicArtist.setGravity(Gravity.CENTER_VERTICAL);
        holder.musicAlbum.setGravity(Gravity.CENTER_VERTICAL);

        holder.musicName.setSingleLine();
        holder.musicArtist.setSingleLine();
        holder.musicAlbum.setSingleLine();
        holder.musicName.setEllipsize(TextUtils.TruncateAt.END);
        holder.musicArtist.setEllipsize(TextUtils.TruncateAt.END);
        holder.musicAlbum.setEllipsize(TextUtils.TruncateAt.END);

        // Listeners are recreated on every bind so that each captures this row's position, not the
        // position a recycled view had before.
        vi.setOnLongClickListener(new OnLongClick(position));
        vi.setOnClickListener(new OnItemClickListener(position));
        holder.checkBox.setOnCheckedChangeListener(new OnCheckChangedListener(position));
        if (longclick) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        //补救措施，滑动时复用checkBox对象改变状态
        if ((longclick && mCheckPosition.size() > position)) {
            if (mCheckPosition.get(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return vi;
    }

    public static class ViewHolder {

        public TextView musicName;
        public TextView musicArtist;
        public TextView musicAlbum;
        public ImageView playing;
        public CheckBox checkBox;
    }

    /**
     * Replaces both the shown list and the saved copy with fileList, and adds a false flag only
     * for indexes that have none. Existing flags are kept: if index 1 was checked before a reload
     * of 3 entries, it stays checked.
     */
    public void addData(List<ILEntry> fileList) {
        mFileList.clear();
        mSaveFileList.clear();
        int size = fileList.size();
        for (int i = 0; i < size; i++) {
            mFileList.add(fileList.get(i));
            mSaveFileList.add(fileList.get(i));

            LogUtils.printLog("checkbox", " addData " + mCheckPosition.get(i));
            if (mCheckPosition.get(i) == null) {
                mCheckPosition.put(i, false);
            }
        }

        LogUtils.printLog("checkbox", " addData " + mCheckPosition.size());

    }

    /**
     * Leaves selection mode and unchecks every row. It neither redraws the list nor messages the
     * handler.
     */
    public void refresh() {

        longclick = false;
        //退出选择状态清除状态
        clearCheckStatus();
    }

    /**
     * Writes false for keys 0..size-1, which matches the contiguous keys that addData creates,
     * then empties the selection list.
     */
    private void clearCheckStatus() {
        for(int i=0;i<mCheckPosition.size();i++){
            mCheckPosition.put(i,false);
        }

        mSelectItemAryList.clear();
    }

    /**
     * The entry is added only on an unchecked-to-checked change and removed only on a
     * checked-to-unchecked change, so a repeated call with the same value neither duplicates nor
     * drops it. The list is then redrawn and the selection reported.
     */
    private void setSelectItems(boolean isChecked, int position) {

        if (isChecked && !mCheckPosition.get(position)) {
            mSelectItemAryList.add(mFileList.get(position));
        } else if (!isChecked && mCheckPosition.get(position)) {
            mSelectItemAryList.remove(mFileList.get(position));
        }

        mCheckPosition.put(position, isChecked);

        notifyDataSetChanged();
        sendDataToMain();

        LogUtils.printLog("musicselect", isChecked + " " + mSelectItemAryList.size() + " " + mFileList.get
                (position).getName());
    }

    /**
     * Works as a toggle. If any position is unchecked, every row is checked. If all are checked,
     * all are cleared and selection mode ends. With an empty list the loop does not run and
     * mSelectAll keeps its previous value.
     */
    public void selectAll() {

        for (int i = 0; i < mFileList.size(); i++) {
            if (!mCheckPosition.get(i)) {
                mSelectAll = true;
                break;
            } else {
                mSelectAll = false;
            }
        }
        // The selection list is rebuilt from scratch, so after a select-all it holds exactly the
        // shown entries, in list order.
        mSelectItemAryList.clear();
        if (mSelectAll) {

            mSelectItemAryList.addAll(mFileList);
        } else {
            longclick = false;
        }

        sendDataToMain();

        for (int i = 0; i < mFileList.size(); i++) {
                mCheckPosition.put(i, mSelectAll);
        }
        notifyDataSetChanged();

    }


    /**
     * Bound to each row in getView. Outside selection mode it plays from the captured position;
     * inside it, it flips that row's check.
     */
    private class OnItemClickListener implements View.OnClickListener {

        int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            if (!longclick) {
                startPlayMusic(mPosition);
            } else {
                setSelectItems(!mCheckPosition.get(mPosition), mPosition);
            }
        }
    }

    /**
     * Sends a check box change for the captured row to setSelectItems, which keeps the flag map
     * and selection list in step.
     */
    private class OnCheckChangedListener implements CompoundButton.OnCheckedChangeListener {

        int mPosition;

        private OnCheckChangedListener(int position) {
            mPosition = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            setSelectItems(isChecked, mPosition);
        }
    }

    private class OnLongClick implements View.OnLongClickListener {

        /**
         * The position is not stored, because a long click switches the mode for the whole list
         * rather than acting on one row.
         */
        OnLongClick(int position) {
        }

        @Override
        public boolean onLongClick(View v) {
            // Each long click toggles selection mode, and leaving it clears all checks. On entering
            // the mode the event is left unconsumed, so the click also runs and checks the row; on
            // leaving it the event is consumed, so no click follows.
            longclick = !longclick;
            notifyDataSetChanged();
            if(!longclick){
                clearCheckStatus();
                sendDataToMain();
            }
            return !longclick;
        }
    }

    /**
     * Shows the loading dialog, then starts the player. It passes the full current list, filtered
     * results included, and the tapped index under keys read from string resources. The cast holds
     * because mFileList is only ever created as an ArrayList.
     */
    private void startPlayMusic(int position) {

        MainActivity.setLoadingDialog(mContext.getResources().getString(R.string.ILMessageTipLoading), false);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(mContext.getResources().getString(R.string.audiopath), (ArrayList)
                mFileList);
        bundle.putInt(mContext.getResources().getString(R.string.musicindex), position);
        intent.putExtras(bundle);
        intent.setClass(mContext, AudioPlayerActivity.class); // 当播放的是音乐时转入音乐播放页面。
        mContext.startActivity(intent);
    }

    /**
     * Sends code 38 when at least one entry is selected and 9 when none is, and records the same
     * code in CurrentMode.currentMode. In both cases the message object is the selection list
     * itself.
     */
    private void sendDataToMain() {
        Message msg = new Message();
        if (mSelectItemAryList.size() > 0) {
            msg.what = 38;
            msg.obj = mSelectItemAryList;
            CurrentMode.currentMode = 38;

        } else {
            msg.what = 9;
            CurrentMode.currentMode = 9;
            msg.obj = mSelectItemAryList;
        }

        mHandler.sendMessage(msg);

    }


    /**
     * Shows fileList, or, when typeText is empty, the saved full list, in which case fileList is
     * ignored. Flags are then recomputed by entry, so a selected song stays checked as its index
     * moves: if it was at 5 and appears first in the results, key 0 becomes true.
     */
    public void searchFileList(List<ILEntry> fileList, String typeText) {

        mFileList.clear();

        if (typeText.equals("")) {
            mFileList.addAll(mSaveFileList);
        } else {
            for (ILEntry item : fileList) {
                mFileList.add(item);
            }
        }
        for (int i = 0; i < mFileList.size(); i++) {
            mCheckPosition.put(i, mSelectItemAryList.contains(mFileList.get(i)));
        }
        notifyDataSetChanged();

    }


    /**
     * Only stores the index. The icon changes on the next redraw, which this method does not
     * trigger.
     */
    public void setPlayingPosition(int playingPosition) {
        mPlayingPosition = playingPosition;
    }
}
