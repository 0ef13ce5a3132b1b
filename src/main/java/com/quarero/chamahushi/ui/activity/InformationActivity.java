/*
 * Shows article categories as a row of tabs above a ViewPager that holds one InformationView per
 * category, and keeps the selected tab, the tab row's scroll position and the current page in
 * step. initViews wires the header buttons and calls getInformationCategory, whose response is
 * parsed into mArticlesBean and handed to layoutTitle, which builds the tabs and then the pages
 * through addView. Tab taps and page swipes both go through changeBack and changTextLocation,
 * which index mViews and mArticlesBean, so neither may run before the categories have loaded.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ViewPagerAdapter1;
import com.quarero.chamahushi.bean.ArticleCategoryBean;
import com.quarero.chamahushi.bean.ArticlesBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.view.InformationView;

import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private LinearLayout mCategoryLayout;
    private HorizontalScrollView mHorizontalScrollView;
    private ViewPager mViewPager;
    /**
     * Tab views in category order; each tab's view id is set to its index, which doubles as its
     * page number.
     */
    private View[] mViews;
    private List<InformationView> mViewList = new ArrayList<>();
    private ViewPagerAdapter1 mViewPagerAdapter;
    /**
     * Left edge of the first tab, recorded only when tab 0 is selected; selecting tab 1 scrolls
     * the row back to it.
     */
    private int orix_start;
    private ArticlesBean mArticlesBean;
    private String mIsNew;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_information);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // When this extra is "1", the screen opens on the category named 帮助 instead of the first
        // one.
        mIsNew = getIntent().getStringExtra("is_new");

        mCategoryLayout = (LinearLayout) findViewById(R.id.category_layout);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_view);
        mViewPager = (ViewPager) findViewById(R.id.pager_view);

        findViewById(R.id.rel_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InformationActivity.this, ArticleSearchActivity.class));
            }
        });
        mViewPager.addOnPageChangeListener(this);

        findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone("0000-1234567");
            }
        });
        findViewById(R.id.kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InformationActivity.this, KefuActivity.class));
            }
        });

        getInformationCategory();

    }

    private void layoutTitle(List<ArticleCategoryBean> articles_title) {
        // location stays 0 if no category is named 帮助; if several match, the last one wins.
        int location = 0;
        mViews = new View[articles_title.size()];
        for (int i = 0; i < articles_title.size(); i++) {
            final View view_topLabel = LayoutInflater.from(this).inflate(R.layout.information_category_layout, null, false);
            // The index stored as the view id is what mOnclickListener reads back to pick the
            // page.
            view_topLabel.setId(i);
            TextView mTvCategoryTitle = (TextView) view_topLabel.findViewById(R.id.category_title);
            mTvCategoryTitle.setText(articles_title.get(i).category_name);
            mCategoryLayout.addView(view_topLabel);
            view_topLabel.setOnClickListener(mOnclickListener);
            mViews[i] = view_topLabel;
            if (articles_title.get(i).category_name.equals("帮助")) {
                location = i;
            }
        }

        addView();

        if (mIsNew != null && mIsNew.equals("1")) {
            changeBack(location);
            changTextLocation(location);
            mViewPager.setCurrentItem(location);
        } else {
            changeBack(0);
            changTextLocation(0);
            mViewPager.setCurrentItem(0);
        }


    }

    private void addView() {
        // Pages are built from the same category list as the tabs, so page i always matches tab i.
        for (int i = 0; i < mArticlesBean.category.size(); i++) {
            InformationView informationView = (InformationView) LayoutInflater.from(this).inflate(R.layout.information_view, null, false);
            informationView.getArticles(mArticlesBean.category.get(i).category_name);
            mViewList.add(informationView);
        }
        mViewPagerAdapter = new ViewPagerAdapter1(mViewList);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.setShowPageCount(mViewList.size());
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeBack(v.getId());
            changTextLocation(v.getId());
            mViewPager.setCurrentItem(v.getId());
        }
    };

    /**
     * Scrolls the tab row to half the selected tab's left edge; a tab whose left edge is 400 px
     * scrolls the row to 200. Tab 1 is the exception and scrolls to the saved left edge of tab 0.
     */
    private void changTextLocation(int position) {
        int left = mViews[position].getLeft();
        int mScrollx = (int) (left * 0.5);

        if (position == 0) {
            orix_start = mViews[position].getLeft();
        }
        if (position == 1) {
            mHorizontalScrollView.smoothScrollTo(orix_start, 0);
        } else {
            mHorizontalScrollView.smoothScrollTo(mScrollx, 0);
        }
    }

    private void changeBack(int position) {
        // Only the title at position is marked selected, and all the others are cleared.
        for (int i = 0; i < mArticlesBean.category.size(); i++) {
            if (i != position) {
                mViews[i].findViewById(R.id.category_title).setSelected(false);
            } else {
                mViews[i].findViewById(R.id.category_title).setSelected(true);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Swiping the pager updates the tab highlight and the scroll position in the same way as a
        // tap does.
        changeBack(i);
        changTextLocation(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    private void getInformationCategory() {
        // A failed request is ignored, leaving the tab row and the pager empty.
        HttpRequestHelper.getArticles("", "1", new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mArticlesBean = new Gson().fromJson(data, ArticlesBean.class);
                        layoutTitle(mArticlesBean.category);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    public void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL);//调到拨号界面
        Uri data = Uri.parse("tel:" + phoneNum);//设置拨打的电话号码
        intent.setData(data);
        startActivity(intent);
    }
}
