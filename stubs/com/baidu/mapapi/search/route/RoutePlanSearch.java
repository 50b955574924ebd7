// Stand-in for the Baidu Map SDK's RoutePlanSearch: a driving route is the straight line between its ends, its
// duration from an assumed 30 km/h; the answer comes later on the main thread.
package com.baidu.mapapi.search.route;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private static final double SPEED = 30 / 3.6;
    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener l) {
        listener = l;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        LatLng a = option.from == null ? null : option.from.resolve(), b = option.to == null ? null : option.to.resolve();
        DrivingRouteResult r = new DrivingRouteResult();
        if (a == null || b == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int metres = (int) Math.round(Place.metres(a, b));
            r.getRouteLines().add(new DrivingRouteLine(a, b, metres, (int) Math.round(metres / SPEED)));
        }
        Place.post(() -> {
            if (listener != null) listener.onGetDrivingRouteResult(r);
        });
        return true;
    }
}
