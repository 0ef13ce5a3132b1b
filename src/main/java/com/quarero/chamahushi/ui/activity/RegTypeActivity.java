/*
 * Collects the registration type and the business scope for the phone number passed in as "phone".
 * Two views act as a type toggle. The business row opens RegBusinessActivity with request 100, and
 * onActivityResult stores the returned list in mBusiness and shows the names. The next button
 * refuses to go on without a non-empty scope, then starts PerfectInforActivity with the number,
 * the list and a type code.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.StatusButton;
import com.quarero.chamahushi.ui.weight.StatusLinearLayout;

import java.io.Serializable;
import java.util.List;

public class RegTypeActivity extends BaseActivity implements View.OnClickListener {
    private StatusLinearLayout mLl_com;
    private StatusButton mBtn_personal;
    private TextView mTv_hint;
    private LinearLayout mLl_business;
    private TextView mTv_business;
    private Button mBtn_next;
    /**
     * Read once from the "phone" extra; it is shown in the hint and passed on as "mobile".
     */
    private String mPhone;
    /**
     * Null until the first accepted result from RegBusinessActivity; it is also sent back to that
     * screen so its labels start preselected.
     */
    private List<BusinessBean> mBusiness;

    /**
     * Registers with ActivityTask after the layout is built; both back paths below remove it
     * again.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTranslucentStatus();
        super.onCreate(savedInstanceState);
        mPhone = getIntent().getStringExtra("phone");
        initView();
        ActivityTask.add(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ActivityTask.remove(this);
    }

    private void initView() {
        setContentView(R.layout.activity_regtype);
        ((TextView) findViewById(R.id.tv_title)).setText("选择类型");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                ActivityTask.remove(RegTypeActivity.this);
            }
        });
        mLl_com = (StatusLinearLayout) findViewById(R.id.ll_com);
        mLl_com.setResource(R.drawable.shape_reg_comreg_true, getResources().getColor(R.color.white),
                R.drawable.shape_reg_comreg_false, getResources().getColor(R.color.textColor2));
        mLl_com.setOnClickListener(this);
        mBtn_personal = (StatusButton) findViewById(R.id.btn_personal);
        mBtn_personal.setResource(R.drawable.shape_reg_personal_true, getResources().getColor(R.color.white),
                R.drawable.shape_reg_personal_false, getResources().getColor(R.color.textColor2));
        mBtn_personal.setOnClickListener(this);
        mTv_hint = (TextView) findViewById(R.id.tv_hint);
        mTv_hint.setText("用户" + mPhone + ",请完善以下信息");
        mLl_business = (LinearLayout) findViewById(R.id.ll_business);
        mLl_business.setOnClickListener(this);
        mTv_business = (TextView) findViewById(R.id.tv_business);
        mBtn_next = (Button) findViewById(R.id.btn_next);
        mBtn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both null (no result yet) and an empty returned list block the next step.
                if (mBusiness == null || mBusiness.isEmpty()) {
                    Toast.makeText(RegTypeActivity.this, "请选择经营范围", Toast.LENGTH_LONG).show();
                    return;
                }
                // The type code is 3 when mLl_com is selected and 4 otherwise, including when
                // neither type was tapped.
                int roleid = mLl_com.isSelected() ? 3 : 4;
                startActivity(new Intent(RegTypeActivity.this, PerfectInforActivity.class)
                        .putExtra("mobile", mPhone).putExtra("data", (Serializable) mBusiness)
                        .putExtra("type", roleid));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a reply with result 10 to request 100 that carries a non-null "data" extra replaces
        // the choice. Any other reply keeps the previous one.
        if (requestCode == 100) {
            if (resultCode == 10) {
                Serializable business = data.getSerializableExtra("data");
                if (business != null) {
                    // The returned list replaces the old reference outright and is not merged with
                    // it.
                    mBusiness = (List<BusinessBean>) business;
                    // Joins the names with commas but puts none after the last: [A, B, C] shows
                    // "A,B,C", one item shows "A", and an empty list shows nothing.
                    int lens = mBusiness.size();
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < lens; i++) {
                        sb.append(mBusiness.get(i).getName());
                        if (i != lens - 1) sb.append(",");
                    }
                    mTv_business.setText("");
                    mTv_business.setText(sb.toString());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_com:
                // Tapping one type selects it and clears the other.
                mLl_com.setSelect(true);
                mBtn_personal.setSelect(false);
                break;
            case R.id.btn_personal:
                mLl_com.setSelect(false);
                mBtn_personal.setSelect(true);
                break;
            case R.id.ll_business:
                // Passes the current choice, which may be null, so RegBusinessActivity can
                // preselect it; the reply arrives in onActivityResult with request code 100.
                startActivityForResult(new Intent(this, RegBusinessActivity.class).putExtra("data", (Serializable) mBusiness), 100);
                break;
        }
    }
}
