// Stand-in for the Baidu Location SDK's LocationClientOption: only the scan span changes what the stand-in does
// (fixes are always bd09ll network fixes with an address).
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String type) {
    }

    public void setAddrType(String type) {
    }

    public void setScanSpan(int ms) {
        scanSpan = ms;
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setNeedDeviceDirect(boolean need) {
    }
}
