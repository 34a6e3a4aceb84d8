/*
 * Base for the app's fragments: onCreateView sets context to the host activity, takes the root
 * view from setContentView, runs the other three hooks and returns that view.
 */
package com.quavonex.panoramiclive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

/**
 * Fragment基类：onCreateView 依次调用 setContentView、initViews、initData、initListeners
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // getView() is still null at this point, so initViews must find views through the view
        // this hook returns.
        View view = setContentView();
        initViews();
        initData();
        initListeners();
        return view;
    }

    public abstract View setContentView();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();
}
