/*
 * Shows the "about" screen: a fixed title, a back button that finishes the activity, and the app
 * version as "V" followed by the name from SetActivity.getAppVersionName.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

/*
* 关于我们
* */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    private void initView() {
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_version)).setText("V" + SetActivity.getAppVersionName(this));
    }
}
