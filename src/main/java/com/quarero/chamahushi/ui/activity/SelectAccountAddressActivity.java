/*
 * Lets the user pick the bank branch for a card. A province/city/district JSON file is read on a
 * background thread into three parallel option lists, and a two-column province/city picker is
 * built over them. Picking a place, or pressing search once a place is shown, resets the page
 * counter, clears the list and queries the first page of branches. Pulling the list loads later
 * pages. Tapping a row and confirming sends the holder name, card number, bank name and the chosen
 * branch's name and number, and the activity finishes on success. Leaving by back goes through a
 * confirmation dialog.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshBase;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.LLHAdapter;
import com.quarero.chamahushi.bean.AreaRootBean;
import com.quarero.chamahushi.bean.LLHBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.utils.JsonFileReader;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class SelectAccountAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the intent extras in onCreate; they are passed to both the branch query and the
     * binding request.
     */
    private String bankName;
    private String cardNum;
    private String name;

    /**
     * Index i of options1Items is a province; options2Items.get(i) holds its city names;
     * options3Items.get(i).get(c) holds the district names of city c, or a single "" when it has
     * none. initJsonData fills all three lists in step.
     */
    private ArrayList<AreaRootBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Holds the picked place as "province-city-". showPickerView splits it to preselect the
     * previous choice; it starts as "" before any pick.
     */
    private String mCity = "";
    /**
     * province and shi are set only by the picker and are the region arguments of every branch
     * query.
     */
    private String province;
    private String district;
    private String shi;

    private TextView tv_address;
    private LinearLayout ll_address;
    private Button btn_search;
    private EditText et_key;
    private PullToRefreshListView lv_content;
    private LLHAdapter llhAdapter;
    private ArrayList<LLHBean> mData = new ArrayList<>();
    /**
     * 1-based page number of the branch query. It goes up before each pull-to-refresh fetch and
     * back down when that fetch fails or returns nothing, so the next pull asks for the same page
     * again.
     */
    private int page = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        name = getIntent().getStringExtra("name");
        cardNum = getIntent().getStringExtra("cardNum");
        bankName = getIntent().getStringExtra("bankName");
        initView();
        initJsonData();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * System back and the toolbar back both come here; the activity finishes only when the dialog
     * is confirmed.
     */
    private void back() {
        GeneralDialog generalDialog = new GeneralDialog(SelectAccountAddressActivity.this, "你确定放弃选择开户行？", true);
        generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
            @Override
            public void onConfim() {
                finish();
            }
        });
        generalDialog.show();
    }

    private void initView() {
        setContentView(R.layout.activity_selectaccountaddress);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择开户行");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        ll_address.setOnClickListener(this);
        tv_address = (TextView) findViewById(R.id.tv_address);
        btn_search = (Button) findViewById(R.id.btn_search);
        btn_search.setOnClickListener(this);
        et_key = (EditText) findViewById(R.id.et_key);
        lv_content = (PullToRefreshListView) findViewById(R.id.lv_content);
        llhAdapter = new LLHAdapter(this, mData);
        // With BOTH modes, pulling from either end reaches the same listener, which always asks
        // for the next page.
        lv_content.setMode(PullToRefreshBase.Mode.BOTH);
        lv_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(SelectAccountAddressActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Both pull directions advance the page and fetch; searchBranches prepends the
                // results whichever end was pulled.
                lv_content.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        searchBranches();
                    }
                }, 10);

            }
        });
        lv_content.setAdapter(llhAdapter);
        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                GeneralDialog generalDialog = new GeneralDialog(SelectAccountAddressActivity.this, "确定选择该开户行？", true);
                generalDialog.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        showLoadingDialog(SelectAccountAddressActivity.this);
                        // The tapped row's position indexes mData directly, supplying the branch
                        // name and number; the third request argument is sent as an empty string.
                        final LLHBean llhBean = mData.get(position);
                        HttpRequestHelper.bankCard(name, cardNum, "", bankName, llhBean.getBranchname(), llhBean.getNumber(), new OKHttpCallBack() {
                            @Override
                            public void onSucess(String data) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading_dialog.dismiss();
                                        Toast.makeText(SelectAccountAddressActivity.this, "绑定成功", Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onFail(int errorCode, final String msg) {
                                // On failure only a non-empty message is shown and the activity
                                // stays open, so another branch can be tried.
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(SelectAccountAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
                generalDialog.show();
            }
        });
    }

    /**
     * Queries the current page for the picked province and city and the typed keyword. On success
     * the body is parsed as a JSON array of LLHBean and inserted at index 0: if page 1 gave [A,B]
     * and page 2 gives [C], the list reads C,A,B. A null or empty result, or a failure, lowers
     * page by one. For example, an empty page 3 leaves page at 2, so the next pull requests 3
     * again. Both paths call onRefreshComplete to stop the pull indicator.
     */
    private void searchBranches() {
        showLoadingDialog(this);
        HttpRequestHelper.llh(cardNum, bankName, province, shi, "", et_key.getText().toString(),
                page + "", new OKHttpCallBack() {
                    @Override
                    public void onSucess(final String data) {
                        loading_dialog.dismiss();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Type type = new TypeToken<ArrayList<LLHBean>>() {
                                }.getType();
                                ArrayList<LLHBean> llhBeans = new Gson().fromJson(data, type);
                                if (llhBeans == null || llhBeans.isEmpty()) {
                                    page--;
                                } else {
                                    mData.addAll(0, llhBeans);
                                }
                                llhAdapter.notifyDataSetChanged();
                                lv_content.onRefreshComplete();
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorCode, final String msg) {
                        loading_dialog.dismiss();
                        page--;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(msg)) {
                                    Toast.makeText(SelectAccountAddressActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                                lv_content.onRefreshComplete();
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                showPickerView();
                break;
            case R.id.btn_search:
                // tv_address stays empty until the picker has set a place, so a search cannot run
                // without province and shi.
                if (TextUtils.isEmpty(tv_address.getText().toString())) {
                    Toast.makeText(SelectAccountAddressActivity.this, "请选择地区", Toast.LENGTH_LONG).show();
                    return;
                }
                // Like a new area pick, a search starts a new result list from page 1.
                page = 1;
                mData.clear();
                searchBranches();
                break;
        }
    }

    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(SelectAccountAddressActivity.this,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Only the province and city enter mCity; the third index is ignored. For
                        // example, "Guangdong" and "Shenzhen" give "Guangdong-Shenzhen-".
                        mCity = options1Items.get(options1).getName() + "-"
                                + options2Items.get(options1).get(option2) + "-";
                        province = options1Items.get(options1).getName();
                        shi = options2Items.get(options1).get(option2);
                        tv_address.setText(mCity);
                        page = 1;
                        mData.clear();
                        searchBranches();
                    }
                }).setTitleText("")
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(false)
                .build();
        // Only the first two lists are given, so the picker shows two columns.
        pvOptions.setPicker(options1Items, options2Items);//二级选择器
        String[] temps = mCity.split("-");
        // Indices default to 0. Before any pick mCity is "", whose split yields one element, so
        // the match below is skipped and the first province and city are preselected.
        int option1 = 0;
        int option2 = 0;
        int option3 = 0;
        // split() drops the trailing empty part of "province-city-", leaving two parts
        if (temps != null && temps.length >= 2) {
            int total = options1Items.size();
            for (int i = 0; i < total; i++) {
                // The first province whose name is contained in the saved text wins. The city is
                // then searched only within that province's list, and stays 0 if no city matches.
                if (temps[0].contains(options1Items.get(i).getName())) {
                    option1 = i;
                    break;
                }
            }
            int subNum = options2Items.get(option1).size();
            for (int i = 0; i < subNum; i++) {
                if (temps[1].contains(options2Items.get(option1).get(i))) {
                    option2 = i;
                    break;
                }
            }
        }
        pvOptions.setSelectOptions(option1, option2, option3);
        pvOptions.show();
    }

    /**
     * 解析省市区数据
     */
    public ArrayList<AreaRootBean> parseData(String result) {
        // Each array element is deserialized on its own. If any exception occurs, parsing stops
        // and the beans read so far are returned, which may be none.
        ArrayList<AreaRootBean> AreaRootBeans = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // Takes the object at index i of the parsed array and converts it to an
                // AreaRootBean.
                AreaRootBean AreaRootBean = gson.fromJson(data.optJSONObject(i).toString(), AreaRootBean.class);
                AreaRootBeans.add(AreaRootBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AreaRootBeans;
    }

    /**
     * Runs on a new thread. options1Items is replaced by the parsed list, and for each province
     * one entry is appended to options2Items and to options3Items, so index i of all three refers
     * to the same province.
     */
    private void initJsonData() {//解析数据
        showLoadingDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String JsonData = JsonFileReader.getJson(SelectAccountAddressActivity.this, "province_data.json");
                ArrayList<AreaRootBean> AreaRootBeans = parseData(JsonData);

                options1Items = AreaRootBeans;

                for (int i = 0; i < AreaRootBeans.size(); i++) {//遍历省份
                    ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
                    ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

                    // A province's children are its cities, and each city's children are its
                    // districts.
                    for (int c = 0; c < AreaRootBeans.get(i).getChild().size(); c++) {//遍历该省份的所有城市
                        String CityName = AreaRootBeans.get(i).getChild().get(c).getName();
                        CityList.add(CityName);//添加城市
                        ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                        //如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                        if (AreaRootBeans.get(i).getChild().get(c).getChild() == null || AreaRootBeans.get(i).getChild().get(c).getChild().size() == 0) {
                            City_AreaList.add("");
                        } else {
                            for (int d = 0; d < AreaRootBeans.get(i).getChild().get(c).getChild().size(); d++) {//该城市对应地区所有数据
                                String AreaName = AreaRootBeans.get(i).getChild().get(c).getChild().get(d).getName();
                                City_AreaList.add(AreaName);//添加该城市所有地区数据
                            }
                        }
                        Province_AreaList.add(City_AreaList);//添加该省所有地区数据
                    }
                    options2Items.add(CityList);
                    options3Items.add(Province_AreaList);
                }
                // The picker opens only once every province has its cities.
                loading_dialog.dismiss();
            }
        }).start();

    }

}
