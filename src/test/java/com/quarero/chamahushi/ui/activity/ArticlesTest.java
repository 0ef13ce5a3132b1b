/*
 * Exercises the article screens against the test backend. The tests cover the category pager of
 * the information screen, its hotline and online-service buttons, the title search screen, and
 * opening and sharing one article. Pager pages are found by the category of their first item
 * rather than by position, because the pager holds only the pages it has created. Every read of an
 * adapter comes after a waitUntil on the asynchronous load that fills it.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.TestApp;
import com.quarero.chamahushi.bean.ArticleItemBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.wechat.Wechat;

import static com.quarero.chamahushi.TestApp.click;
import static com.quarero.chamahushi.TestApp.toastAfter;
import static com.quarero.chamahushi.TestApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {

    @Before
    public void server() {
        // Runs before every test, so tests that never log in still have the TestApp backend to
        // load articles from.
        TestApp.backend();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Titles in adapter order; every item is assumed to be an ArticleItemBean.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((ArticleItemBean) list.getAdapter().getItem(i)).title);
        return titles;
    }

    /** The article list of the pager's page that lists this category. */
    private static ListView page(ViewPager pager, String category) {
        // Only pages already added as pager children are searched, and a page whose adapter is
        // still empty is skipped. A null result therefore means the category has not loaded yet,
        // and waitUntil simply retries.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = pager.getChildAt(i).findViewById(R.id.lv_information);
            // Only item 0 is checked, so each page is taken to list a single category.
            if (list.getAdapter().getCount() > 0 && ((ArticleItemBean) list.getAdapter().getItem(0)).category.equals(category)) return list;
        }
        return null;
    }

    private static InformationActivity information(Intent intent) {
        InformationActivity information = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        ViewGroup tabs = information.findViewById(R.id.category_layout);
        // Three tabs appear only after the categories load; the tests below address tabs by index
        // 1 and 2.
        waitUntil(() -> tabs.getChildCount() == 3);
        return information;
    }

    @Test
    public void theUserGuideOpensTheArticlesOnHelpAndTheTabsSwitchCategories() {
        TestApp.login("读者");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user guide link on the main screen must start the information screen already on the
        // third tab, index 2.
        click(main, R.id.tv_user_guide);
        InformationActivity information = information(TestApp.waitForStarted(main));
        ViewGroup tabs = information.findViewById(R.id.category_layout);
        ViewPager pager = information.findViewById(R.id.pager_view);
        assertEquals("帮助", ((TextView) tabs.getChildAt(2).findViewById(R.id.category_title)).getText().toString());
        assertEquals(2, pager.getCurrentItem());
        // The tab for the current page is marked selected, not only scrolled to.
        assertTrue(tabs.getChildAt(2).findViewById(R.id.category_title).isSelected());
        waitUntil(() -> page(pager, "帮助") != null);
        assertEquals(Arrays.asList("如何发布生意圈", "如何添加生意伙伴"), titles(page(pager, "帮助")));

        // Opened with no extras, the screen starts on tab 0, and a click on tab 1 moves the pager
        // to item 1.
        InformationActivity fromHome = information(new Intent(main, InformationActivity.class));
        ViewPager homePager = fromHome.findViewById(R.id.pager_view);
        assertEquals(0, homePager.getCurrentItem());
        ((ViewGroup) fromHome.findViewById(R.id.category_layout)).getChildAt(1).performClick();
        assertEquals(1, homePager.getCurrentItem());
        waitUntil(() -> page(homePager, "市场行情") != null);
        assertEquals(Arrays.asList("本周鲜肉行情", "冻品库存周报"), titles(page(homePager, "市场行情")));
    }

    @Test
    public void theHotlineOpensTheDialerAndOnlineServiceTheChatPage() {
        // An empty intent is enough here: no login or extras are needed for the contact buttons.
        InformationActivity information = information(new Intent());
        click(information, R.id.phone);
        Intent dial = shadowOf(information).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The hotline only opens the dialer with ACTION_DIAL and a tel: URI; it does not place a
        // call.
        assertEquals("tel:0000-1234567", dial.getDataString());

        click(information, R.id.kefu);
        // The service screen must load its chat page with JavaScript and DOM storage enabled and
        // keep the rel_print view hidden.
        KefuActivity kefu = Robolectric.buildActivity(KefuActivity.class, shadowOf(information).getNextStartedActivity()).setup().get();
        WebView web = kefu.findViewById(R.id.web_view);
        assertEquals("http://p.qiao.baidu.com/cps/chat?siteId=YOUR_SITE_ID", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getDomStorageEnabled());
        assertEquals(View.GONE, kefu.findViewById(R.id.rel_print).getVisibility());

        // a window the chat page opens shows in the same screen
        WebView.WebViewTransport transport = web.new WebViewTransport();
        // Imitates the page asking for a new window: onCreateWindow fills the WebViewTransport
        // carried in the Message, and a true result means the client took the request. A URL
        // loaded through the new window's client must end up in the main web view, which is what
        // the last loaded URL shows.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(web.getWebChromeClient().onCreateWindow(web, false, true, message));
        WebView window = transport.getWebView();
        window.getWebViewClient().shouldOverrideUrlLoading(window, "http://p.qiao.baidu.com/cps/chat/window");
        assertEquals("http://p.qiao.baidu.com/cps/chat/window", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void articlesAreFoundByTitleAndAnEmptyTitleSearchesNothing() {
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class).setup().get();
        EditText title = search.findViewById(R.id.et_title);
        ListView list = search.findViewById(R.id.recycler);
        // Searches with an empty field; waitUntil(() -> true) gives pending main-looper work one
        // chance to run, so a search that had started would have landed before the count is read.
        title.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> true);
        assertEquals(0, list.getAdapter().getCount());
        title.setText("行情");
        title.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The term matches exactly one seeded title, so the list must hold only that article.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("本周鲜肉行情"), titles(list));
    }

    @Test
    public void anArticleOpensFromItsListAndSharesWithItsCoverPicture() throws Exception {
        ArticleSearchActivity search = Robolectric.buildActivity(ArticleSearchActivity.class).setup().get();
        EditText title = search.findViewById(R.id.et_title);
        ListView list = search.findViewById(R.id.recycler);
        title.setText("牛肉");
        title.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        ArticleItemBean article = (ArticleItemBean) list.getAdapter().getItem(0);
        // getView builds a fresh row for position 0, and a click on its root must start the detail
        // screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ll_root).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), open.getComponent().getClassName());

        InformationDetailActivity detail = Robolectric.buildActivity(InformationDetailActivity.class, open).setup().get();
        // The detail page is loaded by article id in the web view.
        assertEquals("http://wx.app-server.example/article?id=" + article.id,
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadedUrl());
        // mImagePath is a private field the detail screen sets once the cover picture is saved.
        // Sharing earlier would have no image to attach.
        waitUntil(() -> ReflectionHelpers.getField(detail, "mImagePath") != null);
        click(detail, R.id.tv_text);
        // The latest dialog is the share board; the first child of its content view holds one view
        // per platform, and child 0 must be the first platform.
        ViewGroup board = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("微信", ((TextView) board.getChildAt(0)).getText().toString());
        // The share result is read back from the static lastSharePlatform and lastShareParams
        // fields of JShareInterface.
        assertEquals("分享成功", toastAfter(() -> board.getChildAt(0).performClick()));
        assertEquals(Wechat.Name, JShareInterface.lastSharePlatform);
        assertEquals("牛肉批发价格走势", JShareInterface.lastShareParams.getTitle());
        assertEquals(article.summary, JShareInterface.lastShareParams.getText());
        assertEquals("http://wx.app-server.example/article_share?id=" + article.id, JShareInterface.lastShareParams.getUrl());
        // The bytes at the shared image path must equal the cover downloaded from article.image,
        // so the cover is shared unchanged.
        try (InputStream cover = new URL(article.image).openStream()) {
            assertArrayEquals(cover.readAllBytes(), Files.readAllBytes(Paths.get(JShareInterface.lastShareParams.getImagePath())));
        }
    }
}
