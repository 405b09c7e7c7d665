/*
 * Runs contact backup and restore from the settings screen. doAction shows an import/export
 * chooser and reports the choice through ILContact.select as 0 for import or 1 for export. Export
 * writes the vCard of each distinct contact into one timestamped .vcf file, which upload then
 * sends to a network folder or copySecure copies into a protected local folder. Import passes a
 * .vcf path to the system with a view intent. doAction must run first because it sets mContext,
 * and getVCF must run before upload or copySecure because it sets localFolderPath.
 */
package com.belvelix.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILFile;
import com.belvelix.entry.ILLocalFile;
import com.belvelix.entry.ILLocalFolder;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILIError;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.manager.ILFileServiceMgr;
import com.belvelix.manager.ILLocalFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.LongTextDialogProxy;
import com.belvelix.ui.dialog.MyListDynamicDialog;
import com.belvelix.util.ILQnA;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILCopyResults;
import com.belvelix.worker.result.ILUploadResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Future;

public class ContactBackup implements ILSetting{
	private Context mContext;
	private MyListDynamicDialog backupDialog;
	private LongTextDialogProxy mOrientationObserver;
	protected int mPosition;
	protected boolean mImportContact;
	final String vfile = "POContactsRestore.vcf";
	/**
	 * Set by doAction. The OK button of the chooser reports the user's choice through it.
	 */
	private ILContact mCallback;
	/**
	 * Replaced on every showDialog call, so removeDialog only closes the most recently shown
	 * progress dialog.
	 */
	private ProgressDialog progressDialog;
	private String fileName;
	/**
	 * File path built from the folder's getPath(). upload and copySecure wrap this path as an
	 * ILLocalFile, while the bytes themselves are written through the getAbsolutePath_DA() path.
	 */
	private String localFolderPath;
	private String pathExport;
	/**
	 * select receives 0 when the user picked import and 1 when the user picked export.
	 */
	public interface ILContact{
		void select(int actionCode);
	}
	public ContactBackup(){
	}
	/**
	 * Records the chosen row and enables OK, so OK can only be pressed after a row is picked. Row
	 * 0 is import and row 1 is export, matching the order doAction adds the labels. Any other
	 * position leaves mImportContact unchanged.
	 */
	AdapterView.OnItemClickListener backUpItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	backupDialog.setSelectedMode(position);
        	backupDialog.setOkButtonEnable();
            if (position == 0) {
       		 	mImportContact = true;
            } else if (position == 1) {
            	mImportContact =false;
            }
        }
    };
	/**
	 * Only reports the choice to the callback. The chooser stays open until dismissDialog is
	 * called.
	 */
	View.OnClickListener backUpChooseListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if(mImportContact){
        		mCallback.select(0);//Import Contact
        	}
        	else{
        		mCallback.select(1);//Export Contact
        	}
        }
    }; 
	@Override
	public void doAction(Context context,ILContact callback) {
			mContext  = context;
			ArrayList<String> backUpLocalToServer = new ArrayList<String>();
	        backUpLocalToServer.add(context.getResources().getString(R.string.ILMessageCodeUILayoutImportContact));
	        backUpLocalToServer.add(context.getResources().getString(R.string.ILMessageCodeUILayoutExportContact));
			backupDialog = new MyListDynamicDialog(context,backUpItemClickListener,backUpLocalToServer);
			backupDialog.setTitle(context.getResources().getString(R.string.ILMessageCodeUILayoutContactTitle));
			backupDialog.setTwoButtonVisible();
			backupDialog.setOkButtonListener(backUpChooseListener);
	        backupDialog.show();
	    mCallback = callback;
	}
	@Override
	public void setOrientationObserver(LongTextDialogProxy observer) {
		mOrientationObserver = observer;
		
	}
	
	/**
	 * The import is done by whichever activity handles a text/x-vcard file URI. This method only
	 * starts that activity and needs mContext from doAction.
	 */
	public void importVCF(String path){
		LogUtils.printLog("importVCF", "path "+ path);
		File file=new File(path);
		Intent intent=new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"text/x-vcard");
		mContext.startActivity(intent) ;
	}
	
	/**
	 * Contacts are read and written on a background thread, which this method waits for, so the
	 * file is complete when the caller uploads or copies it. The progress dialog shown here is not
	 * closed by this method; dismissBackingDialog or the upload and copy callbacks close it.
	 */
	public void getVCF(final ILLocalFolder local){ 
		showDialog(mContext.getResources().getString(R.string.ILMessageCodeUILayoutBackuping));
		// The name is precise to the second, for example a call at 14:05:09 gives a name ending in
		// _14_05_09.vcf. Two exports in the same second produce the same name, and the second one
		// overwrites the first because the stream below is opened without append.
		DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date date = new Date();
		fileName = "Contacts_"+ dateFormat.format(date)+".vcf";
		localFolderPath= local.getPath()+File.separator+fileName;
		final String pathExport = local.getAbsolutePath_DA()+File.separator+fileName;
		Thread exportThread = new Thread(){
		    public void run(){
	    		// The Phone table has one row per phone number, so a contact with two numbers
	    		// appears twice. This set of vCard URIs makes sure each contact's card is written
	    		// only once.
	    		HashSet<Uri> uris = new HashSet<Uri>();
	    		LogUtils.printLog("contact", "getVCF " + local);
	                FileOutputStream mFileOutputStream = null;
	                Cursor vCardCursor = null;
			        try{
			                mFileOutputStream = new FileOutputStream(pathExport, false);
					        vCardCursor =(Cursor) mContext.getContentResolver().query( ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
					        // The loop runs on the row count, so every pass must advance the
					        // cursor exactly once. It advances in the finally block for new
					        // contacts and in the else branch for repeated ones.
					        vCardCursor.moveToFirst();
					        //contacts loop
					        for( int i = 0; i <vCardCursor.getCount();i++){
					        	 String lookupKey = vCardCursor.getString(vCardCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
					        	 Log.d("Vcard","Lookup=" +lookupKey);
					        	 // Turns the row's lookup key into a URI that returns that
					        	 // contact's full vCard.
					        	 Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
					        	if(!uris.contains(uri)){
					        		uris.add(uri);
					        	
						                AssetFileDescriptor fd = null;
						                FileInputStream fis = null;
						                try {
						                        fd = mContext.getContentResolver().openAssetFileDescriptor( uri, "r" );
						                        fis = fd.createInputStream();
						                        // The whole card is read into one buffer.
						                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
						                        byte[] chunk = new byte[4096];
						                        int n;
						                        while ((n = fis.read(chunk)) != -1) {
						                                bos.write(chunk, 0, n);
						                        }
						                        byte[] buf = bos.toByteArray();
						                        String VCard = new String(buf);
						                        // Cards are written back to back into the single
						                        // output file, in cursor order.
						                        mFileOutputStream.write(VCard.toString().getBytes());
						                        
						                        Log.d("Vcard","length=" + buf.length);
						                } catch (Exception e) {
						                        e.printStackTrace();
						                } finally {
						                        // Advancing in finally keeps the cursor in step with
						                        // the loop counter, even when reading this card
						                        // failed.
						                        vCardCursor.moveToNext();
						                        if (fis != null) {
						                                try {
						                                        fis.close();
						                                } catch (IOException e) {
						                                        e.printStackTrace();
						                                }
						                        }
						                        if (fd != null) {
						                                try {
						                                        fd.close();
						                                } catch (IOException e) {
						                                        e.printStackTrace();
						                                }
						                        }
						                }
					        	}
					        	else{
					        		vCardCursor.moveToNext();
					        	}
					        }
	
			        } catch (FileNotFoundException e) {
			                e.printStackTrace();
			        } finally {
			                if (vCardCursor != null) {
			                        vCardCursor.close();
			                }
			                if (mFileOutputStream != null) {
			                        try {
			                                mFileOutputStream.close();
			                        } catch (IOException e) {
			                                e.printStackTrace();
			                        }
			                }
			       }
			         
		    }
		};
		// Starting the thread and then joining it makes the caller wait until the file is fully
		// written. If the caller is interrupted, join returns early and the export may still be
		// running.
		exportThread.start();	
		try {
			exportThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Closes the import/export chooser that doAction created.
	 */
	public void dismissDialog(){
		backupDialog.dismiss();
	}
	
	/**
	 * Wraps the exported file with the first local file service's credential and uploads it into
	 * des. localFolderPath must already be set by getVCF.
	 */
	public void upload(ILNetFolder des){
		ILFile localFile = new ILLocalFile(((ILLocalFileService) ILFileServiceMgr.getLocalFileServices().get(0)).getCredentail(),  localFolderPath);
		
		List<ILEntry> localFileAryList =  new ArrayList<ILEntry>();
		localFileAryList.add(localFile);
		((ILLocalFileService) ILFileServiceMgr.getLocalFileServices().get(0)).copyToServer(localFileAryList,des,new ILFileService.OnUploadCompleteListener(){
			@Override
			public void onStarted(Future<?> future) {

			}
			@Override
			public void onProcess(float fPercentage) {
			}
			@Override
			public void onComplete(ILUploadResults result, ILIError error) {
				// When error is non-null the check stops early and result is not read. The success
				// message needs no error and an empty failed-file list, but the progress dialog is
				// closed in every case.
				if(error == null && result.getFailFiles().size() == 0){
					DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess), mContext);
				}
				ContactBackup.this.removeDialog();
			}
		});	
	

	}
	
	/**
	 * SettingContext passes the user's password as the path argument. It is forwarded unchanged,
	 * with qna, to copyFilesSecure.
	 */
	public void copySecure(ILLocalFolder mCurLocalFolder,String path, ILQnA qna) {
		ILFile localFile = new ILLocalFile(((ILLocalFileService) ILFileServiceMgr.getLocalFileServices().get(0)).getCredentail(),  localFolderPath);
		
		List<ILEntry> localFileAryList =  new ArrayList<ILEntry>();
		localFileAryList.add(localFile);
		
		((ILLocalFileService) ILFileServiceMgr.getLocalFileServices().get(0)).copyFilesSecure(localFileAryList,mCurLocalFolder,path,qna, new ILFileService.OnCopyFilesCompleteListener(){
			@Override
			public void onStarted(Future<?> future) {

			}
			@Override
			public void onProcess(float fPercentage) {
			}
			@Override
			public void onError(ILIError error) {

			}
			@Override
			public void onComplete(List<ILEntry> copyedFileList,
					ILEntry dstParent, ILCopyResults results) {

				// The progress dialog is closed before the result check. Success is shown only
				// when no source file failed to copy.
				ContactBackup.this.removeDialog();
				if (results.getFailSrcFiles().size() == 0) {
					DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess), mContext);		
				}
			}
		});	
		
	}
	/**
	 * Creates a new dialog on each call. The previous one is no longer referenced and removeDialog
	 * cannot reach it.
	 */
	public void showDialog(String msg){
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(msg);
        progressDialog.show();
	}
	private void removeDialog(){
		// The null check covers calls made before showDialog has ever run.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
	}
	/**
	 * Unlike the upload and copy callbacks, this shows the success message without checking any
	 * result.
	 */
	public void dismissBackingDialog(){
		removeDialog();
		DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageTipBackUpSuccess), mContext);
	}

}
