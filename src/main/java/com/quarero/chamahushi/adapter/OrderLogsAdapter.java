/*
 * Draws a vertical timeline of order log entries, each row showing the entry's content and
 * creation time beside a dot and connecting lines. The first row gets a green dot and title and
 * every later row a grey one. The last row hides its bottom line when there are two or more
 * entries, and a lone entry also removes v_lin. switchGrey and switchGreen always set the dot
 * image and the title colour together.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.LogsBean;

import java.util.List;

public class OrderLogsAdapter extends BaseAdapter {


    private Context mContext;


    private List<LogsBean> mData;


    public OrderLogsAdapter(Context context,List<LogsBean> mData) {
        this.mContext = context;
        this.mData = mData;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers read entries from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getCount() {

        // A null list gives zero rows, so getView is never called for it.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_logs, null);
            holder = new ViewHolder();
            holder.v_bottomLine = convertView.findViewById(R.id.v_bottomLine);
            holder.v_lin = convertView.findViewById(R.id.v_lin);
            holder.v_topLine = convertView.findViewById(R.id.v_topLine);
            holder.v_round = convertView.findViewById(R.id.v_round);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_title.setText(mData.get(position).getContent());
        holder.tv_date.setText(mData.get(position).getCreated_at());
        // This test runs first. With three entries, position 2 takes this branch (grey, no bottom
        // line), position 0 the green branch, and position 1 the grey branch with its bottom line
        // shown. With one entry the test fails, so that row is drawn green.
        if (position == mData.size() - 1 && mData.size() > 1) {
            holder.v_bottomLine.setVisibility(View.INVISIBLE);
            switchGrey(holder);
        } else {
            if (position == 0) {
                holder.v_bottomLine.setVisibility(View.VISIBLE);
                switchGreen(holder);
            } else {

                holder.v_round.setBackgroundResource(R.mipmap.huidian);
                holder.v_bottomLine.setVisibility(View.VISIBLE);
                switchGrey(holder);
            }

        }
        // With a single entry, v_lin is set to GONE, so it also gives up its space in the layout
        // rather than just being hidden.
        if (mData.size() == 1) {
            holder.v_lin.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Each branch calls one of these two helpers, so a recycled row's dot and title colour are
     * always restyled.
     */
    private void switchGrey(ViewHolder holder) {
        holder.v_round.setBackgroundResource(R.mipmap.huidian);
        holder.tv_title.setTextColor(Color.parseColor("#A8A8A8"));
    }

    private void switchGreen(ViewHolder holder) {
        holder.v_round.setBackgroundResource(R.mipmap.lvdian);
        holder.tv_title.setTextColor(Color.parseColor("#25AE5F"));
    }

    /**
     * Holds the row views that are found once at inflation.
     */
    private static class ViewHolder {
        private TextView tv_date;
        private TextView tv_title;
        private View v_bottomLine;
        private View v_lin;
        private View v_round;
        private View v_topLine;

    }
}
