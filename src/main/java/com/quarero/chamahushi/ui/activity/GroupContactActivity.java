/*
 * Shows the address-book contacts that are not already in the buyer or seller list, lets the user
 * tick some, and sends the ticked ids to the server in one request. onCreate reads the "type"
 * extra, builds the views and the adapter over mContacts, and then fills mContacts and refreshes
 * the adapter. initView must run before initData, because initData uses the adapter that initView
 * creates. Each selection change updates a running count on the finish button. Tapping that button
 * joins the selected ids with commas and calls HttpRequestHelper.group with the type.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.GroupContactAdapter;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.zhouzhuo.zzletterssidebar.ZzLetterSideBar;
import me.zhouzhuo.zzletterssidebar.interf.OnLetterTouchListener;

public class GroupContactActivity extends BaseActivity {
    private ListView mListView;
    private GroupContactAdapter adapter;
    private ArrayList<PersonBean> mContacts = new ArrayList<>();
    private ZzLetterSideBar sideBar;
    private TextView dialog;
    private String mType;
    private RelativeLayout rel_right;
    private TextView tv_text;
    /**
     * Running number of ticked contacts, kept only from the adapter's select callbacks. It starts
     * at 0, is never reset, and is not read back from adapter.getSelect().
     */
    private int count = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        // The caller must supply a "type" extra, since initData calls equals on it and a null
        // value would throw.
        mType=getIntent().getStringExtra("type");
        initView();
        initData();
    }

    private void initData() {
        // "1" uses the buyer list as the exclusion list; any other value uses the seller list.
        if (mType.equals("1")){
            toHeavy(CMHSApplication.getInstances().getAddressBookBean().getMy_buyer());
        }else {
            toHeavy(CMHSApplication.getInstances().getAddressBookBean().getMy_seller());
        }
        // The adapter is refreshed only after toHeavy has filled mContacts, so the list first
        // appears with the filtered contacts.
        adapter.updateListView(mContacts);
    }

    /**
     * Appends to mContacts every contact whose id does not occur in excluded, in contact order. If
     * either list is null, nothing is added and the list stays empty. mContacts is never cleared,
     * so a second call would add duplicates.
     */
    private void toHeavy(List<PersonBean> excluded) {
        List<PersonBean> contacts = CMHSApplication.getInstances().getAddressBookBean().getContacts();
        if(null!=excluded&&null!=contacts) {
            int contactCount = contacts.size();
            int excludedCount = excluded.size();
            for (int i = 0; i < contactCount; i++) {
                boolean exists = false;// 标记是否存在
                for (int j = 0; j < excludedCount; j++) {
                    // Each contact is checked against every entry of excluded, so the cost is
                    // contacts × excluded.
                    if (excluded.get(j).getId() == contacts.get(i).getId()) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {// 不存在,存入
                    mContacts.add(contacts.get(i));
                }
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_group);
        TextView tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加联系人");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.mListView);
        adapter=new GroupContactAdapter(this, mContacts);
        mListView.setAdapter(adapter);
        sideBar = (ZzLetterSideBar) findViewById(R.id.sidebar);
        dialog = (TextView) findViewById(R.id.tv_dialog);
        rel_right = (RelativeLayout) findViewById(R.id.rel_right);
        tv_text = (TextView) findViewById(R.id.tv_text);
        adapter.setOnSelect(new GroupContactAdapter.OnSelect() {
            @Override
            public void onSelect(boolean b) {
                if(b) {
                    // The count only follows the booleans the adapter reports: ticking two
                    // contacts and unticking one shows 完成(1).
                    count++;
                }else {
                    count--;
                }
                tv_text.setText("完成("+count+")");
            }
        });
        rel_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is a HashMap, so the ids are joined in its iteration order, not in
                // list order.
                HashMap<String, PersonBean> select = adapter.getSelect();
                // With a null or empty selection no request is sent, and the user is only prompted
                // with a toast.
                if(null!=select&&!select.isEmpty()){
                    StringBuilder sb = new StringBuilder();
                    Iterator<Map.Entry<String, PersonBean>> it = select.entrySet().iterator();
                    while(it.hasNext()){
                        PersonBean value = it.next().getValue();
                        sb.append(value.getId()+"");
                        sb.append(",");
                    }
                    String aids = sb.toString();
                    // Drops the comma left after the last id, so ids 3 and 7 give "3,7" rather
                    // than "3,7,".
                    if(aids.endsWith(",")){
                        aids = aids.substring(0, aids.length()-1);
                    }
                    // The loading dialog stays up while the request runs. On failure it is
                    // dismissed before the error dialog is shown.
                    showLoadingDialog(GroupContactActivity.this);
                    HttpRequestHelper.group(aids, mType + "", new OKHttpCallBack() {
                        @Override
                        public void onSucess(String data) {
                            // The toast and finish are posted with runOnUiThread rather than run
                            // directly inside the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GroupContactActivity.this,"添加成功",Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String error) {
                            // loading_dialog is the dialog opened by showLoadingDialog, so it is
                            // dismissed before the error dialog is queued.
                            loading_dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's error text is shown as given, in a
                                    // GeneralDialog over this screen.
                                    new GeneralDialog(GroupContactActivity.this, error).show();
                                }
                            });
                        }
                    });
                }else {
                    Toast.makeText(GroupContactActivity.this,"请先添加联系人",Toast.LENGTH_LONG).show();
                }

            }
        });
        // Called last, once the list, adapter, side bar and dialog view all exist.
        initEvent();
    }

    public void initEvent() {
        // Hands the side bar the list, the adapter and the letter dialog view. Both listener
        // callbacks are empty, so this class adds no behaviour of its own to letter touches.
        sideBar.setLetterTouchListener(mListView, adapter, dialog, new OnLetterTouchListener() {
            @Override
            public void onLetterTouch(String letter, int position) {
            }
            @Override
            public void onActionUp() {

            }
        });
    }

}
