/*
 * Static helpers for modal message boxes. Error, warning and success messages all use a
 * MyEditDialog with no edit field and one button; error and warning close on an outside touch,
 * success does not. showResultDialog lists the names of failed entries. The argument order differs
 * between methods, for example (message, context) versus (context, message).
 */
package com.belvelix.ui.dialog;

import android.content.Context;

import com.belvelix.entry.ILEntry;
import com.belvelix.imationlink.R;

import java.util.ArrayList;
import java.util.List;

public class DialogFactory {

    public static void showErrorMessage(String message, Context context) {
        showOneButtonDialog(context,
                context.getString(R.string.ILMessageTipError), message, true);
    }

    public static void showWarningDialog(Context context, String message) {
        showOneButtonDialog(context,
                context.getString(R.string.ILMessageTipWarning), message, true);
    }

    public static void showSuccessMessage(String message, Context context) {
        showOneButtonDialog(context,
                context.getString(R.string.ILMessageTipInformation), message,
                false);
    }

    private static void showOneButtonDialog(Context context, String warningtitle,
            String message, boolean canceledOnTouchOutside) {

        // The null second argument means the dialog is built with no listener.
        MyEditDialog confirmDlg = new MyEditDialog(context, null);
        confirmDlg.setTitle(warningtitle);
        confirmDlg.setOneEditVisibility(false);
        confirmDlg.setMessage(message, false);
        confirmDlg.setCanceledOnTouchOutside(canceledOnTouchOutside);
        confirmDlg.setOneButton();
        confirmDlg.show();
    }

    public static void showResultDialog(List<ILEntry> failEntryList,
            String fail, Context mContext) {
        ArrayList<String> resultFailName = new ArrayList<String>();

        // Keeps the list order, so names appear in the same order as failEntryList.
        for (int i = 0; i < failEntryList.size(); i++) {
            resultFailName.add(failEntryList.get(i).getName());
        }
        MyListDynamicDialog resultDialog = new MyListDynamicDialog(mContext,
                null, resultFailName);
        resultDialog.setTitle(fail);
        resultDialog.setOneButton();
        // The user must press the button to close the result list.
        resultDialog.setCanceledOnTouchOutside(false);
        resultDialog.show();
    }
}
