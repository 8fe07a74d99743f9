/*
 * Hosts the navigation SDK's route guidance screen. The view that the SDK's route guide manager
 * builds becomes the content, and each lifecycle callback calls super first and then the matching
 * method on that manager, so the guidance view follows the activity's state.
 */
package com.solmelix.yipark.activity.index.activity.BNavi;

import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;
import com.solmelix.yipark.util.BaseActivity;

/**
 * 导航诱导页面：显示导航SDK的诱导视图，并把生命周期和返回键交给它
 */
public class BNaviGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this, null);
        setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaiduNaviManagerFactory.getRouteGuideManager().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaiduNaviManagerFactory.getRouteGuideManager().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaiduNaviManagerFactory.getRouteGuideManager().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        BaiduNaviManagerFactory.getRouteGuideManager().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy(false);
    }

    /**
     * super.onBackPressed is not called, so the activity does not finish on its own here; leaving
     * depends entirely on the SDK call below.
     */
    @Override
    public void onBackPressed() {
        // 退出导航由SDK处理 (结束本页面)
        BaiduNaviManagerFactory.getRouteGuideManager().onBackPressed(false);
    }
}
