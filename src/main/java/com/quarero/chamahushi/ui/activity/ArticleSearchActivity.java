/*
 * Searches articles by title and lists the results. Pressing the keyboard's search action with
 * non-empty text calls getArticles, which sends the title to articleSearch. The JSON reply is
 * parsed into ArticleItemBean objects on the UI thread and handed to the InformationAdapter behind
 * the list view.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.InformationAdapter;
import com.quarero.chamahushi.bean.ArticleItemBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.List;

public class ArticleSearchActivity extends BaseActivity {

    private InformationAdapter mInformationAdapter;
    private EditText mEtTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_article_search);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView rv = (ListView) findViewById(R.id.recycler);
        // The adapter is kept in a field so the search callback can pass it the parsed results.
        rv.setAdapter(mInformationAdapter = new InformationAdapter(this));

        mEtTitle = (EditText) findViewById(R.id.et_title);
        mEtTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action even when the text is empty, which
                // then does nothing; other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String title = mEtTitle.getText().toString();
                    if (!TextUtils.isEmpty(title)) {
                        //进行搜索
                        getArticles(title);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    private void getArticles(String title) {
        HttpRequestHelper.articleSearch(title, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The TypeToken captures the generic type List<ArticleItemBean>, which
                        // Gson needs to build typed beans instead of generic maps.
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<ArticleItemBean>>() {
                        }.getType();
                        List<ArticleItemBean> lists = gson.fromJson(data, type);
                        mInformationAdapter.setArticleItemBeanList(lists);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

}
