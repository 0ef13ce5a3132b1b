/*
 * Shows a fixed string in a TextView and, once the view has been laid out, replaces it with a copy
 * that has line breaks inserted wherever a line would run past the view's inner width. onCreate
 * sets the raw text first, so autoSplitText, called from the global layout callback, reads both
 * the text and the real width from the view itself.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

public class TestActivity extends BaseActivity {
    private TextView mText;
    private String text =
            "[A] EVT85QEkmFpnDwR4NjnYenqenyCxFRQc45HwjGLNpXQQ1JuSmBzSj,1";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        mText = (TextView) findViewById(R.id.tv_text);
        mText.setText(text);
        // getWidth() is still 0 in onCreate, so splitting waits for the layout callback; it runs
        // on every layout pass and takes the current, already split text as input, whose lines
        // then fit and are kept as they are.
        ViewTreeObserver vto = mText.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mText.setText(autoSplitText(mText));
            }
        });
    }

    /**
     * 截断显示数据
     */
    private String autoSplitText(final TextView tv) {

        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // Width left for text after padding; lines and characters are measured against this with
        // the view's own Paint.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                //如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                //如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // Characters are summed one by one; e.g. with tvWidth 100 and each character 30
                // wide, three characters fit (90), and the fourth (120) starts a new line.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping cnt back cancels the loop's ++cnt, so the character that
                        // overflowed is measured again as the first one of the new line.
                        --cnt;
                    }
                }
            }
            // Each source line is closed with a newline, so the last one gets one too, even when
            // the raw text did not end with one.
            sbNewText.append("\n");
        }

        //把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            // For "ab\n", split drops the trailing empty piece, and the appended "\n" is kept to
            // restore it; for "ab" it is removed. Empty text gives one "" piece, so the builder
            // still holds a newline to delete.
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }
}
