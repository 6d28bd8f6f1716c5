package com.daltemex.printing.NativeModulesClasses.modals.print;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A printer reached over a raw TCP socket (port 9100 on most network printers). The socket opens
 * when the printer is made, so an unreachable printer throws at once.
 */
public class NetworkPrinter {
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final Socket socket = new Socket();
    private final OutputStream output;

    public NetworkPrinter(String ip, int port) throws IOException {
        socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
        output = socket.getOutputStream();
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void write(byte[] bytes) throws IOException {
        output.write(bytes);
        output.flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}
