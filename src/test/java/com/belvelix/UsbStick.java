package com.belvelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvelix.imationlink.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

/** The USB stick: a folder mounted where the system lists USB storage, plugged in and out with the system's USB broadcasts. */
public final class UsbStick {

    private UsbStick() {
    }

    /** Mounts the folder as a USB drive and sends the system's attach broadcast. */
    public static void attach(File folder) {
        ShadowStatFs.registerStats(folder, 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "usb", folder, "USB drive", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true).build());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
    }

    /** Unmounts every USB drive and sends the system's detach broadcast. */
    public static void detach() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).resetStorageVolumeList();
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
    }

    /** The dialog on top. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All texts shown in the dialog on top, joined by newlines. */
    public static String dialogText() {
        return text(dialog());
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

    /** Types the values into the dialog's editable fields, in order, and taps the button with the given id. */
    public static void fill(int buttonId, String... values) {
        List<EditText> fields = new ArrayList<EditText>();
        edits(dialog().findViewById(R.id.messagelayout), fields);
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
        dialog().findViewById(buttonId).performClick();
        AppStart.idle(500);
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
