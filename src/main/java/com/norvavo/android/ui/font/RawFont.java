/*
 * Loads a font from a raw resource once, on the first getTypeface call. The resource is copied to
 * a file in the cache directory, because Typeface.createFromFile needs a file. The result is
 * stored in the typeface field under the object's lock, so concurrent callers do the copy only
 * once. A failed copy or load stores Typeface.DEFAULT.
 */
package com.norvavo.android.ui.font;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A font of the report screens, loaded once from its raw resource; falls back to the default typeface.
 */
abstract class RawFont {

    private final Context context;
    private final int resource;
    private final String fileName;
    private Typeface typeface;

    RawFont(Context context, int resource, String fileName) {
        this.context = context;
        this.resource = resource;
        this.fileName = fileName;
    }

    public synchronized Typeface getTypeface() {
        if (typeface == null) {
            // Same file name every time, so an earlier copy is overwritten.
            File file = new File(context.getCacheDir(), fileName);
            try {
                InputStream in = context.getResources().openRawResource(resource);
                OutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // Copies in 8 KB chunks until read returns -1.
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // Both streams are closed even when the copy fails; the output is null if
                    // opening the file threw.
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }
                typeface = Typeface.createFromFile(file);
            } catch (IOException e) {
                // The fallback is stored too, so later calls return it without retrying.
                typeface = Typeface.DEFAULT;
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
