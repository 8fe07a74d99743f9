// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status and the overlays of a MapView;
// no tiles are drawn. Overlays may be added from any thread; the view is updated on the main thread.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        /** reason 3: the change was asked for by the app (animateMapStatus). */
        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    volatile OnMarkerClickListener markerClickListener;
    private volatile OnMapStatusChangeListener statusChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MapView view;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** No tiles are drawn, so the map type changes nothing. */
    public void setMapType(int type) {
    }

    /** No location layer is drawn (the app marks the position with a marker of its own). */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        showOverlays();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        showOverlays();
    }

    /** One rebuild of the marker images on the main thread, however many changes came before it. */
    private void showOverlays() {
        handler.removeCallbacks(view.showOverlays);
        handler.post(view.showOverlays);
    }

    /** Moves the centre and zoom on the main thread and tells the status change listener. */
    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MapStatus old = status;
                status = new MapStatus(update.status.target != null ? update.status.target : old.target,
                        Float.isNaN(update.status.zoom) ? old.zoom : update.status.zoom);
                OnMapStatusChangeListener listener = statusChangeListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(old);
                    listener.onMapStatusChangeStart(old, 3);
                }
                view.requestLayout();
                if (listener != null) {
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        overlays.clear();
        statusChangeListener = null;
        markerClickListener = null;
    }
}
