// Stand-in for Bixolon's SDK (not served): finds network printers by their raw print port. Every
// host of the local IPv4 networks is tried on TCP port 9100; the system properties
// bxl.search.hosts (comma separated) and bxl.search.port point the search elsewhere.
package com.bxl.config.util;

import android.content.Context;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jpos.JposConst;
import jpos.JposException;

public class BXLNetwork {
    private static int searchSeconds = 5;
    private static float connectTimeoutSeconds = 1.0F;

    /** The longest a search may take, and how long each host has to answer. */
    public static void setWifiSearchOption(int searchSeconds, float connectTimeoutSeconds) {
        BXLNetwork.searchSeconds = searchSeconds;
        BXLNetwork.connectTimeoutSeconds = connectTimeoutSeconds;
    }

    /** The addresses that answered, each as "ip:port"; searchType is not used. */
    public static Set<CharSequence> getNetworkPrinters(Context context, int searchType) throws JposException {
        int port = Integer.getInteger("bxl.search.port", 9100);
        long deadline = System.currentTimeMillis() + searchSeconds * 1000L;
        Set<CharSequence> found = new LinkedHashSet<>();
        for (String host : hosts()) {
            if (System.currentTimeMillis() > deadline) {
                break;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), Math.round(connectTimeoutSeconds * 1000));
                found.add(host + ":" + port);
            } catch (IOException e) {
                // Nothing answers there.
            }
        }
        return found;
    }

    private static List<String> hosts() throws JposException {
        List<String> hosts = new ArrayList<>();
        String given = System.getProperty("bxl.search.hosts");
        if (given != null) {
            for (String host : given.split(",")) {
                hosts.add(host.trim());
            }
            return hosts;
        }
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress()) {
                        String ip = address.getAddress().getHostAddress();
                        for (int i = 1; i < 255; i++) {
                            hosts.add(ip.substring(0, ip.lastIndexOf('.') + 1) + i);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new JposException(JposConst.JPOS_E_FAILURE, "No network to search", e);
        }
        return hosts;
    }
}
