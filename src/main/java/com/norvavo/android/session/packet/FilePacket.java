package com.norvavo.android.session.packet;

import com.norvavo.android.util.Files;

import java.io.File;

/**
 * A packet kept in a "messages_<random>" file of the session directory.
 */
public class FilePacket implements Packet {

    private final File file;

    public FilePacket(File file) {
        this.file = file;
    }

    @Override
    public String read() {
        return Files.readFile(file, 0L);
    }

    @Override
    public boolean delete() {
        return file.delete();
    }

    @Override
    public String name() {
        return file.getName();
    }
}
