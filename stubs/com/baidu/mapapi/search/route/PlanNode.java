// Stand-in for the Baidu Map SDK's PlanNode: a route end, a point or a place name looked up in the place list.
package com.baidu.mapapi.search.route;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PlanNode {
    private final LatLng location;
    private final String city, place;

    private PlanNode(LatLng location, String city, String place) {
        this.location = location;
        this.city = city;
        this.place = place;
    }

    public static PlanNode withLocation(LatLng location) {
        return new PlanNode(location, null, null);
    }

    public static PlanNode withCityNameAndPlaceName(String city, String place) {
        return new PlanNode(null, city, place);
    }

    LatLng resolve() {
        if (location != null) return location;
        List<Place> found = Place.match(city, place);
        return found.isEmpty() ? null : found.get(0).latLng();
    }
}
