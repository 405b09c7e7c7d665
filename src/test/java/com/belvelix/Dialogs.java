package com.belvelix;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelix.imationlink.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** The dialogs on screen, as a user sees and fills them. */
public final class Dialogs {

    private Dialogs() {
    }

    /** The dialog on top: the last shown that still shows. */
    public static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog on screen");
    }

    /** The texts of the dialog on top, one a line. */
    public static String text() {
        return text(top());
    }

    /** The texts of the dialogs on screen, top last. */
    public static String showing() {
        StringBuilder text = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                text.append(text(d)).append("--\n");
            }
        }
        return text.toString();
    }

    /** Idles the main looper, where the workers' results arrive, until a dialog on screen shows the text. */
    public static void await(String text) throws InterruptedException {
        for (int i = 0; i < 300 && !showing().contains(text); i++) {
            AppStart.idle(100);
            Thread.sleep(10);
        }
        if (!showing().contains(text)) {
            throw new AssertionError("not shown: " + text + "\n" + showing());
        }
    }

    /** Taps the view of the dialog on top. */
    public static void tap(int id) {
        top().findViewById(id).performClick();
        AppStart.idle(500);
    }

    /** Types the values into the editable fields of the dialog on top, in order, and taps the button. */
    public static void fill(int button, String... values) {
        List<EditText> fields = new ArrayList<EditText>();
        edits(top().findViewById(R.id.messagelayout), fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        tap(button);
    }

    private static String text(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        texts(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && !(view instanceof EditText)) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void edits(View view, List<EditText> out) {
        if (view instanceof EditText && view.isEnabled()) {
            out.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                edits(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
