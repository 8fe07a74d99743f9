/*
 * Shows a static notice screen: onCreate only inflates activity_daojian_provision_layout, with no
 * data loading or click handling.
 */
package com.solmelix.yipark.activity.index.activity.discountCard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solmelix.yipark.R;

/**
 * 描述：到简代办服务用户须知
 */
public class DaoJianProvisionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daojian_provision_layout);
    }
}
