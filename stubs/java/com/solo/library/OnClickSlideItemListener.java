// Stand-in for SlideTouchView (com.solo.library): clicks in swipeable rows.
package com.solo.library;

import android.view.View;

public interface OnClickSlideItemListener {
    /** A click on the row itself. */
    void onItemClick(ISlide slide, View view, int position);

    /** A click on one of the adapter's getBindOnClickViewsIds() views. */
    void onClick(ISlide slide, View view, int position);
}
