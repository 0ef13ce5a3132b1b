/*
 * Full-screen popup that shows ClassProductBean items as labels in a LabelsView, and reports each
 * newly selected item through IOnConfirm. Each label shows the bean's name, and tapping ll_outside
 * dismisses the popup. Selecting a label does not close it, so the caller decides when to dismiss.
 */
package com.quarero.chamahushi.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.donkingliang.labels.LabelsView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ClassProductBean;

import java.util.List;

public class SelectClassPopupWindow extends PopupWindow {
    private View mView;
    private Context mContext;
    private TextView tv_confirm;
    private LabelsView mLv_business;
    private List<ClassProductBean> mProductBean;
    private LinearLayout ll_outside;
    private IOnConfirm mIOnConfirm;

    /**
     * iOnConfirm must be non-null, because the selection listener calls it without a check.
     */
    public SelectClassPopupWindow(Context context, List<ClassProductBean> mProductBean, IOnConfirm iOnConfirm) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mView = inflater.inflate(R.layout.popupwindow_selectclass, null);
        this.setContentView(mView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        mContext = context;
        this.mIOnConfirm = iOnConfirm;
        this.mProductBean = mProductBean;
        // initView uses mView, mIOnConfirm and mProductBean, so it runs only after all three are
        // set.
        initView();
    }

    private void initView() {
        ll_outside = (LinearLayout) mView.findViewById(R.id.ll_outside);
        ll_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_confirm = (TextView) mView.findViewById(R.id.tv_confirm);
        mLv_business = (LabelsView) mView.findViewById(R.id.lv_business);
        mLv_business.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                // Deselection events are ignored; only a label becoming selected triggers the
                // callback.
                if(isSelect){
                    // The data object is the list item bound to this label by setLabels, so the
                    // cast matches the list's element type.
                    mIOnConfirm.onConirm((ClassProductBean) data);
                }
            }
        });
        mLv_business.setLabels(mProductBean, new LabelsView.LabelTextProvider<ClassProductBean>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, ClassProductBean data) {
                return data.getName();
            }
        });
    }

    /**
     * Receives the ClassProductBean whose label was just selected.
     */
    public interface IOnConfirm {
        void onConirm(ClassProductBean classProductBean);
    }
}
