/*
 * Collects one goods line in a dialog: a category from a spinner filled by a category request,
 * plus name, quantity, unit price, discount rate, discount amount, original amount and total.
 * Watchers on quantity, unit price and rate recompute the original amount as rate × unit price ×
 * quantity and the total as original minus discount. The discount watcher recomputes only the
 * total. save validates the fields, writes them into the shared goodsBean and hands it to
 * OnConfim. setIsEdit and setOnConfim must be called before the dialog is shown, and the Context
 * must be a BaseActivity because getProduct casts it.
 */
package com.quarero.chamahushi.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ClassProductBean;
import com.quarero.chamahushi.bean.GoodsBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.SelectClassPopupWindow;
import com.quarero.chamahushi.utils.EditTextJudgeNumberWatcher;
import com.quarero.chamahushi.utils.MathExtend;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class DemandlDialog extends Dialog {

    private TextView tv_txt;
    private TextView tv_confim,tv_confimnew;
    private TextView tv_cancel;
    /**
     * Read only in onCreate to hide the save-and-continue button, so it must be set before the
     * dialog is first shown.
     */
    public boolean mIsEdit;
    private OnConfim onConfim;
    private LinearLayout ll_class;
    private EditText et_name, et_price, et_num;
    private TextView et_class;
    /**
     * The line being edited. In edit mode it is the caller's own instance, so save fills it in
     * place; after save-and-continue it is replaced by a fresh bean.
     */
    private GoodsBean goodsBean;
    private SelectClassPopupWindow mScp;
    private Context mContext;
    private Spinner sp_list;
    public class SelectClass implements Serializable {
        public void onSelectClass(ClassProductBean classProductBean) {

        }
    }
    private SelectClass mSelectClass = new SelectClass();

    private EditText et_unit_price;
    private EditText et_discount_rate;
    private EditText et_origin_amount;
    private EditText et_discount_amount;
    private TextView tv_unit;
    private String[] mTitles;
    /**
     * Category last picked in the spinner. It stays null until the spinner reports a selection,
     * and save-and-continue reads its unit and name.
     */
    private ClassProductBean mSelectClassBean;
    /**
     * Categories from the last successful request, in the same order as mTitles and the spinner
     * items, so a spinner position indexes this list directly.
     */
    private ArrayList<ClassProductBean> mProductBean = new ArrayList<>();

    /**
     * A null bean starts a new, empty line.
     */
    public DemandlDialog(GoodsBean goodsBean,Context context) {
        super(context, R.style.generalDialog);
        mContext = context;
        if (goodsBean == null) {
            this.goodsBean = new GoodsBean();
        } else {
            this.goodsBean = goodsBean;
        }

    }

    public void setOnConfim(OnConfim onConfim) {
        this.onConfim = onConfim;
    }

    public void setIsEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }


    /**
     * Checks the rate, then the total, then the quantity, then the category, stopping at the first
     * failure with a toast. It then stores the values and notifies the listener, and v tells which
     * button was pressed. When no listener is set, nothing happens at all.
     */
    private void save(View v) {
        if(onConfim!=null) {
            String num = et_num.getText().toString();
            String amount = et_price.getText().toString();
            String category = et_class.getText().toString();
            String name = et_name.getText().toString();

            //折扣率

            String discount_rate = et_discount_rate.getText().toString();
            String discount_amount = et_discount_amount.getText().toString();
            String origin_amount = et_origin_amount.getText().toString();

            if (TextUtils.isEmpty(discount_rate)) {
                Toast.makeText(getContext(),"折扣率不能为空",Toast.LENGTH_LONG).show();
                return;
            }

            if (discount_rate.startsWith(".")){
                Toast.makeText(getContext(),"请输入正确数值",Toast.LENGTH_LONG).show();
                return;
            }

            // The rate must not exceed 1, so 1.2 is refused while 0.85 passes.
            double rate = Double.parseDouble(discount_rate);
            if (rate > 1){

                Toast.makeText(getContext(),"折扣率不能大于1",Toast.LENGTH_LONG).show();
                return;
            }



//总金额
            if (TextUtils.isEmpty(amount)) {
                Toast.makeText(getContext(), "总金额应大于0", Toast.LENGTH_LONG).show();
                return;
            }

            if (amount.startsWith(".")){
                Toast.makeText(getContext(),"请输入正确数值",Toast.LENGTH_LONG).show();
                return;
            }

            // Totals below one cent are refused, e.g. 0.004.
            if (Double.parseDouble(amount) < 0.01) {
                Toast.makeText(getContext(),"总金额应大于0",Toast.LENGTH_LONG).show();
                return;
            }

        //数量
            if (TextUtils.isEmpty(num)){
                Toast.makeText(getContext(),"请输入数量",Toast.LENGTH_LONG).show();
                return;
            }

            // A zero quantity is refused here, which keeps the division below from dividing by
            // zero. "0.0" also counts as zero.
            if (num.startsWith(".") || Double.parseDouble(num) == 0){
                Toast.makeText(getContext(),"请输入正确数值",Toast.LENGTH_LONG).show();
                return;
            }
            // The unit price is the total over the quantity, taken from the raw strings: 50 and 4
            // give the value 12.5. It therefore reflects the discounted total, not the typed unit
            // price.
            String unit_price = MathExtend.divide(amount, num);

//        类别
            if (TextUtils.isEmpty(category)) {
                Toast.makeText(getContext(),"请选择产品类别",Toast.LENGTH_LONG).show();

                return;
            }
//        价格
            if (TextUtils.isEmpty(amount)) {

                Toast.makeText(getContext(),"请输入价格",Toast.LENGTH_LONG).show();
                return;
            }

            Double number = Double.parseDouble(num);
            Double price = Double.parseDouble(amount);

            // Quantity and total are stored with two decimals, so 3 becomes "3.00" and 50.5
            // becomes "50.50". Rate, discount and original amount are stored as typed.
            DecimalFormat df = new DecimalFormat("0.00");
            String format = df.format(number);
            String formatprice = df.format(price);
            goodsBean.setCategory(category);
            goodsBean.setName(name);
            goodsBean.setNum(format);
            goodsBean.setAmount(formatprice);
            goodsBean.setUnit_price(unit_price);
            goodsBean.setDiscount_rate(discount_rate);
            goodsBean.setDiscount_amount(discount_amount);
            goodsBean.setOrigin_amount(origin_amount);
            // The listener gets this same instance. Save-and-continue swaps in a new bean below,
            // so later edits do not change what the listener already holds.
            onConfim.onConfim(goodsBean);
            // 当点击保存并返回时

            if (v.getId() == R.id.tv_confim) {
                dismiss();
            }else if (v.getId() == R.id.tv_confimnew){
                //只有当点击保存并继续添加按钮时

                goodsBean = new GoodsBean();

                // This needs a category picked through the spinner, because mSelectClassBean
                // supplies the unit and name reused for the next line.
                goodsBean.setUnit(mSelectClassBean.unit);

                // Clearing quantity and unit price does not recompute anything, since those
                // watchers skip empty text.
                et_num.setText("");
                et_price.setText("");
                et_name.setText("");
                et_unit_price.setText("");
                et_class.setText(mSelectClassBean.getName());



                //清空折扣率，原减折金额，折稍金额

                et_discount_rate.setText("1.00");
                et_discount_amount.setText("0");
                et_origin_amount.setText("");

            }
        }

    }


    /**
     * Binds the views and fills them from goodsBean before any computing watcher is attached, so
     * opening an existing line does not overwrite its stored totals. It then starts the category
     * request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_demand);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        tv_confim = (TextView) findViewById(R.id.tv_confim);
        tv_confimnew = (TextView) findViewById(R.id.tv_confimnew);
        tv_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save(v);

            }
        });
        tv_confimnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save(v);

            }
        });
        et_num = (EditText) findViewById(R.id.et_num);
        et_price = (EditText) findViewById(R.id.et_price);
        tv_unit = (TextView) findViewById(R.id.tv_unit);

        // Edit mode offers only save-and-close.
        if (mIsEdit) {
            tv_confimnew.setVisibility(View.GONE);
        } else {
            tv_confimnew.setVisibility(View.VISIBLE);
        }
        // The plain label shows while no category is picked; a later spinner pick relabels it with
        // the unit.
        if (mSelectClassBean == null) {
            tv_unit.setText("数量");
        } else {
            tv_unit.setText("数量" + mSelectClassBean.unit);
        }

        et_num.setText(goodsBean.getNum());
        String amount = goodsBean.getAmount();
        // A stored total of "0" leaves the field empty.
        if (!TextUtils.isEmpty(amount)&&!amount.equals("0")){
            et_price.setText(goodsBean.getAmount());
        }

        // Tapping a field moves the cursor to the end of its text.
        et_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_num.setSelection(et_num.getText().length());
            }
        });
        et_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_price.setSelection(et_price.getText().length());
            }
        });
        ll_class = (LinearLayout) findViewById(R.id.ll_class);
        ll_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category row opens the spinner's dropdown, and the picked item reaches
                // onItemSelected below.
                sp_list.performClick();
            }
        });
        et_class = (TextView) findViewById(R.id.et_class);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);



        // The category text starts from the bean; the spinner selection replaces it once
        // categories load.
        et_class.setText(goodsBean.getCategory());
        et_name = (EditText) findViewById(R.id.et_name);
        et_name.setText(goodsBean.getName());
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        sp_list = (Spinner) findViewById(R.id.sp_list);

        sp_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mProductBean because the adapter was built from it in the same
                // order.
                mSelectClassBean = mProductBean.get(position);
                String name = mSelectClassBean.getName();
                et_class.setText(name);
                // The bean's unit is picked by category name. A name not listed takes the unit
                // carried by the category itself, which the label below shows.
                if (name.equals("活牛")) {

                    goodsBean.setUnit("头");
                } else if (name.equals("活羊")) {

                    goodsBean.setUnit("只");
                } else if (name.equals("牛肉")) {

                    goodsBean.setUnit("公斤");
                } else if (name.equals("羊肉")) {

                    goodsBean.setUnit("公斤");
                } else if (name.equals("牛下水")) {

                    goodsBean.setUnit("公斤");
                } else if (name.equals("羊下水")) {

                    goodsBean.setUnit("公斤");
                } else if (name.equals("其他")) {

                    goodsBean.setUnit("公斤或无单位");
                } else {
                    goodsBean.setUnit(mSelectClassBean.unit);
                }
                // The label always shows the category's own unit, even when a name matched above
                // and the bean got a fixed unit instead.
                tv_unit.setText("数量(" + mSelectClassBean.unit + ")");


            }



            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        et_unit_price = (EditText) findViewById(R.id.et_unit_price);
        et_discount_rate = (EditText) findViewById(R.id.et_discount_rate);
        et_origin_amount = (EditText) findViewById(R.id.et_origin_amount);
        et_discount_amount = (EditText) findViewById(R.id.et_discount_amount);

        // Missing rate and discount default to 1.00 and 0, so an untouched form gives total = unit
        // price × quantity.
        // A saved line's unit price is its total over the quantity; the field takes the price
        // before rate and discount, from the original amount (rate x price x quantity).
        // A new line, or one with no rate or original amount, keeps the stored unit price.
        String unit_price = goodsBean.getUnit_price();
        try {
            unit_price = MathExtend.divide(goodsBean.getOrigin_amount(), new BigDecimal(goodsBean.getDiscount_rate()).multiply(new BigDecimal(goodsBean.getNum())).toPlainString());
        } catch (Exception e) {
        }
        et_unit_price.setText(unit_price);
        et_discount_rate.setText(TextUtils.isEmpty(goodsBean.getDiscount_rate())?"1.00":goodsBean.getDiscount_rate());
        et_origin_amount.setText(goodsBean.getOrigin_amount());
        et_discount_amount.setText(TextUtils.isEmpty(goodsBean.getDiscount_amount())?"0":goodsBean.getDiscount_amount());

        // The number-checking watchers are added before the computing ones, and a TextView runs
        // its listeners in the order they were added.
        et_unit_price.addTextChangedListener(new EditTextJudgeNumberWatcher(et_unit_price));
        et_num.addTextChangedListener(new EditTextJudgeNumberWatcher(et_num));
//数量改变
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(s.toString())) {
                    // If any step throws, fields already written keep their new text and the rest
                    // keep their old text.
                    try {


                        //单价
                        String unitPrice = et_unit_price.getText().toString();
                        if (TextUtils.isEmpty(unitPrice)) {

                            unitPrice = "0";
                        }

                        //数量

                        String num = s.toString();

                        if (TextUtils.isEmpty(num)) {

                            num = "0";
                        }


                        //折扣金额
                        String discountAmount = et_discount_amount.getText().toString();

                        if (TextUtils.isEmpty(discountAmount)) {

                            discountAmount = "0";

                        }


                //再计算原始金额
                        String specialPriceOrShoukuanPrice = MathExtend.multiply(unitPrice, num);
                //折扣率
                        String discountRate = et_discount_rate.getText().toString();
                        if (TextUtils.isEmpty(discountRate)) {

                            discountRate = "1";

                        }

                        String total = MathExtend.multiply(discountRate, specialPriceOrShoukuanPrice);

//                        总金额 = 特价或收款金额 - 折扣金额

                        et_origin_amount.setText(total);

                        // The total is taken from the text just written, so it subtracts from
                        // exactly what is shown.
                        String price = MathExtend.subtract(et_origin_amount.getText().toString(),discountAmount);

                        et_price.setText(price);

                    } catch (Exception e) {


                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Trims the quantity to the allowed digits. A deletion there fires this watcher
                // again with the shorter text.
                judgeNumber(s, et_num);

            }


        });
        //单价改变
        et_unit_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Same calculation as the quantity watcher, with the unit price taken from the text
            // being typed.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    try {
                        //单价
                        String unitPrice = charSequence.toString();
                        if (TextUtils.isEmpty(unitPrice)) {

                            unitPrice = "0";
                        }

                        //数量

                        String num = et_num.getText().toString();

                        if (TextUtils.isEmpty(num)) {

                            num = "0";
                        }

                        //折扣金额
                        String discountAmount = et_discount_amount.getText().toString();

                        if (TextUtils.isEmpty(discountAmount)) {

                            discountAmount = "0";

                        }


                        //再计算原始金额
                        String specialPriceOrShoukuanPrice = MathExtend.multiply(unitPrice, num);
                        //折扣率
                        String discountRate = et_discount_rate.getText().toString();
                        if (TextUtils.isEmpty(discountRate)) {

                            discountRate = "1";

                        }



                        String total = MathExtend.multiply(discountRate, specialPriceOrShoukuanPrice);

//                        总金额 = 特价或收款金额 - 折扣金额

                        et_origin_amount.setText(total);

                        String price = MathExtend.subtract(et_origin_amount.getText().toString(),discountAmount);

                        et_price.setText(price);

                    } catch (Exception e) {

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

                judgeNumber(editable, et_unit_price);

            }
        });

        et_discount_rate.addTextChangedListener(new EditTextJudgeNumberWatcher(et_discount_rate));

        et_discount_rate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Same calculation, with the rate taken from the typed text. For example, rate 0.5 on
            // 20 × 3 gives an original amount of 30, and with discount 4 a total of 26.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    try {
                        //单价
                        String unitPrice = et_unit_price.getText().toString();
                        if (TextUtils.isEmpty(unitPrice)) {

                            unitPrice = "0";
                        }

                        //数量

                        String num = et_num.getText().toString();

                        if (TextUtils.isEmpty(num)) {

                            num = "0";
                        }



                        //折扣金额

                        String discountAmount = et_discount_amount.getText().toString();
                        if (TextUtils.isEmpty(discountAmount)) {

                            discountAmount = "0";

                        }

                        //折扣率

                        String discountRate = charSequence.toString();
                        if (TextUtils.isEmpty(discountRate)) {

                            discountRate = "1";

                        }




                        //再计算原始金额
                        String specialPriceOrShoukuanPrice = MathExtend.multiply(unitPrice, num);

                        String total = MathExtend.multiply(discountRate, specialPriceOrShoukuanPrice);

//                        总金额 = 特价或收款金额 - 折扣金额

                        et_origin_amount.setText(total);

                        String price = MathExtend.subtract(et_origin_amount.getText().toString(),discountAmount);

                        et_price.setText(price);

                    } catch (Exception e) {

                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

                // This also limits the rate to two decimals, so typing "0.855" at the end loses
                // the last digit.
                judgeNumber(s, et_discount_rate);
            }


        });
        et_discount_amount.addTextChangedListener(new EditTextJudgeNumberWatcher(et_discount_amount));
        et_discount_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Only the total changes here: the shown original amount minus the discount, e.g. 54
            // and 4.5 give 49.5. An empty original amount counts as 0.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An emptied discount counts as 0 here too.
                    try {



                        //折扣金额

                        String discountAmount = charSequence.toString();
                        if (TextUtils.isEmpty(discountAmount)) {

                            discountAmount = "0";

                        }





                 String     total = et_origin_amount.getText().toString();


                        if (TextUtils.isEmpty(total)) {

                            total = "0";

                        }

//                        总金额 = 特价或收款金额 - 折扣金额

                        String price = MathExtend.subtract(total,discountAmount);

                        et_price.setText(price);

                    } catch (Exception e) {

                    }


            }

            @Override
            public void afterTextChanged(Editable s) {

                judgeNumber(s, et_discount_amount);
            }


        });

        et_price.addTextChangedListener(new EditTextJudgeNumberWatcher(et_price));




        // The spinner has no items until this request answers, so the category field keeps the
        // stored text until then.
        getProduct();
    }


    /**
     * Keeps at most 5 digits before the point and 2 after by deleting the character before the
     * cursor, which is the one just typed when typing at the end. "123456" and "123456.7" lose a
     * character because they have 6 integer digits, and "12.345" loses one because it has 3
     * decimals. "12345.67" is kept. Callers run this from afterTextChanged, and the delete fires
     * the field's watchers again.
     */
    public static void judgeNumber(Editable s, EditText edittext) {

        String text = s.toString();
        int pointIndex = text.indexOf(".");
        int cursor = edittext.getSelectionStart();
        if (pointIndex < 0) {

            if (text.length() <= 5) {

                return;
            } else {
                s.delete(cursor - 1, cursor);


            }
        } else {

            if (pointIndex <= 5) {


            } else {

                s.delete(cursor - 1, cursor);
                return;

            }

            if (text.length() - pointIndex - 1 <= 2) {


            } else {

                s.delete(cursor - 1, cursor);
                return;

            }


        }

    }







    /**
     * Dialog routes the back key and outside touches through cancel(), so with this empty override
     * those do not close the dialog. Only the cancel and save-and-close buttons do, through
     * dismiss().
     */
    @Override
    public void cancel() {

    }

    /**
     * Receives the filled bean after each successful save, from either save button.
     */
    public interface OnConfim {
        void onConfim(GoodsBean goodsBean);
    }

    /**
     * Shows the activity's loading dialog and requests the categories. On success and on failure
     * alike, it dismisses the loading dialog before posting view work to the UI thread.
     */
    public void getProduct() {

        ((BaseActivity)mContext).showLoadingDialog(getContext());

        HttpRequestHelper.category(new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                ((BaseActivity)mContext).loading_dialog.dismiss();
                ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The list is cleared before parsing, so an empty or null reply leaves it
                        // empty and returns before any adapter is set.
                        mProductBean.clear();
                        Type type = new TypeToken<ArrayList<ClassProductBean>>() {
                        }.getType();
                        ArrayList<ClassProductBean> classProductBeans = new Gson().fromJson(data, type);

                        if (classProductBeans == null || classProductBeans.isEmpty()) {

                            return;
                        }

                        mProductBean.addAll(classProductBeans);

                        mTitles = new String[mProductBean.size()];

                        for (int i = 0; i < mProductBean.size(); i++) {


                            mTitles[i] = mProductBean.get(i).getName();
                        }

                        // The titles are the category names at the same indexes as mProductBean.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.simple_list_item_1, mTitles);


                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);


                        // Setting the adapter makes the spinner select its first item, so a new
                        // line defaults to the first category. The loop below moves the selection
                        // to the stored category when a name matches.
                        sp_list.setAdapter(adapter);
                        for (int i = 0; i < mProductBean.size(); i++) {
                            // Only the first name equal to the stored category is selected.
                            if (mProductBean.get(i).getName().equals(goodsBean.getCategory())) {

                                sp_list.setSelection(i);
                                return;

                            }

                        }
                    }
                });

            }

            @Override
            public void onFail(int reason,final String msg) {
                ((BaseActivity)mContext).loading_dialog.dismiss();
                ((BaseActivity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A failure with an empty message just closes the loading dialog without a
                        // toast.
                        if (!TextUtils.isEmpty(msg)){

                            Toast.makeText(getContext(),msg,Toast.LENGTH_LONG).show();
                        }

                    }
                });

            }


        });


    }

    private void showSelectClass() {

        mScp = new SelectClassPopupWindow(getContext(), mProductBean, new SelectClassPopupWindow.IOnConfirm() {
            @Override
            public void onConirm(ClassProductBean bean) {

            }
        });
        mScp.showAtLocation((View) findViewById(R.id.ll_root), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }
}
