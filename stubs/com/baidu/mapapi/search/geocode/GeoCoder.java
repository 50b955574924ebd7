// Stand-in for the Baidu Map SDK's GeoCoder, over the place list: an address gives the first place it names in the
// city, a point gives the nearest place; the answer comes later on the main thread, to the listener set by then.
package com.baidu.mapapi.search.geocode;

import com.baidu.Place;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Collections;
import java.util.List;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) {
        listener = l;
    }

    public boolean geocode(GeoCodeOption option) {
        List<Place> found = Place.match(option.city, option.address);
        GeoCodeResult r = new GeoCodeResult();
        if (found.isEmpty()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else r.location = found.get(0).latLng();
        Place.post(() -> {
            if (listener != null) listener.onGetGeoCodeResult(r);
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        Place p = option.location == null ? null : Place.nearest(option.location);
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        if (p == null) {
            r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo poi = new PoiInfo();
            poi.name = p.name;
            r.poiList = Collections.singletonList(poi);
            r.address = p.address;
            r.location = option.location;
        }
        Place.post(() -> {
            if (listener != null) listener.onGetReverseGeoCodeResult(r);
        });
        return true;
    }
}
