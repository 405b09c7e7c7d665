/*
 * Sends stored packets to the server on one background worker and handles each reply. Every
 * sendPacket call queues one task per packet on a single-thread executor, so packets go out one at
 * a time in queue order. A task turns the packet's stored text into a JSON request and posts it
 * with the given credentials. On an OK reply it deletes the packet and uploads any attachments the
 * reply names, first drawing screenshot overlays onto their screenshots. On success the session's
 * storage is asked for a new packet; on failure the session switches to offline mode.
 */
package com.norvavo.android.session;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.norvavo.android.common.Tree;
import com.norvavo.android.log.LibLog;
import com.norvavo.android.session.packet.Packet;
import com.norvavo.android.util.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class for sending packets to the server
 *
 */
public class PacketSender {

    private static final String TAG = PacketSender.class.getSimpleName();

    /**
     * Shared by every queued task; its storage and session key feed each request.
     */
    Session session;

    public PacketSender(Session session) {
        if (session == null) {
            throw new IllegalArgumentException("Session object must not be null");
        }
        this.session = session;

    }

    /**
     * With a single thread, tasks run one after another, so no two requests from this sender
     * overlap.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Captures the credentials with each packet, so every queued send uses the values given when
     * it was queued.
     */
    class PacketSenderRunnable implements Runnable {
        String email;
        String password;
        Packet packet;

        PacketSenderRunnable(String email, String password, Packet packet) {
            this.email = email;
            this.password = password;
            this.packet = packet;
        }

        @Override
        public void run() {
            PacketSender.this.__sendPacket(packet, email, password);
        }
    }

    /**
     * Queues one task per packet, so an empty list queues nothing. A null list throws
     * NullPointerException here, on the calling thread.
     */
    public void sendPacket(List<Packet> packets, String email, String password) {
        for (Packet packet : packets) {
            executorService.execute(new PacketSenderRunnable(email, password, packet));
        }
    }

    public void sendPacket(Packet packet, String email, String password) {
        executorService.execute(new PacketSenderRunnable(email, password, packet));
    }

    /**
     * Runs on the executor thread, so a null packet throws IllegalArgumentException there rather
     * than to the sendPacket caller. A packet that yields no request counts as sent, with no
     * request made and neither storage nor offline mode touched.
     */
    private boolean __sendPacket(Packet packet, String email, String password) {
        if (packet == null) {
            throw new IllegalArgumentException("Packet cannot be null.");
        }
        boolean ok;
        String packetRequest = buildPacketRequest(packet);
        if (packetRequest == null) {
            // Nothing could be built from the packet; treat it as sent.
            ok = true;
        } else {
            JSONObject packetResponse = sendPacketRequest(packetRequest, email, password);
            ok = processPacketResponse(packetResponse, packet);
            // Both steps hang on the same result: success asks storage for a new packet, and
            // failure switches the session offline.
            if (ok) {
                session.getStorage().newPacket();
            }
            if (!ok) {
                session.switchToOfflineMode();
            }
        }
        return ok;
    }

    /**
     * Returns null when the packet has no content, is too short to hold a message, or
     * formatRequestJson fails; in each of these cases the caller treats the packet as sent.
     */
    private String buildPacketRequest(Packet packet) {
        String packetRequest = null;
        if (packet.read() != null) {
            String messages = formatMessagesArray(packet.read(), packet);
            if (messages != null) {
                packetRequest = formatRequestJson(messages, packet);
            }
        }
        return packetRequest;
    }

    /**
     * Any IOException is swallowed and yields null, which processPacketResponse treats as a failed
     * send.
     */
    JSONObject sendPacketRequest(String packetRequest, String email, String password) {
        JSONObject packetResponse = null;
        try {
            packetResponse = Network.sendRequest("device/messages", packetRequest, email, password);
        } catch (IOException e) {
        }
        return packetResponse;
    }

    /**
     * Packet text is a run of JSON objects, each followed by a comma. Text shorter than two
     * characters counts as empty: the packet is deleted and null is returned. Otherwise one
     * trailing comma is dropped and brackets are added, e.g. {"a":1},{"b":2}, becomes
     * [{"a":1},{"b":2}].
     */
    String formatMessagesArray(String jsonString, Packet packet) {
        String result;
        // Check if the packet is empty
        if (jsonString.length() < 2) {
            result = null;
            try {
                packet.delete();
            } catch (Exception e) {
                LibLog.e(TAG, "Failed to delete empty packet " + packet.name());
            }
        } else {
            // Remove last ','
            jsonString = jsonString.trim();
            int length = jsonString.length();
            if (jsonString.charAt(length - 1) == ',') {
                jsonString = jsonString.substring(0, length - 1);
            }

            // Add begin and end of array braces
            result = '[' + jsonString + ']';
        }
        return result;
    }

