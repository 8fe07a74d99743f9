// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: a start or end point of a route.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    private final double latitude;
    private final double longitude;

    BNRoutePlanNode(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public static class Builder {
        private double latitude;
        private double longitude;

        public Builder latitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder longitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        /** All points here are taken as bd09ll (type 3), as the map and location stand-ins give them. */
        public Builder coordinateType(int type) {
            return this;
        }

        public BNRoutePlanNode build() {
            return new BNRoutePlanNode(latitude, longitude);
        }
    }
}
