// Stand-in for the Baidu Map SDK's BaiduMap: keeps overlays, the info window, the map status and listeners in
// memory (no rendering); a status change reaches the status listener, a tap on a marker the marker listener.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.Place;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    // reasons passed to onMapStatusChangeStart: a gesture, or the app's own call
    private static final int REASON_GESTURE = 1, REASON_DEVELOPER = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final MapView view;
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private MapStatus status = new MapStatus(Place.device(), 12);
    private InfoWindow infoWindow;
    private OnMarkerClickListener markerListener;
    private OnMapStatusChangeListener statusListener;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    MyLocationData myLocationData;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay o = options.create();
        o.map = this;
        overlays.add(o);
        return o;
    }

    void remove(Overlay o) {
        overlays.remove(o);
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        hideInfoWindow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus from = status, to = update.apply(from, view.getWidth(), view.getHeight());
        final OnMapStatusChangeListener l = statusListener;
        status = to;
        if (l != null) Place.post(() -> {
            l.onMapStatusChangeStart(from);
            l.onMapStatusChangeStart(from, REASON_DEVELOPER);
            l.onMapStatusChange(to);
            l.onMapStatusChangeFinish(to);
        });
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // The change applies at once, with no animation, unlike the SDK, which moves the map over
        // time; the listener still gets its four calls together in one posted batch.
        setMapStatus(update);
    }

    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        // The duration is ignored here.
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The info window's view is laid over the map's centre, so that its text is on screen. */
    public void showInfoWindow(InfoWindow w) {
        hideInfoWindow();
        infoWindow = w;
        if (w.view.getParent() != null) ((ViewGroup) w.view.getParent()).removeView(w.view);
        // The window's position and yOffset are ignored here, unlike the SDK, which anchors the
        // window above its point.
        view.addView(w.view, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) view.removeView(infoWindow.view);
        infoWindow = null;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
        statusListener = l;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener l) {
        markerListener = l;
    }

    // Web Mercator: a point as a fraction of the world square, and back
    static double[] world(LatLng p) {
        double s = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)};
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(90 - 360 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI, x * 360 - 180);
    }

    private double scale() {
        return 256 * Math.pow(2, status.zoom);
    }

    LatLng fromScreen(double x, double y) {
        double[] c = world(status.target);
        return fromWorld(c[0] + (x - view.getWidth() / 2.0) / scale(), c[1] + (y - view.getHeight() / 2.0) / scale());
    }

    void drag(float dx, float dy, boolean first) {
        MapStatus from = status;
        status = new MapStatus(fromScreen(view.getWidth() / 2.0 + dx, view.getHeight() / 2.0 + dy), from.zoom);
        if (statusListener == null) return;
        if (first) {
            statusListener.onMapStatusChangeStart(from);
            statusListener.onMapStatusChangeStart(from, REASON_GESTURE);
        }
        statusListener.onMapStatusChange(status);
    }

    void dragEnd() {
        if (statusListener != null) statusListener.onMapStatusChangeFinish(status);
    }

    /** A marker's icon stands above its point: a tap within that icon-sized circle hits the marker. */
    void tap(float x, float y) {
        double r = 24 * view.getResources().getDisplayMetrics().density;
        double[] c = world(status.target);
        for (int i = overlays.size() - 1; i >= 0 && markerListener != null; i--) {
            Overlay o = overlays.get(i);
            LatLng p = o instanceof Marker ? ((Marker) o).getPosition() : null;
            if (p == null) continue;
            double[] w = world(p);
            double px = (w[0] - c[0]) * scale() + view.getWidth() / 2.0, py = (w[1] - c[1]) * scale() + view.getHeight() / 2.0;
            if (Math.hypot(px - x, py - r - y) < r) {
                // The listener's boolean return value is ignored here.
                markerListener.onMarkerClick((Marker) o);
                return;
            }
        }
    }
}
