/*
 * Shows a bottom sheet listing the installed map apps that can route to one destination. The
 * constructor stores the address and coordinates, inflates the layout and calls setContentView,
 * whose override docks the window at the bottom at full display width. init then hides each row
 * whose app package is not installed. Tapping a row hands the destination to the matching
 * NavigationUtil launcher and dismisses the sheet; cancel just dismisses it.
 */
package com.quavonex.panoramiclive.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.NavigationUtil;

public class NavigationAppListDialog extends Dialog implements View.OnClickListener {

    private LinearLayout linearLayout, line1, line2, line3;
    private TextView textView1, textView2, textView3, cancel;

    private Context context;
    private String address;
    private double longitude, latitude;


    private View view;


    /**
     * Package names passed to NavigationUtil.isInstalled; each one decides whether a single row
     * stays visible.
     */
    private String GAODE_MAP = "com.autonavi.minimap";
    private String BAIDU_MAP = "com.baidu.BaiduMap";
    private String TENXUN_MAP = "com.tencent.map";

    public NavigationAppListDialog(@NonNull Context context, String address, double longitude, double latitude) {
        super(context, R.style.MyDialog);
        this.context=context;
        this.longitude=longitude;
        this.latitude=latitude;
        this.address=address;
        // Inflated in the constructor rather than in onCreate, so init can find views through view
        // right away.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_navigation_app_list, null);
        setContentView(view);
        init();
    }


    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        // Runs from the constructor: docks the window at the bottom, spans it across the display
        // width, sizes it to its content and lets an outside tap close it.
        getWindow().setGravity(Gravity.BOTTOM);
        Display d = this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        p.width = d.getWidth();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(p);
        this.setCanceledOnTouchOutside(true);
    }

    private void init() {
        linearLayout = view.findViewById(R.id.linearLayout);
        line1 = view.findViewById(R.id.line1);
        textView1 = view.findViewById(R.id.textView1);
        line2 = view.findViewById(R.id.line2);
        textView2 = view.findViewById(R.id.textView2);
        line3 = view.findViewById(R.id.line3);
        textView3 = view.findViewById(R.id.textView3);
        cancel = view.findViewById(R.id.cancel);

        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // A row is hidden with GONE, so the list closes up around it.
        if(!NavigationUtil.isInstalled(context,GAODE_MAP)){
            line1.setVisibility(View.GONE);
        }
        if(!NavigationUtil.isInstalled(context,BAIDU_MAP)){
            line2.setVisibility(View.GONE);
        }
        if(!NavigationUtil.isInstalled(context,TENXUN_MAP)){
            line3.setVisibility(View.GONE);
        }
    }



    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            switch (v.getId()) {
                case R.id.textView1://高德地图
                    // The constructor takes longitude before latitude, while each launcher here
                    // receives latitude first.
                    NavigationUtil.toGaoDeRoute(context,latitude,longitude,address);
                    dismiss();
                    break;
                case R.id.textView2://百度地图
                    // The destination is packed into one string, e.g. latitude 30.5, longitude
                    // 104.0 and address "Gate" give "latlng:30.5,104.0|name:Gate".
                    NavigationUtil.toBaiDuDirection(context,"latlng:"+latitude+","+longitude+"|name:"+address);
                    dismiss();
                    break;
                case R.id.textView3://腾讯地图
                    // Passes the address and a "latitude,longitude" pair such as "30.5,104.0".
                    NavigationUtil.toTenCent(context,address,latitude+","+longitude);
                    dismiss();
                    break;
                case R.id.cancel:
                    dismiss();
                    break;

                default:
                    break;
            }
        }
    }
}
