/*
 * Fills a RecyclerView with a group's member cells followed by action cells, capped at ten cells
 * in all. Whether the signed-in user owns the group decides the layout: the group info's uid is
 * compared with the application's user id, and owners get an add cell and a remove cell while
 * others get only an add cell. setGroupUserBeanList must supply both the members and the group
 * info before anything binds. Tapping a member runs info and, for non-friends, search; each moves
 * to the UI thread to open the profile screen or the add-contact screen.
 */
package com.quarero.chamahushi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.AddAddressBookActivity;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.DelGroupMebActivity;
import com.quarero.chamahushi.ui.activity.SelectContactsActivity;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

public class GroupPerAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<GroupUserBean> mGroupUserBeanList;
    /**
     * Supplies the owner uid that is compared with the signed-in user's id on every count, bind
     * and click. It is set together with the list, so it is non-null whenever the list is.
     */
    private GroupInfoBean mGroupInfoBean;
    /**
     * Passed on as the group_id extra to the add screen and the remove screen.
     */
    private String mGroupId;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public GroupPerAdapter(Context context, String group_id) {
        this.mContext = context;
        this.mGroupId = group_id;
        loader = ImageLoader.getInstance();
        // Every avatar uses the same placeholder while loading, for an empty URI and on failure,
        // and is cached in memory and on disk. RGB_565 uses two bytes per pixel instead of the
        // four of ARGB_8888.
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

    /**
     * Replaces both the members and the group info, then redraws every cell. Until this is first
     * called, getItemCount returns 0, so nothing binds.
     */
    public void setGroupUserBeanList(List<GroupUserBean> groupUserBeanList, GroupInfoBean groupInfoBean) {
        this.mGroupUserBeanList = groupUserBeanList;
        this.mGroupInfoBean = groupInfoBean;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChildViewHolder(LayoutInflater.from(mContext).inflate(R.layout.group_per_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Action cells are counted back from the end of getItemCount, so member cells only use
        // indexes below them and stay inside the capped list.
        final ChildViewHolder viewHolder = ((ChildViewHolder) holder);
        if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
            //如果是群主
            if (position == getItemCount() - 2) {
                viewHolder.mHead.setImageResource(R.mipmap.group_jia);
                // The name is cleared because a recycled holder may still carry a member's name.
                viewHolder.mName.setText("");
            } else if (position == getItemCount() - 1) {
                viewHolder.mHead.setImageResource(R.mipmap.group_jian);
                viewHolder.mName.setText("");
            } else {
                GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
                viewHolder.mName.setText(groupUserBean.name);
                loader.displayImage(groupUserBean.avatar, viewHolder.mHead, options);
            }

        } else {
            if (position == getItemCount() - 1) {
                viewHolder.mHead.setImageResource(R.mipmap.group_jia);
                viewHolder.mName.setText("");
            } else {
                GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
                viewHolder.mName.setText(groupUserBean.name);
                loader.displayImage(groupUserBean.avatar, viewHolder.mHead, options);
            }

        }
        // A new listener is made on each bind and captures this bind's position. At tap time it
        // re-reads the owner check and the count, so it routes by the layout current when tapped.
        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
                    //如果是群主
                    if (position == getItemCount() - 2) {
                        mContext.startActivity(new Intent(mContext, SelectContactsActivity.class).putExtra("group_id", mGroupId));
                    } else if (position == getItemCount() - 1) {
                        mContext.startActivity(new Intent(mContext, DelGroupMebActivity.class).putExtra("group_id", mGroupId));
                    } else {
                        // A member tap starts the lookup chain: info first, then search for
                        // non-friends.
                        GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
                        info(groupUserBean.user_id);
                    }
                } else {
                    if (position == getItemCount() - 1) {
                        mContext.startActivity(new Intent(mContext, SelectContactsActivity.class).putExtra("group_id", mGroupId));
                    } else {
                        GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
                        info(groupUserBean.user_id);

                    }
                }
            }
        });

    }

    /**
     * Looks up the user by id. On success, on the UI thread, a friend (is_friend equal to 1) opens
     * the profile screen with the same id; anyone else leads to a search by their mobile number.
     * The cast requires mContext to be an Activity. On failure nothing happens.
     */
    private void info(final int id) {
        HttpRequestHelper.info(id, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                        if (infoBean.getIs_friend() == 1) {
                            mContext.startActivity(new Intent(mContext, DataInfoActivity.class).putExtra("id", id));
                        } else {
                            search(infoBean.getMobile());
                        }
                    }
                });
            }

            @Override
            public void onFail(int error_code, String msg) {

            }
        });
    }

    /**
     * Searches by the keyword and opens the add-contact screen with the parsed UserBean as the
     * userBean extra. On failure no screen opens.
     */
    private void search(String key_word) {
        HttpRequestHelper.search(key_word, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserBean bean = new Gson().fromJson(data, UserBean.class);
                        mContext.startActivity(new Intent(mContext, AddAddressBookActivity.class)
                                .putExtra("userBean", bean));
                    }
                });
            }

            @Override
            public void onFail(int error_code, String msg) {

            }
        });
    }

    /**
     * Member cells are capped so the total never exceeds ten. For an owner, 5 members give 5 + 2 =
     * 7 cells, while 12 members give 10: members 0 to 7, then add and remove. For a non-owner, 9
     * members give 10 cells, and 12 members also give 10: members 0 to 8, then add.
     */
    @Override
    public int getItemCount() {
        if (mGroupUserBeanList == null) {
            return 0;
        } else {
            if (mGroupInfoBean.uid == CMHSApplication.getInstances().getUserBean().getId()) {
                //如果是群主
                if (mGroupUserBeanList.size() <= 8) {
                    return mGroupUserBeanList.size() + 2;
                } else {
                    return 10;
                }
            } else {
                if (mGroupUserBeanList.size() <= 9) {
                    return mGroupUserBeanList.size() + 1;
                } else {
                    return 10;
                }
            }
        }
    }

    /**
     * Holds the cell's clickable root, avatar and name views, looked up once when the cell is
     * inflated.
     */
    public class ChildViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mItem;
        ImageView mHead;
        TextView mName;

        public ChildViewHolder(View view) {
            super(view);
            mItem = (LinearLayout) view.findViewById(R.id.item);
            mHead = (ImageView) view.findViewById(R.id.head);
            mName = (TextView) view.findViewById(R.id.name);
        }
    }
}
