// Stand-in for Epson's ePOS2 SDK (not served): what a discovery looks for.
package com.epson.epos2.discovery;

public class FilterOption {
    /**
     * Discovery reads only the broadcast; the other settings change nothing here.
     */
    private int portType;
    private String broadcast = "255.255.255.255";
    private int deviceModel;
    private int epsonFilter;
    private int deviceType;

    public void setPortType(int portType) {
        this.portType = portType;
    }

    public void setBroadcast(String broadcast) {
        this.broadcast = broadcast;
    }

    public void setDeviceModel(int deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    String getBroadcast() {
        return broadcast;
    }
}
