// Stand-in for the Baidu trace SDK's TraceLocation: a trace point (coordType 3 = bd09ll for gathered points).
package com.baidu.trace;

public class TraceLocation {
    double latitude, longitude;
    float direction, speed;
    int coordType;
    long time;

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getCoordType() {
        return coordType;
    }

    public float getDirection() {
        return direction;
    }

    public float getSpeed() {
        return speed;
    }
}
