/*
 * Shows the users found by a phone-number search as rows with avatar, name and company name, and
 * opens AddAddressBookActivity for the tapped user. The constructor stores the caller's list as
 * given and builds one set of image options that every row reuses. getView recycles rows through a
 * ViewHolder kept in the view's tag, so findViewById runs only when a row is first inflated. The
 * adapter has no setter, so the caller changes the list it passed in and then calls
 * notifyDataSetChanged.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.ui.activity.AddAddressBookActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 按手机号查找到的用户，点击进入添加联系人
 */
public class AddContactAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public AddContactAdapter(Context context, List<UserBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        // The same tx_caise placeholder covers the loading state, a null or empty avatar url and a
        // failed load. RGB_565 stores each pixel in two bytes instead of the four used by
        // ARGB_8888, and it drops alpha.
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

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list asks getView for nothing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The row is inflated with a null parent, so the layout_ attributes on the XML root
            // are not applied.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_addcontact, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_cpname = (TextView) view.findViewById(R.id.tv_cpname);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The bean is captured when the row is bound, and the listener below is replaced on every
        // bind. A recycled row therefore opens the user it shows now, not one it showed earlier.
        final UserBean userBean = mData.get(position);
        holder.tv_name.setText(userBean.getName());
        holder.tv_cpname.setText(userBean.getCp_name());
        loader.displayImage(userBean.getAvatar(), holder.civ_head, options);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole bean travels as the "userBean" extra, so UserBean has to be
                // Serializable or Parcelable for this putExtra call to compile.
                mContext.startActivity(new Intent(mContext, AddAddressBookActivity.class).putExtra("userBean", userBean));
            }
        });
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_cpname;
        LinearLayout ll_root;
    }
}
