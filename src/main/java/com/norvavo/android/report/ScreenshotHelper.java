/*
 * Captures the app's windows to a PNG in private storage, records its path in the injected Report
 * and hands the path to a callback. Window views are read from the platform window manager by
 * reflection. Before drawing, GLSurfaceViews get GL wrappers, and views of the custom view type
 * are swapped for wrapper views. After the capture, every wrapper is taken out again. The wrapper
 * maps are per-instance state shared by the prepare and remove steps, so each capture must run
 * prepare, then Screenshot.take, then remove. GL pixels are read on the GL thread while the caller
 * waits on a latch.
 */
package com.norvavo.android.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.instrumentations.GLSurfaceViewWrapper;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.logic.ScreenShotCallback;
import com.norvavo.android.messages.Report;
import com.norvavo.android.ui.util.ApplauseView;
import com.norvavo.android.ui.util.CustomViewWrapper;
import com.norvavo.android.ui.util.OpenGLViewWrapper;
import com.norvavo.android.util.Common;
import com.norvavo.android.util.Files;
import com.norvavo.android.util.System;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.opengles.GL;

public class ScreenshotHelper {
  /**
   * Tag for app-scoped log messages
   */
  private static final String TAG = ScreenshotHelper.class.getSimpleName();

  /**
   * Name prefix for the screenshot image file
   */
  public static final String SCREENSHOT_FILENAME_PREFIX = "applause_screen_";

  /**
   * Name extension for the screenshot image file
   */
  public static final String SCREENSHOT_FILENAME_EXTENSION = ".png";
  /**
   * Context to access resources within
   */
  final Context context;

  /**
   * Used to find the views of the current windows
   */
  private WindowManager windowManager;

  /**
   * Wrappers for all OpenGL content in the window
   */
  private Map<GLSurfaceView, GLSurfaceViewWrapper> glWrappers =
      new HashMap<GLSurfaceView, GLSurfaceViewWrapper>();
  private Map<GLSurfaceView, GLSurfaceViewWrapper> customWrappers =
      new HashMap<GLSurfaceView, GLSurfaceViewWrapper>();
  private Map<GLSurfaceView, GLSurfaceViewWrapper> openGLWrappers =
      new HashMap<GLSurfaceView, GLSurfaceViewWrapper>();

  /**
   * Watermark for screenshot placeholders
   */
  private Paint watermarkPaint;

  /**
   * Border for screenshot placeholders
   */
  private Paint borderPaint;

  /**
   * The border paint is a half-transparent black 1px stroke. The watermark paint is centred grey
   * monospace text at 24px (3 * 8). The window manager is looked up once, here.
   */
  public ScreenshotHelper(Context context) {
    this.context = context;

    borderPaint = new Paint();
    borderPaint.setARGB(128, 0, 0, 0);
    borderPaint.setStyle(Paint.Style.STROKE);
    borderPaint.setStrokeWidth(1);

    watermarkPaint = new Paint();
    watermarkPaint.setTextAlign(Paint.Align.CENTER);
    watermarkPaint.setLinearText(true);
    watermarkPaint.setARGB(128, 64, 64, 64);
    watermarkPaint.setTypeface(Typeface.MONOSPACE);
    watermarkPaint.setTextSize(3 * 8);

    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
  }

  public interface OnActivityChangedListener {
    public void onActivityChanged(Activity oldActivity, Activity newActivity);
  }

  /**
   * Clears wrappers from any earlier pass and installs a wrapper for each GLSurfaceView under the
   * root. A true result makes takeScreenshot capture synchronously.
   */
  private boolean prepareGLWrappers(final View view) {
    glWrappers.clear();
    List<View> glSurfaceViews = System.findViewsByClass(view, GLSurfaceView.class);
    for (View v : glSurfaceViews) {
      GLSurfaceView glView = (GLSurfaceView) v;
      prepareGLSurfaceViewWrapper(glView);
    }
    return !glSurfaceViews.isEmpty();
  }

