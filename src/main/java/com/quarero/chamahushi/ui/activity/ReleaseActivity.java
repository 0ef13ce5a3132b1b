/*
 * Lets the user write a post, attach up to nine pictures, pick one tag and submit it. Pictures
 * chosen in the picker or preview come back through onActivityResult to loadAdpater. loadAdpater
 * rebuilds the grid and starts uploadPic, a chain that uploads one picture at a time and stores
 * each returned URL in urlBeansMap under that picture's grid index. The tag labels are fetched
 * once by initData and filled in by getRole, with the first tag preselected. On send, the stored
 * URLs become a list of URLBean, serialised with Gson and posted with the text and mTag.
 * GridAdapter shares the activity's path list and reports delete and retry taps back, so the
 * activity can keep urlBeansMap in step with the grid.
 */
package com.quarero.chamahushi.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.donkingliang.labels.LabelsView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidong.photopicker.SelectModel;
import com.lidong.photopicker.intent.PhotoPickerIntent;
import com.lidong.photopicker.intent.PhotoPreviewIntent;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.URLBean;
import com.quarero.chamahushi.bean.BusinessBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.utils.BitmapUtils;
import com.quarero.chamahushi.utils.GridViewUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReleaseActivity extends BaseActivity {

    private GridView gridView;

    private static final int REQUEST_CAMERA_CODE = 10;
    private static final int REQUEST_PREVIEW_CODE = 20;

    /**
     * Local paths of the chosen pictures, followed by the "paizhao" add tile while fewer than nine
     * are chosen. GridAdapter holds this same list object, so its deletions change this list too.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private TextView tv_send;
    private EditText et_context;
    private EditText textView;
    private GridAdapter gridAdapter;
    private String TAG = ReleaseActivity.class.getSimpleName();
    private LabelsView mLv_business;
    /**
     * Filled from the tags response in getRole; a label's click position indexes into this list in
     * the order given to setLabels.
     */
    private List<BusinessBean> mBusiness = new ArrayList<>(5);
    private int count = 0;
    /**
     * Tag name sent with the post: the first tag once tags load, then whichever label was last
     * clicked; it stays null if no tags arrive.
     */
    private String mTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_release);
        ((TextView) findViewById(R.id.tv_title)).setText("发布");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        tv_send = (TextView) findViewById(R.id.tv_send);
        et_context = (EditText) findViewById(R.id.et_context);
        // Screen width in pixels divided by density dpi is the width in whole inches, used as the
        // column count with a floor of 3. For example, 1080 px at 480 dpi gives 2, which is raised
        // to 3.
        int num = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        if (num < 3) {
            num = 3;
        }
        gridView.setNumColumns(num);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The "paizhao" tile opens the multi-select picker and any other tile opens the
                // preview at its own position; the two return to onActivityResult under different
                // request codes.
                if ("paizhao".equals(adapterView.getItemAtPosition(i))) {
                    PhotoPickerIntent intent = new PhotoPickerIntent(ReleaseActivity.this);
                    intent.setSelectModel(SelectModel.MULTI);
                    intent.setShowCarema(true); // 是否显示拍照
                    // The photos already chosen come back in the picker's selection, so they
                    // count towards the 9.
                    intent.setMaxTotal(9); // 最多选择照片数量
                    intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
                    startActivityForResult(intent, REQUEST_CAMERA_CODE);
                } else {
                    PhotoPreviewIntent intent = new PhotoPreviewIntent(ReleaseActivity.this);
                    intent.setCurrentItem(i);
                    intent.setPhotoPaths(imagePaths);
                    startActivityForResult(intent, REQUEST_PREVIEW_CODE);
                }
            }
        });
        // The add tile goes in before the adapter is built, so the grid starts with that tile
        // alone.
        imagePaths.add("paizhao");
        gridAdapter = new GridAdapter(this, imagePaths);
        gridView.setAdapter(gridAdapter);


        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = et_context.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(ReleaseActivity.this, "请输入你想发布的内容", Toast.LENGTH_LONG).show();
                } else {
                    // Rebuilt on every tap from whatever uploads have finished, in HashMap
                    // iteration order. Failed uploads are stored as "" and so are sent as empty
                    // URLs.
                    urlBeans = mapTransitionList(urlBeansMap);
                    //提交
                    showLoadingDialog(ReleaseActivity.this);
                    // The toast, setResult and finish go through runOnUiThread; on success the
                    // caller receives result code 0x08 and this screen closes.
                    HttpRequestHelper.discovery(content, mTag, new Gson().toJson(urlBeans), new OKHttpCallBack() {
                        @Override
                        public void onSucess(String json) {
                            loading_dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ReleaseActivity.this, "发表成功", Toast.LENGTH_LONG).show();
                                    setResult(0x08);
                                    finish();
                                }
                            });
                        }

                        @Override
                        public void onFail(int i, final String msg) {
                            loading_dialog.dismiss();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(ReleaseActivity.this, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });


                }


            }
        });

        mLv_business = (LabelsView) findViewById(R.id.lv_business);
        mLv_business.setOnLabelClickListener(new LabelsView.OnLabelClickListener() {
            @Override
            public void onLabelClick(TextView label, Object data, int position) {
                // The clicked label becomes the tag.
                switch (position) {
                    // Both cases read the name at the clicked position, so every label simply
                    // replaces mTag.
                    case 0:
                        mTag = "" + mBusiness.get(position).getName();
                        break;
                    case 1:
                    default:
                        mTag = "" + mBusiness.get(position).getName();
                        break;
                }
            }
        });

        initData();
    }

    private List<URLBean> urlBeans = new ArrayList<>();
    private HashMap<String, String> urlBeansMap = new HashMap<>();

    /**
     * Drops the keys and wraps each value in a URLBean; the "" + prefix turns a null value into
     * the text "null". An empty map gives an empty list.
     */
    public static List<URLBean> mapTransitionList(Map<String, String> maps) {
        List<URLBean> list = new ArrayList<>();
        Set<Map.Entry<String, String>> set = maps.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            list.add(new URLBean("" + entry.getValue()));
        }
        return list;
    }

    /**
     * Index of the picture the upload chain is on; loadAdpater resets it to 0 and each upload
     * callback advances it.
     */
    private int position;

    /**
     * Uploads imagePaths at position, then its callback advances position and calls this method
     * again, so pictures go up one at a time in grid order. The chain stops at the add tile or
     * after the last index. For example, with [a, b, paizhao] it uploads a, then b, then reaches
     * paizhao at index 2 and closes the loading dialog. The dialog must already be showing, as
     * loadAdpater arranges.
     */
    private void uploadPic() {
        final String path = imagePaths.get(position);
        if (path.equals("paizhao")) {
            loading_dialog.dismiss();
            return;
        }
        // Keeps this picture's index, because position is advanced right after the runnable below
        // is posted and may have moved on by the time that runnable runs.
        final int index  = position;
        HttpRequestHelper.upload(BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(path)), new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString gives "" when the response has no "url" field, and that
                            // empty string is what gets stored.
                            String url = jsonObject.optString("url");
                            urlBeansMap.put(""+index, url);
                            // Status "1" means uploaded and keeps the error badge hidden for this
                            // tile.
                            gridAdapter.setStatue(index, "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // With nine pictures there is no add tile, so the chain ends here, when the last
                // index finishes, and closes the dialog.
                if (!path.equals("paizhao")&&(index == imagePaths.size() - 1)) {
                    loading_dialog.dismiss();
                    return;
                }

                position++;
                uploadPic();
            }

            @Override
            public void onFail(int i, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure stores an empty URL and status "0", which makes getView show
                        // the error badge so the user can retry that tile.
                        urlBeansMap.put(""+index, "");
                        gridAdapter.setStatue(index, "0");
                        gridAdapter.notifyDataSetChanged();
                    }
                });

                // Uses the same end-of-list rule as the success path before the chain moves on.
                if (!path.equals("paizhao")&&(position == imagePaths.size() - 1)) {
                    loading_dialog.dismiss();
                    return;
                }
                position++;
                uploadPic();
            }
        });
    }


    /**
     * Parses the tags response as a JSON array of BusinessBean on the UI thread. On a non-empty
     * list it fills the labels, selects label 0 and sets mTag to match. A null or empty list
     * leaves the labels blank and mTag unchanged.
     */
    private void getRole(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Type type = new TypeToken<ArrayList<BusinessBean>>() {
                }.getType();
                List<BusinessBean> list = new Gson().fromJson(json, type);
                if (list != null && !list.isEmpty()) {
                    mBusiness.addAll(list);
                    // Matches the selection shown by setSelects below, so sending without touching
                    // a label still uses the visible tag.
                    mTag = "" + mBusiness.get(0).getName();
                    mLv_business.setLabels(mBusiness, new LabelsView.LabelTextProvider<BusinessBean>() {
                        @Override
                        public CharSequence getLabelText(TextView label, int position, BusinessBean data) {
                            return data.getName();
                        }
                    });
                    mLv_business.setSelects(new int[]{0});
                }
            }
        });

    }

    /**
     * Called once from onCreate; the loading dialog stays up until the tags request answers either
     * way.
     */
    private void initData() {
        showLoadingDialog(this);
        HttpRequestHelper.tags(new OKHttpCallBack() {
            @Override
            public void onSucess(String json) {
                loading_dialog.dismiss();
                getRole(json);
            }

            @Override
            public void onFail(int i, final String msg) {
                loading_dialog.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(ReleaseActivity.this, msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or preview leaves the grid and the stored URLs as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    Log.d(TAG, "数量：" + list.size());
                    loadAdpater(list);
                    break;
                case REQUEST_PREVIEW_CODE:
                    // The preview hands back its own list under "preview_result", which goes
                    // through the same rebuild and re-upload as a picker result.
                    loadAdpater(data.getStringArrayListExtra("preview_result"));
                    break;
            }
        }
    }

    /**
     * Rebuilds the grid from the whole selection (picker or preview) with the "paizhao" tile last,
     * and then restarts the upload chain from index 0.
     * For example, picking a, b, c into an empty grid gives [a, b, c, paizhao].
     */
    private void loadAdpater(ArrayList<String> paths) {
        // The list may carry the add tile, since the preview is given imagePaths with it included;
        // removing it lets the tile be added exactly once, at the end.
        if (paths.contains("paizhao")) {
            paths.remove("paizhao");
        }
        imagePaths.clear();
        // Every picture is uploaded again by the chain below, so the old index keys are cleared
        // rather than left pointing at shifted positions.
        urlBeansMap.clear();
        paths.add("paizhao");
        imagePaths.addAll(paths);
        // Nine pictures plus the add tile make 10, so the tile is dropped and the grid shows no
        // way to add more.
        if (imagePaths.size() == 10) {
            imagePaths.remove(imagePaths.size() - 1);
        }
        // A new adapter starts every tile at status "1", so error badges from earlier uploads
        // disappear.
        gridAdapter = new GridAdapter(ReleaseActivity.this, imagePaths);
        gridView.setAdapter(gridAdapter);
        // Retry uploads only the tapped picture and stores its URL under that tile's position,
        // outside the upload chain.
        gridAdapter.setOnErrorClick(new GridAdapter.OnErrorClick() {
            @Override
            public void onClick(final String path, final int position) {
                showLoadingDialog(ReleaseActivity.this);
                HttpRequestHelper.upload(BitmapUtils.compressImage(BitmapUtils.getSmallBitmap(path)), new OKHttpCallBack() {
                            @Override
                            public void onSucess(final String data) {
                                loading_dialog.dismiss();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObject = new JSONObject(data);
                                            String url = jsonObject.optString("url");
                                            urlBeansMap.put(""+position, url);
                                            gridAdapter.setStatue(position, "1");
                                            gridAdapter.notifyDataSetChanged();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFail(int i, String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading_dialog.dismiss();
                                        gridAdapter.setStatue(position, "0");
                                        gridAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                );
            }
        });
        gridAdapter.setOnDelClick(new GridAdapter.OnDelClick() {
            @Override
            public void onDel(int position) {
                // The later pictures move up one cell, so their URLs move up one key.
                urlBeansMap.remove(""+position);
                // Keys stop at 9, the largest number of picture indexes. For example, deleting
                // index 1 from {0: a, 1: b, 2: c} leaves {0: a, 1: c}.
                for (int k = position + 1; k < 10; k++) {
                    if (urlBeansMap.containsKey("" + k)) urlBeansMap.put("" + (k - 1), urlBeansMap.remove("" + k));
                }
            }
        });
        gridAdapter.notifyDataSetChanged();
        GridViewUtils.setGridViewHeight(gridView);
        // Restarts the chain at the first tile with the dialog showing; uploadPic closes the
        // dialog once it reaches the end of the list.
        position = 0;
        showLoadingDialog(ReleaseActivity.this);
        uploadPic();


        try {
            JSONArray json = new JSONArray(imagePaths);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the shared path list and keeps statue, a parallel list of "1" (uploaded) or "0"
     * (failed) with one entry per tile at the same indexes. Delete and retry taps are passed to
     * the listeners the activity sets.
     */
    private static class GridAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> listUrls;
        private LayoutInflater inflater;
        private OnDelClick onDelClick;
        private OnErrorClick onErrorClick;
        private ArrayList<String> statue;

        public void setOnErrorClick(OnErrorClick onErrorClick) {
            this.onErrorClick = onErrorClick;
        }

        public void setOnDelClick(OnDelClick onDelClick) {
            this.onDelClick = onDelClick;
        }

        public ArrayList<String> getListUrls() {
            return listUrls;
        }

        public GridAdapter(Context mContext, ArrayList<String> imagePaths) {
            this.listUrls = imagePaths;
            // The list is the activity's own, so trimming the tenth entry here also shortens
            // imagePaths.
            if (listUrls.size() == 10) {
                listUrls.remove(listUrls.size() - 1);
            }
            inflater = LayoutInflater.from(mContext);
            statue = new ArrayList<>(listUrls.size());
            for (int i = 0; i < listUrls.size(); i++) {
                statue.add("1");
            }
            this.mContext = mContext;
        }

        public void setStatue(int pos, String str) {
            statue.set(pos, str);
        }

        @Override
        public int getCount() {
            return listUrls.size();
        }

        @Override
        public String getItem(int i) {
            return listUrls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item, viewGroup, false);
                holder.image = (ImageView) view.findViewById(R.id.imageView);
                holder.iv_close = (ImageView) view.findViewById(R.id.iv_close);
                holder.iv_error = (ImageView) view.findViewById(R.id.iv_error);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final String path = listUrls.get(i);
            if (path.equals("paizhao")) {
                holder.image.setImageResource(R.mipmap.find_add_img);
            } else {
                Glide.with(mContext)
                        .load(path)
                        .placeholder(R.mipmap.default_error)
                        .error(R.mipmap.default_error)
                        .centerCrop()
                        .crossFade()
                        .into(holder.image);
            }
            // Removes the path, brings back the add tile if it was missing, tells the activity so
            // it can shift its URL keys, then drops the matching status. For example, deleting
            // index 3 from nine pictures leaves eight pictures plus the add tile.
            holder.iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // i is the position this view was last bound to; notifyDataSetChanged below
                    // rebinds the views, so later taps use the new positions.
                    listUrls.remove(i);
                    if (!listUrls.contains("paizhao")) {
                        listUrls.add("paizhao");
                    }
                    if (onDelClick != null) {
                        onDelClick.onDel(i);
                    }
                    statue.remove(i);
                    notifyDataSetChanged();
                }
            });

            // The add tile never shows the delete or error badge.
            if (listUrls.get(i).equals("paizhao")) {
                holder.iv_close.setVisibility(View.GONE);
                holder.iv_error.setVisibility(View.GONE);
            } else {
                if (statue.get(i).equals("0")) {
                    holder.iv_error.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_error.setVisibility(View.GONE);
                }
            }
            holder.iv_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onErrorClick != null) {
                        // Passes the current path and position, so the retry uploads that picture
                        // and records it under that index.
                        onErrorClick.onClick(listUrls.get(i), i);
                    }
                }
            });
            return view;
        }

        private interface OnErrorClick {
            void onClick(String path, int position);
        }

        private interface OnDelClick {
            void onDel(int position);
        }

        class ViewHolder {
            ImageView image;
            ImageView iv_close;
            ImageView iv_error;
        }
    }
}
