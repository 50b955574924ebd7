// Stand-in for the Baidu Map SDK's MyLocationData: the "my location" values kept by the BaiduMap stand-in.
package com.baidu.mapapi.map;

public class MyLocationData {
    float accuracy, direction;
    double latitude, longitude;
    int satellitesNum;

    public static class Builder {
        private final MyLocationData d = new MyLocationData();

        public Builder accuracy(float v) {
            d.accuracy = v;
            return this;
        }

        public Builder direction(float v) {
            d.direction = v;
            return this;
        }

        public Builder latitude(double v) {
            d.latitude = v;
            return this;
        }

        public Builder longitude(double v) {
            d.longitude = v;
            return this;
        }

        public Builder satellitesNum(int v) {
            d.satellitesNum = v;
            return this;
        }

        /**
         * Returns its own object, which later setters still change; the SDK builds a new object.
         */
        public MyLocationData build() {
            return d;
        }
    }
}
