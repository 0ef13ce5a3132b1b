/*
 * Renders a chat conversation as a list, one row per instant message, with each row laid out as
 * either the local user's side or the other party's side depending on the sender. getCount
 * rebuilds a per-position flag that decides whether a row shows its timestamp, and getView reads
 * those flags, so the list must ask for the count before it asks for rows. getView picks the
 * bubble type from the message content class (text, image, voice, contact card) by toggling
 * visibility inside one shared row layout. It also wires taps to voice playback through the shared
 * MediaPlayer, to image preview, to order details, and to a profile lookup that opens either a
 * profile screen or an add-contact screen.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.AddAddressBookActivity;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.OrderDetailActivity;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backed by a caller-supplied list of messages that the adapter mutates in place through addChild;
 * the host Context must be a BaseActivity because the profile lookups cast it to one.
 */
public class LiaoTianListAdapter extends BaseAdapter {
    /**
     * Id of the local user; a message whose content's UserInfo id equals this is drawn on the
     * local user's side.
     */
    private String uid;
    /**
     * Shared with the caller, so additions made outside addChild only appear after
     * notifyDataSetChanged.
     */
    public List<Message> sourceList;
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Loader used for avatars, contact-card avatars and image thumbnails.
     */
    public ImageLoader loader = ImageLoader.getInstance();
    /**
     * Built once in the constructor; every load that passes it falls back to the same placeholder
     * while loading, on an empty URI and on failure.
     */
    public DisplayImageOptions options ;
    /**
     * Player owned by the caller and reused for every voice message this adapter plays.
     */
    private MediaPlayer mMp;
    /**
     * Avatar URL for the other party, drawn on every incoming row; set through setFormHeadImg.
     */
    private String formHeadImg;
    /**
     * Id of the other party as a numeric string; the avatar tap handlers parse it with
     * Integer.parseInt, which throws if it is not numeric.
     */
    private String shouId;

