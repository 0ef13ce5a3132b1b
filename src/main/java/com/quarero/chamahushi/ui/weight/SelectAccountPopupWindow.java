/*
 * Full-screen popup that lists GoodsBean items through ProductsPopAdapter, using the
 * popupwindow_selectgoods layout. Tapping ll_outside dismisses it, and tapping ll_clean calls the
 * OnClean listener if one is set. The constructor sets window size and touch behavior, stores its
 * arguments, then builds the views in initView.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.ProductsPopAdapter;
import com.quarero.chamahushi.bean.GoodsBean;

import java.util.List;

public class SelectAccountPopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private List<GoodsBean> mGoodsBeans;
    private LinearLayout ll_outside;
    private ProductsPopAdapter mPpa;
    private TextView tv_confirm;
    private ListView lv_org;
    private IOnConfirm mIOnConfirm;
    private LinearLayout ll_clean;
    private OnClean onClean;

    /**
     * Can be set any time before ll_clean is tapped, because the field is read on each click.
     */
    public void setOnClean(OnClean onClean) {
        this.onClean = onClean;
    }

    public SelectAccountPopupWindow(Context context, List<GoodsBean> mGoodsBeans, IOnConfirm iOnConfirm) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mView = inflater.inflate(R.layout.popupwindow_selectgoods, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable lets the popup handle outside touches; a transparent one leaves
        // the layout's own look unchanged.
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        // These fields must be set before initView(), which reads mContext and mGoodsBeans to build
        // the adapter.
        mContext = context;
        this.mGoodsBeans = mGoodsBeans;
        this.mIOnConfirm = iOnConfirm;
        initView();
    }

    private void initView() {
        ll_outside = (LinearLayout) mView.findViewById(R.id.ll_outside);
        // Closes the popup without calling any listener.
        ll_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm = (TextView) mView.findViewById(R.id.tv_confirm);
        lv_org = (ListView) mView.findViewById(R.id.lv_org);
        mPpa = new ProductsPopAdapter(mContext, mGoodsBeans);
        lv_org.setAdapter(mPpa);
        ll_clean = (LinearLayout) mView.findViewById(R.id.ll_clean);
        ll_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check makes the listener optional; with none set, the tap does nothing.
                if(onClean != null){
                    onClean.onClean();
                }
            }
        });
    }

    /**
     * Callback type taken by the constructor and kept in mIOnConfirm, receiving one GoodsBean.
     */
    public interface IOnConfirm {
        void onConirm(GoodsBean goodsBean);
    }

    /**
     * Listener for taps on ll_clean, registered through setOnClean.
     */
    public interface OnClean{
        void onClean();
    }
}
