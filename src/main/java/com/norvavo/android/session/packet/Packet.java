package com.norvavo.android.session.packet;

/**
 * A batch of stored messages waiting for upload.
 */
public interface Packet {

    /**
     * The stored messages, each followed by a comma, or null when they cannot be read.
     */
    String read();

    boolean delete();

    /**
     * Identifies the packet to the service, so a packet sent twice is known as one.
     */
    String name();
}
