/*
 * Shows a static screen by inflating one layout in onCreate; it holds no state, handles no input
 * and makes no requests.
 */
package com.solmelix.yipark.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solmelix.yipark.R;

public class AgreemeAndPrivacyStatementActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreeme_and_privacy_statement_layout);
    }
}
