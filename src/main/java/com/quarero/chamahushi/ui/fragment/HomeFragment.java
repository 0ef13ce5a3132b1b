/*
 * Builds the home screen from several sources: locally stored chat messages shown through
 * HomeAdapter, a RongIM conversation list in a RecyclerView, an embedded RongIM
 * ConversationListFragment, a flipping strip of article titles, a row of recommended contact
 * avatars and an unread-count label. New chat messages arrive through a local broadcast or a
 * direct onMessage call. Each one is turned into a HomeChatBean and saved through
 * SharedPreferencesHelper, and the saved list is then read back as JSON into mData. onViewCreated
 * sets up the views and image options and starts three loads. When the article load answers, it
 * also starts the conversation-list and unread-count refreshes. Network answers are handled on the
 * UI thread through runOnUiThread.
 */
package com.quarero.chamahushi.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.rongcloud.im.ui.adapter.ConversationListAdapterEx;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ConversationListAdapter1;
import com.quarero.chamahushi.adapter.HomeAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.Contacts5Bean;
import com.quarero.chamahushi.bean.HomeArticleBean;
import com.quarero.chamahushi.bean.HomeChatBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.InformationActivity;
import com.quarero.chamahushi.ui.activity.MessageActivity;
import com.quarero.chamahushi.ui.activity.RecommendActivity;
import com.quarero.chamahushi.ui.weight.SpacesItemDecoration;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements MessageListener {
    private HomeAdapter mHa;
    private ListView mLv_message;
    private LinearLayout mLl_newMessage;
    private TextView tv_missRead;
    private ViewFlipper mViewFlipper;
    /**
     * Rows for HomeAdapter. It is cleared and refilled in place and never replaced, so it stays
     * the same list object that onViewCreated passes to the adapter.
     */
    private ArrayList<HomeChatBean> mData = new ArrayList<>();
    private LinearLayout mContactsLayout;
    /**
     * Set in onViewCreated before getContacts5 is called, because that callback uses both the
     * loader and the options.
     */
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Set only by the getArticles5 callback; fillView reads it.
     */
    private List<HomeArticleBean> mHomeArticleBeanList;
    private RecyclerView mHomeRecycler;
    /**
     * Fed by getConversationList with the full RongIM conversation list each time it succeeds.
     */
    private ConversationListAdapter1 mConversationListAdapter1;

    /**
     * Action a sender must broadcast through LocalBroadcastManager to reach MessageReceiver;
     * MESSAGE is the extra key that carries the io.rong Message parcel.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "HomeFragment";
    public static final String MESSAGE = "message";
    private MessageReceiver mMessageReceiver;

    /**
     * Called from onCreate and paired with the unregister in onDestroy, so one receiver serves
     * every view this fragment creates.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(1000);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Turns one message into a HomeChatBean, saves it, then reloads both lists. Type codes: 0 is
     * plain text, 3 is text or an image with an extra, 1 is an image, 2 is voice and 4 a contact
     * card. Each message counts one unread.
     */
    @Override
    public void onMessage(MessageContent content) {
        // A content type other than the four below leaves content and type unset on the bean,
        // while time, ids, name and the unread flag are still filled in.
        HomeChatBean chatBean = new HomeChatBean();
        UserInfo userInfo = content.getUserInfo();
        if (content instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) content;
            chatBean.setContent(textMessage.getContent());
            if (TextUtils.isEmpty(textMessage.getExtra())) {
                chatBean.setType(0);
            } else {
                chatBean.setType(3);
            }
        } else if (content instanceof ImageMessage) {
            chatBean.setContent("图片");
            chatBean.setType(TextUtils.isEmpty(((ImageMessage) content).getExtra()) ? 1 : 3);
        } else if (content instanceof VoiceMessage) {
            chatBean.setContent("语音消息");
            chatBean.setType(2);
        } else if (content instanceof ContactMessage) {
            chatBean.setContent("个人名片");
            chatBean.setType(4);
        }
        // The timestamp is the device clock at arrival, not the send time, formatted in the
        // default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = dateFormat.format(date);
        chatBean.setTime(time);
        chatBean.setId(userInfo.getUserId());
        chatBean.setName(userInfo.getName());
        // id and sendId both come from the sender's user id; sendId holds its string form.
        chatBean.setSendId(userInfo.getUserId() + "");
        chatBean.setIsRead(1);
        // Save first, because updataList rebuilds mData only from what SharedPreferencesHelper
        // returns.
        SharedPreferencesHelper.saveHomeMessage(chatBean);
        updataList();
        getConversationList();

    }

    /**
     * 接受发过来的广播
     */
    public class MessageReceiver extends BroadcastReceiver {

        /**
         * Only private-conversation messages become home entries. Group or other messages, and
         * broadcasts without the MESSAGE extra, still run the refreshes below.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = intent.getParcelableExtra(MESSAGE);
            if (message != null && message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                onMessage(message.getContent());
            }
            // For a private message onMessage has already run these refreshes, so they run again
            // here. They run for every broadcast.
            getConversationList();
            Type type = new TypeToken<ArrayList<HomeChatBean>>() {
            }.getType();
            ArrayList<HomeChatBean> homechatBeens = new Gson().fromJson(SharedPreferencesHelper.getHomeMessage(), type);
            // A null or empty saved list leaves mData and the adapter as they were.
            if (homechatBeens != null && !homechatBeens.isEmpty()) {
                mData.clear();
                mData.addAll(homechatBeens);
                mHa.notifyDataSetChanged();
            }
        }
    }

    /**
     * Public refresh hook. It does nothing until onViewCreated has created mHa.
     */
    public void flashList() {
        if (null != mHa) {
            updataList();
            // Unlike the visibility hooks, this path also fetches the unread count again.
            info();
        }

    }

    /**
     * This can be called before the view exists, so the refresh is skipped while mHa is still
     * null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (null != mHa) {
                updataList();
            }
        }
    }

    /**
     * Runs when a fragment transaction shows or hides this fragment. Like setUserVisibleHint, it
     * reloads only the saved chat list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != mHa) {
                updataList();
            }
        }
    }

    /**
     * Parses the saved JSON into mData. If nothing is saved, Gson returns null and nothing
     * changes. mHa must exist before this runs; flashList and the two visibility hooks check for
     * that.
     */
    private void updataList() {
        Type type = new TypeToken<ArrayList<HomeChatBean>>() {
        }.getType();
        ArrayList<HomeChatBean> homechatBeens = new Gson().fromJson(SharedPreferencesHelper.getHomeMessage(), type);
        if (homechatBeens != null && !homechatBeens.isEmpty()) {
            mData.clear();
            mData.addAll(homechatBeens);
            mHa.notifyDataSetChanged();
        }
    }

    /**
     * Takes no arguments. All data is loaded once the view exists.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Registering here, not in onViewCreated, keeps a recreated view from adding a second
     * receiver.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerMessageReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * Order matters. mHa must exist before initDate calls notifyDataSetChanged. loader, options
     * and mContactsLayout must be set before the getContacts5 callback uses them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tx_caise shows while loading, for an empty URI and on failure. RGB_565 uses 2 bytes per
        // pixel and no alpha, so a 200×200 avatar takes 80,000 bytes instead of 160,000 with
        // ARGB_8888.
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        mLv_message = (ListView) view.findViewById(R.id.lv_message);
        // Must come before initDate, which calls notifyDataSetChanged on it.
        mHa = new HomeAdapter(getActivity(), mData);
        mLv_message.setAdapter(mHa);
        mLl_newMessage = (LinearLayout) view.findViewById(R.id.ll_newMessage);
        mLl_newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MessageActivity.class));
            }
        });
        mHomeRecycler = (RecyclerView) view.findViewById(R.id.home_recycler);
        mHomeRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mHomeRecycler.addItemDecoration(new SpacesItemDecoration(2));
        mConversationListAdapter1 = new ConversationListAdapter1(getActivity());
        mHomeRecycler.setAdapter(mConversationListAdapter1);
        tv_missRead = (TextView) view.findViewById(R.id.tv_missRead);
        view.findViewById(R.id.flipper_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InformationActivity.class));
            }
        });
        mViewFlipper = (ViewFlipper) view.findViewById(R.id.flipper);
        mContactsLayout = (LinearLayout) view.findViewById(R.id.contact_layout);
        mContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), RecommendActivity.class));
            }
        });
        // The three loads are independent. The conversation list and unread label are first loaded
        // only after the articles answer, through fillView; initDate fills the chat list from
        // storage right away.
        getArticles5();
        getContacts5();
        initDate();

        ConversationListFragment fragment = new ConversationListFragment();
        Uri uri = Uri.parse("rong://" + CMHSApplication.getInstances().getApplicationInfo().packageName)
                .buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false") //设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.PUBLIC_SERVICE.getName(), "false")//设置公共服务号会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.APP_PUBLIC_SERVICE.getName(), "false")//设置订阅号会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")//设置系统会话聚合显示
                .build();

        fragment.setUri(uri);
        ConversationListAdapterEx adapter = new ConversationListAdapterEx(RongContext.getInstance());
        fragment.setAdapter(adapter);

        // The child fragment manager ties the embedded list to this fragment's lifecycle.
        // commitAllowingStateLoss does not throw if state was already saved, but then this add can
        // be lost on restore. Each new view adds another ConversationListFragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.content_layout, fragment);
        transaction.commitAllowingStateLoss();

    }

    /**
     * Appends one title view per article to the flipper. Existing children are not removed, so
     * each call adds more. It needs mHomeArticleBeanList, which only the articles callback sets.
     */
    private void fillView() {
        for (int i = 0; i < mHomeArticleBeanList.size(); i++) {

            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.item_view_flipper, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;
            inflate.setLayoutParams(layoutParams);
            TextView title = (TextView) inflate.findViewById(R.id.title);
            title.setText(mHomeArticleBeanList.get(i).title);
            mViewFlipper.addView(inflate);
        }
        mViewFlipper.setAutoStart(true); //设置是否自动开始播放，默认是false
        // 5000 ms between flips, so 5 titles take 25 seconds per full cycle.
        mViewFlipper.setFlipInterval(5000); //设置View自动切换时间间隔
        mViewFlipper.startFlipping();
        mViewFlipper.setOutAnimation(getContext(), R.anim.push_up_out);
        mViewFlipper.setInAnimation(getContext(), R.anim.push_down_in);

        // Chained here, so both refreshes wait for the article answer.
        getConversationList();
        info();
    }

    /**
     * Fetches all local RongIM conversations and passes them to the RecyclerView adapter. On error
     * the adapter keeps its previous list. onMessage, the receiver and fillView call it.
     */
    public void getConversationList() {
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

            @Override
            public void onSuccess(List<Conversation> conversations) {
                mConversationListAdapter1.setConversationList(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * Same load as updataList. onViewCreated uses it once, right after mHa is created.
     */
    private void initDate() {
        Type type = new TypeToken<ArrayList<HomeChatBean>>() {
        }.getType();
        ArrayList<HomeChatBean> homechatBeens = new Gson().fromJson(SharedPreferencesHelper.getHomeMessage(), type);
        if (homechatBeens != null && !homechatBeens.isEmpty()) {
            mData.clear();
            mData.addAll(homechatBeens);
            mHa.notifyDataSetChanged();
        }
    }

    /**
     * Parsing runs on the UI thread inside the posted Runnable, followed by fillView. A failure
     * leaves the flipper empty and skips the chained refreshes.
     */
    private void getArticles5() {
        HttpRequestHelper.articles5(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // An answer after the fragment has left its screen is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<List<HomeArticleBean>>() {
                        }.getType();

                        mHomeArticleBeanList = new Gson().fromJson(data, type);
                        fillView();
                    }
                });
            }

            @Override
            public void onFail(int err, String errmsg) {
            }
        });
    }

    /**
     * Requests info for the logged-in user's id and shows num_unread. For example, 3 becomes
     * "3条未读消息". A failure or a detached fragment leaves the label unchanged.
     */
    private void info() {
        HttpRequestHelper.info(CMHSApplication.getInstances().getUserBean().getId(), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                        tv_missRead.setText(infoBean.num_unread + "条" + "未读消息");

                    }
                });
            }

            @Override
            public void onFail(int err, String errmsg) {

            }
        });

    }

    /**
     * Adds one avatar view per recommended contact to mContactsLayout, each with layout weight 1.
     * Views are appended and never cleared. Each image loads asynchronously with the options set
     * in onViewCreated, and a failed request adds nothing.
     */
    private void getContacts5() {
        HttpRequestHelper.contacts5(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Type type = new TypeToken<List<Contacts5Bean>>() {
                        }.getType();
                        List<Contacts5Bean> contacts5Beens = new Gson().fromJson(data, type);
                        for (Contacts5Bean bean : contacts5Beens) {
                            View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_recommend_contact, null);
                            ImageView iv_head = (ImageView) inflate.findViewById(R.id.civ_head);
                            inflate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                            loader.displayImage(bean.avatar, iv_head, options);
                            mContactsLayout.addView(inflate);
                        }
                    }
                });
            }

            @Override
            public void onFail(int err, String errmsg) {

            }
        });
    }
}
