package com.norvavo.android.session.packet;

import com.norvavo.android.auth.AuthStorage;
import com.norvavo.android.inject.AppInjector;
import com.norvavo.android.session.PacketSender;

/**
 * Hands packets to the sender with the stored credentials; the sender uploads them one at a time
 * in the order they were put.
 */
public class PacketUploader {

    private final PacketSender sender;

    public PacketUploader(PacketSender sender) {
        this.sender = sender;
    }

    public void put(Packet packet) {
        AuthStorage auth = AppInjector.getInstance(AuthStorage.class);
        sender.sendPacket(packet, auth.getUsername(), auth.getPassword());
    }
}
