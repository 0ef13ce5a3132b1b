/*
 * Shows a centred two-button confirmation dialog whose message comes from the constructor. Both
 * buttons close the dialog. Confirm then calls the OnConfim listener when one has been set through
 * setOnConfim, while cancel does nothing more.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;

public class LogoutDialog extends Dialog {
    private TextView tv_confim;
    private TextView tv_cancle;
    private TextView tv_txt;
    private Context mContext;
    private String mTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);
        getWindow().setGravity(Gravity.CENTER);
        tv_confim = findViewById(R.id.tv_confim);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Without a listener, confirm still closes the dialog; the null check keeps that
                // case from failing.
                if (onConfim != null)
                    onConfim.onConfim();
            }
        });

        tv_txt=findViewById(R.id.tv_txt);
        tv_txt.setText(mTxt);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private OnConfim onConfim;

    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    public interface OnConfim {
        public void onConfim();
    }

    /**
     * There is no setter for the message, so the text shown in tv_txt is fixed here and applied
     * only when onCreate runs.
     */
    public LogoutDialog(Context context, String msg) {
        super(context, R.style.generalDialog);
        mContext = context;
        mTxt=msg;
    }
}
