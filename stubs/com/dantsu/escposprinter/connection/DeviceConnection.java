// Stand-in for DantSu's ESC/POS thermal printer library (not served): a link to a printer that
// buffers what is written until send.
package com.dantsu.escposprinter.connection;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public abstract class DeviceConnection {
    protected OutputStream outputStream;
    /** What disconnect closes: the socket, or the stream itself. */
    protected Closeable link;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public abstract DeviceConnection connect() throws IOException;

    public DeviceConnection disconnect() {
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            // Closing a broken link changes nothing.
        }
        link = null;
        outputStream = null;
        return this;
    }

    public boolean isConnected() {
        return outputStream != null;
    }

    public void write(byte[] bytes) {
        data.write(bytes, 0, bytes.length);
    }

    public void send() throws IOException {
        send(0);
    }

    /** Sends what was written, connecting first if needed, then waits addWaitingTime ms for the printer. */
    public void send(int addWaitingTime) throws IOException {
        if (!isConnected()) {
            connect();
        }
        outputStream.write(data.toByteArray());
        outputStream.flush();
        data.reset();
        if (addWaitingTime > 0) {
            try {
                Thread.sleep(addWaitingTime);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
