// Stand-in for the Baidu navigation SDK's BaiduNaviManagerFactory. Setup always succeeds (auth
// status 0), voice setup does nothing, route planning answers 1000 then 8000 through the caller's
// Handler (1003 when a node is at 0,0), and the route guide shows a plain view naming the start, the
// end and the straight-line distance between them.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;
import java.util.Locale;

public class BaiduNaviManagerFactory {
    private static volatile boolean inited;
    private static volatile BNRoutePlanNode start;
    private static volatile BNRoutePlanNode end;

    private static final IBaiduNaviManager NAVI_MANAGER = new IBaiduNaviManager() {
        @Override
        public boolean isInited() {
            return inited;
        }

        @Override
        public void init(Context context, String sdcardRootPath, String appFolderName, final INaviInitListener listener) {
            listener.initStart();
            // Unlike the real SDK, which checks the app's authorization before it reports a status
            // and can end in initFailed, this stub never checks anything and always reports status
            // 0 and success on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthResult(0, "success");
                    inited = true;
                    listener.initSuccess();
                }
            });
        }

        @Override
        public void enableOutLog(boolean enable) {
            // The stand-in writes no log of its own.
        }
    };

    private static final IBNTTSManager TTS_MANAGER = new IBNTTSManager() {
        @Override
        public void initTTS(Context context, String sdcardRootPath, String appFolderName, String appId) {
            // No voice guidance in the stand-in.
        }
    };

    private static final IBNRoutePlanManager ROUTE_PLAN_MANAGER = new IBNRoutePlanManager() {
        @Override
        public void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle extra, Handler handler) {
            handler.sendEmptyMessage(1000);
            for (BNRoutePlanNode node : nodes) {
                // In the real SDK, planning can also fail for other reasons, such as an
                // unreachable route or no network. This stub fails only when a node lies exactly
                // at 0,0.
                if (node.getLatitude() == 0 && node.getLongitude() == 0) {
                    handler.sendEmptyMessage(1003);
                    return;
                }
            }
            start = nodes.get(0);
            end = nodes.get(nodes.size() - 1);
            handler.sendEmptyMessage(8000);
        }
    };

    private static final IBNRouteGuideManager ROUTE_GUIDE_MANAGER = new IBNRouteGuideManager() {
        private Activity activity;

        @Override
        public View onCreate(Activity activity, Object listener) {
            this.activity = activity;
            TextView view = new TextView(activity);
            view.setPadding(40, 40, 40, 40);
            view.setTextSize(18);
            BNRoutePlanNode s = start;
            BNRoutePlanNode e = end;
            if (s == null || e == null) {
                view.setText("未规划路线");
            } else {
                double metres = DistanceUtil.getDistance(new LatLng(s.getLatitude(), s.getLongitude()),
                        new LatLng(e.getLatitude(), e.getLongitude()));
                view.setText(String.format(Locale.CHINA, "起点：%.6f, %.6f\n终点：%.6f, %.6f\n直线距离：%s",
                        s.getLatitude(), s.getLongitude(), e.getLatitude(), e.getLongitude(),
                        metres < 1000 ? Math.round(metres) + "米" : String.format(Locale.CHINA, "%.1f公里", metres / 1000)));
            }
            return view;
        }

        // Nothing runs in the stand-in's guidance, so these lifecycle steps change nothing.
        @Override
        public void onStart() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDestroy(boolean flag) {
            activity = null;
        }

        @Override
        public void onBackPressed(boolean confirm) {
            Activity a = activity;
            if (a != null) {
                a.finish();
            }
        }
    };

    public static IBaiduNaviManager getBaiduNaviManager() {
        return NAVI_MANAGER;
    }

    public static IBNTTSManager getTTSManager() {
        return TTS_MANAGER;
    }

    public static IBNRoutePlanManager getRoutePlanManager() {
        return ROUTE_PLAN_MANAGER;
    }

    public static IBNRouteGuideManager getRouteGuideManager() {
        return ROUTE_GUIDE_MANAGER;
    }
}
