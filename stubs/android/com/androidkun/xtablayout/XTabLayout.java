/*
 * Stand-in for XTabLayout (com.androidkun:XTabLayout), which no served repository has: a row of
 * text tabs kept in step with a ViewPager. Only the members the app calls.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int selected = -1;

    /**
     * The layout attributes reach LinearLayout only, and no indicator is drawn, unlike XTabLayout,
     * which reads its tab colours, indicator and text settings from them.
     */
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        showSelected(Math.max(selected, 0));
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    /** As the real one: the tabs are rebuilt from the adapter's page titles and follow the pager. */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = -1;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            addTab(newTab().setText(adapter.getPageTitle(i)));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
        showSelected(pager.getCurrentItem());
    }

    private void showSelected(int position) {
        selected = position;
        for (Tab tab : tabs) {
            // The two colours are fixed in this stub rather than taken from the layout's selected
            // and unselected text-colour settings.
            tab.view.setTextColor(tab.position == position ? 0xFF2EA0FF : Color.GRAY);
        }
    }

    public class Tab {
        final TextView view = new TextView(getContext());
        int position;

        Tab() {
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public void select() {
            if (viewPager != null) viewPager.setCurrentItem(position);
            showSelected(position);
        }
    }
}
