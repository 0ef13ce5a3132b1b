/*
 * Shows the user's contacts in a list with a letter side bar, under a header that opens the
 * search, new-contact, buyers, sellers, colleagues and groups screens. Each time the fragment
 * becomes visible, as a pager page or when it is un-hidden, it sends three server requests: the
 * contact book, the new contacts and the group list. Each callback returns at once if the fragment
 * has no activity. Otherwise it posts to the UI thread, parses the JSON with Gson and updates the
 * list, the header counts or the badge. The parsed contact book is also kept on the application
 * object, where flashCount reads it back.
 */
package com.quarero.chamahushi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.PersonListViewAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.AddressBookBean;
import com.quarero.chamahushi.bean.MyGroupBean;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.BuyersActivity;
import com.quarero.chamahushi.ui.activity.ColleaguesActivity;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.MyGroupActivity;
import com.quarero.chamahushi.ui.activity.NewContactActivity;
import com.quarero.chamahushi.ui.activity.SearchContactActivity;
import com.quarero.chamahushi.ui.activity.SellerActivity;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class AddressBookFragment extends Fragment {

    private ListView listView;
    private TextView dialog;
    private ZzLetterSideBar sideBar;
    private PersonListViewAdapter adapter;
    /**
     * Backing list for the adapter. initData replaces it with the same new list it hands to the
     * adapter, so item clicks index what is shown.
     */
    private List<PersonBean> mDatas;
    private TextView tv_sellerNum;
    private TextView tv_buyerNum;
    private TextView tv_groupNum;

    public AddressBookFragment() {
    }

    public static AddressBookFragment newInstance() {
        return new AddressBookFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addressbook, container, false);
    }

    /**
     * Badge on the new-contact row, shown while at least one returned request has state 0.
     */
    private TextView tv_bubblesCountContact;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sideBar = view.findViewById(R.id.sidebar);
        dialog = view.findViewById(R.id.tv_dialog);
        listView = view.findViewById(R.id.list_view);
        // The header is inflated without a parent and added as the ListView's only header, which
        // moves every contact's list position up by one.
        View viewHead = LayoutInflater.from(getActivity()).inflate(R.layout.item_head, null);
        LinearLayout ll_search = viewHead.findViewById(R.id.ll_search);
        LinearLayout mLayoutNewContact = viewHead.findViewById(R.id.ll_newContact);
        tv_bubblesCountContact = viewHead.findViewById(R.id.tv_bubblesCountContact);
        LinearLayout ll_buyers = viewHead.findViewById(R.id.ll_buyers);
        LinearLayout ll_seller = viewHead.findViewById(R.id.ll_seller);
        LinearLayout ll_colleagues = viewHead.findViewById(R.id.ll_colleagues);
        LinearLayout ll_group = viewHead.findViewById(R.id.ll_group);
        tv_sellerNum = viewHead.findViewById(R.id.tv_sellerNum);
        tv_buyerNum = viewHead.findViewById(R.id.tv_buyerNum);
        tv_groupNum = viewHead.findViewById(R.id.tv_groupNum);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchContactActivity.class).putExtra("role", "0"));
            }
        });

        mLayoutNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewContactActivity.class));
            }
        });

        ll_buyers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BuyersActivity.class));
            }
        });
        ll_colleagues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ColleaguesActivity.class));
            }
        });
        ll_seller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SellerActivity.class));
            }
        });
        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MyGroupActivity.class));
            }
        });
        // Added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(viewHead);
        mDatas = new ArrayList<>();
        // The adapter starts with an empty list and is filled once initData gets an answer.
        adapter = new PersonListViewAdapter(getActivity(), mDatas);
        listView.setAdapter(adapter);

        // The colleagues entry shows only for users whose Is_cp value is 1; any other value hides
        // it.
        if(CMHSApplication.getInstances().getUserBean().getIs_cp()==1){
            ll_colleagues.setVisibility(View.VISIBLE);
        }else{
            ll_colleagues.setVisibility(View.GONE);
        }

        initEvent();
    }

    /**
     * Called when this fragment becomes the visible page in a pager. Each time that happens, all
     * three requests are sent again, so the data refreshes on every return.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initData();
            getNewContact();
            getMyGroup();
        }
    }


    /**
     * Covers showing and hiding through fragment transactions rather than a pager; becoming shown
     * again reloads the same three requests.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
            getNewContact();
            getMyGroup();
        }
    }


    private void getNewContact() {
        HttpRequestHelper.newcontacts(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // An answer that comes after the fragment left its activity is dropped.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Type listType = new TypeToken<ArrayList<NewContactBean>>() {
                        }.getType();
                        // Gson returns null for an empty body, which the null check below covers.
                        ArrayList<NewContactBean> newContactBeanList = new Gson().fromJson(data, listType);
                        // If any request has state 0 the badge is shown, otherwise it is hidden.
                        tv_bubblesCountContact.setVisibility(View.GONE);
                        if (newContactBeanList != null && !newContactBeanList.isEmpty()) {
                            for (int i = 0; i < newContactBeanList.size(); i++) {
                                if(newContactBeanList.get(i).getState() == 0) {
                                    tv_bubblesCountContact.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }

            // A failed request leaves the badge as it was.
            @Override
            public void onFail(int code, String error) {

            }
        });

    }


    /**
     * Refreshes the buyer and seller counts from the contact book last cached on the application,
     * without a request. Three buyers show as "(3)". Nothing changes if no book is cached yet, and
     * a null list leaves its count untouched.
     */
    public void flashCount(){
        if(CMHSApplication.getInstances().getAddressBookBean()!=null){
            List my_buyer = CMHSApplication.getInstances().getAddressBookBean().getMy_buyer();
            List my_seller = CMHSApplication.getInstances().getAddressBookBean().getMy_seller();
            if (my_buyer != null)
                tv_buyerNum.setText("(" + my_buyer.size() + ")");
            if (my_seller != null)
                tv_sellerNum.setText("(" + my_seller.size() + ")");
        }
    }

    public void initData() {
        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
        HttpRequestHelper.myContact(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).loading_dialog.dismiss();
                        AddressBookBean addressBookBean = new Gson().fromJson(data, AddressBookBean.class);
                        List<PersonBean> contacts = addressBookBean.getContacts();
                        List my_buyer = addressBookBean.getMy_buyer();
                        List my_seller = addressBookBean.getMy_seller();
                        // The whole parsed book is cached before the empty check, so flashCount
                        // sees the new buyer and seller lists even when there are no contacts.
                        CMHSApplication.getInstances().setAddressBookBean(addressBookBean);
                        // With no contacts, the old list and both header counts stay as they were.
                        if (contacts != null && !contacts.isEmpty()) {
                            ArrayList<PersonBean> newArrayList = new ArrayList<>();
                            for (PersonBean contact : contacts) {
                                // The adapter gets a new list built from each contact's clone(),
                                // kept apart from the list held in the cached book.
                                newArrayList.add(contact.clone());
                            }
                            mDatas = newArrayList;
                            adapter.updateListView(mDatas);
                            if (my_buyer != null)
                                tv_buyerNum.setText("(" + my_buyer.size() + ")");
                            if (my_seller != null)
                                tv_sellerNum.setText("(" + my_seller.size() + ")");
                        }
                    }
                });

            }

            @Override
            public void onFail(int code, final String error) {
                // Here the loading dialog is dismissed directly, before the toast is posted; an
                // empty error message shows no toast.
                if (getActivity() == null)
                    return;
                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(error)) {
                            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    private void getMyGroup() {
        HttpRequestHelper.getMyGroup(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<MyGroupBean> list = new Gson().fromJson(data, new TypeToken<List<MyGroupBean>>() {
                        }.getType());
                        // The group count is shown in brackets, so four groups give "(4)".
                        tv_groupNum.setText("(" + list.size() + ")");
                    }
                });
            }

            // A failed group request leaves the previous count.
            @Override
            public void onFail(int i, String s) {

            }
        });

    }

    public void initEvent() {
        // The side bar gets the list, the adapter and the tv_dialog view so it can work on them
        // itself; both listener callbacks are left empty.
        sideBar.setLetterTouchListener(listView, adapter, dialog, new OnLetterTouchListener() {
            @Override
            public void onActionUp() {

            }

            @Override
            public void onLetterTouch(String letter, int index) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps on the header have positions below the header count and open nothing.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }
                TextView tv = (TextView) view.findViewById(R.id.list_item_tv_name);
                // Subtracting one steps past the single header into mDatas, so the first contact
                // at list position 1 is mDatas.get(0); its id is passed to the detail screen.
                startActivity(new Intent(getActivity(), DataInfoActivity.class).putExtra("id", mDatas.get(position - 1).getId()));
            }
        });
    }
}
