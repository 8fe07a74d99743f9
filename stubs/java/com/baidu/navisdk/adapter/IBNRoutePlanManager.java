// Stand-in for the Baidu navigation SDK's IBNRoutePlanManager: planning a route to navigate.
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {
    /** Answers through handler: 1000 (planning started), then 8000 (ready to guide) or 1003 (failed). */
    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extra, Handler handler);
}
