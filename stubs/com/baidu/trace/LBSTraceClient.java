// Stand-in for the Baidu trace SDK's LBSTraceClient: while a trace runs, the device point (the LocationClient
// stand-in's setting) is gathered for its entity, at most once per gather interval, when the client is used; the
// points are kept per entity in memory and the real-time, entity-list and history queries answer from them.
package com.baidu.trace;

import android.content.Context;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LBSTraceClient {
    /**
     * Shared by every client in the process and kept only in memory, so points vanish when the
     * process ends; the SDK stores them with its trace service.
     */
    private static final Map<String, List<TraceLocation>> POINTS = new HashMap<>();
    private Trace trace;
    private int gatherSeconds = 5;
    private OnTrackListener trackListener;

    public LBSTraceClient(Context context) {
    }

    public void setOnTrackListener(OnTrackListener l) {
        trackListener = l;
    }

    /**
     * Only the gather interval is kept; the pack interval, which in the SDK sets how often
     * gathered points are sent, is ignored.
     */
    public void setInterval(int gatherSeconds, int packSeconds) {
        this.gatherSeconds = gatherSeconds;
    }

    public void setProtocolType(int type) {
    }

    /**
     * Succeeds at once with no service check and calls the listener before returning, where the
     * SDK answers asynchronously.
     */
    public void startTrace(Trace t, OnStartTraceListener l) {
        trace = t;
        gather(true);
        l.onTraceCallback(0, "开启轨迹服务成功");
    }

    public void stopTrace(Trace t, OnStopTraceListener l) {
        if (trace == null) {
            l.onStopTraceFailed(1, "轨迹服务未开启");
            return;
        }
        gather(true);
        trace = null;
        l.onStopTraceSuccess();
    }

    public void onDestroy() {
        trace = null;
    }

    /** The device's point now, kept for the running trace's entity if due; speed (km/h) and heading from the last one. */
    private TraceLocation gather(boolean force) {
        LatLng p = Place.device();
        TraceLocation loc = new TraceLocation();
        loc.latitude = p.latitude;
        loc.longitude = p.longitude;
        loc.coordType = 3;
        loc.time = System.currentTimeMillis() / 1000;
        Trace t = trace;
        if (t == null) return loc;
        synchronized (POINTS) {
            List<TraceLocation> list = POINTS.computeIfAbsent(t.entityName, k -> new ArrayList<>());
            TraceLocation last = list.isEmpty() ? null : list.get(list.size() - 1);
            if (last != null) {
                double m = Place.metres(new LatLng(last.latitude, last.longitude), p);
                if (loc.time > last.time) loc.speed = (float) (m / (loc.time - last.time) * 3.6);
                loc.direction = m == 0 ? last.direction : (float) ((Math.toDegrees(Math.atan2((p.longitude - last.longitude)
                        * Math.cos(Math.toRadians(p.latitude)), p.latitude - last.latitude)) + 360) % 360);
            }
            if (force || last == null || loc.time - last.time >= gatherSeconds) list.add(loc);
        }
        return loc;
    }

    private static Map<String, Object> json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static <T> List<T> page(List<T> all, int pageSize, int pageIndex) {
        int from = Math.min(all.size(), Math.max(0, (pageIndex - 1) * pageSize));
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    public void queryRealtimeLoc(long serviceId, OnEntityListener l) {
        l.onReceiveLocation(gather(false));
    }

    /** Entities named (comma separated) whose last point is not older than activeTime (s). */
    public void queryEntityList(long serviceId, String entityNames, String columnKey, int returnType, int activeTime,
                                int pageSize, int pageIndex, OnEntityListener l) {
        gather(false);
        List<Object> entities = new ArrayList<>();
        synchronized (POINTS) {
            for (String name : entityNames.split(",")) {
                List<TraceLocation> list = POINTS.get(name.trim());
                TraceLocation last = list == null ? null : list.get(list.size() - 1);
                if (last != null && last.time >= activeTime) entities.add(json("entity_name", name.trim(), "realtime_point",
                        json("location", new double[]{last.longitude, last.latitude}, "loc_time", last.time)));
            }
        }
        List<Object> shown = page(entities, pageSize, pageIndex);
        l.onQueryEntityListCallback(new Gson().toJson(json("status", 0, "size", shown.size(), "total", entities.size(), "entities", shown)));
    }

    /** The entity's points between startTime and endTime (s), with the length of the track through them. */
    public void queryHistoryTrack(long serviceId, String entity, int simpleReturn, int isProcessed, String processOption,
                                  int startTime, int endTime, int pageSize, int pageIndex, OnTrackListener l) {
        // simpleReturn, isProcessed and processOption are ignored, so the distance is a
        // straight-line sum over raw points rather than a processed track.
        List<Object> points = new ArrayList<>();
        double distance = 0;
        TraceLocation prev = null;
        synchronized (POINTS) {
            for (TraceLocation t : POINTS.getOrDefault(entity, Collections.<TraceLocation>emptyList())) {
                if (t.time < startTime || t.time > endTime) continue;
                if (prev != null) distance += Place.metres(new LatLng(prev.latitude, prev.longitude), new LatLng(t.latitude, t.longitude));
                prev = t;
                points.add(json("location", new double[]{t.longitude, t.latitude}, "create_time", t.time));
            }
        }
        List<Object> shown = page(points, pageSize, pageIndex);
        l.onQueryHistoryTrackCallback(new Gson().toJson(json("status", 0, "size", shown.size(), "total", points.size(),
                "entity_name", entity, "distance", distance, "points", shown)));
    }
}
