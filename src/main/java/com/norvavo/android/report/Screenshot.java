/*
 * Renders a set of views into one bitmap the size of the default display and writes it as a PNG to
 * a given file. It returns a serializable record of that file and the display size. The record is
 * returned even when rendering or writing fails: IO and out-of-memory errors are only logged, so
 * the file may be missing or incomplete.
 */
package com.norvavo.android.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class Screenshot implements Serializable {
  private static final long serialVersionUID = -5715713639640167236L;
  public File file;
  int width;
  int height;

  /**
   * Views are drawn in array order, so later views paint over earlier ones. The bitmap size comes
   * from the display metrics, not from the views themselves.
   */
  public static Screenshot take(View[] views, Context context, File file) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);

    int width = metrics.widthPixels;
    int height = metrics.heightPixels;

    Screenshot screenshot = new Screenshot();
    screenshot.width = width;
    screenshot.height = height;
    screenshot.file = file;

    try {
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      for (View v : views) {
        canvas.save();
        // not all view are windows, so we cannot always get this :/
        int gravity = -1;
        // Only views whose layout params are window params report a gravity; any other view keeps
        // -1 and is drawn at the origin.
        try {
          WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
          gravity = lp.gravity;
        } catch (ClassCastException e) {
          // ignore
        }

        // A centred window is shifted by half the size difference. For example, a view measured at
        // 800x600 on a 1080x1920 display gives xShift (800-1080)/2 = -140 and yShift (600-1920)/2
        // = -660, so the canvas moves by (140, 660) and the view lands in the middle.
        if (gravity == Gravity.CENTER) {
          int xShift = (v.getMeasuredWidth() - width) / 2;
          int yShift = (v.getMeasuredHeight() - height) / 2;
          canvas.translate(-xShift, -yShift);
        } else {
          canvas.translate(0, 0);
        }
        v.draw(canvas);
        // Restoring drops this view's translation, so each view starts from an untranslated
        // canvas.
        canvas.restore();
      }
      FileOutputStream out = new FileOutputStream(file);
      // The stream is closed in finally even if compression throws.
      try {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.d("Screenshot", "File for screenshot doesn't exist");
    } catch (OutOfMemoryError e) {
      Log.d("Screenshot", "Not enough memory to create bitmap");
    }
    return screenshot;
  }
}
