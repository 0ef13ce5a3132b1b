/*
 * Shows the "my" page: the current user's name and avatar, plus rows that each open another screen
 * or a share chooser. The name, id, avatar and master flag come from the application's user bean.
 * Each time the page is shown, initData fetches the user info again, writes the returned avatar
 * into that bean and into the saved login info, then draws it. The image loader and display
 * options are static fields set in newInstance. They are shared by every instance and must be set
 * before an info answer arrives.
 */
package com.quarero.chamahushi.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.ActivityTask;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.AccountManagerActivity;
import com.quarero.chamahushi.ui.activity.AttentionActivity;
import com.quarero.chamahushi.ui.activity.DataStatisticalActivity;
import com.quarero.chamahushi.ui.activity.IFoundActivity;
import com.quarero.chamahushi.ui.activity.IousManagerActivity;
import com.quarero.chamahushi.ui.activity.MyBankActivity;
import com.quarero.chamahushi.ui.activity.OrderManagerActivity;
import com.quarero.chamahushi.ui.activity.PerInfoActivity;
import com.quarero.chamahushi.ui.activity.ReportUsersActivity;
import com.quarero.chamahushi.ui.activity.SetActivity;
import com.quarero.chamahushi.ui.activity.ShowImageActivity;
import com.quarero.chamahushi.utils.SharedPreferencesHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

public class MyFragment extends Fragment {

    /**
     * Set in onViewCreated. initData's success callback draws the avatar into it.
     */
    private CircleImageView iv_head;
    /**
     * Static so newInstance can set them before the fragment has a view. A later newInstance call
     * replaces them for all instances.
     */
    private static ImageLoader loader;
    private static DisplayImageOptions options;
    private TextView tv_name;

    /**
     * Besides creating the fragment, sets the shared loader and options. tx_caise is the
     * placeholder for loading, an empty URI and failure, and RGB_565 drops alpha to halve bitmap
     * memory.
     */
    public static MyFragment newInstance() {
        MyFragment myFragment = new MyFragment();
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view to container.
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    /**
     * Each time this page becomes visible to the user, the user info is fetched again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
        }
    }

    /**
     * Covers show and hide transactions, which fetch the user info again in the same way.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    /**
     * Re-reads the name from the application user bean. It does nothing until onViewCreated has
     * set tv_name.
     */
    public void flashName() {
        if (null != tv_name) {
            tv_name.setText(CMHSApplication.getInstances().getUserBean().getName());
        }
    }

    /**
     * Fetches info for the logged-in user's id. A success updates the stored avatar and the head
     * image. A failure shows the server message. Both callbacks post to the UI thread and skip the
     * work once the fragment has no activity.
     */
    private void initData() {
        HttpRequestHelper.info(CMHSApplication.getInstances().getUserBean().getId(), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // The answer may come once the fragment is detached and has no activity.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                        // The bean is updated before saving so the saved login info holds the new
                        // avatar. The head-image click below then opens this latest URL.
                        CMHSApplication.getInstances().getUserBean().setAvatar(infoBean.getAvatar());
                        SharedPreferencesHelper.saveLoginInfo(new Gson().toJson(CMHSApplication.getInstances().getUserBean()));
                        loader.displayImage(infoBean.getAvatar(), iv_head, options);
                    }
                });
            }

            @Override
            public void onFail(int err, final String msg) {
                // A null or empty message shows nothing; any other message appears as a long
                // toast.
                if (getActivity() == null)
                    return;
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each row opens its own screen. Name, master check and avatar click are set up after all
        // rows.
        LinearLayout ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
        ll_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PerInfoActivity.class));
            }
        });
        LinearLayout ll_orderManager = (LinearLayout) view.findViewById(R.id.ll_ordermanager);
        ll_orderManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), OrderManagerActivity.class));
            }
        });
        LinearLayout ll_found = (LinearLayout) view.findViewById(R.id.ll_ifound);
        ll_found.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IFoundActivity.class));
            }
        });
        LinearLayout ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
        ll_attention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AttentionActivity.class));
            }
        });
        LinearLayout ll_bank = (LinearLayout) view.findViewById(R.id.ll_bank);
        ll_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyBankActivity.class));
            }
        });
        LinearLayout ll_set = (LinearLayout) view.findViewById(R.id.ll_set);
        ll_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the current activity to ActivityTask before opening settings.
                ActivityTask.add(getActivity());
                startActivity(new Intent(getActivity(), SetActivity.class));
            }
        });
        LinearLayout ll_ious = (LinearLayout) view.findViewById(R.id.ll_ious);
        ll_ious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), IousManagerActivity.class));
            }
        });
        LinearLayout ll_accountManager = (LinearLayout) view.findViewById(R.id.ll_accountManager);
        ll_accountManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AccountManagerActivity.class));
            }
        });
        LinearLayout ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
        ll_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the user id to the statistics screen as a string extra named "id".
                startActivity(new Intent(getActivity(), DataStatisticalActivity.class).putExtra("id", CMHSApplication.getInstances().getUserBean().getId() + ""));
            }
        });
        LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text ACTION_SEND with the shareContent string, shown in a chooser titled
                // "茶马互市".
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareContent));
                startActivity(Intent.createChooser(sendIntent, "茶马互市"));
            }
        });
        LinearLayout ll_contactdata = (LinearLayout) view.findViewById(R.id.ll_contactdata);
        ll_contactdata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportUsersActivity.class));
            }
        });
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_name.setText(CMHSApplication.getInstances().getUserBean().getName());
        // Only a getIs_master() value of 0 hides account management; any other value keeps it
        // visible.
        if (CMHSApplication.getInstances().getUserBean().getIs_master() == 0) {
            ll_accountManager.setVisibility(View.GONE);
        }

        // Reads the avatar URL when clicked, so it reflects the latest initData update.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ShowImageActivity.class).putExtra("image_url", CMHSApplication.getInstances().getUserBean().getAvatar()));
            }
        });
    }
}
