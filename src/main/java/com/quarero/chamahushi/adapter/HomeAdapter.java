/*
 * Fills a ListView of home-screen conversations from HomeChatBean entries. Each row shows the
 * name, a message preview chosen by type, an unread badge, a time or a date, and an avatar fetched
 * from the server on every bind. Tapping a row zeroes its unread count and saves the whole list
 * through SharedPreferencesHelper. It then opens either a RongIM group chat or ChatActivity,
 * depending on chatType. The static helpers isToday and getDateFormat decide whether the row shows
 * the time of day or the date.
 */
package com.quarero.chamahushi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.HomeChatBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.ChatActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shared with the caller: a click changes an entry's unread count and saves this whole list.
     */
    private ArrayList<HomeChatBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public HomeAdapter(Context context, ArrayList<HomeChatBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.tx_caise)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.tx_caise) //设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在sd卡中
                .considerExifParams(true) //是否考虑JPEG图像EXIF参数
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片以如何的编码方式显示
                .build();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Each row is inflated once and then reused through the holder stored as its tag, so every
        // bind must overwrite what the previous bind set.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_message, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_msg = (TextView) view.findViewById(R.id.tv_msg);
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_bubblesCount = (TextView) view.findViewById(R.id.tv_bubblesCount);
            holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Type 0 shows the message text, and types 1 to 4 show fixed labels for image, voice,
        // quote and business-card messages. Any other type leaves the preview text that the reused
        // row last had.
        switch (mData.get(position).getType()) {
            case 0:
                holder.tv_msg.setText(mData.get(position).getContent());
                break;
            case 1:
                holder.tv_msg.setText("[图片]");
                break;
            case 2:
                holder.tv_msg.setText("[语音消息]");
                break;
            case 3:
                holder.tv_msg.setText("[报价消息]");
                break;
            case 4:
                holder.tv_msg.setText("[个人名片]");
                break;
            default:
                break;
        }

        holder.tv_name.setText(mData.get(position).getName());
        // The badge shows the unread count only when the count is positive and the last message
        // came from someone else, and getSendId must parse as an int. For example, count 3 with
        // sender 42 and signed-in user 7 shows 3, while sender 7 hides the badge.
        if (mData.get(position).getIsRead() <= 0) {
            holder.tv_bubblesCount.setVisibility(View.GONE);
        } else {
            if (CMHSApplication.getInstances().getUserBean().getId() != Integer.parseInt(mData.get(position).getSendId())) {
                holder.tv_bubblesCount.setVisibility(View.VISIBLE);
                holder.tv_bubblesCount.setText(mData.get(position).getIsRead() + "");
            } else {
                holder.tv_bubblesCount.setVisibility(View.GONE);
            }

        }
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the conversation read and saves the whole list before opening the chat.
                mData.get(position).setIsRead(0);
                SharedPreferencesHelper.saveHomeMessage(mData);
                UserBean userBean = CMHSApplication.getInstances().getUserBean();
                UserInfo userInfo = new UserInfo(userBean.getId() + "", userBean.getName(), Uri.parse(userBean.getAvatar()));//用户头像uri
                // A chatType of "1" opens a group chat through RongIM with the conversation's id
                // and name. Any other value opens ChatActivity with the signed-in user's info and
                // the peer id as the shou extra.
                if (mData.get(position).getChatType().equals("1")) {
                    RongIM.getInstance().startGroupChat(mContext, mData.get(position).getId(), mData.get(position).getName());
                } else {
                    mContext.startActivity(new Intent(mContext, ChatActivity.class)
                            .putExtra("uid", userBean.getId() + "")
                            .putExtra("userinfo", userInfo)
                            .putExtra("buyerName", mData.get(position).getName())
                            .putExtra("shou", mData.get(position).getId()));

                }
            }
        });
        // The stored time is in yyyy-MM-dd HH:mm:ss form. Today's entries show the time of day,
        // and older ones show only the date.
        String time = mData.get(position).getTime();
        if (isToday(time)) {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            holder.tv_time.setText(sdf.format(date));
        } else {
            Date date = null;
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            holder.tv_time.setText(sdf.format(date));

        }

        // The avatar is fetched on every bind. Group rows use the group avatar. Private rows use
        // the peer's avatar, so their id must parse as an int. An answer that comes once the row
        // shows another conversation is dropped.
        final HomeChatBean shown = mData.get(position);
        holder.civ_head.setTag(shown);
        if (mData.get(position).getChatType().equals("1")) {
            HttpRequestHelper.getGroupInfo(mData.get(position).getId(), new OKHttpCallBack() {
                @Override
                public void onSucess(String data) {
                    GroupInfoBean groupInfoBean = new Gson().fromJson(data, GroupInfoBean.class);
                    // The reference check counts only the exact bean bound last to this row, so an
                    // equal but distinct bean is treated as another conversation.
                    if (holder.civ_head.getTag() == shown)
                        loader.displayImage(groupInfoBean.group_avatar, holder.civ_head, options);
                }

                @Override
                public void onFail(int error_code, String msg) {

                }
            });
        } else {
            HttpRequestHelper.info(Integer.parseInt(mData.get(position).getId()), new OKHttpCallBack() {
                @Override
                public void onSucess(final String data) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                            if (holder.civ_head.getTag() == shown)
                                loader.displayImage(infoBean.getAvatar(), holder.civ_head, options);
                        }
                    });

                }

                @Override
                public void onFail(int error_code, String msg) {

                }
            });
        }
        return view;
    }

    /**
     * Parses only the leading date with the shared yyyy-MM-dd format, so a full timestamp is
     * accepted and its clock part is ignored. It then compares year and day of year with now. For
     * example, a stamp on today's calendar day gives diffDay 0 and returns true, while the day
     * before, or the same day in another year, returns false.
     */
    public static boolean isToday(String stamp) {//判断时间字符串是否为今天
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = getDateFormat().parse(stamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);
            if (0 == diffDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so each thread gets its own
     * instance.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    /**
     * Creates this thread's formatter on first use and returns the same instance afterwards.
     * Locale.CHINA fixes how the pattern is read whatever the device locale is.
     */
    public static SimpleDateFormat getDateFormat() {
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    private static class ViewHolder {
        TextView tv_name, tv_msg, tv_time, tv_bubblesCount;
        LinearLayout ll_root;
        CircleImageView civ_head;
    }
}
