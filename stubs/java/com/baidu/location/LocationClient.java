// Stand-in for the Baidu location SDK's LocationClient. The device position comes from the system
// property yipark.location = "lat,lng,city" (for example "39.915,116.404,北京市"); without it (or
// when it cannot be read) each fix is BDLocation.TypeCriteriaException, as with location turned off.
// Fixes reach the listeners on the main thread, again every scan span while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private int scanSpan;
    private boolean started;

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            BDLocation location = readPosition();
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
            if (started && scanSpan >= 1000) {
                handler.postDelayed(this, scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        scanSpan = option.scanSpan;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    private static BDLocation readPosition() {
        String setting = System.getProperty("yipark.location");
        if (setting != null) {
            String[] parts = setting.split(",", 3);
            if (parts.length == 3) {
                try {
                    return new BDLocation(BDLocation.TypeGpsLocation, Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()), parts[2].trim());
                } catch (NumberFormatException e) {
                    // Falls through to the "location off" answer below.
                }
            }
        }
        return new BDLocation(BDLocation.TypeCriteriaException, 0, 0, null);
    }
}
