// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): the ListView adapter the side bar
// works with; the sorting and section letters are those of BaseSortAdapter.
package me.zhouzhuo.zzletterssidebar.adapter;

import android.content.Context;

import java.util.List;

import me.zhouzhuo.zzletterssidebar.entity.SortModel;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public abstract class BaseSortListViewAdapter<T extends SortModel, VH extends BaseViewHolder>
        extends BaseSortAdapter<T, VH> {

    public BaseSortListViewAdapter(Context context, List<T> datas) {
        super(context, datas);
    }
}
