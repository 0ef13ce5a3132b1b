/*
 * Lets the seller build a quotation for a buyer. Lines come from a product picker or from an edit
 * dialog, the running total is kept in step, and the order is posted after a confirmation. mGoods
 * is the one list shared by the adapter, the total and the request, so each change to it is
 * followed by notifyGoodsChanged. On success the result and the "data" extra are set, and when
 * type is 1 the chat screen is opened with the new order before this screen closes.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.GoodsAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GoodsBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.DemandlDialog;
import com.quarero.chamahushi.ui.dialog.OrderCommitDialog;
import com.quarero.chamahushi.utils.MathExtend;
import com.solo.library.ISlide;
import com.solo.library.OnClickSlideItemListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/*
* 报价单
* The logged-in user is the seller; the extras "id" and "buyerName" name the buyer. On success the
* order comes back as result 4 with "data"; opened from a profile (type 1) it goes on to the chat,
* which sends it.
* */
public class OfferOrderActivity extends BaseActivity {

    /**
     * The request code that onActivityResult checks to accept the picker's answer.
     */
    private static final int REQUEST_PRODUCT = 1;

    private TextView tv_buyer;
    private TextView tv_count;
    private EditText et_remark;
    private ListView lv_goods;
    private GoodsAdapter mGa;
    /**
     * The adapter holds this same list object, so it must be changed in place (clear/addAll) and
     * never replaced.
     */
    private List<GoodsBean> mGoods = new ArrayList<GoodsBean>();

