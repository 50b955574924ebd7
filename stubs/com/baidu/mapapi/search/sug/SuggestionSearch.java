// Stand-in for the Baidu Map SDK's SuggestionSearch: the listed places of the city whose name matches the keyword,
// answered later on the main thread.
package com.baidu.mapapi.search.sug;

import com.baidu.Place;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) {
        listener = l;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<>();
        for (Place p : Place.match(option.city, option.keyword)) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = p.name;
            info.city = p.city;
            info.district = p.district;
            info.pt = p.latLng();
            list.add(info);
        }
        SuggestionResult r = new SuggestionResult();
        if (list.isEmpty()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else r.suggestions = list;
        Place.post(() -> {
            if (listener != null) listener.onGetSuggestionResult(r);
        });
        return true;
    }

    /**
     * Only drops the listener, so answers still queued are discarded; the SDK's destroy also
     * releases the search object.
     */
    public void destroy() {
        listener = null;
    }
}
