// Stand-in for Epson's ePOS2 SDK (not served): a printer found on the network.
package com.epson.epos2.discovery;

public class DeviceInfo {
    private final String deviceName;
    private final String ipAddress;
    private final String macAddress;
    private final String target;

    DeviceInfo(String deviceName, String ipAddress, String macAddress, String target) {
        this.deviceName = deviceName;
        this.ipAddress = ipAddress;
        this.macAddress = macAddress;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getTarget() {
        return target;
    }
}
