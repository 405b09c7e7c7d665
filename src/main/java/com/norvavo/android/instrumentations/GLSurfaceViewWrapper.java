package com.norvavo.android.instrumentations;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL object of a GLSurfaceView so that its last frame can be read back.
 */
public class GLSurfaceViewWrapper implements GLSurfaceView.GLWrapper {

    private final GLSurfaceView view;
    private volatile GL gl;

    public GLSurfaceViewWrapper(GLSurfaceView view) {
        this.view = view;
    }

    @Override
    public GL wrap(GL gl) {
        this.gl = gl;
        return gl;
    }

    /**
     * Reads the frame buffer; must run on the GL thread. Null when there is nothing to read.
     */
    public Bitmap savePixels() {
        int w = view.getWidth();
        int h = view.getHeight();
        if (!(gl instanceof GL10) || w <= 0 || h <= 0) {
            return null;
        }
        int[] rgba = new int[w * h];
        IntBuffer buffer = IntBuffer.wrap(rgba);
        buffer.position(0);
        ((GL10) gl).glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
        int[] argb = new int[w * h];
        // GL rows run bottom-up and pixels are RGBA; bitmaps want top-down ARGB.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = rgba[y * w + x];
                int r = p & 0xff;
                int b = (p >> 16) & 0xff;
                argb[(h - 1 - y) * w + x] = (p & 0xff00ff00) | (r << 16) | b;
            }
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }
}
