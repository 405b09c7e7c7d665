/*
 * Extends the local adapter with a guarded entry into a secure folder. onFolderClick sends the
 * open message straight away for ordinary folders and for an empty secure folder. For a non-empty
 * secure folder it asks for the password through showPassWordDialog, whose passwordListener checks
 * the input and sends the same message. The dialog's third button starts recovery:
 * forgetPasswordListener shows the stored security question, and confirmAnswerListener reveals the
 * stored password when the answer matches.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.belvelix.entry.ILFolder;
import com.belvelix.imationlink.R;
import com.belvelix.manager.ILFileService;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILUtil;
import com.belvelix.util.LogUtils;
import com.belvelix.util.MySharedPreferences;
import com.belvelix.util.ToastMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FilesUSBListAdapter extends FilesLocalListAdapter {
	
	protected ArrayList<String>       questionlabel;
	protected MyEditDialog            showQuestionDialog;
	private MyEditDialog passwordDialog;
	private ArrayList<String> passwordLabel;
	private OnClickListener forgetPasswordListener = new OnClickListener() { //click show question answer
        public void onClick(View view) {           
        	// Builds a new question dialog on each tap; field 0 holds the stored question and is
        	// read-only, and focus goes to field 1 for the answer.
        	showQuestionDialog = new MyEditDialog(mContext, null);       	
            showQuestionDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
            questionlabel = new ArrayList<String>();
            questionlabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIQuestion));
            questionlabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIAnswer));
            showQuestionDialog.setMessage(mContext.getResources().getString(R.string.ILMessageTipSecurityQuestionMessage), false);
            showQuestionDialog.setMessageLayout(questionlabel, true);
            showQuestionDialog.setEditTextFocus(1);
            showQuestionDialog.show();      
            showQuestionDialog.setEditText(0, ILUtil.getCHeaderInSecureFolder().getQuestion());
            showQuestionDialog.setEditTextUnEditable(0);
            // confirmAnswerListener is read when this tap runs, after all field initialisers have
            // finished, so its later declaration does not leave it null here.
            showQuestionDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm), confirmAnswerListener);
        }            
    };
    
    private OnClickListener confirmAnswerListener = new OnClickListener() {
		public void onClick(View v) {
			String answer = showQuestionDialog.getEditTextName(1);
            // checkIsEditTextEmpty gives -1 when no field is empty; otherwise its result is used
            // as an index into questionlabel to name the empty field.
            if (showQuestionDialog.checkIsEditTextEmpty(questionlabel.size()) != -1) {
            	DialogFactory.showWarningDialog(mContext, questionlabel.get(showQuestionDialog.checkIsEditTextEmpty(questionlabel.size()))
            			+ " " + mContext.getResources().getString(R.string.ILMessageTipEmpty));
            } else {
               	try {
    				// On a match the password is shown and the dialog closes; a wrong answer
    				// leaves it open for another try. The encoding exception is only printed.
    				if(answer.equals(ILUtil.getCHeaderInSecureFolder().getAnswer())){
    					DialogFactory.showSuccessMessage(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord) + " : " 
    					+ ILUtil.getCHeaderInSecureFolder().getPassword(), mContext);
    					showQuestionDialog.dismiss();
    				} else {
    					DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipWrongAnswer));
    				}
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}

            }  		
		}
	};
    
	public FilesUSBListAdapter(Context context, ILFileService fileRoot,
			Handler handler) {
		super(context, fileRoot, handler);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	public void showPassWordDialog(int mPosition) {
		// Each call builds a new dialog and label list, replacing the fields that passwordListener
		// reads, so the listener always checks the latest dialog.
		passwordDialog = new MyEditDialog(mContext, null);
		passwordLabel = new ArrayList<String>();
		passwordLabel.add(mContext.getResources().getString(
				R.string.ILMessageCodeUILayoutPwd));
		passwordDialog.setMessageLayout(passwordLabel, true);
		passwordDialog.setInputTypePassword(0, 20);
		passwordDialog.setOkButtonText(mContext.getResources().getString(
				R.string.ILMessageButtonConfirm), new passwordListener(
				mPosition));		
		// The third button opens the security-question recovery flow.
		passwordDialog.addThirdButton(mContext.getResources().getString(
				R.string.ILMessageCodeUILayoutRecover), 
				forgetPasswordListener);
		passwordDialog.setTitle(mContext.getResources().getString(
				R.string.ILMessageCodeUILayoutPassWord));
		passwordDialog.show();
	}
 
	private void sendMessage(int mPosition) {
		Message msg = new Message();
		// Uses 22, the same code FilesLocalListAdapter returns as its item-click mode.
		msg.what = 22;
		msg.obj = mFileList.get(mPosition);
		mHandler.sendMessage(msg);
	}

	protected void onFolderClick(int mPosition) {

		// Ordinary folders skip the password and are opened at once.
		if (ILUtil.checkIfSecureFolderToShowPassWord((ILFolder)mFileList.get(mPosition))) {
			try {
	            // Shows a toast with the secure folder's empty state before the check below; a
	            // failure here is only printed.
	            ToastMessage.showToastMessage(mContext, "empty " + ILUtil.isSecureFolderEmpty());
	        } catch (Exception e1) {
	            e1.printStackTrace();
	        }
			
			try {
				// a non-empty secure folder may only be opened with its password
				if (!ILUtil.isSecureFolderEmpty()) {
					// A non-empty folder without the stored header is refused with an error
					// instead of prompting for a password.
					if (hasEncFileInSecureFolder()){
						showPassWordDialog(mPosition);
					} else {
						DialogFactory.showErrorMessage(mContext.getString(R.string.ILMessageTipContainsUnencFile), mContext);
					}
				} else {
					sendMessage(mPosition);
				}
			} catch (Exception e) {
				// Any failure while checking is shown to the user as a warning carrying the
				// exception text.
				e.printStackTrace();
				DialogFactory.showWarningDialog(mContext, e.toString());
			}
		} else {
			sendMessage(mPosition);
		}
	}
		
	private class passwordListener implements OnClickListener {
		private int mPosition = 0;

		public passwordListener(int position) {
			mPosition = position;
		}

		public void onClick(View v) {
			// An empty field shows a warning and returns early, leaving the dialog open for input.
			if (passwordDialog.checkIsEditTextEmpty(passwordLabel.size()) != -1) {
				DialogFactory
						.showWarningDialog(
								mContext,
								passwordLabel.get(passwordDialog
										.checkIsEditTextEmpty(passwordLabel
												.size()))
										+ " "
										+ mContext.getResources().getString(
												R.string.ILMessageTipEmpty));
				return;
			} else {
				try {
					if (ILUtil.isValidSecureFolderPassword(passwordDialog.getEditTextName(0))){
						// A valid password is saved under "securepassword" in shared preferences
						// before the folder is opened.
						MySharedPreferences.setStringData("securepassword", passwordDialog.getEditTextName(0));
					
						sendMessage(mPosition);
					} else {
						DialogFactory.showWarningDialog(mContext, mContext.getString(R.string.ILMessageTipInvalidPassword));
					}
				} catch (Exception e) {
					LogUtils.printLog("securefolder", "exception " + e.toString());
					DialogFactory.showWarningDialog(mContext, e.toString());
				}
				// Reached after a valid, an invalid or a failing check, so the dialog closes in
				// each of those cases.
				passwordDialog.dismiss();
			}
		}
	}
	
	/**
	 * True when ILUtil returns a header for the secure folder, false when it returns null.
	 */
	private boolean hasEncFileInSecureFolder() {
		boolean hasEncFileInSecureFolder = false;
		
		if(ILUtil.getCHeaderInSecureFolder() != null)
			hasEncFileInSecureFolder = true;
		
		return hasEncFileInSecureFolder;
	}
}
