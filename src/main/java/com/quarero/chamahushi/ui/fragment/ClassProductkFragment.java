/*
 * Drives a four-level category picker built from four label rows, and hands the chosen names and
 * ids to a listener. initData loads level one, with level two nested inside each entry, and fills
 * the first two rows. Picking a level-one label fills level two from the nested list without a
 * request. Picking a level-two label requests level three, and picking a level-three label
 * requests level four. Each choice is stored in the paired id and name fields, which the confirm
 * button reads. The host activity must be a BaseActivity, because every loading dialog is reached
 * through that cast.
 */
package com.quarero.chamahushi.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ClassProductBean;
import com.quarero.chamahushi.bean.OtherProductBean;
import com.quarero.chamahushi.bean.TwoProductBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ClassProductkFragment extends Fragment {

    /**
     * Level-one entries behind mLv_one, in label order, so a click's position indexes straight
     * into this list.
     */
    private ArrayList<ClassProductBean> mOneProductBean = new ArrayList<>();

    /**
     * Level-two entries currently shown in mLv_two, copied from the sub list of the level-one
     * entry that filled the row.
     */
    private List<TwoProductBean> mSub = new ArrayList<>();
    /**
     * Level-three entries from the latest category3 response; the level-three click position
     * indexes into this list.
     */
    private List<OtherProductBean> mOtherProductThreeBeen = new ArrayList<>();
    /**
     * Level-four entries from the latest category4 response, indexed by the level-four click
     * position.
     */
    private List<OtherProductBean> mOtherProductFourBeen = new ArrayList<>();
    private LabelsView mLv_one;
    private LabelsView mLv_two;
    private LabelsView mLv_three;
    private LabelsView mLv_four;
    private TextView tv_confim;
    /**
     * Each selection id and name stays null until its row is first chosen, and becomes an empty
     * string when that label is deselected.
     */
    private String mOneSelectID;
    private String mOneSelectName;
    private String mTwoSelectID;
    private String mThreeSelectID;
    private String mFourSelectID;
    /**
     * Receives the selection on confirm; while it is null, the confirm button does nothing.
     */
    private OnConfim onConfim;
    private String mThreeSelectName;
    private String mFourSelectName;
    private String mTwoSelectName;
    /**
     * Rows that wrap levels four and three, hidden while their level has nothing to offer.
     */
    private LinearLayout ll_four;
    private LinearLayout ll_three;

    /**
     * Must be called before the user confirms, or the choice is silently dropped.
     */
    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    public static ClassProductkFragment newInstance() {
        return new ClassProductkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_classproduct, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, not in onCreateView, so they exist before the listeners below
        // use them.
        mLv_one = view.findViewById(R.id.lv_one);
        mLv_two = view.findViewById(R.id.lv_two);
        mLv_three = view.findViewById(R.id.lv_three);
        mLv_four = view.findViewById(R.id.lv_four);
        ll_four = view.findViewById(R.id.ll_four);
        tv_confim = view.findViewById(R.id.tv_confim);
        ll_three = view.findViewById(R.id.ll_three);
        mLv_one.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                if (isSelect) {
                    // Level three and four came from the previous level-two choice, so their
                    // labels are cleared and their rows hidden before level two is refilled.
                    mLv_three.setLabels(null);
                    mLv_four.setLabels(null);
                    ll_four.setVisibility(View.GONE);
                    ll_three.setVisibility(View.GONE);
                    List<TwoProductBean> sub = mOneProductBean.get(position).getSub();
                    // Appending an empty string turns the id into the string form passed on to the
                    // listener.
                    mOneSelectID = mOneProductBean.get(position).getId() + "";
                    mOneSelectName = mOneProductBean.get(position).getName();
                    // When the picked entry has no sub list, mSub and mLv_two keep their previous
                    // contents.
                    if (sub != null && !sub.isEmpty()) {
                        mSub.clear();
                        mSub.addAll(sub);
                        mLv_two.setLabels(mSub, new LabelsView.LabelTextProvider<TwoProductBean>() {
                            @Override
                            public CharSequence getLabelText(TextView label, int position, TwoProductBean data) {
                                return data.getName();
                            }
                        });
                    }
                } else {
                    mOneSelectID = "";
                    mOneSelectName = "";
                }
            }
        });

        mLv_two.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                if (isSelect) {
                    // mSub is refilled only from non-empty lists, so this check fails only before
                    // any level-two labels exist.
                    if (mSub != null && !mSub.isEmpty()) {
                        mLv_three.setLabels(null);
                        mLv_four.setLabels(null);
                        ll_four.setVisibility(View.GONE);
                        ll_three.setVisibility(View.GONE);
                        mTwoSelectID = mSub.get(position).getId() + "";
                        mTwoSelectName = mSub.get(position).getName();
                        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
                        // Level three is keyed by the chosen level-two id; for example id 7 is
                        // sent as "7".
                        HttpRequestHelper.category3(mSub.get(position).getId() + "", new OKHttpCallBack() {
                            @Override
                            public void onSucess(final String data) {
                                // A null activity means the fragment has been detached, so the
                                // answer is dropped rather than touching views that are gone.
                                if (getActivity() == null) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                                // View changes are posted to the UI thread, since the callback may
                                // run on a network thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An anonymous TypeToken keeps the generic element type
                                        // that erasure would remove, so Gson builds
                                        // OtherProductBean items instead of maps.
                                        Type type = new TypeToken<ArrayList<OtherProductBean>>() {
                                        }.getType();
                                        ArrayList<OtherProductBean> products = new Gson().fromJson(data, type);
                                        // A null or empty parse hides level three and also level
                                        // four, since nothing can be chosen below an empty level.
                                        if (products != null && !products.isEmpty()) {
                                            ll_three.setVisibility(View.VISIBLE);
                                            mOtherProductThreeBeen.clear();
                                            mOtherProductThreeBeen.addAll(products);
                                            mLv_three.setLabels(mOtherProductThreeBeen, new LabelsView.LabelTextProvider<OtherProductBean>() {
                                                @Override
                                                public CharSequence getLabelText(TextView label, int position, OtherProductBean data) {
                                                    return data.getName();
                                                }
                                            });
                                        } else {
                                            ll_three.setVisibility(View.GONE);
                                            ll_four.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                if (getActivity() == null) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg)) {
                                            // A blank message gives no toast; the dialog was
                                            // already dismissed above.
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    if (!isSelect) {
                        mTwoSelectID = "";
                        mTwoSelectName = "";
                    }
                }
            }
        });

        mLv_three.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                if (isSelect) {
                    if (mOtherProductThreeBeen != null && !mOtherProductThreeBeen.isEmpty()) {
                        // mThreeSelectID and mThreeSelectName are stored before the request, so
                        // they hold this choice even if the level-four request fails.
                        mThreeSelectID = mOtherProductThreeBeen.get(position).getId() + "";
                        mThreeSelectName = mOtherProductThreeBeen.get(position).getName() + "";
                        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
                        // Level-four categories are requested by type: 1 for cattle, 2 otherwise
                        int parentId = 1;
                        // Only the level-two name decides the key, so every level-three label
                        // under the same level two loads the same level-four list. mTwoSelectName
                        // is set here, because level-three labels appear only after a level-two
                        // choice.
                        if (mTwoSelectName.equals("牛")) {
                            parentId = 1;
                        } else {
                            parentId = 2;
                        }
                        // The numeric key is sent as a string: a level-two name equal to the
                        // compared text sends "1", and any other name sends "2".
                        HttpRequestHelper.category4(parentId + "", new OKHttpCallBack() {
                            @Override
                            public void onSucess(final String data) {
                                if (getActivity() == null) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BaseActivity) getActivity()).loading_dialog.dismiss();
                                        Type type = new TypeToken<ArrayList<OtherProductBean>>() {
                                        }.getType();
                                        ArrayList<OtherProductBean> products = new Gson().fromJson(data, type);
                                        // On an empty or null result, only the level-four row is
                                        // hidden; level three stays as it is.
                                        if (products != null && !products.isEmpty()) {
                                            ll_four.setVisibility(View.VISIBLE);
                                            mOtherProductFourBeen.clear();
                                            mOtherProductFourBeen.addAll(products);
                                            mLv_four.setLabels(mOtherProductFourBeen, new LabelsView.LabelTextProvider<OtherProductBean>() {
                                                @Override
                                                public CharSequence getLabelText(TextView label, int position, OtherProductBean data) {
                                                    return data.getName();
                                                }
                                            });
                                        } else {
                                            ll_four.setVisibility(View.GONE);
                                        }

                                    }
                                });
                            }

                            @Override
                            public void onFail(int code, final String msg) {
                                if (getActivity() == null) {
                                    return;
                                }
                                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } else {
                    if (!isSelect) {
                        mThreeSelectID = "";
                        mThreeSelectName = "";
                    }
                }
            }
        });

        mLv_four.setOnLabelSelectChangeListener(new LabelsView.OnLabelSelectChangeListener() {
            @Override
            public void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position) {
                if (isSelect) {
                    // Level four has no further level below it, so a choice here just records the
                    // id and name without a request.
                    mFourSelectID = mOtherProductFourBeen.get(position).getId() + "";
                    mFourSelectName = mOtherProductFourBeen.get(position).getName() + "";
                } else {
                    mFourSelectID = "";
                    mFourSelectName = "";
                }
            }
        });
        // initData runs only after all four listeners are attached, so labels it sets are already
        // wired to them.
        initData();
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfim != null) {
                    // Fresh meat and frozen goods require a level-four category
                    if ("鲜肉".equals(mOneSelectName) || "冻品".equals(mOneSelectName)) {
                        // TextUtils.isEmpty covers both states of an unchosen level four: null
                        // when never chosen and "" after a deselect.
                        if (TextUtils.isEmpty(mFourSelectID)) {
                            // The toast says that at least a level-four category must be chosen,
                            // and return stops the listener from being called.
                            Toast.makeText(getActivity(), "至少选择四级分类", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Names come first and ids second, in level order. Levels never chosen arrive
                    // as null and deselected ones as empty strings. Outside the two level-one
                    // names checked above, any level may be missing.
                    onConfim.onConfim(mOneSelectName, mTwoSelectName, mThreeSelectName, mFourSelectName, mOneSelectID, mTwoSelectID, mThreeSelectID, mFourSelectID);
                }
            }
        });
    }

    /**
     * Loads level one with its nested level two from category. It casts getActivity(), so it must
     * be called while the fragment is attached to a BaseActivity.
     */
    public void initData() {
        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
        HttpRequestHelper.category(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // Each answer is dropped once the screen has been left.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is cleared before parsing, so a repeated load replaces the
                        // entries rather than appending duplicates.
                        mOneProductBean.clear();
                        Type type = new TypeToken<ArrayList<ClassProductBean>>() {
                        }.getType();
                        // Each ClassProductBean carries its level-two children in getSub, so one
                        // request fills both rows.
                        final ArrayList<ClassProductBean> classProductBeen = new Gson().fromJson(data, type);
                        if (classProductBeen != null && !classProductBeen.isEmpty()) {
                            mOneProductBean.addAll(classProductBeen);
                            mLv_one.setLabels(mOneProductBean, new LabelsView.LabelTextProvider<ClassProductBean>() {
                                @Override
                                public CharSequence getLabelText(TextView label, int position, ClassProductBean classProductBean) {
                                    return classProductBean.getName();
                                }
                            });

                            // Level two is prefilled from the first level-one entry although no
                            // level-one label is selected, so mOneSelectID and mOneSelectName stay
                            // null until the user picks one.
                            List<TwoProductBean> sub = classProductBeen.get(0).getSub();
                            if (sub != null && !sub.isEmpty()) {
                                mSub.clear();
                                mSub.addAll(sub);
                                mLv_two.setLabels(mSub, new LabelsView.LabelTextProvider<TwoProductBean>() {
                                    @Override
                                    public CharSequence getLabelText(TextView label, int position, TwoProductBean data) {
                                        return data.getName();
                                    }
                                });
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                // On failure, level one is left empty and the server message, if any, is shown as
                // a toast.
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Callback that takes the confirmed four-level selection, with all names first and then all
     * ids.
     */
    public interface OnConfim {
        void onConfim(String one, String two, String three, String four, String oneID, String twoID, String threeID, String fourId);
    }
}