    /**
     * Builds the envelope with a placeholder string for messages, then swaps the quoted
     * placeholder for the raw array text. This embeds the messages as JSON rather than as an
     * escaped string. Any exception is logged and gives null.
     */
    String formatRequestJson(String jsonString, Packet packet) {
        String result = null;
        Storage storage = session.getStorage();
        try {
            Tree ptree = new Tree();
            ptree.setValue("session_key", session.getSessionKey());
            ptree.setValue("packet_id", packet.name());
            // The test cycle id is added only when storage has a test cycle.
            if (storage.getTestCycle() != null) {
                ptree.setValue("ut_test_cycle_id", storage.getTestCycle().getId());
            }
            ptree.setValue("messages", "#MESSAGES#");

            result = ptree.toMinifiedJSON();
            // The array text is inserted without parsing, so the request is valid JSON only if the
            // packet text already was.
            result = result.replace("\"#MESSAGES#\"", jsonString);

            Log.i(TAG, "packet ok");
            Log.i(TAG, "packet " + packet.name() + ", request length " + result.length());
        }
        catch (Exception e)
        {
            Log.w(TAG, "packet failed", e);
        }
        return result;

    }

    /**
     * Only an OK status can succeed, and then only if the attachment uploads succeed. BAD_SESSION,
     * INTERNAL_ERROR, any other status and a null response all return false.
     */
    private boolean processPacketResponse(JSONObject packetResponse, Packet packet) {
        boolean success = false;
        if (packetResponse == null) {
            LibLog.w(TAG, "Invalid response from the server while sending packet " + packet.name());
        } else {
            String status = retrievePacketResponseStatus(packetResponse);
            if (status.equals("OK")) {
                success = processSuccessfulPacketResponse(packetResponse, packet);
            } else if (status.equals("BAD_SESSION")) {
                success = processBadSessionPacketResponse(packetResponse);
            } else if (status.equals("INTERNAL_ERROR")) {
                LibLog.w(TAG, "Internal server error occurred while trying to send packet "
                        + packet.name());
            } else {
                LibLog.e(TAG, "Unexpected status response from the server: " + status);
            }
        }
        return success;
    }

