/*
 * Search screen that first shows hot-city tags and keyword categories, then switches to a five-tab
 * pager of search result fragments once a search is made. initData sends two GET requests, one for
 * hot cities and one for keyword categories, and onSuccess fills the tag layout or the category
 * list depending on which URL the reply belongs to. Typing a keyword or tapping a hot city stores
 * the search in fix, keyStr, cityStr and valueIds and passes it to the current tab's fragment
 * through UpdateMsg. Switching tabs passes the same stored values to the newly selected fragment.
 * Tapping a keyword category opens a separate list screen chosen by the keyword's type.
 */
package com.quavonex.panoramiclive.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.quavonex.panoramiclive.BaseActivity;
import com.quavonex.panoramiclive.Constants;
import com.quavonex.panoramiclive.R;
import com.quavonex.panoramiclive.adapter.KeywordCateAdapter;
import com.quavonex.panoramiclive.adapter.SearchResultPagerAdapter;
import com.quavonex.panoramiclive.bean.HotCityBean;
import com.quavonex.panoramiclive.bean.KeywordCateBean;
import com.quavonex.panoramiclive.fragment.SearchResultListFragment;
import com.quavonex.panoramiclive.http.OKHttp;
import com.quavonex.panoramiclive.http.RequestCallback;
import com.quavonex.panoramiclive.util.ClickUtils;
import com.quavonex.panoramiclive.util.DialogUtil;
import com.quavonex.panoramiclive.util.ToastUtils;
import com.quavonex.panoramiclive.util.Urls;
import com.quavonex.panoramiclive.weight.CustomListView;
import com.quavonex.panoramiclive.weight.flowLayout.FlowLayout;
import com.quavonex.panoramiclive.weight.flowLayout.TagAdapter;
import com.quavonex.panoramiclive.weight.flowLayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListActivity extends BaseActivity implements RequestCallback {

    /**
     * Status-bar spacer; initData sets its height to getStatusBarHeight().
     */
    private View view;
    private EditText editTexT;
    private TextView cancel;
    private XTabLayout tabTitle;
    private ViewPager viewPager;
    private LinearLayout labelLine;
    private TagFlowLayout hotCityTag;
    private CustomListView listView;
    private ImageView cleanSearch;

    private List<HotCityBean> hotCityBeans = new ArrayList<>();
    private List<KeywordCateBean> keywordCateBeans = new ArrayList<>();
    /**
     * Created in initData over keywordCateBeans. initListeners registers its tag listener, so the
     * adapter has to exist before that.
     */
    private KeywordCateAdapter keywordCateAdapter;

    private SearchResultPagerAdapter searchResultPagerAdapter;
    /**
     * After setUpViewPager this holds fragment1 to fragment5 in tab order, and selectPosition
     * indexes into it.
     */
    private List<SearchResultListFragment> fragments = new ArrayList<>();
    private List<String> title = new ArrayList<>();
    /**
     * Index of the tab in view. It starts at 0 and is updated in onPageSelected.
     */
    private int selectPosition;

    /**
     * Search mode passed to the fragments. It starts at 0, and the handlers set 0 for a typed
     * keyword and 2 for a hot-city tap.
     */
    private int fix;
    /**
     * Together with fix, these fields hold the last search and are reused whenever the tab
     * changes. Each search path sets the fields it does not use to null.
     */
    private String cityStr;
    private List<String> valueIds;
    private String keyStr;
    private LinearLayout searchResultLinearLayout;

    private SearchResultListFragment fragment1 = new SearchResultListFragment();
    private SearchResultListFragment fragment2 = new SearchResultListFragment();
    private SearchResultListFragment fragment3 = new SearchResultListFragment();
    private SearchResultListFragment fragment4 = new SearchResultListFragment();
    private SearchResultListFragment fragment5 = new SearchResultListFragment();

    /**
     * Set through setOnEditListener; a later call replaces the earlier listener.
     */
    OnEditListener onEditListener;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_search_listview);
    }

    @Override
    public void initViews() {
        view = findViewById(R.id.view);
        editTexT = findViewById(R.id.editTexT);
        cancel = findViewById(R.id.cancel);
        searchResultLinearLayout = findViewById(R.id.searchResultLinearLayout);
        tabTitle = findViewById(R.id.tabTitle);
        viewPager = findViewById(R.id.viewPager);
        labelLine = findViewById(R.id.labelLine);
        hotCityTag = findViewById(R.id.hotCityTag);
        listView = findViewById(R.id.listView);
        cleanSearch = findViewById(R.id.cleanSearch);
    }

    @Override
    public void initListeners() {
        editTexT.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard's search action; other actions return false so default
                // handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // The length is checked untrimmed, so spaces alone still start a search here,
                    // while the click handler below trims.
                    if (editTexT.getText().toString().length() > 0) {
                        searchResultLinearLayout.setVisibility(View.VISIBLE);
                        labelLine.setVisibility(View.INVISIBLE);
                        fix = 0;
                        keyStr = editTexT.getText().toString();
                        cityStr = null;
                        valueIds = null;
                        // The category index is selectPosition minus one, so the first tab passes
                        // -1 and the second passes 0. Returning true consumes the search action.
                        fragments.get(selectPosition).UpdateMsg(fix, selectPosition - 1, cityStr, valueIds, keyStr);
                        return true;
                    } else {
                        searchResultLinearLayout.setVisibility(View.INVISIBLE);
                        labelLine.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    finish();
                }
            }
        });

        editTexT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    // Tapping the field reopens the results only when it holds non-blank text; it
                    // does not send a new search.
                    if (editTexT.getText().toString().trim().length() > 0) {
                        searchResultLinearLayout.setVisibility(View.VISIBLE);
                        labelLine.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        cleanSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(v)) {
                    searchResultLinearLayout.setVisibility(View.INVISIBLE);
                    labelLine.setVisibility(View.VISIBLE);
                    // Clearing the text leaves fix, keyStr and cityStr unchanged, so a later tab
                    // change still sends the previous search.
                    editTexT.setText("");
                }
            }
        });

        hotCityTag.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (ClickUtils.isFastClick(view)) {
                    searchResultLinearLayout.setVisibility(View.VISIBLE);
                    labelLine.setVisibility(View.INVISIBLE);
                    // The city name is written into the field and then read back as cityStr.
                    editTexT.setText(hotCityBeans.get(position).getCity());
                    fix = 2;
                    keyStr = null;
                    cityStr = editTexT.getText().toString();
                    valueIds = null;
                    fragments.get(selectPosition).UpdateMsg(fix, selectPosition - 1, cityStr, valueIds, keyStr);
                }
                return false;
            }
        });

        keywordCateAdapter.setOnTagClickListener(new KeywordCateAdapter.OnTagClickListener() {
            @Override
            public void click(KeywordCateBean.Keywords keywords) {
                if (ClickUtils.isFastClick(null)) {
                    // Types 0 to 3 open the video, live, strategy and scenic-spot lists, each with
                    // the same type and valueIds extras; any other type does nothing. The
                    // Serializable cast throws ClassCastException if the runtime type of
                    // getValueId is not Serializable.
                    switch (keywords.getType()) {
                        case 0:
                            context.startActivity(new Intent(context, VideoListActivity.class)
                                    .putExtra("type", keywords.getType())
                                    .putExtra("valueIds", (Serializable) keywords.getValueId()));
                            break;
                        case 1:
                            context.startActivity(new Intent(context, LiveListActivity.class)
                                    .putExtra("type", keywords.getType())
                                    .putExtra("valueIds", (Serializable) keywords.getValueId()));
                            break;
                        case 2:
                            context.startActivity(new Intent(context, StrategyListActivity.class)
                                    .putExtra("type", keywords.getType())
                                    .putExtra("valueIds", (Serializable) keywords.getValueId()));
                            break;
                        case 3:
                            context.startActivity(new Intent(context, ScenicSpotListActivity.class)
                                    .putExtra("type", keywords.getType())
                                    .putExtra("valueIds", (Serializable) keywords.getValueId()));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        keywordCateAdapter = new KeywordCateAdapter(context, keywordCateBeans);
        listView.setAdapter(keywordCateAdapter);

        // Full width and status-bar height, so the spacer view is exactly as tall as the status
        // bar.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
        view.setLayoutParams(layoutParams);
        // The two requests go out back to back. Each one calls DialogUtil.showMyDialog, and
        // onComplete calls closeMyDialog.
        getHotCity();
        getKeywordCateList();
        setUpViewPager();
    }

    private void getKeywordCateList() {
        DialogUtil.showMyDialog(context, "正在获取···");
        OKHttp.get(Urls.getKeywordCateListUrl, this, context);
    }

    private void getHotCity() {
        DialogUtil.showMyDialog(context, "正在获取···");
        OKHttp.get(Urls.getHotCityUrl, this, context);
    }

    private void setUpViewPager() {
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);

        title.add("综合");
        title.add("视频");
        title.add("直播");
        title.add("攻略");
        title.add("景区");

        tabTitle.addTab(tabTitle.newTab().setText(title.get(0)));
        tabTitle.addTab(tabTitle.newTab().setText(title.get(1)));
        tabTitle.addTab(tabTitle.newTab().setText(title.get(2)));
        tabTitle.addTab(tabTitle.newTab().setText(title.get(3)));
        tabTitle.addTab(tabTitle.newTab().setText(title.get(4)));
        searchResultPagerAdapter = new SearchResultPagerAdapter(getSupportFragmentManager(), fragments, title);
        viewPager.setAdapter(searchResultPagerAdapter);
        tabTitle.setupWithViewPager(viewPager);
        // ViewPager treats any value below 1 as 1, so one neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        // selectPosition is still 0 here, so the first tab starts selected.
        tabTitle.getTabAt(selectPosition).select();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs repeatedly during a swipe, so the keyboard closes as soon as paging starts.
                hideKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                selectPosition = position;
                // Sends the stored search to the newly shown fragment, using the same
                // position-minus-one index as the search handlers.
                fragments.get(position).UpdateMsg(fix, position - 1, cityStr, valueIds, keyStr);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void setOnEditListener(OnEditListener l) {
        this.onEditListener = l;
    }

    public interface OnEditListener {
        /**
         * The parameters are the same as those of SearchResultListFragment.UpdateMsg.
         */
        void edit(int fix, int position, String cityStr, List<String> valueIds, String keyStr);
    }


    @Override
    public void onBeforeRequest(Object tag) {

    }

    @Override
    public void onSuccess(Object tag) {
        try {
            JSONObject object = new JSONObject(tag.toString());
            int code = object.optInt("code");
            String curReqUrl = OKHttp.getCurReqUrl();
            if (code == Constants.SUCCESS_CODE) {
                // Replies are routed by the URL of the request each one answers (OKHttp sets it
                // per reply), so the two requests initData runs at once each reach their branch.
                if (curReqUrl.startsWith(Urls.getHotCityUrl)) {
                    JSONArray array = object.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObj = array.optJSONObject(i);
                            HotCityBean hotCityBean = gson.fromJson(itemObj.toString(), HotCityBean.class);
                            // Each city is appended to hotCityBeans; the list is not cleared
                            // first.
                            hotCityBeans.add(hotCityBean);
                        }
                    }
                    // A new TagAdapter over the whole list is set for each reply, and getView
                    // inflates one item_label view per city.
                    hotCityTag.setAdapter(new TagAdapter<HotCityBean>(hotCityBeans) {
                        @Override
                        public View getView(FlowLayout parent, int position, HotCityBean hotCityBean) {
                            @SuppressLint("InflateParams") View view = LayoutInflater.from(context).inflate(R.layout.item_label, null);
                            LinearLayout line = view.findViewById(R.id.line1);
                            TextView textView = (TextView) view.findViewById(R.id.textView);
                            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                            // An alpha of 21 out of 255 leaves the label background mostly
                            // see-through.
                            line.getBackground().setAlpha(21);
                            textView.setText(hotCityBeans.get(position).getCity());
                            // An isHot value of 1 shows the marker icon. Any other value uses
                            // GONE, so the icon takes no space.
                            if (hotCityBeans.get(position).getIsHot() == 1) {
                                imageView.setVisibility(View.VISIBLE);
                            } else {
                                imageView.setVisibility(View.GONE);
                            }
                            return view;
                        }
                    });
                } else if (curReqUrl.startsWith(Urls.getKeywordCateListUrl)) {
                    JSONArray array = object.optJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemObj = array.optJSONObject(i);
                            KeywordCateBean keywordCateBean = gson.fromJson(itemObj.toString(), KeywordCateBean.class);
                            keywordCateBeans.add(keywordCateBean);
                        }
                    }
                    // keywordCateBeans is the list the adapter was built on, so a notify is enough
                    // to show the new categories.
                    keywordCateAdapter.notifyDataSetChanged();

                }
            } else {
                // A non-success code for either request only shows the server message; the panel
                // keeps what it already had.
                ToastUtils.shortToast(context, object.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Object tag) {
        if (tag != null) {
            System.out.println(tag.toString());
        }
        // A failure only shows a toast, and neither startup request is retried.
        ToastUtils.shortToast(context, "加载失败");
    }

    @Override
    public void onComplete(Object tag) {
        // Closes the dialog opened by getHotCity or getKeywordCateList.
        DialogUtil.closeMyDialog();
    }

    @Override
    public void onTimeout(Object tag) {
        if (tag != null) {
            System.out.println(tag.toString());
        }
        ToastUtils.shortToast(context, "加载超时");
    }
}
