/*
 * Shows a centred confirmation dialog with a company's name, its address, and the master's name
 * and mobile number partly masked, all read from the RegBean given to the constructor. onCreate
 * reads the bean, masks the name and the number, and fills the four text views. It then wires two
 * buttons: cancel only closes the dialog, while join closes it and then calls the OnFinsh callback
 * set through setOnFinsh.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.RegBean;

public class JoinComDialog extends Dialog {
    private TextView tv_com;
    private TextView tv_name;
    private TextView tv_address;
    private TextView tv_mobile;
    private TextView tv_cancel;
    private TextView tv_join;
    private RegBean mUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_joincom);
        getWindow().setGravity(Gravity.CENTER);
        tv_com = (TextView) findViewById(R.id.tv_com);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);

        String name = mUserBean.getCp_master_name();
        String tel = mUserBean.getCp_master_mobile();

        // Name masking keeps only the first character. A two-character name gets one star after
        // it. Every other length, including one and four or more, gets two stars, so "Abcd" shows
        // as "A**".
        if (!TextUtils.isEmpty(name)) {
            if (name.length() == 2) {
                tv_name.setText(mUserBean.getCp_master_name().substring(0, 1) + "*");
            } else if (name.length() == 3) {
                tv_name.setText(mUserBean.getCp_master_name().substring(0, 1) + "**");
            } else {
                tv_name.setText(mUserBean.getCp_master_name().substring(0, 1) + "**");
            }
        }

        // Keeps the first three characters and those at indexes 7 to 10, so the number needs at
        // least 11 characters: "12345678901" becomes "123****8901". A null or empty number is
        // passed on unmasked.
        if (!TextUtils.isEmpty(tel))
            tel = tel.substring(0, 3) + "****" + tel.substring(7, 11);

        tv_com.setText(mUserBean.getCp_name());
        tv_address.setText(mUserBean.getCp_master_address());
        tv_mobile.setText(tel);


        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_join = (TextView) findViewById(R.id.tv_join);
        tv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the join callback runs.
                dismiss();
                onFinsh.onFinish();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private OnFinsh onFinsh;

    public void setOnFinsh(OnFinsh onFinsh) {
        this.onFinsh = onFinsh;
    }

    public interface OnFinsh {
        void onFinish();
    }

    /**
     * Uses the shared generalDialog style. The bean is only stored here and is read when onCreate
     * runs.
     */
    public JoinComDialog(@NonNull Context context, RegBean bean) {
        super(context, R.style.generalDialog);
        mUserBean = bean;
    }

    public JoinComDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }
}
