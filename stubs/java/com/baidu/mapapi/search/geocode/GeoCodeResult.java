// Stand-in for the Baidu search SDK's GeoCodeResult: the point found for an address.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    LatLng location;

    /** null when nothing was found (error is then RESULT_NOT_FOUND). */
    public LatLng getLocation() {
        return location;
    }
}
