/*
 * Backs a ViewPager with a fixed set of SearchResultListFragment pages and their tab titles, which
 * are given as two lists paired by index.
 */
package com.quavonex.panoramiclive.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavonex.panoramiclive.fragment.SearchResultListFragment;

import java.util.List;

/**
 * 搜索结果的五个标签页（综合/视频/直播/攻略/景区）
 */
public class SearchResultPagerAdapter extends FragmentPagerAdapter {
    private List<SearchResultListFragment> fragments;
    private List<String> titles;

    public SearchResultPagerAdapter(FragmentManager fm, List<SearchResultListFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone, so titles needs at least as many entries, or
        // getPageTitle throws IndexOutOfBoundsException.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
