/*
 * Shows one message in a centered dialog with a confirm button and, when asked, a cancel button.
 * Confirm closes the dialog and then calls the OnConfim listener if one is set, while cancel and
 * taps outside only close it.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarero.chamahushi.R;

public class GeneralDialog extends Dialog {

    private TextView tv_confim;
    private TextView tv_cancel;
    private OnConfim onConfim;
    private String mTxt;
    private TextView tv_txt;

    /**
     * False unless the three-argument constructor asks for it, so the cancel button is hidden by
     * default.
     */
    private boolean mIsShowCancel = false;
    private Context mContext;

    public GeneralDialog(Context context, String text) {
        super(context, R.style.generalDialog);
        mContext = context;

        mTxt = text;
    }

    public GeneralDialog(Context context, String text,boolean showCancel) {
        super(context, R.style.generalDialog);
        mContext = context;

        mTxt = text;

        mIsShowCancel = showCancel;
    }
    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_genera);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true );
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. With no listener, confirm just
                // closes it.
                dismiss();
                if (onConfim != null) {
                    onConfim.onConfim();

                }
            }
        });

        if (mIsShowCancel){
            tv_cancel.setVisibility(View.VISIBLE);
        }else{

            tv_cancel.setVisibility(View.GONE);
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_txt = (TextView) findViewById(R.id.tv_txt);
        // The message comes from the constructor and is set once here.
        tv_txt.setText(mTxt);
    }

    public interface OnConfim {
        void onConfim();
    }
}
