/*
 * Builds a screen entirely in code for inspecting stored file metadata. DB_1 and DB_2 read a
 * database path from MetaDataClass, pass it to ILFileMetaInfoDAO.queryAllMetaInfos and show the
 * returned records in a list, and tapping a row opens a dialog with all of that record's fields. A
 * second row of buttons binds to MetaDataService, unbinds, and asks the bound IMetaDataBinder to
 * parse a folder or a file. mServiceConnection fills metaDataService once a bind completes,
 * mIsBound tracks whether bindService succeeded, and both the unBind button and onDestroy check
 * that flag before unbinding.
 */
package com.belvelix.ui.usbmetadata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelix.dao.ILFileMetaInfoDAO;
import com.belvelix.entry.metadata.ILFileMetaInfo;
import com.belvelix.entry.metadata.ILMetaType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
public class MetaDataTestShowDBActivity extends Activity{
	
	/**
	 * Holds the activity so the anonymous listeners can pass it as the Context for the DAO query
	 * and for AlertDialog.Builder.
	 */
	private Activity mInstance;
	private RelativeLayout mRlMain = null;
	private Button mBtnShowDB_1 = null;
	private Button mBtnShowDB_2 = null;
	private TextView mTvMsg = null;
	private RelativeLayout mRlLv = null;
	private ListView mLvContain = null;
	private DataAdapter mDataAdapter = null;
	/**
	 * Display density scale factor, read in onCreate. Margins, the list width inset and the row
	 * text size are multiplied by it so they stay in dp; at density 2 the 5-unit list inset
	 * becomes 10 pixels.
	 */
	private float mfdensity = 1;
	/**
	 * Placeholder screen size, used only until onCreate overwrites both values from the display
	 * metrics.
	 */
	private int mIntScreenWidth = 480;
	private int mIntScreenHeight = 800;
	private int mIntListHeight = 50;
	/**
	 * Next view id to hand out. Each control that a later RelativeLayout rule refers to takes one
	 * and increments it, so DB_1 gets 0x1000, DB_2 0x1001, Bind 0x1002, unBind 0x1003, Parser
	 * Foler 0x1004 and Parser File 0x1005; the rules need these ids to be distinct.
	 */
	private int mIntBaseId = 0x1000;
	
	private Button mBtnBind = null;
	private Button mBtnUnBind = null;
	private Button mBtnParserFoler = null;
	private Button mBtnParserFile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInstance = this;
		// The pixel size comes from the default display's metrics, while density comes from
		// resources; both are read before any layout params are built because those params use
		// them.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mfdensity = getResources().getDisplayMetrics().density;
		mIntScreenWidth = dm.widthPixels;
		mIntScreenHeight = dm.heightPixels;
		// The list and its container fill the height left below the Bind row. mIntListHeight
		// keeps the screen height.
		mIntListHeight = mIntScreenHeight;

		if(mRlMain == null) {
			mRlMain = new RelativeLayout(this);
		}
		mRlMain.setBackgroundColor(0x5000FF00);
		