  private void prepareCustomWrappers(final View view) {
    customWrappers.clear();
    List<View> customViews = System.findViewsByClass(view, ApplauseView.class);
    for (View v : customViews) {
      ApplauseView applauseView = (ApplauseView) v;
      prepareApplauseViewWrapper(applauseView);
    }
  }
  /**
   * Swaps the view for a CustomViewWrapper at the same child index and with the same bounds, so
   * sibling order and layout stay as they were. The parent is assumed to be a ViewGroup.
   */
  private void prepareApplauseViewWrapper(ApplauseView applView) {
    View view = (View) applView;
    CustomViewWrapper applauseViewWrapper = new CustomViewWrapper(view.getContext());
    applauseViewWrapper.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    ViewGroup parent = (ViewGroup) view.getParent();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child.equals(view)) {
        // The view is detached before it is handed to the wrapper, because an Android view can
        // have only one parent.
        parent.removeView(view);
        applauseViewWrapper.setView(applView);
        parent.addView(applauseViewWrapper, i);
        break;
      }
    }
  }

  /**
   * This does the same GLSurfaceView search as prepareGLWrappers and must run after it, because
   * each wrapper view looks up its GL wrapper in glWrappers.
   */
  private boolean prepareOpenGLViewWrappers(final View view) {
    openGLWrappers.clear();
    List<View> customViews = System.findViewsByClass(view, GLSurfaceView.class);
    for (View v : customViews) {
      GLSurfaceView glView = (GLSurfaceView) v;
      prepareOpenGLViewWrapper(glView);
    }
    return !customViews.isEmpty();
  }
  /**
   * Inserts an OpenGLViewWrapper at the GL view's index, which moves the GL view one place later.
   * The GL view itself stays in the parent.
   */
  private void prepareOpenGLViewWrapper(GLSurfaceView servView) {
    View view = (View) servView;
    OpenGLViewWrapper applauseViewWrapper = new OpenGLViewWrapper(view.getContext());
    applauseViewWrapper.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    ViewGroup parent = (ViewGroup) view.getParent();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child.equals(view)) {
        applauseViewWrapper.setGlView(servView);
        // This is null if prepareGLWrappers did not run for this view first.
        applauseViewWrapper.setWrapper(glWrappers.get(servView));
        parent.addView(applauseViewWrapper, i);
        break;
      }
    }
  }

  /**
   * The GL wrapper is installed in two ways. It is set on the view so that contexts created later
   * are wrapped. The current context is wrapped at once through reflection on the field "gl".
   */
  private void prepareGLSurfaceViewWrapper(final GLSurfaceView glSurfaceView) {
    LibLog.v(TAG, "Layout pass -- preparing cache for OpenGL screenshots (GLSurfaceView id="
        + glSurfaceView.getId() + ")");

    GLSurfaceViewWrapper wrapper = new GLSurfaceViewWrapper(glSurfaceView);

    //  Ensure that any new context creates a wrapper over the GL object.
    glSurfaceView.setGLWrapper(wrapper);
    glWrappers.put(glSurfaceView, wrapper);

    //  The first time we'll need to manually wrap the current egl context

    Field mEglContextField = null;
    try {
      // getDeclaredField searches only the view's exact runtime class. If the field is absent, the
      // trace is printed and only later contexts get wrapped.
      mEglContextField = glSurfaceView.getClass().getDeclaredField("gl");

      mEglContextField.setAccessible(true);
      GL gl = (GL) mEglContextField.get(glSurfaceView);

      wrapper.wrap(gl);
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    // A layout pass is requested unless one is already pending.
    if (!glSurfaceView.isLayoutRequested()) {
      glSurfaceView.requestLayout();
    }
    LibLog.v(TAG, "Waiting for layout pass to prepare cache for OpenGL screenshots...");
  }

  /**
   * Unsets the GL wrapper on every prepared view and empties the map. It runs after each capture,
   * on both the synchronous and the background path.
   */
  public void removeGLWrappers() {
    for (GLSurfaceView v : glWrappers.keySet()) {
      v.setGLWrapper(null);
    }
    glWrappers.clear();
  }

  /**
   * Writes the specified <code>bmp</code> to the specified
   * <code>file</code> in PNG format.
   *
   * @param bmp A bitmap to be written
   * @param file A {@link File} to use on the file system
   * @return The File representing the resource that was saved,
   *    or <code>null</code> if no resource was saved
   */
  private File saveBitmap(Bitmap bmp, File file) {
    // A null bitmap is a caller error and throws, while file errors return null.
    if (bmp == null) {
      throw new IllegalArgumentException("Bitmap must not be null");
    }

    try {
      FileOutputStream fos = new FileOutputStream(file);
      bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
      fos.close();
      return file;
    } catch (FileNotFoundException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Captures an image of the current application windows into a new file,
   * adds it to the report and passes its path to the callback. Without
   * OpenGL views the capture runs in the background.
   */
  public void takeScreenshot(final ScreenShotCallback screenShotCallback) {
    // Find the active window view
    final View[] mViews = extractViewsFromWindow();
    // If no windows are found, or the reflection fails, the method returns without calling the
    // callback and without adding a report item.
    if (mViews == null || mViews.length == 0) {
      return;
    }
    // The last window view is treated as the topmost one. Wrappers are prepared only under it,
    // although Screenshot.take draws all the views.
    final View mView = mViews[mViews.length - 1];
    /**
     * Name for the screenshot image file
     */
    String screenFilename = Files.getRandomName(SCREENSHOT_FILENAME_PREFIX, SCREENSHOT_FILENAME_EXTENSION);
    // The file goes in the app's private files directory under a random name with the fixed prefix
    // and extension.
    final File screenshotPath = new File(context.getFilesDir(), screenFilename);

    final Report report = AppInjector.getInstance(Report.class);
    Report.ReportItem reportItem = new Report.ReportItem();
    reportItem.screenshotPath = screenshotPath.getAbsolutePath();
    // The report item is added before the capture, so the path is recorded even if writing the
    // file later fails.
    report.reportItems.add(reportItem);
    final boolean hasGlWrappers = prepareGLWrappers(mView);
    prepareCustomWrappers(mView);
    final boolean hasOpenGlWrappers = prepareOpenGLViewWrappers(mView);
    // With GL content, the capture runs on the calling thread and the wrappers are removed right
    // after it.
    if (hasGlWrappers || hasOpenGlWrappers) {
      Screenshot.take(mViews, context, screenshotPath);
      removeOpenGLWrappers(mView);
      removeCustomWrappers(mView);
      removeGLWrappers();
    } else {
      new AsyncTask<Void, Void, Void>() {

        @Override
        protected Void doInBackground(Void... params) {
          // In the background branch, the capture runs off the calling thread, and only this
          // branch passes the path to report.broadcast.
          Screenshot.take(mViews, context, screenshotPath);
          context.sendBroadcast(new Intent());
          report.broadcast(screenshotPath.getAbsolutePath());
          return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
          // onPostExecute runs on the main thread, and that is where the view hierarchy is
          // restored.
          super.onPostExecute(aVoid);
          removeOpenGLWrappers(mView);
          removeCustomWrappers(mView);
          removeGLWrappers();
        }
      }.execute();
    }
    // The callback is called at once. On the background path this can happen before the file is
    // written.
    screenShotCallback.screenShotTaken(screenshotPath.getAbsolutePath());
  }

  /**
   * Finds every CustomViewWrapper under the root and puts its wrapped view back at the wrapper's
   * index.
   */
  private void removeCustomWrappers(View decorView) {
    customWrappers.clear();
    List<View> customViews = System.findViewsByClass(decorView, CustomViewWrapper.class);
    for (View v : customViews) {
      CustomViewWrapper applauseView = (CustomViewWrapper) v;
      removeApplauseViewWrapper(applauseView);
    }
  }

  private void removeApplauseViewWrapper(CustomViewWrapper applauseViewWrapper) {
    View wrapper = applauseViewWrapper;
    ViewGroup parent = (ViewGroup) wrapper.getParent();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child.equals(wrapper)) {
        parent.removeView(wrapper);
        parent.addView((View) applauseViewWrapper.getView(), i);
        break;
      }
    }
  }

  /**
   * Removes each OpenGLViewWrapper from its parent and makes its GL view visible again.
   */
  private void removeOpenGLWrappers(View decorView) {
    openGLWrappers.clear();
    List<View> customViews = System.findViewsByClass(decorView, OpenGLViewWrapper.class);
    for (View v : customViews) {
      OpenGLViewWrapper applauseView = (OpenGLViewWrapper) v;
      removeOpenGLViewWrapper(applauseView);
    }
  }

  private void removeOpenGLViewWrapper(OpenGLViewWrapper applauseViewWrapper) {
    View wrapper = applauseViewWrapper;
    ViewGroup parent = (ViewGroup) wrapper.getParent();
    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      if (child.equals(wrapper)) {
        parent.removeView(wrapper);
        applauseViewWrapper.getGlView().setVisibility(View.VISIBLE);
        break;
      }
    }
  }

  /**
   * Only visible GLSurfaceViews are overlaid. A null root or canvas throws.
   */
  private void drawGLViews(View decorView, Canvas canvas) {
    if (decorView == null) {
      throw new IllegalArgumentException("Root view must not be null");
    }

    if (canvas == null) {
      throw new IllegalArgumentException("Canvas must not be null");
    }

    List<View> glSurfaceViews = System.findViewsByClass(decorView, GLSurfaceView.class);
    LibLog.d(TAG, "Found " + glSurfaceViews.size() + " GLSurfaceView(s)");
    for (View v : glSurfaceViews) {
      if (v.getVisibility() == View.VISIBLE) {
        GLSurfaceView glView = (GLSurfaceView) v;
        drawGLView(glView, canvas);
      }
    }
  }

  /**
   * Builds the target rectangle in screen coordinates. For example, a 1080x600 view at screen
   * position (0, 75) gives Rect(0, 75, 1080, 675). If the real GL pixels cannot be read, a
   * placeholder is drawn there instead.
   */
  private void drawGLView(final GLSurfaceView glView, Canvas canvas) {
    int[] pos = new int[2];
    glView.getLocationOnScreen(pos);
    final int left = pos[0];
    final int top = pos[1];
    final Rect glViewRect = new Rect(left, top, left + glView.getWidth(),
        top + glView.getHeight());
    boolean glCaptured;
    LibLog.v(TAG, "Attempting to overlay actual OpenGL content...");

    glCaptured = overlayGLSurfaceContent(glView, glViewRect, canvas);

    if (!glCaptured) {
      overlayGLWatermark(canvas, glViewRect);
    }
  }

  /**
   * Draws the placeholder 4px inside the view's area. Rect(0, 75, 1080, 675) becomes (4, 79, 1076,
   * 671), and the text baseline sits at (4 + 1072/2, 79 + 592/2) = (540, 375).
   */
  private void overlayGLWatermark(Canvas canvas, final Rect glViewRect) {
    LibLog.w(TAG, "Unable to overlay OpenGL content; using placeholder instead");

    Rect textRect = new Rect(glViewRect);
    textRect.inset(4, 4);
    canvas.drawRect(textRect, borderPaint);
    canvas.drawText("OpenGL", textRect.left + textRect.width() / 2, textRect.top +
        textRect.height() / 2, watermarkPaint);
  }

  /**
   * Returns false when no wrapper was prepared for the view or when no pixels could be read. The
   * AtomicBoolean carries the result back from the GL thread.
   */
  private boolean overlayGLSurfaceContent(final GLSurfaceView glView,
                                             final Rect glViewRect,
                                             final Canvas canvas) {
    final AtomicBoolean screenshotTaken = new AtomicBoolean();

    if (glView == null) {
      throw new IllegalArgumentException("GLSurfaceView must not be null");
    }

    if (glViewRect == null) {
      throw new IllegalArgumentException("Rect must not be null");
    }

    if (canvas == null) {
      throw new IllegalArgumentException("Canvas must not be null");
    }

    final GLSurfaceViewWrapper wrapper = glWrappers.get(glView);
    if (wrapper == null) {
      LibLog.d(TAG, "No GLSurfaceViewWrapper found for this GLSurfaceView");
    } else {
      LibLog.v(TAG, "Waiting for GL rendering pass...");
      // The render mode is forced to when-dirty, a frame is requested, and the queued task puts
      // the previous mode back.
      final int previousRenderMode = glView.getRenderMode();
      glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      glView.requestRender();
      // The caller blocks on this latch until the GL thread has run the task and drawn, or failed
      // to draw, onto the canvas.
      final CountDownLatch latch = new CountDownLatch(1);

      glView.queueEvent(new Runnable() {
        public void run() {
          LibLog.d(TAG, "Frame rendered; attempting to read pixels...");
          glView.setRenderMode(previousRenderMode);

          Bitmap pixels = wrapper.savePixels();
          if (pixels != null) {
            LibLog.v(TAG, "OpenGL pixels read successfully");
            // The full pixel bitmap is scaled into the view's screen rectangle.
            canvas.drawBitmap(pixels,
                new Rect(0, 0, pixels.getWidth(), pixels.getHeight()),
                glViewRect, null);
            screenshotTaken.set(true);
          } else {
            LibLog.i(TAG, "Could not read OpenGL pixels");
            screenshotTaken.set(false);
          }

          latch.countDown();
        }
      });

      Common.waitOnLatch(latch);
    }

    return screenshotTaken.get();
  }

  /**
   * Reads the window views by reflection. The method first looks for a field named mGlobal or
   * mWindowManager on the concrete window manager class, taking whichever appears first in
   * declaration order. The object that field holds is used as the views' owner; without such a
   * field, the service itself is used. It then reads that owner's mViews field. Any access failure
   * returns null.
   */
  public View[] extractViewsFromWindow() {
    Object windowManager = null;
    View[]views = null;
    Field mGlobalField = null;
    Field[] declaredFields = this.windowManager.getClass().getDeclaredFields();
    try {
      for (Field f : declaredFields) {
        if ("mGlobal".equals(f.getName())) {
          // The field was just found in the declared list, so this lookup cannot fail.
          mGlobalField = this.windowManager.getClass().getDeclaredField("mGlobal");
          break;
        }
        if ("mWindowManager".equals(f.getName())) {
          mGlobalField = this.windowManager.getClass().getDeclaredField("mWindowManager");
          break;
        }
      }
    } catch (NoSuchFieldException e) {
    }
    if (mGlobalField == null) {
      windowManager = this.windowManager;
    } else {
      mGlobalField.setAccessible(true);
      try {
        windowManager = mGlobalField.get(this.windowManager);
      } catch (IllegalAccessException e) {
        return views;
      }
    }
    Field view;
    try {
      view = windowManager.getClass().getDeclaredField("mViews");
    } catch (NoSuchFieldException e) {
      return views;
    }
    view.setAccessible(true);
    try {
      // Newer platforms keep the window views in a List instead of an array
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
        List list = (List) view.get(windowManager);
        views = (View[]) list.toArray(new View[list.size()]);
      } else {
        views = (View[]) view.get(windowManager);
      }
    } catch (IllegalAccessException e) {
    }
    return views;
  }
}
