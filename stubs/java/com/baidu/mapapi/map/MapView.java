// Stand-in for the Baidu map SDK's MapView: a plain view (no tiles) showing each marker as a small
// clickable image of its icon, placed by a linear projection around the map centre
// (256 * 2^zoom pixels per 360 degrees); a click calls the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);

    /** Rebuilds the marker images from the map's overlays; runs on the main thread. */
    final Runnable showOverlays = new Runnable() {
        @Override
        public void run() {
            removeAllViews();
            for (Overlay overlay : map.overlays) {
                final Marker marker = (Marker) overlay;
                ImageView image = new ImageView(getContext());
                image.setImageResource(marker.icon.resourceId);
                image.setTag(marker);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaiduMap.OnMarkerClickListener listener = map.markerClickListener;
                        if (listener != null) {
                            listener.onMarkerClick(marker);
                        }
                    }
                });
                addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
        }
    };

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        MapStatus status = map.status;
        double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = (Marker) child.getTag();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = (int) ((right - left) / 2.0
                    + (marker.position.longitude - status.target.longitude) * pixelsPerDegree - marker.anchorX * w);
            int y = (int) ((bottom - top) / 2.0
                    - (marker.position.latitude - status.target.latitude) * pixelsPerDegree - marker.anchorY * h);
            child.layout(x, y, x + w, y + h);
        }
    }

    // Nothing runs in the background of this stand-in, so pausing and resuming change nothing.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
        removeAllViews();
    }
}
