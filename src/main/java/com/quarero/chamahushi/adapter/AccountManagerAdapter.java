/*
 * Binds a list of AccountBean rows into item_account views for a list: name, mobile, a state label
 * and a shortened creation time. Views are recycled through a ViewHolder kept in each view's tag,
 * so every field and the row click listener are set again on each getView call. A tap opens a
 * screen chosen by the account state and passes the row's id, name and mobile as string extras.
 * The list is kept by reference, so changes the caller makes to it show once the list view
 * rebinds.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.AccountBean;
import com.quarero.chamahushi.ui.activity.AuditActivity;
import com.quarero.chamahushi.ui.activity.ManagerUserActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccountManagerAdapter extends BaseAdapter {

    private int type = 1;
    private Context mContext;
    private List<AccountBean> mData;

    public AccountManagerAdapter(Context mContext, List<AccountBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    public void setType(int type){
        this.type=type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Always null: getView reads rows straight from mData by position, not through this
        // method.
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
            // Inflating with a null parent means the root layout_* attributes of item_account are
            // not applied to the row.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_account, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            viewHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            viewHolder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_mobile);
            viewHolder.iv_isFollow = (ImageView) convertView.findViewById(R.id.iv_isFollow);
            viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mData.get(position).getName());
        // State 1 and state 2 open ManagerUserActivity, and state 11 opens AuditActivity. Any
        // other code shows no state and opens nothing.
        switch (mData.get(position).getState()){
            // The listener is rebound on every bind so a recycled view never keeps a previous
            // row's target; position is captured final and read from mData when the click happens.
            case 1:
                viewHolder.tv_state.setText("(已启用)");
                viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Extras are strings: an id of 42 is sent as "42", and the state under the
                        // key "statue" as "1" or "2".
                        mContext.startActivity(new Intent(mContext, ManagerUserActivity.class).putExtra("id",""+mData.get(position).getId())
                                .putExtra("name",mData.get(position).getName())
                                .putExtra("username",mData.get(position).getMobile())
                                .putExtra("statue",""+mData.get(position).getState()));
                    }
                });
                break;
            case 2:
                viewHolder.tv_state.setText("(已禁用)");
                viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, ManagerUserActivity.class).putExtra("id",""+mData.get(position).getId())
                                .putExtra("name",mData.get(position).getName())
                                .putExtra("username",mData.get(position).getMobile())
                                .putExtra("statue",""+mData.get(position).getState()));
                    }
                });
                break;
            case 11:
                viewHolder.tv_state.setText("(待审核)");
                viewHolder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pending-review screen gets id, name and mobile only; no state extra
                        // is sent.
                        mContext.startActivity(new Intent(mContext, AuditActivity.class).putExtra("id",""+mData.get(position).getId())
                                .putExtra("name",mData.get(position).getName())
                        .putExtra("username",mData.get(position).getMobile()));
                    }
                });
                break;
            default:
                viewHolder.tv_state.setText("");
                // Clearing the listener stops a recycled row from opening the screen bound for an
                // earlier row.
                viewHolder.ll_root.setOnClickListener(null);
                break;
        }
        viewHolder.tv_mobile.setText(mData.get(position).getMobile());
        // Stays null when created_at is missing or unparseable, which leaves the date blank.
        Date created = null;
        try {
            // created_at must be in the form yyyy-MM-dd HH:mm:ss to parse; any other or none shows
            // no date.
            if (mData.get(position).getCreated_at() != null)
                created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(mData.get(position).getCreated_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Parse and format both use the default time zone, so the wall-clock time carries over
        // unchanged; only the year and the seconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        viewHolder.tv_date.setText(created != null ? format.format(created) : "");
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_state;
        TextView tv_mobile;
        TextView tv_date;
        ImageView iv_isFollow;
        LinearLayout ll_root;
    }

}
