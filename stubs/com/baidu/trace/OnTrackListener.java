// Stand-in for the Baidu trace SDK's OnTrackListener: receives history track answers (JSON).
package com.baidu.trace;

import java.util.Map;

public abstract class OnTrackListener {
    public abstract void onRequestFailedCallback(String message);

    public void onQueryHistoryTrackCallback(String message) {
    }

    public Map<String, String> onTrackAttrCallback() {
        return null;
    }

    public void onQueryDistanceCallback(String message) {
    }
}
