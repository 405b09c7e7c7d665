/*
 * Dialog that collects a username and password. OK first validates the input: it rejects "admin"
 * in any case, an empty name, or an empty password, and shows an error dialog on top. Only valid
 * input reaches the listener, after which this dialog closes. Cancel always notifies the listener
 * and closes. Touching outside does not cancel the dialog.
 */
package com.belvelix.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelix.imationlink.R;

public class DUserPassDialog extends Dialog implements TextView.OnEditorActionListener {
	private static final String TAG = "UserPassDialog";

	private EditText edUser_;
	private EditText edPass_;

    private UserPassDialogListener listener_;
    
    public interface UserPassDialogListener {
        public void onOkClicked(String user, String pass);
        public void onCancelClicked();
    }

	/**
	 * The listener must not be null, because both button handlers call it without a check.
	 */
	public DUserPassDialog(Context activityContext, UserPassDialogListener listener) {
		super(activityContext);
		
        listener_ = listener;
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_user_pass);

		// Clears the default window background so only the layout's own background shows.
		getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

		edUser_ = (EditText) findViewById(R.id.edUser);

		edPass_ = (EditText) findViewById(R.id.edPass);
		edPass_.setOnEditorActionListener(this);

		setupBtnListeners();
		
		// Focuses the user field and asks for the soft keyboard to show when the dialog opens.
		edUser_.requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		setCanceledOnTouchOutside(false);
	}

	private void setupBtnListeners() {
		final Button btnOK = (Button) findViewById(R.id.btnOk);
		btnOK.setOnClickListener(
                new View.OnClickListener() {
                     public void onClick(View v) {
                         // With invalid input, the error dialog is shown and this dialog stays
                         // open so the user can fix it.
                         if (!profileHasEmptyData()){
                             listener_.onOkClicked(
                                     edUser_.getText().toString()
                                     , edPass_.getText().toString());
                             DUserPassDialog.this.dismiss();
                         }
                     }
                }            
                );

		final Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(
                new View.OnClickListener() {
                     public void onClick(View v) {
                             listener_.onCancelClicked();
                             DUserPassDialog.this.dismiss();
                     }
                }            
                );

	}
	
    /**
     * Returns true when the input is rejected, not when it is ready. The flag is named the other
     * way round.
     */
    private boolean profileHasEmptyData() {
        String dialogInfo = new String("Please enter");
        boolean isProfileReadyToBeSaved = false;
        String userName = edUser_.getText().toString();

        // The admin check comes before the emptiness checks, so "Admin" with an empty password
        // gets only the admin message.
        if (userName != null && userName.equalsIgnoreCase("admin")){
            isProfileReadyToBeSaved = true;
            dialogInfo = "Please use a regular user account other than admin ";
        }

        else if (edUser_.getText().toString().isEmpty()) {
            dialogInfo += " Name,";
            isProfileReadyToBeSaved = true;

        } else if (edPass_.getText().toString().isEmpty()) {
            dialogInfo += " Password,";
            isProfileReadyToBeSaved = true;
        }

        // Removes the last character. For example, "Please enter Name," becomes "Please enter
        // Name", and the admin text loses its trailing space.
        dialogInfo = dialogInfo.substring(0, dialogInfo.length()-1);

        if (isProfileReadyToBeSaved) {
            MyEditDialog errorMessageDialog = new MyEditDialog(getContext(), null);
            errorMessageDialog.setTitle(getContext().getResources().getString(R.string.ILMessageTipError));
            errorMessageDialog.setOneEditVisibility(false);
            errorMessageDialog.setMessage(dialogInfo, false);
            errorMessageDialog.setOneButton();
            errorMessageDialog.show();

        }
        return isProfileReadyToBeSaved;
    }

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) { 
		// Returning false leaves the editor action to the default handling.
		return false;
	}

}
