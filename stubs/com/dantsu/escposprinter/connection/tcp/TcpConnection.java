// Stand-in for DantSu's ESC/POS thermal printer library (not served): a printer on a TCP socket.
package com.dantsu.escposprinter.connection.tcp;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TcpConnection extends DeviceConnection {
    private final String address;
    private final int port;
    private final int timeout;

    public TcpConnection(String address, int port, int timeout) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Failures throw IOException here, where DantSu's library throws EscPosConnectionException
     * instead.
     */
    @Override
    public TcpConnection connect() throws IOException {
        if (!isConnected()) {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), timeout);
            outputStream = socket.getOutputStream();
            link = socket;
        }
        return this;
    }
}
