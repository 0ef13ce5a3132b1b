/*
 * Supplies the rows of a letter-indexed contact list from PersonBean items. The BaseSortAdapter
 * base inflates item_contact from getLayoutId and calls getViewHolder and bindValues for each row.
 * A row shows only the person's name.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;

import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public class PersonListAdapter extends BaseSortAdapter<PersonBean,PersonListAdapter.ViewHolder> {

    public PersonListAdapter(Context context, List<PersonBean> datas) {
        super(context, datas);
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = convertView.findViewById(R.id.list_item_tv_name);
        return viewHolder;
    }

    @Override
    public void bindValues(ViewHolder holder, int position) {
        // mDatas is the list the base class keeps from the constructor.
        holder.tvName.setText(mDatas.get(position).getName());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contact;
    }


    public static class ViewHolder extends BaseViewHolder{
        protected TextView tvName;
    }

}
