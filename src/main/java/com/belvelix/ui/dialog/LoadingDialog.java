/*
 * DialogFragment that shows a cancelable ProgressDialog with the message given to its constructor.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

public class LoadingDialog extends DialogFragment {
	private ProgressDialog pLoadingDialog;
	private Context mContext;
	private String message;

	@Override
    public void dismiss() {
       super.dismiss();
    }

	public LoadingDialog(Context context, String msg) {
		mContext = context;
		message = msg;
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Uses the context stored at construction rather than the fragment's own activity.
		pLoadingDialog = new ProgressDialog(mContext);
		pLoadingDialog.setCancelable(true);
		pLoadingDialog.setMessage(message);
		// The dialog is shown here as well as being returned to the fragment.
		pLoadingDialog.show();
		return pLoadingDialog;
	}

}
