/*
 * Runs a loopback TCP listener on a free port. A background thread accepts connections one after
 * another, appends every byte it reads to one shared buffer, and releases a semaphore permit as
 * each connection ends. Tests point code at port(), then call received(n) to block until n more
 * connections have closed before copying everything collected so far. indexOf searches that output
 * for byte sequences. close stops the listener, which ends the accept loop.
 */
package com.daltemex.printing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** A printer stood in by a listener on this machine: keeps every byte that each connection sends. */
public class FakeNetworkPrinter implements AutoCloseable {
    /**
     * Port 0 asks the system for any free port, and 50 is the backlog. Binding to loopback keeps
     * the listener reachable only from this machine.
     */
    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Holds one permit per finished connection. A failed accept after close also adds one.
     * received consumes permits, so each call waits for connections beyond those already counted.
     */
    private final Semaphore closedConnections = new Semaphore(0);

    public FakeNetworkPrinter() throws IOException {
        Thread thread = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    // Reads until the client closes its side, at which point read returns -1.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        // Locked because received(int) copies this buffer from the test thread.
                        synchronized (received) {
                            received.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    // The listener was closed.
                }
                // The permit is released only after try-with-resources has closed the socket. So
                // once a test's acquire succeeds, all of that connection's bytes are already in
                // the buffer.
                closedConnections.release();
            }
        });
        // The thread is a daemon so that a listener still blocked in accept does not keep the JVM
        // running.
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** What was received once the given number of connections have closed. */
    public byte[] received(int connections) throws InterruptedException {
        // All the permits are taken in one step, with a wait of at most 20 seconds. The bytes
        // returned cover every connection so far, not just the last n.
        if (!closedConnections.tryAcquire(connections, 20, TimeUnit.SECONDS)) {
            throw new AssertionError("the printer saw fewer than " + connections + " connections close");
        }
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** Where the sequence first appears at or after from, or -1. */
    public static int indexOf(byte[] data, int from, int... sequence) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - sequence.length; i++) {
            for (int j = 0; j < sequence.length; j++) {
                if (data[i + j] != (byte) sequence[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