    /**
     * The MediaPlayer may be shared with the caller; this adapter resets it and replaces its
     * listeners each time it plays.
     */
    public  LiaoTianListAdapter(Context context, List<Message> sourceList, String uid, String shouId, MediaPlayer mp){
        this.context=context;
        this.uid=uid;
        this.sourceList=sourceList;
        this.layoutInflater=LayoutInflater.from(context);
        this.mMp=mp;
        this.shouId=shouId;
        // RGB_565 drops the alpha channel and halves the memory per pixel compared with ARGB_8888,
        // and memory plus disk caching avoid refetching avatars as rows are recycled.
        options=new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.tx_caise) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.tx_caise) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public String getFormHeadImg() {
        return formHeadImg;
    }

    /**
     * Redraws the list so that rows already on screen pick up the new avatar.
     */
    public void setFormHeadImg(String headImg) {
        this.formHeadImg = headImg;
        notifyDataSetChanged();
    }

    /**
     * Plays a local audio file asynchronously: any current playback is reset, the new source is
     * set, preparation starts, and the prepared callback starts playback at full volume.
     */
    private void player(String path) {
        try {
            // Only a playing player is reset here; after completion or an error the listeners
            // below have already reset it, which leaves it idle so that setDataSource is accepted
            // again.
            if(mMp!=null){
                if (mMp.isPlaying()) {
                    mMp.reset();
                }
            }
            // An IOException from setDataSource is only printed, and execution still goes on to
            // prepareAsync.
            File file = new File(path);
            try {
                mMp.setDataSource(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The listeners are registered after prepareAsync, so they depend on preparation not
            // finishing before this method returns.
            mMp.prepareAsync();
            // Starts playback once preparation finishes and sets both channels to full volume.
            mMp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                    mMp.setVolume(1.0f, 1.0f);
                }
            });
            // Resetting when playback ends returns the player to the idle state that the next call
            // needs.
            mMp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    // 播放结束
                    mp.reset();
                }
            });
            // Returning false lets the player also report completion, which resets it a second
            // time.
            mMp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 播放错误
                    mp.reset();
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Appends one message to the end of the list and redraws; the new row's time-label flag is
     * computed on the next getCount.
     */
    public void addChild(Message message) {
        sourceList.add(message);
        notifyDataSetChanged();
    }

    /**
     * One flag per position, rebuilt by getCount, that tells getView whether to show that row's
     * time label.
     */
    private ArrayList<Boolean> isShowTime = new ArrayList<>();

    /**
     * Besides returning the size, this rebuilds isShowTime, so any data change must go through a
     * count request before getView reads the flags.
     */
    @Override
    public int getCount() {
        // Cleared and refilled from scratch, so the flags stay aligned with positions after
        // messages are added.
        isShowTime.clear();
        frontTime=0L;
        for (int i = 0; i < sourceList.size(); i++) {
            if (i == 0) {
                isShowTime.add(new Boolean(true));
            } else {
                Message message = sourceList.get(i);
                // Gap to the previous message in whole seconds; for example, sends at 10:00:00 and
                // 10:00:45 give 45, while 10:00:00 and 10:01:10 give 70.
                long gapSeconds = (message.getSentTime() - sourceList.get(i - 1).getSentTime()) / 1000;
                if(gapSeconds>=60){
                    isShowTime.add(new Boolean(true));
                }else{
                    // Within a minute the label still shows when the direction changes: 45 seconds
                    // apart from the same side gives false, but 45 seconds apart after the other
                    // side wrote gives true.
                    if(message.getMessageDirection()!=sourceList.get(i - 1).getMessageDirection()){
                        isShowTime.add(new Boolean(true));
                    }else{
                        isShowTime.add(new Boolean(false));
                    }
                }
            }
        }
        // The first position is always true, so an empty list yields no flags and a single message
        // always shows its time.
        return sourceList.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Fills one recycled row: sets the time label, picks the local or the incoming side, shows
     * only the views that match the content type, and attaches the tap handlers.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LiaoTianListAdapter.ViewHolder holder = null;
        // The same layout holds both sides and every bubble type, so a single holder type fits
        // every row and any recycled view can be reused for any message.
        if(view==null){
            holder=new ViewHolder();
            // Inflating with a null parent means layout parameters declared on the root view are
            // not applied.
            view=layoutInflater.inflate(R.layout.item_liaotian_left,null);
            holder.line_from= (LinearLayout) view.findViewById(R.id.line_from);//好友
            holder.ll_right_content= (LinearLayout) view.findViewById(R.id.ll_right_content);
            holder.ll_left_content= (LinearLayout) view.findViewById(R.id.ll_left_content);
            holder.line_to= (LinearLayout) view.findViewById(R.id.line_to);//自己
            holder.iv_from_userhead= (ImageView) view.findViewById(R.id.iv_from_userhead);
            holder.image_right_offer= (ImageView) view.findViewById(R.id.image_right_offer);//订单假的右
            holder.image_left_voice= (ImageView) view.findViewById(R.id.image_left_voice);
            holder.iv_to_userhead= (ImageView) view.findViewById(R.id.iv_to_userhead);
            holder.image_right_voice= (ImageView) view.findViewById(R.id.image_right_voice);//右边语音的图片
            holder.image_left_offer= (ImageView) view.findViewById(R.id.image_left_offer);//订单假的左
            holder.image_icon_right= (ImageView) view.findViewById(R.id.image_icon_right);//图片
            holder.image_icon_left= (ImageView) view.findViewById(R.id.image_icon_left);//图片
            holder.iv_contact_left= (CircleImageView) view.findViewById(R.id.iv_contact_left);//通讯录
            holder.iv_contact_right= (CircleImageView) view.findViewById(R.id.iv_contact_right);//通讯录
            holder.iv_left_xiaohong= (ImageView) view.findViewById(R.id.iv_left_xiaohong);//小红点

            holder.tv_from_userid= (TextView) view.findViewById(R.id.tv_from_userid);
            holder.tv_time= (TextView) view.findViewById(R.id.tv_time);//时间
            holder.tv_contact_left= (TextView) view.findViewById(R.id.tv_contact_left);//通讯录
            holder.tv_contact_right= (TextView) view.findViewById(R.id.tv_contact_right);//通讯录
            holder.tv_leftSeconds= (TextView) view.findViewById(R.id.tv_leftSeconds);//左
            holder.tv_rightSeconds= (TextView) view.findViewById(R.id.tv_rightSeconds);//右
            holder.tv_from_chatcontent= (TextView) view.findViewById(R.id.tv_from_chatcontent);//好友内容
            holder.tv_to_userid= (TextView) view.findViewById(R.id.tv_to_userid);
            holder.tv_to_chatcontent= (TextView) view.findViewById(R.id.tv_to_chatcontent);
            holder.ll_voice_left= (LinearLayout) view.findViewById(R.id.ll_voice_left);//语音左
            holder.ll_contact_right= (LinearLayout) view.findViewById(R.id.ll_contact_right);
            holder.ll_contact_left= (LinearLayout) view.findViewById(R.id.ll_contact_left);
            // Every branch below sets each view's visibility explicitly, because a recycled holder
            // still carries the state of the previous message.
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
        // Final copy so the voice click handler can hide the red dot on this row.
        final ViewHolder finalViewHolder = holder;
        // Fetches the other party's profile through info; when the sender info below is present,
        // this handler is replaced.
        holder.iv_from_userhead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info(Integer.parseInt(shouId));
            }
        });
        // Content type and sender both come from this content object, which selects the branch
        // below.
        final MessageContent bean = sourceList.get(position).getContent();
        final Message chatMessage = sourceList.get(position);
        // Relies on isShowTime having been rebuilt by getCount for the current list size.
        if (!isShowTime.get(position)) {
            holder.tv_time.setVisibility(View.GONE);
        } else{
            holder.tv_time.setVisibility(View.VISIBLE);
        }

        // The send time is formatted to a full date-time string first because isToday and
        // isYesterDay take strings.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(chatMessage.getSentTime());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String sentAt = sdf.format(cal.getTime());

        SimpleDateFormat formatter;
        // The label format is chosen by age: today shows only the time, the current week shows
        // yesterday's prefix word or the weekday name, and anything older shows the full date and
        // time.
        if (isToday(sentAt)) {
            formatter = new SimpleDateFormat("HH:mm:ss");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Same year and same week number according to the default Calendar locale's week
            // rules; otherwise the full date is used.
            if (cal.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && cal.get(Calendar.WEEK_OF_YEAR) == calendar.get(Calendar.WEEK_OF_YEAR)) {
                // Reached only when the message is not from today; isYesterDay accepts anything
                // sent before midnight less than one full day before today began.
                boolean yesterDay = isYesterDay(sdf.format(cal.getTime()));
                if (yesterDay) {
                    formatter = new SimpleDateFormat("昨天 HH:mm:ss");
                } else {
                    formatter = new SimpleDateFormat("EEEE HH:mm:ss");
                }
            } else {
                // Also covers messages in the current week whose week number falls in a different
                // year.
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }
        }
        holder.tv_time.setText(formatter.format(cal.getTime()));

        // Rows whose content has no UserInfo get no side, no content views set and no tap handlers
        // beyond the avatar one above, so they keep whatever the recycled view last showed.
        UserInfo userInfo = bean.getUserInfo();
        if(userInfo!=null){
            // String equality with the local user id decides the side; messages sent by this user
            // use the right-hand views.
            if(userInfo.getUserId().equals(uid)){
                holder.line_to.setVisibility(View.VISIBLE);
                holder.line_from.setVisibility(View.GONE);
                // The local avatar comes from the application's stored user, not from the message.
                loader.displayImage(CMHSApplication.getInstances().getUserBean().getAvatar(),holder.iv_to_userhead,options);
                holder.tv_to_userid.setText(userInfo.getName());//自己名字
                // Text shows only the text bubble and hides image, order placeholder, voice and
                // contact views.
                if(bean instanceof TextMessage){
                    holder.ll_right_content.setVisibility(View.VISIBLE);
                    holder.tv_to_chatcontent.setText(((TextMessage) bean).getContent());
                    holder.tv_to_chatcontent.setVisibility(View.VISIBLE);
                    holder.image_icon_right.setVisibility(View.GONE);
                    holder.image_right_offer.setVisibility(View.GONE);
                    holder.image_right_voice.setVisibility(View.GONE);
                    holder.tv_rightSeconds.setVisibility(View.GONE);
                    holder.ll_contact_right.setVisibility(View.GONE);
                }else if(bean instanceof ImageMessage){
                    ImageMessage message = (ImageMessage) bean;
                    final String extras = message.getExtra();
                    holder.ll_contact_right.setVisibility(View.GONE);
                    // A non-empty extra on an image message marks it as an order card, which shows
                    // the order placeholder instead of the picture.
                    if(!TextUtils.isEmpty(extras)){
                        holder.image_right_offer.setVisibility(View.VISIBLE);
                        holder.image_icon_right.setVisibility(View.GONE);
                        holder.ll_right_content.setVisibility(View.GONE);
                        holder.image_right_voice.setVisibility(View.GONE);
                        holder.tv_rightSeconds.setVisibility(View.GONE);
                    }else{
                        holder.tv_to_chatcontent.setVisibility(View.GONE);
                        holder.image_icon_right.setVisibility(View.VISIBLE);
                        holder.image_right_voice.setVisibility(View.GONE);
                        holder.tv_rightSeconds.setVisibility(View.GONE);
                        holder.ll_right_content.setVisibility(View.GONE);
                        holder.image_right_offer.setVisibility(View.GONE);
                        // The thumbnail is loaded without the placeholder options, so no fallback
                        // image is set here.
                        loader.displayImage(message.getThumUri().toString(), holder.image_icon_right);
                    }
                }else if(bean instanceof VoiceMessage){
                    holder.image_right_voice.setVisibility(View.VISIBLE);
                    holder.tv_rightSeconds.setVisibility(View.VISIBLE);
                    holder.ll_right_content.setVisibility(View.GONE);
                    holder.tv_to_chatcontent.setVisibility(View.GONE);
                    holder.image_icon_right.setVisibility(View.GONE);
                    holder.image_right_offer.setVisibility(View.GONE);
                    // The red dot belongs to the incoming side, but it is hidden here as well
                    // because the row may be recycled from an unread incoming voice message.
                    holder.iv_left_xiaohong.setVisibility(View.GONE);
                    // Duration is in seconds and is shown followed by two apostrophes, for example
                    // 7 becomes 7''.
                    final int duration = ((VoiceMessage) bean).getDuration();//获取到的是秒
                    holder.ll_contact_right.setVisibility(View.GONE);
                    holder.tv_rightSeconds.setText(duration + "''");
                }else if(bean instanceof ContactMessage){
                    ContactMessage message = (ContactMessage) bean;
                    holder.image_right_voice.setVisibility(View.GONE);
                    holder.tv_rightSeconds.setVisibility(View.GONE);
                    holder.ll_right_content.setVisibility(View.GONE);
                    holder.tv_to_chatcontent.setVisibility(View.GONE);
                    holder.image_icon_right.setVisibility(View.GONE);
                    holder.image_right_offer.setVisibility(View.GONE);
                    holder.iv_left_xiaohong.setVisibility(View.GONE);
                    holder.ll_contact_right.setVisibility(View.VISIBLE);
                    holder.tv_contact_right.setText(message.getName());
                    final String extras = message.getExtra();
                    // The contact's extra is JSON that Gson maps to PersonBean; its avatar and id
                    // drive the card image and the profile lookup on tap.
                    final PersonBean personBean = new Gson().fromJson(extras, PersonBean.class);
                    loader.displayImage(personBean.getAvatar(),holder.iv_contact_right,options);
                    // Tapping a contact card runs the same friend check as an avatar: a profile
                    // for friends, otherwise a search by mobile number.
                    holder.ll_contact_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            info(personBean.getId());
                        }
                    });
                }
            }else{
                // Incoming side: the peer's avatar comes from formHeadImg and the name from the
                // message's UserInfo.
                holder.line_to.setVisibility(View.GONE);
                holder.line_from.setVisibility(View.VISIBLE);
                // Null until setFormHeadImg is called, in which case the options show the
                // placeholder image.
                loader.displayImage(formHeadImg,holder.iv_from_userhead,options);
                holder.tv_from_userid.setText(userInfo.getName());//好友名字
                if(bean instanceof TextMessage){
                    holder.iv_left_xiaohong.setVisibility(View.GONE);
                    holder.ll_left_content.setVisibility(View.VISIBLE);
                    holder.tv_from_chatcontent.setText(((TextMessage) bean).getContent());
                    holder.tv_from_chatcontent.setVisibility(View.VISIBLE);
                    holder.image_icon_left.setVisibility(View.GONE);
                    holder.image_left_offer.setVisibility(View.GONE);
                    holder.image_left_voice.setVisibility(View.GONE);
                    holder.tv_leftSeconds.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.ll_contact_left.setVisibility(View.GONE);
                }else if(bean instanceof ImageMessage){
                    ImageMessage message = (ImageMessage) bean;
                    String extras = message.getExtra();
                    holder.iv_left_xiaohong.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.ll_contact_left.setVisibility(View.GONE);
                    // Same order-card rule as the right side: a non-empty extra shows the order
                    // placeholder.
                    if(!TextUtils.isEmpty(extras)){
                        holder.image_left_offer.setVisibility(View.VISIBLE);
                        holder.image_icon_left.setVisibility(View.GONE);
                        holder.ll_left_content.setVisibility(View.GONE);
                        holder.image_left_voice.setVisibility(View.GONE);
                        holder.tv_leftSeconds.setVisibility(View.GONE);
                    }else{
                        holder.iv_left_xiaohong.setVisibility(View.GONE);
                        holder.tv_from_chatcontent.setVisibility(View.GONE);
                        holder.image_icon_left.setVisibility(View.VISIBLE);
                        holder.ll_left_content.setVisibility(View.GONE);
                        holder.image_left_voice.setVisibility(View.GONE);
                        holder.image_left_offer.setVisibility(View.GONE);
                        holder.tv_leftSeconds.setVisibility(View.GONE);
                    }
                    // On this side the thumbnail is loaded in both cases, even when the row shows
                    // an order card.
                    loader.displayImage(message.getThumUri().toString(), holder.image_icon_left,options);
                }else if(bean instanceof VoiceMessage){
                    holder.image_left_voice.setVisibility(View.VISIBLE);
                    holder.tv_leftSeconds.setVisibility(View.VISIBLE);
                    holder.ll_voice_left.setVisibility(View.VISIBLE);
                    holder.ll_left_content.setVisibility(View.GONE);
                    holder.tv_from_chatcontent.setVisibility(View.GONE);
                    holder.image_icon_left.setVisibility(View.GONE);
                    holder.image_left_offer.setVisibility(View.GONE);
                    holder.ll_contact_left.setVisibility(View.GONE);
                    // The red dot shows unread voice messages using the stored received status; it
                    // is cleared when the voice icon is tapped.
                    boolean read = sourceList.get(position).getReceivedStatus().isRead();
                    if(read){
                        holder.iv_left_xiaohong.setVisibility(View.GONE);
                    }else{
                        holder.iv_left_xiaohong.setVisibility(View.VISIBLE);
                    }
                    // Same seconds-based label as on the right side.
                    final int duration = ((VoiceMessage) bean).getDuration();//获取到的是秒
                    holder.tv_leftSeconds.setText(duration+"''");
                }else if(bean instanceof ContactMessage){
                    ContactMessage message = (ContactMessage) bean;
                    holder.image_left_voice.setVisibility(View.GONE);
                    holder.tv_leftSeconds.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.ll_left_content.setVisibility(View.GONE);
                    holder.tv_from_chatcontent.setVisibility(View.GONE);
                    holder.image_icon_left.setVisibility(View.GONE);
                    holder.image_left_offer.setVisibility(View.GONE);
                    holder.iv_left_xiaohong.setVisibility(View.GONE);
                    holder.ll_contact_left.setVisibility(View.VISIBLE);
                    holder.tv_contact_left.setText(message.getName());
                    final String extras = message.getExtra();
                    // Same JSON-to-PersonBean mapping as the right-side contact card.
                    final PersonBean personBean = new Gson().fromJson(extras, PersonBean.class);
                    loader.displayImage(personBean.getAvatar(),holder.iv_contact_left,options);
                    holder.ll_contact_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            info(personBean.getId());
                        }
                    });
                }
            }
            // Replaces the avatar handler set earlier, so with a sender present, tapping the
            // peer's avatar opens the profile screen directly without the friend check.
            holder.iv_from_userhead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, DataInfoActivity.class).putExtra("id",Integer.parseInt(shouId)));
                }
            });
            // Reads order_no from the extra's JSON and opens order details under the key order_sn;
            // optString yields an empty string when the field is absent, and malformed JSON is
            // only printed.
            holder.image_right_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean instanceof ImageMessage){
                        final String extras = ((ImageMessage) bean).getExtra();
                        if(!TextUtils.isEmpty(extras)){
                            try {
                                JSONObject object = new JSONObject(extras);
                                // For an extra of {"order_no":"A1"}, the details screen receives
                                // order_sn = A1.
                                final String order_no = object.optString("order_no");
                                context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_sn", order_no));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });
            holder.image_left_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean instanceof ImageMessage){
                        String extras = ((ImageMessage) bean).getExtra();
                        try {
                            if(!TextUtils.isEmpty(extras)){
                                JSONObject object = new JSONObject(extras);
                                final String order_no = object.optString("order_no");
                                context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_sn", order_no));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Plays the voice file from the message's local URI through the shared player.
            holder.image_right_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean instanceof VoiceMessage){
                        player(((VoiceMessage) bean).getUri().toString());
                    }
                }
            });
            // Previews the full-size remote image rather than the thumbnail, as a one-item list
            // opened at index 0.
            holder.image_icon_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<String> imageUrls = new ArrayList<>();
                    // The cast assumes an image message; this view is only visible for image rows,
                    // but the handler is attached to every row that has a sender.
                    final String uri = ((ImageMessage) bean).getRemoteUri().toString();
                    imageUrls.add(uri);
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                    intent.setCurrentItem(0);
                    intent.setPhotoPaths(imageUrls);
                    context.startActivity(intent);
                }
            });
            holder.image_icon_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ArrayList<String> imageUrls = new ArrayList<>();
                    final String uri = ((ImageMessage) bean).getRemoteUri().toString();
                    imageUrls.add(uri);
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(context);
                    intent.setCurrentItem(0);
                    intent.setPhotoPaths(imageUrls);
                    context.startActivity(intent);
                }
            });
            // Marks the voice message as read both in memory and in the message store, hides the
            // red dot at once, then plays the file.
            holder.image_left_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean instanceof VoiceMessage){
                        Message.ReceivedStatus receivedStatus = sourceList.get(position).getReceivedStatus();
                        // Updating the status object held by the list keeps the dot hidden when
                        // the row is rebound, before any reload from storage.
                        receivedStatus.setRead();
                        // The status is written through the client with a null callback, so the
                        // result is not observed.
                        RongIMClient.getInstance().setMessageReceivedStatus(sourceList.get(position).getMessageId(), receivedStatus, null);
                        finalViewHolder.iv_left_xiaohong.setVisibility(View.GONE);

                        // player already catches its own exceptions; this outer catch only covers
                        // building the path.
                        final String path = ((VoiceMessage) bean).getUri().toString();
                        try {
                            player(path);
                        } catch (Exception e) {

                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own date-only instance.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<SimpleDateFormat>();

    /**
     * Lazily creates this thread's day formatter; the CHINA locale fixes the parsing rules
     * regardless of the device locale.
     */
    public static SimpleDateFormat getDateFormat() {
        if (DateLocal.get() == null) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }
    /**
     * 判断是否是今天
     * @param day 传入的时间
     * @return true今天 false不是
     */
    public static boolean isToday(String day){
        // Compares the calendar year and day of year of the given string's date with now; only the
        // leading yyyy-MM-dd part is parsed, and any trailing time is ignored by DateFormat.parse.
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            // For 2024-03-05 14:20:00, the parse stops after 2024-03-05, giving midnight of that
            // day in the default time zone.
            date = getDateFormat().parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        cal.setTime(date);

        // Requires the same year and a day-of-year difference of zero.
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR)
                    - pre.get(Calendar.DAY_OF_YEAR);

            if (diffDay == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reset to zero on each count rebuild.
     */
    private long frontTime;
    /**
     * Holds every view of the shared two-sided row layout, so one holder works for both directions
     * and all content types.
     */
    class ViewHolder{
        LinearLayout line_from,line_to, ll_right_content,ll_left_content,ll_voice_left,ll_contact_left,ll_contact_right;
        CircleImageView iv_contact_left, iv_contact_right;
        ImageView iv_from_userhead,iv_left_xiaohong,image_left_voice,iv_to_userhead , image_left_offer, image_right_offer, image_right_voice, image_icon_right, image_icon_left;
        TextView tv_from_userid,tv_time,tv_contact_left, tv_leftSeconds, tv_from_chatcontent, tv_to_userid, tv_to_chatcontent, tv_rightSeconds, tv_contact_right;
    }

    /**
     * Looks up a user by mobile number and, on success, opens the add-contact screen with the
     * parsed UserBean; a failure shows the server message as a toast when it is not empty.
     */
    private void search(String mobile) {
        ((BaseActivity)context).showLoadingDialog(context);
        // The callbacks can arrive off the main thread, so dialog and activity work is posted
        // through runOnUiThread.
        HttpRequestHelper.search(mobile, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((BaseActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity)context).loading_dialog.dismiss();
                        // The response body is mapped directly to UserBean and passed as a
                        // serializable or parcelable extra.
                        UserBean userBean = new Gson().fromJson(data, UserBean.class);
                        context.startActivity(new Intent(context,AddAddressBookActivity.class).putExtra("userBean",userBean));
                    }
                });
            }
            @Override
            public void onFail(int code, final String msg) {
                ((BaseActivity)context).loading_dialog.dismiss();
                ((BaseActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true when the time in the string is earlier than now by less than the time since
     * today's midnight plus 24 hours; parse failures return false.
     */
    private boolean isYesterDay(String data) {
        boolean flag=false;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(data);
            long time = date.getTime();
            Calendar calendar = Calendar.getInstance();
            // Reads the current wall-clock time to measure how long ago midnight was.
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // For example, at 08:30:00 this is (8*3600 + 30*60) * 1000 = 30,600,000 ms, and the
            // bound below becomes 117,000,000 ms; a message sent 100,000,000 ms ago counts, while
            // one sent 120,000,000 ms ago does not.
            int sinceMidnight = (hour*3600+minute*60+second)*1000;
            // The values stay within int range: the largest sum is just under 172,800,000.
            if(calendar.getTimeInMillis()-time<sinceMidnight+24*60*60*1000){
                flag=true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }
    /**
     * Fetches a user's profile by numeric id, shows a loading dialog meanwhile, and branches on
     * the friend flag in the response.
     */
    private void info(final int id) {
        ((BaseActivity)context).showLoadingDialog(context);
        // Used by avatar and contact-card taps; the id comes from shouId or from the contact
        // card's PersonBean.
        HttpRequestHelper.info(id, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((BaseActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity)context).loading_dialog.dismiss();
                        InfoBean bean = new Gson().fromJson(data, InfoBean.class);
                        // 1 means already a friend, which opens the profile screen with the same
                        // id; any other value searches by the returned mobile number, which leads
                        // to the add-contact screen.
                        if(bean.getIs_friend()==1){
                            context.startActivity(new Intent(context, DataInfoActivity.class).putExtra("id",id));
                        }else{
                            // Chains into search, which shows its own loading dialog while the
                            // second request runs.
                            search(bean.getMobile());
                        }
                    }
                });
            }
            // The dialog is dismissed on the callback's thread before the toast is posted to the
            // main thread.
            @Override
            public void onFail(int code, final String msg) {
                ((BaseActivity)context).loading_dialog.dismiss();
                ((BaseActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!TextUtils.isEmpty(msg)){
                            Toast.makeText(context,msg,Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}
