/*
 * Binds a list of FoundBean posts into item_found rows and turns taps on those rows into network
 * calls. getView fills name, avatar, date, title, follow count, follow heart and a nine-grid of
 * image URLs, then attaches three click handlers: the avatar fetches the author's info and opens
 * DataInfoActivity for a friend or goes through search to AddAddressBookActivity otherwise; the
 * follow area calls follow or follow_cancel and patches the post and the row; the share area,
 * shown only on the user's own posts, forwards to OnShare. The context must be a BaseActivity,
 * since each request shows and dismisses its loading dialog and posts UI work through
 * runOnUiThread.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.bean.ImagesBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.AddAddressBookActivity;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.NineGridTestLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FoundAdapter extends BaseAdapter
{
    private int type = 1;
    private Context mContext;
    /**
     * The caller's list, held by reference. getView and every click callback index into it, and
     * the follow handlers write follow_num and is_follow back into its items.
     */
    private List<FoundBean> mData;
    /**
     * Optional; while it is null, share taps do nothing.
     */
    private OnShare onShare;
    /**
     * The shared ImageLoader instance, used for avatars with the options built in the constructor.
     */
    private final ImageLoader loader;
    private final DisplayImageOptions options;
    /**
     * One list shared by all rows. Each getView clears it and refills it with the bound post's
     * image URLs before handing it to that row's grid, so between binds it holds the URLs of the
     * row bound last.
     */
    private List<String> urls = new ArrayList<>();

    /**
     * Keeps the context and the list as given, without copying, so items the caller adds appear
     * after notifyDataSetChanged. The avatar options are built once, with memory and disk caching,
     * EXIF orientation applied, and RGB_565 decoding at two bytes per pixel with no alpha.
     */
    public FoundAdapter(Context context, List<FoundBean> data)
    {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)// 加载图片时的图片
                .showImageForEmptyUri(R.mipmap.tx_caise)// 没有图片资源时的图片
                .showImageOnFail(R.mipmap.tx_caise)// 加载失败时的图片
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    /**
     * Pass null to turn share taps off. The listener is read at tap time, so it can be set after
     * rows are already bound.
     */
    public void setOnShare(OnShare onShare)
    {
        this.onShare = onShare;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows rather than an exception.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Returns null for every position; rows read their post straight from mData by index.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * Looks up a user by mobile number; on success it parses the reply into a UserBean and opens
     * AddAddressBookActivity with it under the "userBean" extra. It is called from the avatar
     * handler when the author is not a friend; by then that handler has dismissed its own dialog,
     * so this method shows a fresh loading dialog.
     */
    private void search(String mobile)
    {
        ((BaseActivity) mContext).showLoadingDialog(mContext);
        HttpRequestHelper.search(mobile, new OKHttpCallBack()
        {
            @Override
            public void onSucess(final String data)
            {
                ((BaseActivity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ((BaseActivity) mContext).loading_dialog.dismiss();
                        // Gson leaves fields that are absent from the reply at their defaults, and
                        // it throws JsonSyntaxException on malformed JSON.
                        UserBean item = new Gson().fromJson(data, UserBean.class);
                        mContext.startActivity(new Intent(mContext, AddAddressBookActivity.class).putExtra("userBean", item));
                    }
                });
            }

            // On failure the dialog is dismissed and the server message is shown as a long toast;
            // a null or empty message shows nothing.
            @Override
            public void onFail(int code, final String msg)
            {
                ((BaseActivity) mContext).loading_dialog.dismiss();
                ((BaseActivity) mContext).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!TextUtils.isEmpty(msg))
                        {
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds one row. Views are looked up once per inflated row and cached in a ViewHolder on the
     * view's tag. Every bind then sets each widget and replaces each click listener, because a
     * recycled view still carries the previous row's text, icons, visibility and handlers.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_found, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_followNum = (TextView) convertView.findViewById(R.id.tv_followNum);
            viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
            viewHolder.iv_isFollow = (ImageView) convertView.findViewById(R.id.iv_isFollow);
            viewHolder.ll_follow = (LinearLayout) convertView.findViewById(R.id.ll_follow);
            viewHolder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            viewHolder.gv_img = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            viewHolder.iv_zhuchang = (ImageView) convertView.findViewById(R.id.iv_zhuchang);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recorded so that the follow callbacks, which finish later, can tell whether this holder
        // still shows the same post.
        viewHolder.position = position;
        viewHolder.tv_name.setText(mData.get(position).getUser().getName());
        viewHolder.tv_date.setText(mData.get(position).getCreated_format());
        viewHolder.tv_followNum.setText(mData.get(position).getFollow_num() + "");
        viewHolder.tv_content.setText(mData.get(position).getTitle());
        loader.displayImage(mData.get(position).getUser().getAvatar(), viewHolder.civ_head, options);
        // An is_qy of "1" shows the iv_zhuchang badge. Any other value hides it with INVISIBLE,
        // which keeps its space so the row layout does not shift.
        viewHolder.iv_zhuchang.setVisibility(mData.get(position).getUser().is_qy.equals("1") ? View.VISIBLE : View.INVISIBLE);
        // Only 0 means not followed and gives the grey heart; any other value, such as 1 or 2,
        // gives the red one.
        if (mData.get(position).getIs_follow() == 0)
        {
            viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_huixin);
        }
        else
        {
            viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_hongxin);
        }
        viewHolder.gv_img.setIsShowAll(false); // 设置九宫格是否全部显示
        // Rebuilt for this post. For example, a post with three images yields their three URLs in
        // the same order, while a null or empty image list leaves urls empty.
        urls.clear();
        List<ImagesBean> images = mData.get(position).getImages();
        if (images != null && !images.isEmpty())
        {
            for (int i = 0; i < images.size(); i++)
            {
                urls.add(images.get(i).getUrl());
            }
        }
        // The share area appears only when the post's author id equals the logged-in user's id
        // from CMHSApplication. Otherwise it is set GONE, which collapses its space.
        if (mData.get(position).getUser().getId() == CMHSApplication.getInstances().getUserBean().getId())
        {
            viewHolder.ll_share.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.ll_share.setVisibility(View.GONE);
        }
        // Handed over only after urls has been filled for this post.
        viewHolder.gv_img.setUrlList(urls);// 传入图片集合的url
        // Avatar tap: the info request decides between the profile screen and the add-contact
        // flow.
        viewHolder.civ_head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Captured as a final local so that the inner callbacks can pass it to
                // DataInfoActivity.
                final int id = mData.get(position).getUser().getId();
                ((BaseActivity) mContext).showLoadingDialog(mContext);
                HttpRequestHelper.info(id, new OKHttpCallBack()
                {
                    @Override
                    public void onSucess(final String data)
                    {
                        ((BaseActivity) mContext).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                ((BaseActivity) mContext).loading_dialog.dismiss();
                                InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                                // An is_friend of 1 opens DataInfoActivity with the user id under
                                // "id". Any other value looks the author up by mobile number
                                // through search.
                                if (infoBean.getIs_friend() == 1)
                                {
                                    mContext.startActivity(new Intent(mContext, DataInfoActivity.class).putExtra("id", id));
                                }
                                else
                                {
                                    search(mData.get(position).getUser().getMobile());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, final String msg)
                    {
                        ((BaseActivity) mContext).loading_dialog.dismiss();
                        ((BaseActivity) mContext).runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!TextUtils.isEmpty(msg))
                                {
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Follow tap: the branch is chosen from is_follow as it stands at tap time, not at bind
        // time. After a successful follow, the next tap on the same row cancels it, even without a
        // rebind.
        viewHolder.ll_follow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mData.get(position).getIs_follow() == 0)
                {
                    ((BaseActivity) mContext).showLoadingDialog(mContext);
                    // The post's id is sent as a string; follow_cancel below takes it the same
                    // way.
                    HttpRequestHelper.follow(mData.get(position).getId() + "", new OKHttpCallBack()
                    {
                        @Override
                        public void onSucess(String data)
                        {
                            ((BaseActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((BaseActivity) mContext).loading_dialog.dismiss();
                                    // Updates the row in place, if it still shows this post,
                                    // instead of calling notifyDataSetChanged. Count and flag are
                                    // also written to mData so the next bind matches, e.g.
                                    // follow_num 5 becomes 6 here.
                                    mData.get(position).setFollow_num(mData.get(position).getFollow_num() + 1);
                                    if (viewHolder.position == position)
                                    {
                                        viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_hongxin);
                                        viewHolder.tv_followNum.setText(mData.get(position).getFollow_num() + "");
                                    }
                                    // The flag flips only on success, so a failed request leaves
                                    // both the heart and the next tap's choice unchanged.
                                    mData.get(position).setIs_follow(1);
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, final String msg)
                        {
                            ((BaseActivity) mContext).loading_dialog.dismiss();
                            ((BaseActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!TextUtils.isEmpty(msg))
                                    {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
                else
                {
                    ((BaseActivity) mContext).showLoadingDialog(mContext);
                    HttpRequestHelper.follow_cancel(mData.get(position).getId() + "", new OKHttpCallBack()
                    {
                        @Override
                        public void onSucess(String data)
                        {
                            ((BaseActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    ((BaseActivity) mContext).loading_dialog.dismiss();
                                    // Mirrors the follow path: on success follow_num 6 becomes 5,
                                    // and the heart turns grey if the holder still shows this
                                    // post.
                                    mData.get(position).setFollow_num(mData.get(position).getFollow_num() - 1);
                                    if (viewHolder.position == position)
                                    {
                                        viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_huixin);
                                        viewHolder.tv_followNum.setText(mData.get(position).getFollow_num() + "");
                                    }
                                    // Resetting to 0 routes the next tap on this post back to
                                    // follow.
                                    mData.get(position).setIs_follow(0);
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, final String msg)
                        {
                            ((BaseActivity) mContext).loading_dialog.dismiss();
                            ((BaseActivity) mContext).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if (!TextUtils.isEmpty(msg))
                                    {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });
        // Share tap passes the position this row was bound with to OnShare, if a listener is set
        // at tap time.
        viewHolder.ll_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onShare != null)
                {
                    onShare.onShare(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Per-row cache of looked-up views. It is stored as the row view's tag and reused whenever the
     * list recycles that view.
     */
    private static class ViewHolder
    {
        int position; // the row last bound to it
        ImageView iv_zhuchang;
        ImageView iv_isFollow;
        TextView tv_followNum;
        CircleImageView civ_head;
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;
        LinearLayout ll_follow;
        LinearLayout ll_share;
        NineGridTestLayout gv_img;
    }

    /**
     * Receives share taps as a row position, which is an index into the list this adapter was
     * given.
     */
    public interface OnShare
    {
        void onShare(int position);
    }
}
