/*
 * Lays out image thumbnails in a grid. setUrlList copies the URLs, replaces the children with one
 * RatioImageView per shown URL and asks the subclass to load each one. onMeasure sizes each cell
 * as a third of the inner width, and onLayout places each child by row and column from mColumns. A
 * single image is handled apart: mOneImagePending tracks it while its loading waits for a known
 * width, and its size comes back through setOneImageLayoutParams.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine images (all of them after setIsShowAll(true)): one image at the size
 * displayOneImage gives it through setOneImageLayoutParams, four as 2x2, otherwise three columns.
 * Subclasses load the images and handle taps.
 */
public abstract class NineGridLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final float SPACING_DP = 3;

    protected Context mContext;

    /**
     * Gap between cells in pixels: 3dp scaled by density, for example 9 at density 3.
     */
    private int mSpacing;
    private int mColumns;
    private boolean mIsShowAll = false;
    private List<String> mUrlList = new ArrayList<>();
    /**
     * True while a single image waits for a width to be loaded with.
     */
    private boolean mOneImagePending;

    public NineGridLayout(Context context) {
        super(context);
        mContext = context;
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public NineGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSpacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setIsShowAll(boolean isShowAll) {
        mIsShowAll = isShowAll;
    }

    /**
     * The list is copied, so the caller may clear and reuse its own list.
     */
    public void setUrlList(List<String> urlList) {
        mUrlList = new ArrayList<>();
        if (urlList != null) {
            mUrlList.addAll(urlList);
        }
        removeAllViews();
        // For example, 12 URLs give 9 views, or 12 views in four rows of three after
        // setIsShowAll(true).
        int count = mIsShowAll ? mUrlList.size() : Math.min(mUrlList.size(), MAX_COUNT);
        // Cells stay a third of the width even with 2 columns, so a 2x2 grid fills two thirds of
        // the row.
        mColumns = count == 4 ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final int position = i;
            RatioImageView imageView = new RatioImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickImage(position, mUrlList.get(position), mUrlList);
                }
            });
            // A 0 by 0 size marks the params as unset, so onMeasure uses the cell size until
            // setOneImageLayoutParams gives a real one.
            addView(imageView, new LayoutParams(0, 0));
            if (count > 1) {
                displayImage(imageView, mUrlList.get(i));
            }
        }
        // The single image needs the width, which is known only after measuring.
        mOneImagePending = count == 1;
        // When the view already has a width, the single image loads at once; otherwise the next
        // onMeasure starts it.
        if (mOneImagePending && getWidth() > 0) {
            showOneImage(getWidth());
        }
        requestLayout();
    }

    private void showOneImage(int parentWidth) {
        // The flag is cleared first, so a measure pass posted earlier does not load the image
        // again.
        mOneImagePending = false;
        displayOneImage((RatioImageView) getChildAt(0), mUrlList.get(0), parentWidth);
    }

    /**
     * Sets the size of the single image. Ignored for an image no longer shown here.
     */
    protected void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        // A load that finishes after setUrlList has replaced the children must not resize a view
        // this layout no longer holds.
        if (imageView.getParent() == this) {
            imageView.setLayoutParams(new LayoutParams(width, height));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        // For example, a width of 1080, no padding and a spacing of 9 give (1080 - 18) / 3 = 354
        // pixels per cell.
        int cell = (width - getPaddingLeft() - getPaddingRight() - 2 * mSpacing) / 3;
        if (count == 1) {
            if (mOneImagePending && width > 0) {
                final int parentWidth = width;
                // Loading is posted instead of run inside the measure pass. The runnable checks
                // the flag again because several passes can post before one runs.
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mOneImagePending) {
                            showOneImage(parentWidth);
                        }
                    }
                });
            }
            View child = getChildAt(0);
            LayoutParams lp = child.getLayoutParams();
            // A width that has been set is capped at the available width; a set height is used as
            // it is.
            int w = lp.width > 0 ? Math.min(lp.width, width) : cell;
            int h = lp.height > 0 ? lp.height : cell;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            height = h;
        } else if (count > 1) {
            // Rows round up: 5 images in 3 columns give (5 + 2) / 3 = 2 rows, so the height is 2 *
            // 354 + 9 = 717.
            int rows = (count + mColumns - 1) / mColumns;
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
            }
            height = rows * cell + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // With 3 columns, child 4 goes in column 1, row 1, at left = padding + 354 + 9.
            int left = getPaddingLeft() + (i % mColumns) * (child.getMeasuredWidth() + mSpacing);
            int top = getPaddingTop() + (i / mColumns) * (child.getMeasuredHeight() + mSpacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    /**
     * Loads the single image and sizes it later through setOneImageLayoutParams.
     */
    protected abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    protected abstract void displayImage(RatioImageView imageView, String url);

    /**
     * urlList is an ArrayList.
     */
    protected abstract void onClickImage(int position, String url, List<String> urlList);
}
