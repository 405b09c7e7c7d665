/*
 * Copies a GL view's current frame into a normal canvas draw. onDraw queues a pixel read on the GL
 * thread through the wrapper and blocks the drawing thread for up to two seconds waiting for it.
 * It then draws the frame at the origin when one arrived. Both setGlView and setWrapper must be
 * called first, or onDraw draws nothing.
 */
package com.norvavo.android.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.view.View;

import com.norvavo.android.instrumentations.GLSurfaceViewWrapper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sits beside a GLSurfaceView during a screenshot and draws that view's last frame, which a
 * canvas cannot draw by itself.
 */
@SuppressLint("ViewConstructor")
public class OpenGLViewWrapper extends View {

    private GLSurfaceView glView;
    private GLSurfaceViewWrapper wrapper;

    public OpenGLViewWrapper(Context context) {
        super(context);
    }

    public void setGlView(GLSurfaceView glView) {
        this.glView = glView;
    }

    public GLSurfaceView getGlView() {
        return glView;
    }

    public void setWrapper(GLSurfaceViewWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (glView == null || wrapper == null) {
            return;
        }
        // A one-slot array lets the GL-thread runnable hand back the bitmap; the latch countdown
        // makes the write visible to this thread.
        final Bitmap[] frame = new Bitmap[1];
        final CountDownLatch latch = new CountDownLatch(1);
        glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                frame[0] = wrapper.savePixels();
                latch.countDown();
            }
        });
        try {
            // After a timeout, frame[0] is most likely still null and nothing is drawn; the read
            // may still finish later on the GL thread.
            latch.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so callers further up can still see it.
            Thread.currentThread().interrupt();
        }
        if (frame[0] != null) {
            // Drawn unscaled at the origin, so it lines up only when the frame matches the view's
            // size.
            canvas.drawBitmap(frame[0], 0, 0, null);
        }
    }
}
