/*
 * Shows a centred message dialog with a confirm button and an optional cancel button, which can
 * also be closed by touching outside it. The text, and whether cancel appears, are fixed by the
 * constructor and applied in onCreate. Confirm closes the dialog and then calls the OnConfim
 * listener if one was set, while cancel only closes it.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;

public class OrderCommitDialog extends Dialog  {
    private TextView tv_confim;
    private TextView tv_cancel;
    private TextView tv_txt;
    private Context mContext;
    private String mTxt;
    /**
     * Defaults to false, so the two-argument constructor gives a confirm-only dialog.
     */
    private boolean mIsShowCancel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ordercommit);
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        tv_confim = findViewById(R.id.tv_confim);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfim != null)
                    onConfim.onConfim();
            }
        });

        // GONE rather than INVISIBLE, so a hidden cancel button takes no room in the layout.
        if (mIsShowCancel)
            tv_cancel.setVisibility(View.VISIBLE);
        else
            tv_cancel.setVisibility(View.GONE);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_txt = findViewById(R.id.tv_txt);
        tv_txt.setText(mTxt);
    }

    private OnConfim onConfim;

    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    public interface OnConfim {
        public void onConfim();
    }

    public OrderCommitDialog(Context context, String txt) {
        super(context, R.style.generalDialog);
        mContext = context;
        mTxt = txt;
    }
    /**
     * Same as the two-argument form, but showCancel set to true makes the cancel button visible.
     */
    public OrderCommitDialog(Context context, String txt, boolean showCancel) {
        super(context, R.style.generalDialog);
        mContext = context;
        mTxt = txt;
        mIsShowCancel = showCancel;
    }
}
