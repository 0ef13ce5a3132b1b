// Stand-in for SlideTouchView (com.solo.library): base adapter of rows built on SlideTouchView.
// bindSlideState wires a row: the views named by getBindOnClickViewsIds() report onClick, a tap on
// the row reports onItemClick (or closes it when open). One row is open at a time, and scrolling
// the list given to setupListView closes it.
package com.solo.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public abstract class SlideBaseAdapter extends BaseAdapter {

    private OnClickSlideItemListener mListener;
    private SlideTouchView mOpened;

    public abstract int[] getBindOnClickViewsIds();

    public void setOnClickSlideItemListener(OnClickSlideItemListener listener) {
        mListener = listener;
    }

    public void setupListView(ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE && mOpened != null) {
                    mOpened.close();
                    mOpened = null;
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    void onOpened(SlideTouchView slide) {
        if (mOpened != null && mOpened != slide) {
            mOpened.close();
        }
        mOpened = slide;
    }

    public void bindSlideState(View view) {
        final SlideTouchView slide = (SlideTouchView) view;
        slide.mAdapter = this;
        slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slide.isOpen()) {
                    slide.close();
                } else if (mListener != null) {
                    mListener.onItemClick(slide, v, slide.mPosition);
                }
            }
        });
        for (int id : getBindOnClickViewsIds()) {
            View child = slide.findViewById(id);
            if (child == null) {
                continue;
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(slide, v, slide.mPosition);
                    }
                }
            });
        }
    }

    public void bindSlidePosition(View view, int position) {
        SlideTouchView slide = (SlideTouchView) view;
        // A recycled row that now shows another item starts closed.
        if (slide.mPosition != position) {
            slide.close();
            if (slide == mOpened) {
                mOpened = null;
            }
        }
        slide.mPosition = position;
    }
}
