// Stand-in for Epson's ePOS2 SDK (not served): finds network printers by their raw print port.
// Every host of the local IPv4 networks is tried on TCP port 9100 unless the filter names a
// broadcast address other than 255.255.255.255, whose /24 network is tried instead; the system
// properties epos2.discovery.hosts (comma separated) and epos2.discovery.port override both.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Discovery {
    private static final int CONNECT_TIMEOUT_MS = 300;
    private static Thread search;

    public static synchronized void start(Context context, FilterOption filterOption, DiscoveryListener listener) throws Epos2Exception {
        if (filterOption == null || listener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        if (search != null) {
            throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        }
        // Unlike Epson's SDK, which has printers announce themselves, this stub counts any host
        // that accepts a TCP connection as a printer and ignores every filter setting but the
        // broadcast address.
        int port = Integer.getInteger("epos2.discovery.port", 9100);
        List<String> hosts = hosts(filterOption.getBroadcast());
        search = new Thread(() -> {
            for (String host : hosts) {
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
                    String name = InetAddress.getByName(host).getHostName();
                    // The name comes from a DNS lookup and the MAC address stays empty, where the
                    // SDK reports the printer's model name and MAC.
                    listener.onDiscovery(new DeviceInfo(name, host, "", "TCP:" + host));
                } catch (IOException e) {
                    // Nothing answers there.
                }
            }
        });
        search.start();
    }

    public static synchronized void stop() throws Epos2Exception {
        if (search == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        }
        search.interrupt();
        search = null;
    }

    private static List<String> hosts(String broadcast) {
        String given = System.getProperty("epos2.discovery.hosts");
        if (given != null) {
            List<String> hosts = new ArrayList<>();
            for (String host : given.split(",")) {
                hosts.add(host.trim());
            }
            return hosts;
        }
        List<String> networks = new ArrayList<>();
        if (!"255.255.255.255".equals(broadcast)) {
            networks.add(broadcast.substring(0, broadcast.lastIndexOf('.') + 1));
        } else {
            try {
                for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InterfaceAddress address : networkInterface.getInterfaceAddresses()) {
                        if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress()) {
                            String ip = address.getAddress().getHostAddress();
                            networks.add(ip.substring(0, ip.lastIndexOf('.') + 1));
                        }
                    }
                }
            } catch (IOException e) {
                // No network to search.
            }
        }
        List<String> hosts = new ArrayList<>();
        for (String network : networks) {
            for (int i = 1; i < 255; i++) {
                hosts.add(network + i);
            }
        }
        return hosts;
    }
}
