// Stand-in for Epson's ePOS2 SDK (not served): told of each printer found.
package com.epson.epos2.discovery;

public interface DiscoveryListener {
    void onDiscovery(DeviceInfo deviceInfo);
}
