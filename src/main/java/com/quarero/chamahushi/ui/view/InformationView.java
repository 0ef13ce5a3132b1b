/*
 * Shows one category's articles in a ListView. onFinishInflate looks up lv_information and
 * attaches an InformationAdapter, so the view must be inflated from a layout holding that id
 * before getArticles is called. getArticles fetches page "1" through HttpRequestHelper, parses the
 * reply with Gson on the UI thread and hands the article list to the adapter.
 */
package com.quarero.chamahushi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.InformationAdapter;
import com.quarero.chamahushi.bean.ArticlesBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;

/**
 * One page of the article pager (layout information_view): the article list of one category.
 */
public class InformationView extends LinearLayout {
    private ListView mLv_information;
    private InformationAdapter mInformationAdapter;

    public InformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLv_information = (ListView) findViewById(R.id.lv_information);
        // The adapter is kept in a field so that each later getArticles result can replace its
        // list.
        mLv_information.setAdapter(mInformationAdapter = new InformationAdapter(getContext()));
    }

    /**
     * Loads the first page of the category's articles. A failure leaves the list empty.
     */
    public void getArticles(String categoryName) {
        HttpRequestHelper.getArticles(categoryName, "1", new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs inside runOnUiThread, and the cast above requires the
                        // view's context to be an Activity.
                        ArticlesBean articlesBean = new Gson().fromJson(data, ArticlesBean.class);
                        // A reply that parses to null, such as an empty body, or a reply without a
                        // list leaves the items already shown in place.
                        if (articlesBean != null && articlesBean.list != null) {
                            mInformationAdapter.setArticleItemBeanList(articlesBean.list);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }
}
