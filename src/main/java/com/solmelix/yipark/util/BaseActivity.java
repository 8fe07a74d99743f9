/*
 * Registers each subclass instance with ActivityCollector from onCreate until onDestroy, so
 * finishAll can reach every open screen built on it.
 */
package com.solmelix.yipark.util;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 所有登记到 ActivityCollector 的活动的父类
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }
}