    /**
     * If the status field cannot be read, INTERNAL_ERROR is used, so a malformed reply is logged
     * as a server error.
     */
    String retrievePacketResponseStatus(JSONObject packetResponse) {
        String result = "INTERNAL_ERROR";
        try {
            result = packetResponse.getString("status");
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Deletes the packet first, whatever happens to the uploads, and only logs a failed delete.
     * The result is true when upload_urls is missing or empty; otherwise it depends on every
     * listed message's attachments uploading.
     */
    boolean processSuccessfulPacketResponse(JSONObject packetResponse, Packet packet) {
        try {
            packet.delete();
        } catch (Exception e) {
            LibLog.e(TAG, "Failed to delete packet " + packet.name());
        }
        boolean success = true;
        JSONObject uploadUrls = packetResponse.optJSONObject("upload_urls");
        if (uploadUrls != null && uploadUrls.length() > 0) {
            success = sendAttachments(uploadUrls);
        }
        return success;
    }

    private boolean processBadSessionPacketResponse(JSONObject packetResponse) {
        // A 'BAD_SESSION' response indicates that a session key was not valid. Perhaps it has expired or it was not recognized by the server.
        LibLog.w(TAG, "BAD_SESSION received - removing session " + session.getSessionKey());
        // The session is discarded only when it is no longer active. An active session is kept,
        // and the send still counts as failed.
        if (!session.isActive()) {
            session.discard();
        }
        return false;
    }


    /**
     * A null list means there are no attachments; each failed delete is logged and the loop
     * carries on.
     */
    protected void deleteMessageAttachments(List<Attachment> attachments) {
        if (attachments != null) {
            for (Attachment attachment : attachments) {
                if (!attachment.delete()) {
                    LibLog.w(TAG, "Failed to delete attachment " + attachment);
                }
            }
        }
    }

    /**
     * Storage access is synchronized on this sender. An empty list is turned into null, so callers
     * test for null rather than for emptiness.
     */
    protected List<Attachment> obtainMessageAttachments(String messageId) {
        List<Attachment> attachments;
        synchronized (this) {
            attachments = session.getStorage().getAttachments(messageId);
        }

        if (attachments.isEmpty()) {
            attachments = null;
        }
        return attachments;
    }

    /**
     * Copies the screenshot into a mutable ARGB_8888 bitmap, since Canvas can only draw onto a
     * mutable bitmap. The overlay is drawn at the top-left corner, and both decoded source bitmaps
     * are recycled, leaving only the returned copy.
     */
    protected Bitmap mergeBitmaps(File screenShotFile, File overlayFile) {
        Bitmap screenShotBitmap = BitmapFactory.decodeFile(screenShotFile.getAbsolutePath());
        Bitmap newScreenshotBitmap = screenShotBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap overlayBitmap = BitmapFactory.decodeFile(overlayFile.getAbsolutePath());
        //Create the canvas, and draw the overlay on the screenshot
        Canvas canvas = new Canvas(newScreenshotBitmap);
        canvas.drawBitmap(overlayBitmap, 0, 0, new Paint());
        //Let the bitmaps be garbage-collected
        screenShotBitmap.recycle();
        overlayBitmap.recycle();
        return newScreenshotBitmap;
    }

    /**
     * Writes a PNG at quality 100 over the file. The stream is closed on every path, and false is
     * returned only when opening or compressing throws.
     */
    protected boolean writeBitmap(Bitmap bitmap, File screenShotFile) {
        FileOutputStream out = null;
        boolean success = true;

        try {
            out = new FileOutputStream(screenShotFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    // Sometimes the following values are a JSONArray instead of a String
    // for some packet. It means that we have to support both cases.
    protected JSONArray convertUploadUrls(JSONObject uploadUrls, String messageId)
            throws JSONException {
        JSONArray attachmentIds;
        // A single string id is wrapped into a one-element array, so both reply shapes reach
        // uploadFiles in the same form.
        if (uploadUrls.get(messageId) instanceof JSONArray) {
            attachmentIds = uploadUrls.getJSONArray(messageId);
        } else {
            String attachmentId = uploadUrls.getString(messageId);
            attachmentIds = new JSONArray();
            attachmentIds.put(attachmentId);
        }
        return attachmentIds;
    }

    /**
     * Merged screenshots replace the original screenshot files on disk before upload. Attachments
     * are deleted after a successful upload or when the message has none, and true is returned in
     * both cases.
     */
    protected boolean sendMessageAttachments(JSONObject uploadUrls, String messageId) throws JSONException {
        JSONArray attachmentIds = convertUploadUrls(uploadUrls, messageId);
        List<Attachment> attachments = obtainMessageAttachments(messageId);
        LibLog.d(TAG, "Uploading " + (attachments == null ? 0 : attachments.size()) + " attachments(s)");
        if (attachments != null && !attachments.isEmpty()) {

            //Merge overlays with screenshots
            for (Attachment attachment : attachments)
            {
                if (attachment.hasOverlay())
                {
                    Bitmap merged = mergeBitmaps(attachment.getScreenshot(), attachment.getOverlay());
                    writeBitmap(merged, attachment.getScreenshot());
                }
            }
            // An upload failure returns before the delete, so the message's attachments stay in
            // storage.
            if (!Network.uploadFiles(attachmentIds, attachments)) {
                LibLog.e(TAG, "Error while uploading attachments");
                return false;
            }
        }
        deleteMessageAttachments(attachments);
        return true;
    }

    /**
     * Stops at the first message whose upload fails, so later messages are not attempted. A JSON
     * error in any entry also returns false.
     */
    protected boolean sendAttachments(JSONObject uploadUrls) {
        try {
            @SuppressWarnings("rawtypes")
            Iterator messageIds = uploadUrls.keys();
            while (messageIds.hasNext()) {
                String messageId = messageIds.next().toString();
                if (!sendMessageAttachments(uploadUrls, messageId)) {
                    return false;
                }
                LibLog.d(TAG, "Uploaded attachments for message " + messageId);
            }
        } catch (JSONException e) {
            LibLog.e(TAG, "Error while parsing upload_urls section of server response");
            return false;
        }
        return true;
    }

}
