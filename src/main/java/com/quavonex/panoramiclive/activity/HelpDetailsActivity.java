/*
 * Shows one help page: the title is picked from titles by the "pageType" extra, and the "content"
 * extra is rendered as HTML into contentTV. The back button finishes the screen.
 */
package com.quavonex.panoramiclive.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.util.StatusBarUtils;

public class HelpDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backIV;
    private Button backButton;
    private TextView titleTV, contentTV;

    /**
     * Indexed by pageType. HelpActivity sends 0 or 1, and any value outside 0 to 3 would throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] titles = { "常见问题", "软件说明", "服务协议", "隐私政策"};

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_help_details);
        StatusBarUtils.setTextDark(this, true);
    }

    @Override
    public void initViews() {
        backIV = (ImageView) findViewById(R.id.backIV);
        titleTV = (TextView) findViewById(R.id.titleTV);
        contentTV = (TextView) findViewById(R.id.contentTV);
        backButton = (Button) findViewById(R.id.backButton);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is absent, which selects the first title.
        int pageType = bundle.getInt("pageType");
        String content = bundle.getString("content");
        backIV.setImageResource(R.mipmap.back_balck);
        titleTV.setText(titles[pageType]);
        titleTV.setTextColor(getResources().getColor(R.color.black));
        titleTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));//加粗
        // Html.fromHtml turns the markup into styled text, so tags in the server text become
        // formatting.
        contentTV.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
        }
    }
}
