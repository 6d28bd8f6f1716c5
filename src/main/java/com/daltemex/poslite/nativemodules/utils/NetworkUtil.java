package com.daltemex.poslite.nativemodules.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkUtil {
    /** The reachability probe's target; the system properties point it elsewhere, such as this machine. */
    private static final String PROBE_HOST = "connectivitycheck.gstatic.com";
    private static final int PROBE_PORT = 80;
    private static final int PROBE_TIMEOUT_MS = 1500;

    /** Whether the active network reports connected. */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /** Blocks until a TCP connection to the probe's target opens or fails. */
    public static boolean isInternetAvailable() {
        String host = System.getProperty("poslite.reachability.host", PROBE_HOST);
        int port = Integer.getInteger("poslite.reachability.port", PROBE_PORT);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), PROBE_TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