		if(mBtnShowDB_1 == null) {
			mBtnShowDB_1 = new Button(this);
		}
		mBtnShowDB_1.setId(mIntBaseId++);
		mBtnShowDB_1.setText("DB_1");
		mBtnShowDB_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty path means no database path is available yet: the message view says the
				// DB file path was not obtained, and no query runs.
				String strDBFilePath = MetaDataClass.mStrTestDBFilePath_1;
				if(strDBFilePath.equals("")) {
					mTvMsg.setText("未取得 DB 檔案路徑");
				} else {
					mTvMsg.setText(strDBFilePath);
					List<ILFileMetaInfo> listFieMetaInfo = ILFileMetaInfoDAO.queryAllMetaInfos(mInstance, strDBFilePath);
					// A null or empty result leaves the previous rows on screen. A non-empty
					// result replaces them through addMetaData, and notifyDataSetChanged makes the
					// ListView redraw.
					if(listFieMetaInfo != null && listFieMetaInfo.size()>0) {
						for(int i=0; i<listFieMetaInfo.size(); i++) {
							String strShow = listFieMetaInfo.get(i).file_name + ", " + listFieMetaInfo.get(i).music_title;
							
						}
						if(mDataAdapter != null) {
							mDataAdapter.addMetaData(listFieMetaInfo);
							mDataAdapter.notifyDataSetChanged();
						}
					}
					
				}
			}
		});

		if(mBtnShowDB_2 == null) {
			mBtnShowDB_2 = new Button(this);
		}
		mBtnShowDB_2.setId(mIntBaseId++);
		mBtnShowDB_2.setText("DB_2");
		mBtnShowDB_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same flow as DB_1 but with the second path; because addMetaData clears first,
				// loading either database replaces the rows of the other.
				String strDBFilePath = MetaDataClass.mStrTestDBFilePath_2;
				if(strDBFilePath.equals("")) {
					mTvMsg.setText("未取得 DB 檔案路徑");
				} else {
					mTvMsg.setText(strDBFilePath);
					List<ILFileMetaInfo> listFieMetaInfo = ILFileMetaInfoDAO.queryAllMetaInfos(mInstance, strDBFilePath);
					if(listFieMetaInfo != null && listFieMetaInfo.size()>0) {
						for(int i=0; i<listFieMetaInfo.size(); i++) {
							String strShow = listFieMetaInfo.get(i).file_name + ", " + listFieMetaInfo.get(i).music_title;
							
						}
						if(mDataAdapter != null) {
							mDataAdapter.addMetaData(listFieMetaInfo);
							mDataAdapter.notifyDataSetChanged();
						}
					}
					
				}
			}
		});
		
		if(mTvMsg == null) {
			mTvMsg = new TextView(this);
		}
		mTvMsg.setText("Wait...");
		
		if(mRlLv == null) {
			mRlLv = new RelativeLayout(this);
		}
		mRlLv.setBackgroundColor(0xF0DCDCDC);
		
		if(mLvContain == null) {
			mLvContain = new ListView(this);
		}
		
		if(mDataAdapter == null) {
			mDataAdapter = new DataAdapter(this);
		}
		mLvContain.setAdapter(mDataAdapter);
		
		mRlMain.addView(mBtnShowDB_1);
		// DB_2 sits right of DB_1 with a 2dp gap. DB_1 was added with default params, so it
		// anchors the top-left corner and every other rule is relative to it.
		RelativeLayout.LayoutParams rllpmBtnShowDB_2 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllpmBtnShowDB_2.addRule(RelativeLayout.RIGHT_OF, mBtnShowDB_1.getId());
		rllpmBtnShowDB_2.leftMargin = (int)(2*mfdensity);
		mRlMain.addView(mBtnShowDB_2, rllpmBtnShowDB_2);
		
		RelativeLayout.LayoutParams rllpmTvMsg = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The message text follows DB_2 on the same top row, so a long path wraps inside the
		// remaining width.
		rllpmTvMsg.addRule(RelativeLayout.RIGHT_OF, mBtnShowDB_2.getId());
		mRlMain.addView(mTvMsg, rllpmTvMsg);
		
		RelativeLayout.LayoutParams rllpmRlMain = new RelativeLayout.LayoutParams(
				mIntScreenWidth, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		if(mBtnBind == null) {
			mBtnBind = new Button(this);
		}
		mBtnBind.setId(mIntBaseId++);
		mBtnBind.setText("Bind");
		mBtnBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// bindBleService only starts the bind; metaDataService stays null until
				// onServiceConnected runs, so the parser buttons do nothing until then.
				bindBleService();
			}
		});
		RelativeLayout.LayoutParams rllmBtnBind = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllmBtnBind.addRule(RelativeLayout.BELOW, mBtnShowDB_1.getId());
		mRlMain.addView(mBtnBind, rllmBtnBind);
		
		if(mBtnUnBind == null) {
			mBtnUnBind = new Button(this);
		}
		mBtnUnBind.setId(mIntBaseId++);
		mBtnUnBind.setText("unBind");
		mBtnUnBind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guarded by mIsBound so that pressing it twice, or pressing it before a
				// successful bind, does not pass an unregistered connection to unbindService,
				// which throws IllegalArgumentException.
				if(mServiceConnection != null && mIsBound) {
					unbindService(mServiceConnection);
					mIsBound = false;
				}
			}
		});
		RelativeLayout.LayoutParams rllmBtnUnBind = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each second-row button is placed below DB_1 and right of the button before it, giving
		// one row: Bind, unBind, Parser Foler, Parser File.
		rllmBtnUnBind.addRule(RelativeLayout.BELOW, mBtnShowDB_1.getId());
		rllmBtnUnBind.addRule(RelativeLayout.RIGHT_OF, mBtnBind.getId());
		mRlMain.addView(mBtnUnBind, rllmBtnUnBind);
		
		if(mBtnParserFoler == null) {
			mBtnParserFoler = new Button(this);
		}
		mBtnParserFoler.setId(mIntBaseId++);
		mBtnParserFoler.setText("Parser Foler");
		mBtnParserFoler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The request is skipped when no connection has delivered a binder, and a
					// RemoteException from the service is swallowed, so a failed call shows
					// nothing.
					if(metaDataService != null) {
						metaDataService.parserMetaDate("binder_folder", "xx/xx/folder");
					}
				} catch (RemoteException e) {
				}
			}
		});
		RelativeLayout.LayoutParams rllmBtnParserFoler = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllmBtnParserFoler.addRule(RelativeLayout.BELOW, mBtnShowDB_1.getId());
		rllmBtnParserFoler.addRule(RelativeLayout.RIGHT_OF, mBtnUnBind.getId());
		mRlMain.addView(mBtnParserFoler, rllmBtnParserFoler);
		
		if(mBtnParserFile == null) {
			mBtnParserFile = new Button(this);
		}
		mBtnParserFile.setId(mIntBaseId++);
		mBtnParserFile.setText("Parser File");
		mBtnParserFile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mServiceConnection is assigned once by its initialiser and never cleared here,
				// so in practice only the metaDataService check decides whether the call is made.
				if(mServiceConnection != null) {
					try {
						if(metaDataService != null) {
							metaDataService.parserMetaDate("binder_file", "xx/xx/file.mp3");
						}
					} catch (RemoteException e) {
					}
				}
			}
		});
		RelativeLayout.LayoutParams rllmBtnParserFile = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rllmBtnParserFile.addRule(RelativeLayout.BELOW, mBtnShowDB_1.getId());
		rllmBtnParserFile.addRule(RelativeLayout.RIGHT_OF, mBtnParserFoler.getId());
		mRlMain.addView(mBtnParserFile, rllmBtnParserFile);
		
		// The list is 5dp narrower than the screen and centred, leaving about 2.5dp of mRlLv's
		// grey background visible on each side.
		RelativeLayout.LayoutParams rllpmLvContain = new RelativeLayout.LayoutParams(
				mIntScreenWidth - (int)(5*mfdensity), 
				ViewGroup.LayoutParams.MATCH_PARENT);
		rllpmLvContain.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mRlLv.addView(mLvContain, rllpmLvContain);
		
		RelativeLayout.LayoutParams rllpmRlLv = new RelativeLayout.LayoutParams(
				mIntScreenWidth, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The container is anchored under Bind rather than DB_1, so it starts below the second
		// button row instead of covering it.
		rllpmRlLv.addRule(RelativeLayout.BELOW, mBtnBind.getId());
		mRlMain.addView(mRlLv, rllpmRlLv);
		
		// The root is as wide as the display metrics read above and fills the window height.
		setContentView(mRlMain, rllpmRlMain);
		
		
		mLvContain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if(mDataAdapter != null) {
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					// getItemClick returns a new ILFileMetaInfo instead of null when the position
					// is past the end, so showILFileMetaInfo is non-null for the field reads
					// below.
					ILFileMetaInfo showILFileMetaInfo = mDataAdapter.getItemClick(position);
					StringBuffer sbf = new StringBuffer();
					sbf.append("meta_id: 『" + showILFileMetaInfo.meta_id + "』\n");
					sbf.append("meta_type: 『" + showILFileMetaInfo.meta_type + "』\n");
					sbf.append("file_name: 『" + showILFileMetaInfo.file_name + "』\n");

					sbf.append("file_uri: 『" + showILFileMetaInfo.file_uri + "』\n");
					sbf.append("file_size: 『" + showILFileMetaInfo.file_size + "』\n");

					// Both timestamps go through SimpleDateFormat.format and appear as
					// year-month-day followed by hour:minute:second on a 24-hour clock.
					String strFileCreated = dateFormat.format(showILFileMetaInfo.file_created);
					sbf.append("file_created: 『" + strFileCreated + "』\n");
					String strFileModify = dateFormat.format(showILFileMetaInfo.file_modified);
					sbf.append("file_modified: 『" + strFileModify + "』\n");

					// Each text field counts as missing when it is null or the literal text
					// "null"; a missing field prints its label with nothing after it, so the
					// dialog always lists the same labels in the same order.
					if(showILFileMetaInfo.photo_resolution != null && !showILFileMetaInfo.photo_resolution.equals("null")) {
						sbf.append("photo_resolution: 『" + showILFileMetaInfo.photo_resolution + "』\n");
					} else {
						sbf.append("photo_resolution: \n");
					}

					if(showILFileMetaInfo.media_duration != null && !showILFileMetaInfo.media_duration.equals("null")) {
						sbf.append("media_duration: 『" + showILFileMetaInfo.media_duration + "』\n");
					} else {
						sbf.append("media_duration: \n");
					}
					if(showILFileMetaInfo.music_title != null && !showILFileMetaInfo.music_title.equals("null")) {
						sbf.append("music_title: 『" + showILFileMetaInfo.music_title + "』\n");
					} else {
						sbf.append("music_title: \n");
					}
					if(showILFileMetaInfo.music_artist != null && !showILFileMetaInfo.music_artist.equals("null")) {
						sbf.append("music_artist: 『" + showILFileMetaInfo.music_artist + "』\n");
					} else {
						sbf.append("music_artist: \n");
					}
					if(showILFileMetaInfo.music_album_name != null && !showILFileMetaInfo.music_album_name.equals("null")) {
						sbf.append("music_album_name: 『" + showILFileMetaInfo.music_album_name + "』\n");
					} else {
						sbf.append("music_album_name: \n");
					}

					// The album id counts as missing unless it is positive, so 0 and negative ids
					// print an empty label.
					if(showILFileMetaInfo.music_album_id > 0) {
						sbf.append("music_album_id: 『" + showILFileMetaInfo.music_album_id + "』\n");
					} else {
						sbf.append("music_album_id: \n");
					}

					if(showILFileMetaInfo.music_genre != null && !showILFileMetaInfo.music_genre.equals("null")) {
						sbf.append("music_genre: 『" + showILFileMetaInfo.music_genre + "』\n");
					} else {
						sbf.append("music_genre: \n");
					}
					if(showILFileMetaInfo.music_id3tag != null && !showILFileMetaInfo.music_id3tag.equals("null")) {
						sbf.append("music_id3tag: 『" + showILFileMetaInfo.music_id3tag + "』\n");
					} else {
						sbf.append("music_id3tag: \n");
					}

					// The StringBuffer is the dialog message and the file name is the title. The
					// 關閉 (Close) button needs no code because AlertDialog dismisses itself when a
					// button is pressed.
					if(showILFileMetaInfo != null) {
						new AlertDialog.Builder(mInstance)
						.setIcon(android.R.drawable.ic_menu_gallery)
						.setTitle(showILFileMetaInfo.file_name)
						.setMessage(sbf)
						.setPositiveButton("關閉", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
						.create()
						.show();
					}

				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Unbinds only if the last bindService call succeeded and unBind has not already run, so
		// the button and onDestroy never both unbind the same connection.
		if(mIsBound) {
			unbindService(mServiceConnection);
			mIsBound = false;
		}
		super.onDestroy();
	}
	
	/**
	 * Adapter over its own list of records, copied from the last load. getItem and getItemId
	 * return placeholders, so the click listener fetches a row's record through getItemClick.
	 */
	private class DataAdapter extends BaseAdapter{

		private ArrayList<ILFileMetaInfo> mListMetaData = new ArrayList<ILFileMetaInfo>();
		
		Context mContext;
		public DataAdapter(Context context) {
			mContext = context;
		}
		
		/**
		 * Clears before copying, so each load replaces the rows instead of appending; both callers
		 * pass only non-null, non-empty lists.
		 */
		public void addMetaData(List<ILFileMetaInfo> listFileMetaInfo) {
			mListMetaData.clear();
			mListMetaData.addAll(listFileMetaInfo);
		}
		
		/**
		 * For a position at or past the end it returns a freshly constructed ILFileMetaInfo rather
		 * than null, so callers can read its fields without a null check.
		 */
		public ILFileMetaInfo getItemClick(int iPosition) {
			ILFileMetaInfo getILFileMetaInfo = new ILFileMetaInfo();
			if(mListMetaData != null && iPosition < mListMetaData.size()) {
				getILFileMetaInfo = mListMetaData.get(iPosition);
			}
			return getILFileMetaInfo;
		}
		
		@Override
		public int getCount() {
			return mListMetaData.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the ListView offers one. The cast holds because this adapter
		 * returns only listLayoutView rows.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			listLayoutView temListLayoutView;
			if(convertView == null) {
				temListLayoutView = new listLayoutView(mContext);
			} else {
				temListLayoutView = (listLayoutView)convertView;
			}
			
			// Every branch sets both the background colour and the text, so a recycled row never
			// keeps the look of its previous record. Photos show the resolution, videos the
			// duration, music the title (or the ID3 tag when the title is null or empty), albums a
			// fixed label, and any other type only the file name.
			if(mListMetaData.get(position).meta_type == ILMetaType.META_PHOTO) {
				temListLayoutView.setBackgroundColor(0xFFFAB4B4);
				temListLayoutView.mTvData.setText(mListMetaData.get(position).file_name + " -> " + mListMetaData.get(position).photo_resolution);
			} else if(mListMetaData.get(position).meta_type == ILMetaType.META_VIDEO) {
				temListLayoutView.setBackgroundColor(0xFF9696FA);
				temListLayoutView.mTvData.setText(mListMetaData.get(position).file_name + " -> " + mListMetaData.get(position).media_duration);
			} else if(mListMetaData.get(position).meta_type == ILMetaType.META_MUSIC) {
				temListLayoutView.setBackgroundColor(0xffffffa0);
				if(mListMetaData.get(position).music_title != null && !mListMetaData.get(position).music_title.equals("")) {
					temListLayoutView.mTvData.setText(mListMetaData.get(position).file_name + " -> " + mListMetaData.get(position).music_title);
				} else {
					temListLayoutView.mTvData.setText(mListMetaData.get(position).file_name + " -> " + mListMetaData.get(position).music_id3tag);
				}
			} else if(mListMetaData.get(position).meta_type == ILMetaType.META_MUSIC_ALBUM) {
				temListLayoutView.setBackgroundColor(0xFF00FF00);
				temListLayoutView.mTvData.setText(mListMetaData.get(position).file_name + " -> " + "META_MUSIC_ALBUM");
			} else {
				temListLayoutView.setBackgroundColor(0xffffffff);
				temListLayoutView.mTvData.setText("" + mListMetaData.get(position).file_name);
			}
			return temListLayoutView;
		}
		
		/**
		 * Row view made of a full-width TextView inside an inner RelativeLayout that is inset 5dp
		 * from the left; getView writes mTvData and the row background directly.
		 */
		public class listLayoutView extends RelativeLayout {

			private TextView mTvData = null;
			RelativeLayout rlRight = null;
			private int mIntBaseResId = 0x1000;
			public listLayoutView(Context context) {
				super(context);
				
				if(mTvData == null) {
					mTvData = new TextView(context);
				}
				if(rlRight == null) {
					rlRight = new RelativeLayout(context);
					// mIntBaseResId is an instance field starting at 0x1000, so every row's inner
					// layout gets id 0x1001.
					rlRight.setId(++mIntBaseResId);
				}
				
				RelativeLayout.LayoutParams rllpmTvData = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// The size is given in raw pixels as 15 times density, which equals 15dp; at
				// density 1.5 that is 22.5 pixels.
				mTvData.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15*mfdensity);
				mTvData.setTextColor(0xff000000);
				rlRight.addView(mTvData, rllpmTvData);
				
				RelativeLayout.LayoutParams rllprlRight = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				rllprlRight.leftMargin = (int)(5*mfdensity);
				addView(rlRight, rllprlRight);
			}
			
		}
		
	}
	
	
	/**
	 * Binder proxy for MetaDataService; it is null until the first onServiceConnected, and the
	 * parser buttons check it before every call.
	 */
	private IMetaDataBinder metaDataService = null;
	/**
	 * Set from the return value of bindService, and cleared by the unBind button and by onDestroy
	 * after they unbind.
	 */
	private boolean mIsBound = false;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the service's local object when it runs in this process,
            // otherwise a proxy that makes cross-process calls.
            metaDataService = IMetaDataBinder.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	
        }
    };
    
    /**
     * BIND_AUTO_CREATE creates MetaDataService if it is not running. Each press binds again and
     * overwrites mIsBound with the latest result.
     */
    public void bindBleService(){
        Intent intent = new Intent(this, MetaDataService.class);
        mIsBound = bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }
}
