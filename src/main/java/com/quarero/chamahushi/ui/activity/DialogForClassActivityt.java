/*
 * Presents a list of product categories and reports the chosen one to whoever set the static
 * selectClass field. After layout, getProduct loads the categories from the server and, on the UI
 * thread, refills mProductBean and shows one label per category name. The select listener keeps
 * the most recently selected bean. The confirm button hands that bean to selectClass and closes
 * the screen. If no label was picked, it shows a toast instead.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ClassProductBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.DemandlDialog;
import com.quarero.chamahushi.ui.weight.SelectClassPopupWindow;
import com.quarero.chamahushi.ui.weight.StatusButton;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DialogForClassActivityt extends BaseActivity {

    private LabelsView mLv_business;
    private SelectClassPopupWindow mScp;
    private ArrayList<ClassProductBean> mProductBean;
    private ClassProductBean mSelectBean;

    {
        // The list exists from construction, so getProduct can clear and refill it on every
        // response without a null check.
        mProductBean = new ArrayList<>();
    }

    /**
     * The caller must set this before each launch. onDestroy clears it once the screen finishes, so
     * a value from an earlier launch is never reused, and a screen recreated on rotation keeps it.
     */
    public static DemandlDialog.SelectClass selectClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_class);
        // The views must be looked up before the request, because the success callback calls
        // setLabels on mLv_business.
        initView();
        getProduct();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            selectClass = null;
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("产品分类");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLv_business = (LabelsView) findViewById(R.id.lv_business);

        mLv_business.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Deselect events are ignored, so mSelectBean keeps the last selected category. A
                // new selection overwrites it.
                if (isSelect) {
                    mSelectBean = (ClassProductBean) data;
                }
            }
        });
        StatusButton btn_confirm = (StatusButton) findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does nothing but show a toast until a category has been chosen. After a
                // choice, the callback runs first and then the screen closes.
                if (mSelectBean != null) {
                    selectClass.onSelectClass(mSelectBean);
                    finish();
                } else {
                    Toast.makeText(DialogForClassActivityt.this, "请选择产品类别", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void getProduct() {
        showLoadingDialog(this);
        HttpRequestHelper.category(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Emptying the list before parsing lets a second load replace the labels
                        // instead of adding to them. With a null or empty result the list stays
                        // empty, and the label view is cleared.
                        mProductBean.clear();
                        // The anonymous subclass captures the full generic list type, so Gson
                        // produces ClassProductBean objects for each element.
                        Type type = new TypeToken<ArrayList<ClassProductBean>>() {
                        }.getType();
                        ArrayList<ClassProductBean> categories = new Gson().fromJson(data, type);
                        if (categories != null) {
                            if (!categories.isEmpty()) {
                                mProductBean.addAll(categories);
                            }
                        }
                        mLv_business.setLabels(mProductBean, new LabelsView.LabelTextProvider<ClassProductBean>() {
                            @Override
                            public CharSequence getLabelText(TextView label, int position, ClassProductBean data) {
                                // The displayed text is the category name, and the bean travels
                                // with the label as its data object.
                                return data.getName();
                            }
                        });
                    }
                });

            }

            @Override
            public void onFail(int code, final String msg) {
                // The loading dialog closes on failure as well. Existing labels are left alone,
                // and a blank message gives no toast.
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(DialogForClassActivityt.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
