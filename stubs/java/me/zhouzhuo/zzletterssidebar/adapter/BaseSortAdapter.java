// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): a list adapter that sorts its beans
// by the first letter of the field marked @Letter(isSortField = true), in place in the list it was
// given, and shows the letter in the row's R.id.tv_letter on the first row of each letter.
// The original sorts Chinese names by pinyin; no pinyin library is served here, so a name whose
// first character is not A-Z or a-z goes under "#", after Z.
// R.id.tv_letter is the app's own id (declared by its item layouts): stand-ins compile with the app.
package me.zhouzhuo.zzletterssidebar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.anotation.Letter;
import me.zhouzhuo.zzletterssidebar.entity.SortModel;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public abstract class BaseSortAdapter<T extends SortModel, VH extends BaseViewHolder> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;

    public BaseSortAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
        sort();
    }

    public abstract int getLayoutId();

    public abstract VH getViewHolder(View convertView);

    public abstract void bindValues(VH holder, int position);

    public void updateListView(List<T> datas) {
        mDatas = datas;
        sort();
        notifyDataSetChanged();
    }

    /** First position of the letter, or -1. */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < getCount(); i++) {
            if (letter.equals(mDatas.get(i).getLetter())) {
                return i;
            }
        }
        return -1;
    }

    private void sort() {
        if (mDatas == null) {
            return;
        }
        for (T item : mDatas) {
            String key = sortKey(item);
            char c = key.isEmpty() ? '#' : Character.toUpperCase(key.charAt(0));
            item.setLetter(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
        }
        Collections.sort(mDatas, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                int byLetter = rank(a.getLetter()) - rank(b.getLetter());
                return byLetter != 0 ? byLetter : sortKey(a).compareToIgnoreCase(sortKey(b));
            }
        });
    }

    private static int rank(String letter) {
        return "#".equals(letter) ? 'Z' + 1 : letter.charAt(0);
    }

    /** Value of the @Letter(isSortField = true) field, "" when there is none. */
    private static String sortKey(Object item) {
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Letter letter = f.getAnnotation(Letter.class);
                if (letter != null && letter.isSortField()) {
                    try {
                        f.setAccessible(true);
                        Object value = f.get(item);
                        return value == null ? "" : value.toString().trim();
                    } catch (IllegalAccessException e) {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindValues(holder, position);
        TextView tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
        if (tvLetter != null) {
            String letter = mDatas.get(position).getLetter();
            boolean first = position == 0 || !letter.equals(mDatas.get(position - 1).getLetter());
            tvLetter.setText(letter);
            tvLetter.setVisibility(first ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
}