    /**
     * Sent to the server as the buyer, and passed to the chat as "shou".
     */
    private String mBuyerId;
    private String mBuyerName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        mBuyerId = getIntent().getStringExtra("id");
        mBuyerName = getIntent().getStringExtra("buyerName");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_offerorder);
        ((TextView) findViewById(R.id.tv_title)).setText("报价单");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_buyer = (TextView) findViewById(R.id.tv_buyer);
        tv_buyer.setText(mBuyerName);
        tv_count = (TextView) findViewById(R.id.tv_count);
        et_remark = (EditText) findViewById(R.id.et_remark);

        lv_goods = (ListView) findViewById(R.id.lv_goods);
        mGa = new GoodsAdapter(this, mGoods);
        lv_goods.setAdapter(mGa);
        mGa.setupListView(lv_goods);
        // The dialog gets the line object itself and its callback only refreshes the view, so an
        // edit shows up only through changes made to that same object.
        mGa.setOnClickSlideItemListener(new OnClickSlideItemListener() {
            @Override
            public void onItemClick(ISlide iSlide, View v, int position) {
                // A picked product arrives with amount "0"; its line is completed here.
                DemandlDialog dialog = new DemandlDialog(mGoods.get(position), OfferOrderActivity.this);
                dialog.setIsEdit(true);
                dialog.setOnConfim(new DemandlDialog.OnConfim() {
                    @Override
                    public void onConfim(GoodsBean goodsBean) {
                        notifyGoodsChanged();
                    }
                });
                dialog.show();
            }

            @Override
            public void onClick(ISlide iSlide, View v, int position) {
                // Only the delete button reacts. The slid row is closed, then the line at that
                // position is removed and the total recalculated.
                if (v.getId() == R.id.btn_del) {
                    iSlide.close();
                    mGoods.remove(position);
                    notifyGoodsChanged();
                }
            }
        });

        findViewById(R.id.tv_product).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes a copy, so the picker cannot change mGoods; its answer replaces the list
                // in onActivityResult.
                startActivityForResult(new Intent(OfferOrderActivity.this, ProductListActivity.class)
                        .putExtra("selectdata", new ArrayList<GoodsBean>(mGoods)), REQUEST_PRODUCT);
            }
        });
        findViewById(R.id.tv_addgoods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null bean opens an empty form, and the confirmed line is appended.
                DemandlDialog dialog = new DemandlDialog(null, OfferOrderActivity.this);
                dialog.setIsEdit(false);
                dialog.setOnConfim(new DemandlDialog.OnConfim() {
                    @Override
                    public void onConfim(GoodsBean goodsBean) {
                        mGoods.add(goodsBean);
                        notifyGoodsChanged();
                    }
                });
                dialog.show();
            }
        });
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
        // Draws the empty list and its zero total once the views exist.
        notifyGoodsChanged();
    }

    /**
     * Keeps the list view and the total label matching mGoods. Call it after every add, edit or
     * removal.
     */
    private void notifyGoodsChanged() {
        mGa.notifyDataSetChanged();
        tv_count.setText("¥" + countAmount());
    }

    /**
     * Adds the amounts as BigDecimal so decimal text adds exactly; for example, "0.1" plus "0.2"
     * gives 0.3. The sum then goes through MathExtend.retain2. Every amount must be numeric text,
     * or new BigDecimal throws.
     */
    private String countAmount() {
        BigDecimal count = BigDecimal.ZERO;
        for (GoodsBean goodsBean : mGoods) {
            count = count.add(new BigDecimal(goodsBean.getAmount()));
        }
        return MathExtend.retain2(count.toPlainString());
    }

    private void commit() {
        // An empty quotation is refused before any amount is checked.
        if (mGoods.isEmpty()) {
            Toast.makeText(this, "请添加产品", Toast.LENGTH_LONG).show();
            return;
        }
        for (GoodsBean goodsBean : mGoods) {
            // Any line under 0.01 stops the commit, which catches picked products whose amount is
            // still "0".
            if (Double.parseDouble(goodsBean.getAmount()) < 0.01) {
                Toast.makeText(this, "请填写产品金额", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The request is sent only after the user confirms this dialog.
        OrderCommitDialog dialog = new OrderCommitDialog(this, "是否确认提交报价单？", true);
        dialog.setOnConfim(new OrderCommitDialog.OnConfim() {
            @Override
            public void onConfim() {
                order();
            }
        });
        dialog.show();
    }

    private void order() {
        // The logged-in user is the seller, and their int id is turned into text.
        String seller = CMHSApplication.getInstances().getUserBean().getId() + "";
        showLoadingDialog(this);
        // The total is recomputed from mGoods at send time, and the goods go as Gson JSON of the
        // current lines.
        HttpRequestHelper.order(mBuyerId, seller, countAmount(), new Gson().toJson(mGoods), et_remark.getText().toString(), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // data is the created order, whose order_no the chat card opens.
                        setResult(4, new Intent().putExtra("data", data));
                        // When the quotation was opened from a profile (type 1), the chat is
                        // started with the caller's extras plus the new order data.
                        if (getIntent().getIntExtra("type", 0) == 1) {
                            Parcelable userinfo = getIntent().getParcelableExtra("userinfo");
                            startActivity(new Intent(OfferOrderActivity.this, ChatActivity.class)
                                    .putExtra("uid", getIntent().getStringExtra("uid"))
                                    .putExtra("userinfo", userinfo)
                                    .putExtra("buyerName", mBuyerName)
                                    .putExtra("shou", mBuyerId)
                                    .putExtra("shouHead", getIntent().getStringExtra("shouHead"))
                                    .putExtra("type", 1)
                                    .putExtra("data", data));
                        }
                        // Finishes in both cases, so the caller gets result 4 unless the chat was
                        // started.
                        finish();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // An empty message is not shown; the loading dialog is dismissed either
                        // way.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(OfferOrderActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The product list starts from the lines here ("selectdata") and answers 2 with the whole list under "goods".
        if (requestCode == REQUEST_PRODUCT && resultCode == 2 && data != null) {
            // The cast is unchecked. A non-null list replaces all current lines, in the same list
            // object the adapter holds.
            List<GoodsBean> goods = (List<GoodsBean>) data.getSerializableExtra("goods");
            if (goods != null) {
                mGoods.clear();
                mGoods.addAll(goods);
                notifyGoodsChanged();
            }
        }
    }
}
