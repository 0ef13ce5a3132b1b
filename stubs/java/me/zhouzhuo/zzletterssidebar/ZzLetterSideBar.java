// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): a vertical bar of A-Z and #.
// Touching a letter shows it in the dialog TextView, scrolls the ListView to the first row of that
// letter and reports the letter with that adapter position (-1 when no row has it).
package me.zhouzhuo.zzletterssidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class ZzLetterSideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTouched = -1;
    private ListView mListView;
    private BaseSortListViewAdapter mAdapter;
    private TextView mDialog;
    private OnLetterTouchListener mListener;

    public ZzLetterSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetterTouchListener(ListView listView, BaseSortListViewAdapter adapter, TextView dialog,
                                       OnLetterTouchListener listener) {
        mListView = listView;
        mAdapter = adapter;
        mDialog = dialog;
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        mPaint.setTextSize(Math.min(cell * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mTouched ? 0xFF1AAD5F : 0xFF666666);
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.5f) - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != mTouched) {
                    mTouched = index;
                    onLetter(LETTERS[index]);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouched = -1;
                invalidate();
                if (mDialog != null) {
                    mDialog.setVisibility(View.GONE);
                }
                if (mListener != null) {
                    mListener.onActionUp();
                }
                return true;
        }
        return false;
    }

    private void onLetter(String letter) {
        if (mDialog != null) {
            mDialog.setText(letter);
            mDialog.setVisibility(View.VISIBLE);
        }
        int position = mAdapter == null ? -1 : mAdapter.getPositionForLetter(letter);
        if (position >= 0 && mListView != null) {
            mListView.setSelection(position + mListView.getHeaderViewsCount());
        }
        if (mListener != null) {
            mListener.onLetterTouch(letter, position);
        }
    }
}
