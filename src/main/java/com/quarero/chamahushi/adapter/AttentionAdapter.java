/*
 * Binds FoundBean posts into item_attention rows: author name and avatar, date text, title, follow
 * count, a heart icon for follow state and a grid of up to nine images. Tapping the follow area
 * calls follow_cancel for the post and, on success, removes that post from the list. Tapping the
 * avatar fetches the author's info, then opens DataInfoActivity for a friend, or searches by
 * mobile and opens AddAddressBookActivity with the result. Every network step shows the host
 * activity's loading dialog and dismisses it in its callback, so mContext must be a BaseActivity.
 * Successful results go through runOnUiThread before they touch views or the list.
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

public class AttentionAdapter extends BaseAdapter {

    private int type = 1;
    private Context mContext;
    private List<FoundBean> mData;
    /**
     * The loader is a shared singleton; the options show tx_caise while loading, for an empty URI
     * and on failure, cache in memory and on disk, and decode as RGB_565, which takes 2 bytes per
     * pixel instead of 4.
     */
    private final ImageLoader loader;
    private final DisplayImageOptions options;
    /**
     * One list shared by all rows; getView clears it and fills it with the current row's image
     * URLs before handing it to the grid.
     */
    private List<String> urls = new ArrayList<>();

    public AttentionAdapter(Context mContext, List<FoundBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attention, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_followNum = (TextView) convertView.findViewById(R.id.tv_followNum);
            viewHolder.civ_head = (CircleImageView) convertView.findViewById(R.id.civ_head);
            viewHolder.iv_isFollow = (ImageView) convertView.findViewById(R.id.iv_isFollow);
            viewHolder.ll_follow = (LinearLayout) convertView.findViewById(R.id.ll_follow);
            viewHolder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
            viewHolder.gv_img = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Assumes every FoundBean has a non-null user; the avatar click reads the same user.
        viewHolder.tv_name.setText(mData.get(position).getUser().getName());
        viewHolder.tv_date.setText(mData.get(position).getCreated_format());
        // Concatenating with "" turns the count into text, for example 7 into "7"; setText with a
        // bare int would look it up as a resource id.
        viewHolder.tv_followNum.setText("" + mData.get(position).getFollow_num());
        viewHolder.tv_content.setText(mData.get(position).getTitle());
        loader.displayImage(mData.get(position).getUser().getAvatar(), viewHolder.civ_head, options);
        // An is_follow of 0 shows fx_huixin, and any other value shows fx_hongxin.
        if (mData.get(position).getIs_follow() == 0) {
            viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_huixin);
        } else {
            viewHolder.iv_isFollow.setBackgroundResource(R.mipmap.fx_hongxin);
        }
        viewHolder.gv_img.setIsShowAll(false); //控制九宫格是否显示全部图片
        // Cleared first so a recycled row never shows the previous row's images; a null or empty
        // image list leaves the grid with no URLs.
        urls.clear();
        List<ImagesBean> images = mData.get(position).getImages();
        if (images!=null&&!images.isEmpty()) {
            for (int i = 0; i < images.size(); i++) {
                urls.add(images.get(i).getUrl());
            }
        }
        viewHolder.gv_img.setUrlList(urls);
        viewHolder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The avatar click sends the author's user id to info, not the post id.
        viewHolder.civ_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info(mData.get(position).getUser().getId());
            }
        });

        // Cancels the follow by the post id, passed as a string.
        viewHolder.ll_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) mContext).showLoadingDialog(mContext);
                HttpRequestHelper.follow_cancel("" + mData.get(position).getId(), new OKHttpCallBack() {
                    @Override
                    public void onSucess(String data) {
                        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BaseActivity) mContext).loading_dialog.dismiss();
                                // Removes the row at its bind-time position, then notifies so
                                // every row is rebound and later rows pick up their new positions.
                                mData.remove(position);
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ((BaseActivity) mContext).loading_dialog.dismiss();
                        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg))
                                    Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
            }
        });

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tv_name;
        TextView tv_date;
        TextView tv_content;
        TextView tv_followNum;
        CircleImageView civ_head;
        ImageView iv_isFollow;
        LinearLayout ll_follow;
        LinearLayout ll_del;
        NineGridTestLayout gv_img;
    }

    /**
     * Chains network calls: the profile for id decides whether to open the friend's detail screen
     * directly or to run a mobile search first, and each hop shows its own loading dialog.
     */
    private void info(final int id) {
        ((BaseActivity) mContext).showLoadingDialog(mContext);
        HttpRequestHelper.info(id, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).loading_dialog.dismiss();
                        // Parses the response body on the UI thread; an is_friend of 1 opens
                        // DataInfoActivity with id as an int extra, and any other value starts a
                        // search by the returned mobile.
                        InfoBean bean = new Gson().fromJson(data, InfoBean.class);
                        if (bean.getIs_friend() == 1) {
                            mContext.startActivity(new Intent(mContext, DataInfoActivity.class)
                                    .putExtra("id", id));
                        } else {
                            search(bean.getMobile());
                        }

                    }
                });

            }

            @Override
            public void onFail(int code, String msg) {
                ((BaseActivity) mContext).loading_dialog.dismiss();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    /**
     * Looks up a user by mobile and opens AddAddressBookActivity with the parsed UserBean;
     * putExtra accepts the bean because it is Serializable or Parcelable.
     */
    private void search(String mobile) {
        ((BaseActivity) mContext).showLoadingDialog(mContext);
        HttpRequestHelper.search(mobile, new OKHttpCallBack() {
            @Override
            public void onSucess(String data) {
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) mContext).loading_dialog.dismiss();
                        UserBean bean = new Gson().fromJson(data, UserBean.class);
                        mContext.startActivity(new Intent(mContext, AddAddressBookActivity.class)
                                .putExtra("userBean", bean));
                    }
                });

            }

            @Override
            public void onFail(int code, String msg) {
                ((BaseActivity) mContext).loading_dialog.dismiss();
                ((BaseActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg))
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

}
