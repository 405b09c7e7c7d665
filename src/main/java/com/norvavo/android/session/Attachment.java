package com.norvavo.android.session;

import java.io.File;

/**
 * A screenshot file of an issue and the optional file with the user's drawing over it.
 */
public class Attachment {

    static final String SCREENSHOT_PREFIX = "screenshot";
    static final String OVERLAY_PREFIX = "overlay_";

    private File screenshot;
    private File overlay;

    public Attachment(File screenshot, File overlay) {
        this.screenshot = screenshot;
        this.overlay = overlay;
    }

    /**
     * Rebuilds a stored pair: the overlay, if any, is the file named "overlay_" + screenshot name.
     */
    public static Attachment createFromScreenshotFile(File screenshot) {
        File overlay = new File(screenshot.getParentFile(), OVERLAY_PREFIX + screenshot.getName());
        return new Attachment(screenshot, overlay.exists() ? overlay : null);
    }

    public boolean hasScreenshot() {
        return screenshot != null && screenshot.exists();
    }

    public boolean hasOverlay() {
        return overlay != null && overlay.exists();
    }

    public File getScreenshot() {
        return screenshot;
    }

    public File getOverlay() {
        return overlay;
    }

    /**
     * Moves the files into dir as "screenshot_<messageId>_<index>.png" and the overlay as
     * "overlay_" + that name. Returns whether every move succeeded.
     */
    public boolean moveToDirectory(File dir, int index, String messageId) {
        String name = SCREENSHOT_PREFIX + "_" + messageId + "_" + index + ".png";
        boolean ok = true;
        if (screenshot != null) {
            File target = new File(dir, name);
            ok = screenshot.renameTo(target);
            if (ok) {
                screenshot = target;
            }
        }
        if (overlay != null) {
            File target = new File(dir, OVERLAY_PREFIX + name);
            boolean moved = overlay.renameTo(target);
            if (moved) {
                overlay = target;
            }
            ok &= moved;
        }
        return ok;
    }

    public boolean delete() {
        boolean ok = screenshot == null || !screenshot.exists() || screenshot.delete();
        if (overlay != null && overlay.exists()) {
            ok &= overlay.delete();
        }
        return ok;
    }

    @Override
    public String toString() {
        return String.valueOf(screenshot);
    }
}
