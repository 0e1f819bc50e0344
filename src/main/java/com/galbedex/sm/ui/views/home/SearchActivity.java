/*
 * Search screen where a category picked from a popup list and text from an edit box decide which
 * result fragment fills the content area. The starting category comes from the injected type
 * parameter, with kind 2 as the default. Submitting from the keyboard, tapping the search icon, or
 * picking a new category while text is present all end in publicSearch. publicSearch swaps in a
 * fresh fragment with the term as its key argument. The popup's adapter marks the current category
 * so that it is drawn highlighted.
 */
package com.galbedex.sm.ui.views.home;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;

/**
 * 搜索Activity
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    LinearLayout termLinear;//选搜索条件
    FrameLayout searchResultContent;//搜索内容显示
    ImageView searchImg, termImg;//搜索,选搜索条件
    EditText searchEdit;//输入框
    TextView termText;//选条件
    /**
     * The index is the kind value: the same 0 to 5 order drives both the label shown and the
     * fragment chosen in publicSearch.
     */
    private String[] terms = {"全部", "用户名", "大师", "资讯", "自测", "悬赏"};
    private PopupWindow pw;//搜索的条件
    private String term;//接收搜索内容
    private TermAdapter termAdapter;
    @InjectParam(key = "type")
    String kindStr;//0=全部，1=用户名，2=大师，3=资讯，4=自测，5=悬赏

    private int kind = 2;//默认为大师


    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initViewsAndEvents() {
        setAnalyze(false);
        // Must run before kindStr is parsed below, since it fills kindStr from the intent.
        Router.injectParams(this);
        termLinear = (LinearLayout) findViewById(R.id.public_search_term_linear);
        searchResultContent = (FrameLayout) findViewById(R.id.search_result_content);
        searchImg = (ImageView) findViewById(R.id.terms_search_img);
        searchEdit = (EditText) findViewById(R.id.terms_search_edit);
        termImg = (ImageView) findViewById(R.id.dropdown_img);
        termText = (TextView) findViewById(R.id.public_search_term_txt);
        setToolBarTitle("搜索");
        // Parses the injected string with 2 as the fallback; the result indexes terms, so it has
        // to be 0 to 5.
        kind = StringUtil.integerValueOf(kindStr,2);
        termText.setText(terms[kind]);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the keyboard's search action is consumed; other actions return false
                    // and keep their default handling.
                    term = v.getText().toString().trim();
                    publicSearch();
                    return true;
                }
                return false;
            }
        });
        // setListener below replaces this listener with the activity's onClick, which also closes
        // the keyboard before searching.
        searchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                term = searchEdit.getText().toString().trim();
                publicSearch();
            }
        });
        setListener();
    }

    private void publicSearch() {
        Fragment f = null;
        Bundle bu = new Bundle();
        // The term travels to the result fragment under "key"; the icon and keyboard paths send it
        // even when it is empty.
        bu.putString("key", term);
        switch (kind) {
            case 0:
                f = new SearchAllFragment();
                break;
            case 1:
                f = new SearchUserFragment();
                break;
            case 2:
                f = new SearchMasterFragment();
                break;
            case 3:
                f = new SearchInfoFragment();
                break;
            case 4:
                f = new SearchTestFragment();
                break;
            case 5:
                f = new SearchAskFragment();
                break;
            default:
                f = new SearchAllFragment();
                break;
        }
        f.setArguments(bu);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Replace drops the previous result fragment, so each search starts from a fresh one.
        ft.replace(R.id.search_result_content, f);
        ft.commit();
        AppUtil.closeInputWindow(searchEdit);
    }

    private void setListener() {
        termLinear.setOnClickListener(this);
        searchImg.setOnClickListener(this);
    }

    /**
     * 用于刷新
     * @param kind
     */
    public void onResearch(int kind) {
        this.kind = kind;
        if (this.termAdapter == null) {
            termAdapter = new TermAdapter();
        }
        // The adapter is created here if the popup was never opened, so the selection mark stays
        // in step with kind.
        termAdapter.setMap(kind);
        termAdapter.notifyDataSetChanged();
        termText.setText(terms[kind]);
        if (getLoadingViewManager() != null)
            getLoadingViewManager().loading();
        publicSearch();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.public_search_term_linear:
                showTerm();
                break;
            case R.id.terms_search_img:
                AppUtil.closeInputWindow(searchEdit);
                term = searchEdit.getText().toString().trim();
                publicSearch();// 进行检索结果列表更新
                break;

            default:
                break;
        }

    }

    private void showTerm() {
        View favorit = LayoutInflater.from(this).inflate(
                R.layout.search_popup, null);
        // 120 dp converted to pixels, e.g. density 3 gives 360 px.
        int wandh = (int) (120 * ScreenUtils.getDensity(this));
        pw = new PopupWindow(favorit, wandh,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // the popup, or a back press, close it.
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.setOutsideTouchable(true);
        pw.setFocusable(true);
        ListView termList = (ListView) favorit.findViewById(R.id.term_list);
        // A new adapter is made each time the popup opens, marked with the current kind before the
        // list draws.
        termAdapter = new TermAdapter();
        termAdapter.setMap(kind);
        termList.setAdapter(this.termAdapter);
        termList.setOnItemClickListener(this);
        // Shifted 54 dp left and 4 px down from the dropdown arrow.
        pw.showAsDropDown(termImg, -(int) (ScreenUtils
                .getDensity(this) * 54), 4);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The list position equals the kind index, since the popup lists terms in order.
        kind = position;
        termAdapter.setMap(position);
        termAdapter.notifyDataSetChanged();
        if (pw != null) {
            pw.dismiss();
            pw = null;
        }
        termText.setText(terms[kind]);
        term = searchEdit.getText().toString().trim();
        // Changing category re-runs the search only when there is text to search for.
        if (!TextUtils.isEmpty(term)) publicSearch();
    }

    private class TermAdapter extends BaseAdapter {
        private ArrayMap<Integer, Boolean> map = new ArrayMap<Integer, Boolean>();
        private LayoutInflater inflater = LayoutInflater
                .from(SearchActivity.this);
        private ViewHolder holder;

        public TermAdapter() {
        }

        /**
         * 更新选中项
         *
         * @param index 选中项下标
         */
        public void setMap(int index) {
            // Writes an entry for every term with exactly one true, so getView always finds a
            // value; it must run before the list draws because map.get is unboxed.
            for (int i = 0; i < terms.length; i++) {
                if (index == i) {
                    map.put(i, true);
                } else {
                    map.put(i, false);
                }
            }
        }

        @Override
        public int getCount() {
            return terms.length;
        }

        @Override
        public String getItem(int position) {
            return terms[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Inflates only when no recycled row is given; recycled rows carry their holder in
                // the tag.
                view = inflater.inflate(R.layout.terms_popup_item, null);
                holder = new ViewHolder();
                holder.txt = (TextView) view.findViewById(R.id.item_choice_txt);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.txt.setText(getItem(position));
            // The selected item is drawn in the highlight colour and the others in grey.
            if (map.get(position)) {
                holder.txt.setTextColor(Color.parseColor("#ea6767"));
            } else {
                holder.txt.setTextColor(Color.parseColor("#6c6c6c"));
            }
            return view;
        }

        private class ViewHolder {
            TextView txt;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the fade animations replace the default exit transition.
        overridePendingTransition(R.anim.ask_fade_in, R.anim.ask_fade_out);
    }

}
