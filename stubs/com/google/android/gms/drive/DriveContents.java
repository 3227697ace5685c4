package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for a Drive item's contents: new contents collect what is written to them; opened
 * contents read the stored bytes.
 */
public class DriveContents {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final byte[] stored;

    DriveContents(byte[] stored) {
        this.stored = stored;
    }

    public InputStream getInputStream() {
        return new ByteArrayInputStream(stored == null ? written.toByteArray() : stored);
    }

    public OutputStream getOutputStream() {
        return written;
    }

    byte[] bytes() {
        return written.toByteArray();
    }
}
