/*
 * Builds a focusable popup that can be touched outside, and fills its list from one request sent
 * by the constructor for page 1 with a page size of 100. The popup is its own RequestCallback:
 * onBeforeRequest and onComplete open and close a progress dialog, onSuccess turns each element of
 * the reply's data array into a LivesScenicBean appended to the list the adapter shares, and a
 * failure or timeout only shows a toast. setOnItemClickListener should be called before the user
 * can pick a row; a pick made while no listener is set does nothing and leaves the popup open.
 */
package com.quavonex.panoramiclive.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.MainLiveListAdapter;
import com.quavonex.panoramiclive.bean.LivesScenicBean;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.weight.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Popup listing live scenic streams; picking one passes its live id to the listener and closes
 * the popup.
 */
public class LiveListWindow extends PopupWindow implements RequestCallback {
    private Context context;
    private CustomListView listView;
    private List<LivesScenicBean> list = new ArrayList<>();
    private MainLiveListAdapter adapter;
    private TextView textView;
    OnItemClickListener onItemClickListener;

    public LiveListWindow(Context context) {
        super(context);
        this.context = context;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // The transparent background drawable, together with setOutsideTouchable, lets a touch
        // outside the content close the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Inflated with no parent, so the popup's own WRAP_CONTENT width and height decide its
        // size.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_popup_live_list, null, false);
        setContentView(view);
        listView = view.findViewById(R.id.listView);
        textView = view.findViewById(R.id.textView);
        // The adapter keeps the same list object, so rows appear when onSuccess appends to it and
        // calls notifyDataSetChanged.
        adapter = new MainLiveListAdapter(context, list);
        listView.setAdapter(adapter);
        Map<String, String> map = new HashMap<>();
        map.put("currentPage", "1");
        // A single request for up to 100 entries; no further pages are ever asked for.
        map.put("pageSize", "100");
        OKHttp.get(Urls.getLivingScenicV2Url, map, this, context);
        adapter.setOnItemItemClickListener(new MainLiveListAdapter.OnItemItemClickListener() {
            @Override
            public void onClick(String liveId) {
                // The popup is dismissed only after a listener has received the id.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(liveId);
                    dismiss();
                }

            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBeforeRequest(Object object) {
        DialogUtil.showMyDialog(context);
    }

    @Override
    public void onSuccess(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            int code = jsonObject.optInt("code");
            // Checked against the live list URL below so that only that request's reply fills the
            // list.
            String reqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                if (reqUrl.startsWith(Urls.getLivingScenicV2Url)) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // A missing data array shows textView instead, while an empty array leaves the
                    // list empty and textView hidden.
                    if (jsonArray != null) {
                        Gson gson=new Gson();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = jsonArray.optJSONObject(i);
                            LivesScenicBean bean=gson.fromJson(data.toString(),LivesScenicBean.class);
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        textView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // A non-success code shows the server's message field as a toast.
                ToastUtils.shortToast(context, jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object object) {
        if (object != null) {
            System.out.println(object.toString());
        }
        // A failure or timeout leaves the list unchanged and the popup open.
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object object) {
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object object) {
        if (object != null) {
            System.out.println(object.toString());
        }
        ToastUtils.shortToast(context, "加载超时");
    }

    /**
     * Receives the live id of the picked row, after which the popup closes itself.
     */
    public interface OnItemClickListener {
        void onItemClick(String liveId);
    }
}
