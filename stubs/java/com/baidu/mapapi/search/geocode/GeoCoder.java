// Stand-in for the Baidu search SDK's GeoCoder: geocoding over the place list baidu-places.csv
// (on the class path; lines "name,city,latitude,longitude" after a header line). An address matches
// the first place in its city whose name contains it or is contained in it; reverse geocoding names
// the nearest place. Results reach the listener set at the time of asking, on the main thread, also
// when the GeoCoder is destroyed right after asking.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private static List<String[]> places;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        String city = cityName(option.city);
        for (String[] place : places()) {
            if ((city.isEmpty() || cityName(place[1]).equals(city)) && option.address != null
                    && !option.address.isEmpty()
                    && (place[0].contains(option.address) || option.address.contains(place[0]))) {
                result.location = new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3]));
                break;
            }
        }
        if (result.location == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        final OnGetGeoCoderResultListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        double nearest = Double.MAX_VALUE;
        for (String[] place : places()) {
            double d = DistanceUtil.getDistance(option.location,
                    new LatLng(Double.parseDouble(place[2]), Double.parseDouble(place[3])));
            if (d < nearest) {
                nearest = d;
                result.address = place[1] + place[0];
            }
        }
        if (result.address == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        final OnGetGeoCoderResultListener l = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    /** Results already asked for are still delivered. */
    public void destroy() {
        listener = null;
    }

    /** "北京市" and "北京" name the same city. */
    private static String cityName(String city) {
        if (city == null) {
            return "";
        }
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static synchronized List<String[]> places() {
        if (places == null) {
            places = new ArrayList<>();
            InputStream in = GeoCoder.class.getClassLoader().getResourceAsStream("baidu-places.csv");
            if (in != null) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    reader.readLine();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        String[] place = line.trim().split(",");
                        if (place.length == 4) {
                            places.add(place);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return places;
    }
}
