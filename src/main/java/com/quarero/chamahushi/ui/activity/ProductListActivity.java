/*
 * Lets the user browse the products of a chosen category, change the count for each product, and
 * return the chosen items to the caller. Items chosen earlier arrive as the selectdata extra and
 * are kept in mGoods, which the adapter's add and reduce callbacks update along with each
 * ProductsBean's count. A category comes from the drawer fragment's confirm callback or from the
 * two chip tap handlers, and each of these calls products(). products() shows the category chips,
 * picks a class id, loads that category's products and copies known counts from mGoods into them.
 * Text in the name box filters the loaded list locally, and the return button sends mGoods back
 * with result code 2.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ProductsAdapter;
import com.quarero.chamahushi.bean.GoodsBean;
import com.quarero.chamahushi.bean.ProductsBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.fragment.ClassProductkFragment;
import com.quarero.chamahushi.ui.weight.SelectAccountPopupWindow;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ProductListActivity extends BaseActivity {


    private TextView tv_num;
    private LinearLayout ll_list;
    private ListView lv_contact;
    private LinearLayout ll_return;
    private DrawerLayout drawerLayout;
    private LinearLayout ll_class1;
    private LinearLayout ll_class2;
    private LinearLayout ll_class3;
    private LinearLayout ll_class4;
    private TextView tv_class1;
    private TextView tv_class2;
    private TextView tv_class3;
    private TextView tv_class4;
    private ImageView iv_class3;
    private ImageView iv_class4;
    private LinearLayout ll_class3bg;
    private LinearLayout ll_class4bg;
    private EditText et_name;
    private SelectAccountPopupWindow mSap;
    /**
     * Names and ids of the four category levels picked in the drawer. products() reads them to
     * build the chips and choose the class id, and an empty id means that level is not chosen.
     */
    private String mOneName;
    private String mTwoName;
    private String mThreeName;
    private String mFourName;
    private String mOneid;
    private String mTwoid;
    private String mThreeid;
    private String mFourid;
    private ImageView iv_select;
    private LinearLayout ll_clean;
    private TextView tv_countPrice;
    /**
     * Rows currently shown by mPa. While the name box has text, these are the filtered subset of
     * allProductsBeen.
     */
    private List<ProductsBean> productsBeen = new ArrayList<ProductsBean>();
    private ProductsAdapter mPa;
    /**
     * Last goods entry built by the add callback. Each new product gets a fresh instance.
     */
    private GoodsBean goodsBean = new GoodsBean();
    /**
     * The selection returned to the caller. Its entries are matched to products by name only.
     */
    private List<GoodsBean> mGoods = new ArrayList<GoodsBean>();
    /**
     * Full result of the last products() load, kept so filtering can restore it when the box is
     * emptied.
     */
    private List<ProductsBean> allProductsBeen = new ArrayList<>();
    private List<ProductsBean> searchProductsBeen = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // Goods passed in are cast unchecked to a collection of GoodsBean and added to mGoods
        // before the views are built, so the badge set in initView can show their count.
        Serializable selectdata = getIntent().getSerializableExtra("selectdata");
        if(selectdata != null) {
            mGoods.addAll((Collection<? extends GoodsBean>) selectdata);
        }
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_productlist);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.line_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back goes through onBackPressed and sets no result, unlike the return
                        // button.
                        onBackPressed();
                    }
                }
        );
        iv_select = (ImageView) findViewById(R.id.iv_select);
        iv_select.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The filter icon reopens the category drawer.
                        drawerLayout.openDrawer(Gravity.RIGHT);
                    }
                }
        );
        lv_contact = (ListView) findViewById(R.id.lv_contact);
        // The right-hand drawer holds the category picker fragment. Its confirm callback stores
        // all eight names and ids and then reloads the list.
        final ClassProductkFragment menu = (ClassProductkFragment) getSupportFragmentManager().findFragmentById(R.id.id_right_menu);
        menu.setOnConfim(new ClassProductkFragment.OnConfim() {
            @Override
            public void onConfim(String oneName, String twoName, String threeName, String fourName, String oneid, String twoid, String threeid, String fourid) {
                mOneName = oneName;
                mTwoName = twoName;
                mThreeName = threeName;
                mFourName = fourName;
                mOneid = oneid;
                mTwoid = twoid;
                mThreeid = threeid;
                mFourid = fourid;
                products();
            }
        });
        // The drawer opens at start, so a category is picked before any products load.
        drawerLayout.openDrawer(Gravity.RIGHT);
        mPa = new ProductsAdapter(this, productsBeen);
        mPa.setOnAdd(new ProductsAdapter.OnAdd() {
            @Override
            public void onAdd(ProductsBean productsBean) {
                // A product already in mGoods, matched by name, has both its row count and its
                // stored quantity raised. Otherwise a new goods entry is created.
                boolean exists = false;
                for (int i = 0; i < mGoods.size(); i++) {
                    if (mGoods.get(i).getName().equals(productsBean.getName())){
                        productsBean.setNum(productsBean.getNum() + 1);
                        // The quantity on GoodsBean is a string, whole or with two decimals once
                        // edited, e.g. "2" becomes "3" and "2.00" becomes "3.00".
                        mGoods.get(i).setNum(new BigDecimal(mGoods.get(i).getNum()).add(BigDecimal.ONE).toPlainString());
                        mPa.notifyDataSetChanged();
                        exists = true;
                    }
                }

                if (!exists){
                    // The new entry records the current four category names, a quantity of "1" and
                    // an amount of "0". The badge is updated only on this branch, because only a
                    // new entry changes the item count.
                    goodsBean = new GoodsBean();
                    goodsBean.setCategory(mOneName);
                    goodsBean.setCategory_sub(mTwoName);
                    goodsBean.setCategory3(mThreeName);
                    goodsBean.setCategory4(mFourName);
                    goodsBean.setName(productsBean.getName());
                    goodsBean.setNum("1");
                    goodsBean.setAmount("0");
                    goodsBean.setUnit(productsBean.getUnit());
                    mGoods.add(goodsBean);
                    productsBean.setNum(1);
                    mPa.notifyDataSetChanged();
                    tv_num.setText("(" + mGoods.size() +")");
                }
            }
        });
        mPa.setOnRed(new ProductsAdapter.OnRed() {
            @Override
            public void onRed(ProductsBean productsBean) {
                // The count never goes below zero. The goods entry follows the count and is removed,
                // with the badge changed, when the count reaches zero.
                if (productsBean.getNum() != 0){
                    productsBean.setNum(productsBean.getNum() - 1);
                    if (productsBean.getNum() == 0){
                        for (int i = 0; i < mGoods.size(); i++) {
                            if (mGoods.get(i).getName().equals(productsBean.getName())){
                                mGoods.remove(i);
                            }
                        }
                        tv_num.setText("(" + mGoods.size() +")");
                    } else {
                        for (GoodsBean goods : mGoods) {
                            // The stored quantity becomes the row's integer count as text. For
                            // example, a row going from 3 to 2 stores "2", which drops any
                            // two-decimal form such as "3.00".
                            if (goods.getName().equals(productsBean.getName())) goods.setNum(productsBean.getNum() + "");
                        }
                    }
                    mPa.notifyDataSetChanged();
                }
            }
        });
        lv_contact.setAdapter(mPa);
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        ll_return.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Result code 2 carries the whole goods list back as a Serializable extra
                        // named goods.
                        setResult(2,new Intent().putExtra("goods", (Serializable) mGoods));
                        finish();
                    }
                }
        );
        tv_num = (TextView) findViewById(R.id.tv_num);
        // When no goods were passed in, the badge keeps the text from the layout.
        if (mGoods != null && !mGoods.isEmpty()){
            tv_num.setText("(" + mGoods.size() +")");
        }
        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        ll_list.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup list opens only when at least one product has been added.
                        if (mGoods == null || mGoods.isEmpty()){
                            Toast.makeText(ProductListActivity.this,"没有添加产品",Toast.LENGTH_LONG).show();
                        }else {
                            showSelectAccount(mGoods);
                        }
                    }
                }
        );
        tv_class1 = (TextView) findViewById(R.id.tv_class1);
        tv_class2 = (TextView) findViewById(R.id.tv_class2);
        tv_class3 = (TextView) findViewById(R.id.tv_class3);
        tv_class4 = (TextView) findViewById(R.id.tv_class4);
        ll_class1 = (LinearLayout) findViewById(R.id.ll_class1);
        ll_class2 = (LinearLayout) findViewById(R.id.ll_class2);
        ll_class3 = (LinearLayout) findViewById(R.id.ll_class3);
        ll_class4 = (LinearLayout) findViewById(R.id.ll_class4);
        ll_class3bg = (LinearLayout) findViewById(R.id.ll_class3bg);
        ll_class4bg = (LinearLayout) findViewById(R.id.ll_class4bg);
        // Tapping the third-level chip clears levels three and four, so the reload uses the
        // second-level id.
        ll_class3bg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mThreeid = "";
                        mFourid = "";
                        products();
                        ll_class3.setVisibility(View.GONE);
                        ll_class4.setVisibility(View.GONE);
                    }
                }
        );
        // Tapping the fourth-level chip clears only level four, so the reload uses the third-level
        // id.
        ll_class4bg.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mFourid = "";
                        products();
                        ll_class4.setVisibility(View.GONE);
                    }
                }
        );
        iv_class3 = (ImageView) findViewById(R.id.iv_class3);
        iv_class4 = (ImageView) findViewById(R.id.iv_class4);
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The filter is a case-sensitive substring match on product names over
                        // allProductsBeen. An empty box restores the full list.
                        productsBeen.clear();
                        if (s.length() > 0){
                            int size = allProductsBeen.size();
                            for (int i = 0;i < size;i++){
                                if (allProductsBeen.get(i).getName().contains(s.toString())){
                                    productsBeen.add(allProductsBeen.get(i));
                                }
                                mPa.notifyDataSetChanged();
                            }

                        }else {
                            productsBeen.clear();
                            productsBeen.addAll(allProductsBeen);
                            mPa.notifyDataSetChanged();

                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

    }


    private void products() {
        // All chips are hidden first, and the level-three and level-four chips are reset to the
        // grey style. The branches below then highlight the deepest chosen level and show again
        // each level that has an id.
        ll_class1.setVisibility(View.GONE);
        ll_class2.setVisibility(View.GONE);
        ll_class3.setVisibility(View.GONE);
        ll_class4.setVisibility(View.GONE);

        iv_class3.setBackgroundResource(R.mipmap.guan_hui);
        iv_class4.setBackgroundResource(R.mipmap.guan_hui);

        tv_class4.setTextColor(getResources().getColor(R.color.textColor3));
        tv_class3.setTextColor(getResources().getColor(R.color.textColor3));

        ll_class4bg.setBackgroundResource(R.drawable.shape_product_hui);
        ll_class3bg.setBackgroundResource(R.drawable.shape_product_hui);

        // The deepest chosen level decides the request. With level four chosen, the adapter gets
        // the names of levels three and four and classId is mThreeid. With level three chosen, it
        // gets levels two and three and mThreeid. With only level two chosen, it gets levels one
        // and two and mTwoid. Without a level-two id the method shows a toast and returns before
        // any request, leaving all chips hidden.
        String classId = "";
        if (TextUtils.isEmpty(mFourid)) {
            if (TextUtils.isEmpty(mThreeid)) {
                if (TextUtils.isEmpty(mTwoid)) {
                    Toast.makeText(ProductListActivity.this, "请选择二级分类", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // setClass1 and setClass2 receive the name of the chosen level and the name of
                    // its parent.
                    mPa.setClass1(mOneName);
                    mPa.setClass2(mTwoName);
                    classId = mTwoid;
                }
            } else {
                ll_class3bg.setBackgroundResource(R.drawable.shape_product_lv);
                iv_class3.setBackgroundResource(R.mipmap.guan_lv);
                tv_class3.setTextColor(getResources().getColor(R.color.colorPrimary));
                mPa.setClass1(mTwoName);
                mPa.setClass2(mThreeName);
                classId = mThreeid;
            }
        } else {
            ll_class4bg.setBackgroundResource(R.drawable.shape_product_lv);
            iv_class4.setBackgroundResource(R.mipmap.guan_lv);
            tv_class4.setTextColor(getResources().getColor(R.color.colorPrimary));
            mPa.setClass1(mThreeName);
            mPa.setClass2(mFourName);
            classId = mThreeid;
        }
        if (!TextUtils.isEmpty(mFourid)) {
            ll_class4.setVisibility(View.VISIBLE);
            tv_class4.setText(mFourName);
        }

        if (!TextUtils.isEmpty(mThreeid)) {
            ll_class3.setVisibility(View.VISIBLE);
            tv_class3.setText(mThreeName);
        }

        if (!TextUtils.isEmpty(mTwoid)) {
            ll_class2.setVisibility(View.VISIBLE);
            tv_class2.setText(mTwoName);
        }

        // The first-level chip is shown every time the method gets past the level-two check.
        ll_class1.setVisibility(View.VISIBLE);
        tv_class1.setText(mOneName);

        // The drawer is closed only if it is open at the end edge, which is the right edge in
        // left-to-right layouts.
        if (drawerLayout.isDrawerOpen(Gravity.END)){
            drawerLayout.closeDrawers();
        }

        showLoadingDialog(this);
        HttpRequestHelper.products(classId, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both lists are cleared and refilled from the response, so a name filter
                        // typed earlier gives way to the full new list.
                        productsBeen.clear();
                        allProductsBeen.clear();
                        Type type= new TypeToken<ArrayList<ProductsBean>>(){}.getType();
                        Gson gson = new Gson();
                        ArrayList<ProductsBean> products = gson.fromJson(data,type);
                        if (products != null && !products.isEmpty()){
                            // Counts of products already in mGoods are restored by name match. The
                            // BigDecimal quantity is truncated to an int, so "2.50" gives 2.
                            if (mGoods != null && !mGoods.isEmpty()){
                                for (int i = 0; i < mGoods.size(); i++) {
                                    for (int j = 0; j < products.size();j++){
                                        if (products.get(j).getName().equals(mGoods.get(i).getName())){
                                            products.get(j).setNum(new BigDecimal(mGoods.get(i).getNum()).intValue());
                                        }
                                    }

                                }
                            }
                            productsBeen.addAll(products);
                            allProductsBeen.addAll(products);
                        }
                        // The adapter is notified even when the response is empty, so the list
                        // then shows no rows.
                        mPa.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)){
                            Toast.makeText(ProductListActivity.this,msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    private void showSelectAccount(List<GoodsBean> goods){
        // The popup lists the chosen goods, and its confirm callback does nothing here.
        mSap = new SelectAccountPopupWindow(this,goods, new SelectAccountPopupWindow.IOnConfirm() {
            @Override
            public void onConirm(GoodsBean goodsBean) {

            }
        });
        mSap.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Clearing in the popup empties mGoods, resets the badge to "(0)", closes the popup and
        // calls the adapter's clean.
        mSap.setOnClean(
                new SelectAccountPopupWindow.OnClean() {
                    @Override
                    public void onClean() {
                        mGoods.clear();
                        tv_num.setText("(" + mGoods.size() +")");
                        mSap.dismiss();
                        mPa.clean();
                    }
                }
        );

        // Dismisses any loading dialog that is still showing.
        if (loading_dialog != null) loading_dialog.dismiss();
    }
}
