package com.quarero.chamahushi.adapter;

import android.content.Context;

import com.quarero.chamahushi.bean.PersonBean;

import java.util.List;

/**
 * 可查看数据统计的成员，左滑删除; the rows are the same as LvAdapter's.
 */
public class ReporUserAdapter extends LvAdapter {

    public ReporUserAdapter(Context context, List<PersonBean> data) {
        super(context, data);
    }
}
