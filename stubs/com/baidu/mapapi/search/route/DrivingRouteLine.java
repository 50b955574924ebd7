// Stand-in for the Baidu Map SDK's DrivingRouteLine: one step, the straight line between the two ends.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    public static class DrivingStep {
        private final List<LatLng> wayPoints;

        DrivingStep(List<LatLng> wayPoints) {
            this.wayPoints = wayPoints;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }

    DrivingRouteLine(LatLng from, LatLng to, int distance, int duration) {
        super(Collections.singletonList(new DrivingStep(Arrays.asList(from, to))), distance, duration);
    }
}
