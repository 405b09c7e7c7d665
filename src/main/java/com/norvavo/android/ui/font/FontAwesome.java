package com.norvavo.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;

import com.norvavo.android.R;

import ext.com.google.inject.Inject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The icon font of the report screens. Loaded once from the raw resource; falls back to the default typeface.
 */
public class FontAwesome {

    private final Context context;
    private Typeface typeface;

    @Inject
    public FontAwesome(Context context) {
        this.context = context;
    }

    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            File file = new File(context.getCacheDir(), "applause_font_awesome.ttf");
            try {
                InputStream in = context.getResources().openRawResource(R.raw.applause_font_awesome);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                typeface = Typeface.createFromFile(file);
            } catch (IOException e) {
                typeface = Typeface.DEFAULT;
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
