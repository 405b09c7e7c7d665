/*
 * Walks the user through creating a secure-folder password and then a security question with its
 * answer. clickSecurityFolder stores the context and opens the password dialog only for a folder
 * ILUtil marks as needing a password, and only when none is saved under "securepassword".
 * Confirming two matching, non-empty fields saves the password to shared preferences and opens the
 * question dialog. That dialog's confirm stores the chosen question index and the answer in QnA,
 * which, like the spinner index, is protected so subclasses can reach it.
 */
package com.belvelix.ui.files;

import android.content.Context;
import android.view.View;

import com.belvelix.entry.ILFolder;
import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.QuestionAdapter;
import com.belvelix.ui.dialog.DialogFactory;
import com.belvelix.ui.dialog.MyEditDialog;
import com.belvelix.util.ILQnA;
import com.belvelix.util.ILUtil;
import com.belvelix.util.MySharedPreferences;

import java.util.ArrayList;

public abstract class USBSecurityFolder {

    /**
     * The labels' indexes match the dialog's edit-text indexes, so an empty-field index can pick
     * the label to name in a warning.
     */
    private ArrayList<String> confirmPasswordLabel;

    // To save question and answer for creating password;
    protected ILQnA QnA;

    /**
     * The index last reported by the question spinner; it stays 0 if the user never changes the
     * selection.
     */
    protected int _spinnerSelectPosition;

    private ArrayList<String> questionLabel;

    /**
     * Set by clickSecurityFolder; both show methods need it set first.
     */
    private Context mContext;

    private MyEditDialog passwordDialog;

    private MyEditDialog questionDialog;

    public void clickSecurityFolder(Context context, final ILFolder ilFolder) {
        mContext = context;
        // An empty default stands for no saved password.
        String securePassWord = MySharedPreferences.getStringData("securepassword", "");

        if (ILUtil.checkIfSecureFolderToShowPassWord(ilFolder)) {

            try {
                // When a password is already saved, this method does nothing further.
                if (securePassWord.isEmpty()) {
                    showConfirmPassWordDialog();
                }

            } catch (Exception e) {
                // Any exception from building or showing the dialog is printed and then dropped.
                e.printStackTrace();
            }

        }
    }

    private View.OnClickListener confirmPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // A result of -1 is taken to mean that no field is empty; any other result is used as
            // a label index, so 1 names the confirm field in the warning.
            if (passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size()) != -1) {

                DialogFactory.showWarningDialog(mContext, confirmPasswordLabel
                        .get(passwordDialog.checkIsEditTextEmpty(confirmPasswordLabel.size()))
                        + " "
                        + mContext.getResources().getString(R.string.ILMessageTipEmpty));

            }
            else if (passwordDialog.checkEditTextSame(0, 1)) {
                // The password from field 0 is saved before the question dialog opens, so it stays
                // saved even if that dialog is never confirmed.
                MySharedPreferences.setStringData("securepassword", passwordDialog.getEditTextName(0));
                passwordDialog.dismiss();
                showQuestionDialog();
            }
            else {
                // Reached when both fields are filled but differ.
                DialogFactory.showWarningDialog(mContext,
                        confirmPasswordLabel.get(0) + "," + confirmPasswordLabel.get(1)
                                + " "
                                + mContext.getResources().getString(R.string.ILMessageTipShouldBeSame));

            }
        }
    };

    public void showConfirmPassWordDialog() {
        passwordDialog = new MyEditDialog(mContext, null);
        passwordDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPassWord));
        confirmPasswordLabel = new ArrayList<String>();
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUILayoutPwd));
        confirmPasswordLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIConfirmPassword));
        passwordDialog.setMessageLayout(confirmPasswordLabel, true);
        passwordDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                confirmPasswordListener);
        // To set input type is password;
        passwordDialog.setInputTypePassword(0, 0x0014);
        passwordDialog.setInputTypePassword(1, 0x0014);

        passwordDialog.show();
    }

    private void showQuestionDialog() {
        questionDialog = new MyEditDialog(mContext, null);
        questionDialog.setTitle(mContext.getResources().getString(R.string.ILMessageCodeUILayoutSecurityquestion));
        questionLabel = new ArrayList<String>();

        questionDialog.setMessage(mContext.getResources().getString(R.string.ILMessageTipSecurityQuestionMessage),
                false);
        questionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIQuestion));
        questionLabel.add(mContext.getResources().getString(R.string.ILMessageCodeUIAnswer));
        questionDialog.setMessageLayout(questionLabel, false);
        questionDialog.setOneEditVisibility(false);

        // The spinner callback only records the chosen position; nothing is read until the confirm
        // button is pressed.
        questionDialog.setSpinnerLayout(0, new QuestionAdapter.ILQuestionChoose() {

            @Override
            public void select(int position) {
                _spinnerSelectPosition = position;

            }
        });

        questionDialog.setOkButtonText(mContext.getResources().getString(R.string.ILMessageButtonConfirm),
                questionOKListener);

        questionDialog.show();
    }

    private View.OnClickListener questionOKListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the answer field at index 1 is checked, because the question comes from the
            // spinner position.
            if (questionDialog.getEditTextName(1).equals("")) {
                DialogFactory.showErrorMessage(mContext.getString(R.string.ILMessageTipSecurityAnswerEmpty), mContext);
            }
            else {
                // Each successful confirm replaces QnA; nothing here writes it to preferences.
                QnA = new ILQnA(_spinnerSelectPosition, questionDialog.getEditTextName(1));
                questionDialog.dismiss();
            }

        }
    };
}
