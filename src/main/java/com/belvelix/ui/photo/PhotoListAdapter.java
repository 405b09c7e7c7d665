/*
 * Backs a list view of photo entries, drawing each row with name, creation date, size, a 130 by
 * 130 thumbnail and a selection mark, and tracks a multi-selection over those rows. Entries arrive
 * through addData or searchFileList into entryAryList, which is kept parallel to
 * mPhotoSelectedList, a per-position list of selection flags, while mOperateFileList holds the
 * selected entries themselves. Thumbnail clicks, and row clicks once something is selected, go
 * through selectPhoto, which reports to the ListAdapterCallbacks given to init and posts the
 * selection to the Handler given to the constructor. Static helpers decode a file or URL image
 * down-sampled by a power of two.
 */
package com.belvelix.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvelix.component.imageview.ILImageView;
import com.belvelix.datamanager.PhotoWrapper;
import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.FileRoot;
import com.belvelix.imationlink.common.ILRefreshViewSingleFile;
import com.belvelix.imationlink.common.OperateFileFactory;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class PhotoListAdapter extends BaseAdapter {
	/**
	 * Built by the constructor from its own context.
	 */
	private LayoutInflater inflater=null;
    private Context mContext;
    /**
     * Rows currently shown; a position indexes both this list and mPhotoSelectedList.
     */
    private ArrayList<ILEntry> entryAryList;
    /**
     * Full list from the last addData, put back by searchFileList when the search text is empty;
     * deleteAryList removes from it as well.
     */
    private ArrayList<ILEntry> mSaveFileList;
    /**
     * Selected entries in the order they were picked. Whether it is empty decides if a row click
     * toggles selection or goes to finishSelectMode, and this same object is sent as Message.obj,
     * so the handler sees the live list rather than a copy.
     */
    public ArrayList<ILEntry> mOperateFileList;
    /**
     * One PhotoWrapper instance can sit at many positions (addData, searchFileList, selectAll), so
     * a flag is changed by setting a new wrapper at that position, never by editing a wrapper in
     * place, which would flip every position sharing it.
     */
    public ArrayList<PhotoWrapper> mPhotoSelectedList;
    public PhotoWrapper photoWrapper;
    public int mSelectedPosition;
    /**
     * Gets what 1 when the selection has become empty and what 2 otherwise, with the selection
     * list as obj.
     */
    private Handler mHandler;
    private ListAdapterCallbacks mCallback;
    public int mPhotoInfoPosition;
    private SimpleDateFormat dateFormatter;
    private OperateFileFactory.FileOperator mFileOperator;

	public PhotoListAdapter(Context c, Handler handler) {
		mHandler = handler;
		mContext = c;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entryAryList = new ArrayList<ILEntry>();
		mSaveFileList = new ArrayList<ILEntry>();
		mOperateFileList = new ArrayList<ILEntry>();
		mPhotoSelectedList = new ArrayList<PhotoWrapper>();
		dateFormatter = new SimpleDateFormat("M/d/yyyy h:mm a");
		// refreshView is a field initializer, so it is already set when the constructor passes it
		// here; it ignores every callback.
		OperateFileFactory operatorFactory = new OperateFileFactory(mContext, FileRoot.getFileRoot(), refreshView);
		
	    mFileOperator = operatorFactory.getFileOperator();
	}
	public void clearData(){
		entryAryList.clear();
		mSaveFileList.clear();
		mPhotoSelectedList.clear();
		mOperateFileList.clear();
	}
	public void addData(List<ILEntry> file_list) {
		entryAryList.clear();
		mSaveFileList.clear();
		for(ILEntry ilEntry : file_list) {
			entryAryList.add(ilEntry);
			mSaveFileList.add(ilEntry);
        }
		if(entryAryList.size() > 0){
			LogUtils.printLog(LogUtils.FragmentListPhoto, "processFileList addData "+ entryAryList.size());
		}
		photoWrapper = new PhotoWrapper();
		photoWrapper.bPhotoSelected = false;
		// Callers pass the same list with a page appended, so the flags already held stay with
		// their entries; only the new positions get one.
		for (int i = mPhotoSelectedList.size(); i < entryAryList.size(); i++) {
			mPhotoSelectedList.add(photoWrapper);
		}
		
	}
	public int getCount() {
		return entryAryList == null ? 0 : entryAryList.size();
	}
	/**
	 * Returns the position itself, not the entry, so callers look the entry up on their own.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View vi = convertView;
 		//show data
        if(convertView==null){
        	vi = inflater.inflate(R.layout.photo_listview_item, null);
        	holder=new ViewHolder();
        	holder.photoThumb=(ILImageView)vi.findViewById(R.id.photothumb);
        	holder.photoSelectIcon=(ImageView)vi.findViewById(R.id.selecticon);
        	holder.leftLayout=(LinearLayout)vi.findViewById(R.id.leftlayout);
			holder.rightLayout=(LinearLayout)vi.findViewById(R.id.rightlayout);
        	holder.photoName=(TextView)vi.findViewById(R.id.photoname);
			holder.photoDate=(TextView)vi.findViewById(R.id.photodate);
			holder.photoSize=(TextView)vi.findViewById(R.id.photosize);

            vi.setTag(holder);
            
        }
        else{
        	holder=(ViewHolder)vi.getTag();
 
        }
        if (entryAryList != null) {

        	if (position < entryAryList.size()) {
        		final ILEntry ilentry = entryAryList.get(position);
                
        		holder.photoName.setText(ilentry.getName());
        		Date date = ilentry.getMetaInfo().file_created;
				// A missing creation date shows the "none" string resource instead of a formatted
				// date.
				String strDate = date != null ? dateFormatter.format(date) : mContext.getResources().getString(R.string.ILMessageCodeUILayoutNone);
				// Requires the flag list to be at least as long as the entries; addData,
				// searchFileList, clearCheck and selectAll pad or rebuild it to keep that true.
				PhotoWrapper photoWrapper = mPhotoSelectedList.get(position);
				
				holder.photoThumb.setImageFileByResolution(ilentry, 130, 130,
						R.drawable.photo_list_default, R.drawable.photo_list_default, null);
				
	    		if (photoWrapper.bPhotoSelected == true) {
					// photo selected
					holder.photoSelectIcon.setVisibility(View.VISIBLE);
				} else {
					holder.photoSelectIcon.setVisibility(View.GONE);
				}

				holder.photoDate.setText(strDate + " ");
				holder.photoSize.setText(ILUtil.bytesToKMGUnit(ilentry.getSize(), true));
			}
	        
        	// Listeners are made anew on every bind because a recycled row view now stands for a
        	// different position; the thumbnail always toggles selection, while the row follows
        	// OnItemClickListener.
        	vi.setOnClickListener(new OnItemClickListener(position));
        	holder.leftLayout.setOnClickListener(null);
        	holder.photoThumb.setOnClickListener(new onPhotoThumbClick(position));
   		
        }
		return vi;
	}
	
	public void searchFileList(List<ILEntry> file_list, String typeText, int position) {
        entryAryList.clear();
		
		// Empty search text restores the saved full list; any other text shows the given results
		// as they are.
		if(typeText.equals("")) {
			entryAryList.addAll(mSaveFileList);
		} else {
			for(ILEntry ilEntry : file_list) {
				entryAryList.add(ilEntry);
	        }
		}
		OperateFileFactory.SortType type = OperateFileFactory.SortType.values()[position];

		photoWrapper = new PhotoWrapper();
		photoWrapper.bPhotoSelected = false;
		// Search pages arrive appended to the same list, so only the new positions get a flag.
		for (int i = mPhotoSelectedList.size(); i < entryAryList.size(); i++) {
			mPhotoSelectedList.add(photoWrapper);
		}
        this.notifyDataSetChanged();
	}
	
	public interface ListAdapterCallbacks {
		public void finishSelectMode(int position);
		public void setSelectMode(boolean isSelect, ILEntry file);
	}

	private class OnItemClickListener  implements View.OnClickListener{
		private int mPosition;
		
		private OnItemClickListener(int position){
			mPosition = position;
		}
		@Override
		public void onClick(View arg0) {
			// With at least one entry selected a row click toggles that row; with none it hands
			// the position to finishSelectMode.
			if (mOperateFileList.size() > 0) {
				selectPhoto(mPosition);
			} else {
				mCallback.finishSelectMode(mPosition);
			}
		}
		
	}  
    public static class ViewHolder{
    	public LinearLayout leftLayout;
    	public LinearLayout rightLayout;
    	public LinearLayout imageLayout;
    	public ILImageView photoThumb;
    	public ImageView photoSelectIcon;
    	public TextView photoName;
    	public TextView photoDate;
    	public TextView photoSize;
    	public ILImageView photoInfo;
    }
	/**
	 * Doubles the sample size while half of both dimensions, divided by it, still exceed the
	 * target. Example: a 2000 by 1500 image for 130 by 130 gives ratios 1000 and 750, and the loop
	 * goes 1, 2, 4, 8, stopping because 750 / 8 = 93 is not above 130, so 8 is returned. If either
	 * side already fits, the result stays 1.
	 */
	public static  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;
			// 在宽高的一半仍大于目标值时，将采样率翻倍
			while (heightRatio / inSampleSize > reqHeight && widthRatio / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Decodes twice: the first pass only fills outWidth and outHeight without allocating pixels,
	 * the second decodes at the computed sample size. Returns null when the file cannot be
	 * decoded.
	 */
	public static  Bitmap decodeSampledBitmap(String pathString, int reqWidth, int reqHeight) {
		// 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathString, options);
		// 调用上面定义的方法计算inSampleSize值
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// 使用获取到的inSampleSize值再次解析图片
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathString, options);
	}
	
	/**
	 * Does blocking network I/O, so it has to run off the main thread. Returns null on a malformed
	 * URL, an I/O error or data that is not an image.
	 */
	public static  Bitmap decodeUrlSampledBitmap(String pathString, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		URL imgUrl = null;
		try {
			imgUrl = new URL(pathString);
		} catch (MalformedURLException e) {
			Log.e(PhotoListAdapter.class.getName(), MalformedURLException.class.getName(), e);
			return bitmap;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) imgUrl.openConnection();
			conn.setDoInput(true);
			conn.connect();
			is = conn.getInputStream();
			// The whole body is buffered in memory because the two decode passes each need the
			// bytes, and the stream can be read only once.
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int read;
			while ((read = is.read(chunk)) != -1) {
				buffer.write(chunk, 0, read);
			}
			byte[] data = buffer.toByteArray();
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			Log.e(PhotoListAdapter.class.getName(), IOException.class.getName(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(PhotoListAdapter.class.getName(), IOException.class.getName(), e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	/**
	 * Must be called before any row or thumbnail click, since the click paths call the callback
	 * without a null check.
	 */
	public void init(ListAdapterCallbacks listAdapterCallbacks){
		mCallback =listAdapterCallbacks;
	}
    /**
     * Sets only the flag at position and redraws; it leaves mOperateFileList and the handler
     * untouched, and position must already exist in the flag list.
     */
    public void setChecked(int position,boolean bChecked){
    	photoWrapper = new PhotoWrapper();
		if(bChecked) {
			photoWrapper.bPhotoSelected = true;
		} else {
			photoWrapper.bPhotoSelected = false;
		}
    	mPhotoSelectedList.set(position, photoWrapper);
		this.notifyDataSetChanged();
    }
	/**
	 * Rebuilds the flags to one false per shown entry and empties the selection, without notifying
	 * the handler.
	 */
	public void clearCheck(){
		photoWrapper = new PhotoWrapper();
		photoWrapper.bPhotoSelected = false;
		mPhotoSelectedList.clear();
		for (int i = 0; i < entryAryList.size(); i++) {
			mPhotoSelectedList.add(photoWrapper);
		}
		mOperateFileList.clear();
		this.notifyDataSetChanged();
	}
	public void deleteAryList(List<ILEntry> selectedPhotos){
		entryAryList.removeAll(selectedPhotos);
		mSaveFileList.removeAll(selectedPhotos);
		this.notifyDataSetChanged();
		// Flags are reset after removal because the remaining entries shift to new positions, so
		// the old flags would mark the wrong rows.
		clearCheck();
	}
	public void clearSelectAryList(){
		mOperateFileList.clear();
	}
	/**
	 * Toggles the entry at position: an unselected one is added to the selection, a selected one
	 * is cleared and removed by path. The callback learns the new state, the list redraws, and the
	 * handler gets the live selection with what 1 if it is now empty, else 2.
	 */
	private void selectPhoto(final int position) {
			mSelectedPosition = position;
			photoWrapper = new PhotoWrapper();
			Message msg = new Message();
			if (mPhotoSelectedList.size() > position && mPhotoSelectedList.get(position).bPhotoSelected == false) {
				photoWrapper.bPhotoSelected = true;
				msg.what = 2;
				mOperateFileList.add(entryAryList.get(position));
				mPhotoSelectedList.set(position, photoWrapper);
				mCallback.setSelectMode(true, entryAryList.get(position));
			} else {
				mCallback.setSelectMode(false, entryAryList.get(position));
				msg.what = 2;
				photoWrapper.bPhotoSelected = false;
				mPhotoSelectedList.set(position, photoWrapper);
				for (int i = 0; i < mOperateFileList.size(); i++) {
					// Matches by path rather than by object, so the entry is removed even if the
					// selection holds a different object for the same file.
					if (mOperateFileList.get(i).getPath().equals(entryAryList.get(position).getPath())) {
						mOperateFileList.remove(i);
					}
				}
			}

			if (mOperateFileList.size() == 0) {
				msg.what = 1;
			}
			this.notifyDataSetChanged();
			msg.obj = mOperateFileList;
			mHandler.sendMessage(msg);
	}
	/**
	 * Marks every shown entry selected or unselected with one shared wrapper and rebuilds the
	 * selection to match; the handler gets what 2 only if something ends up selected.
	 */
	public void selectAll(boolean select) {
		photoWrapper = new PhotoWrapper();
		if (select) {
			photoWrapper.bPhotoSelected = true;
		} else {
			photoWrapper.bPhotoSelected = false;
		}
		mPhotoSelectedList.clear();
		mOperateFileList.clear();
		Message msg = new Message();
		msg.what = 2;
		for (int i = 0; i < entryAryList.size(); i++) {
			mPhotoSelectedList.add(photoWrapper);
			if(select == true){
				mOperateFileList.add(entryAryList.get(i));
			}
		}

		if (mOperateFileList.size() == 0) {
			msg.what = 1;
		}
		msg.obj = mOperateFileList;
		mHandler.sendMessage(msg);
        this.notifyDataSetChanged();
	}
	/**
	 * Always toggles selection, unlike a row click, so tapping a thumbnail is how the first entry
	 * gets selected.
	 */
	private class onPhotoThumbClick implements android.view.View.OnClickListener {
		private int mPosition;
		public onPhotoThumbClick(int position) {
			LogUtils.printLog("selectphoto", " thumb "+ position);
			this.mPosition = position;
		}
		@Override
		public void onClick(View arg0) {
			selectPhoto(mPosition);
			
		}
	
    }
	
	/**
	 * Does nothing on every callback; it exists only so the file operator factory has a refresh
	 * target.
	 */
	private ILRefreshViewSingleFile refreshView = new ILRefreshViewSingleFile() {
		
		@Override
		public void showWarningMessage(String msg) {
		}
		
		public void refreshAdapter(List<ILEntry> entryAryList) {
		}
		
		public void showMessage(List<ILEntry> entryAryList, String message) {
		}

		
		public void setProgress(int progress) {
		}

		@Override
		public void setFuture(Future<?> future) {
		}

		@Override
		public void setScreenOff() {
			
		}
		
		
	};
}
