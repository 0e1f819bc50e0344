/*
 * Shows a paged list of the logged-in user's gold point history, filtered by an integer type,
 * above a summary of total gold split into two parts. initViewsAndEvents resolves the title and
 * type from router params or intent extras. It then wires pull-to-refresh and the toolbar colour
 * switch, builds the list through adapterListener, sends users who are not logged in to login, and
 * otherwise starts a refresh and fills the summary. loadData requests one page of records by user
 * id and type. Page 0 also re-checks the user's data so the summary can be redrawn. Non-empty
 * results go into Record2Adapter; empty results become error callbacks whose message depends on
 * page and type.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyPublicRecordActivity extends BaseListActivity {
    LinearLayout masterToolbarBg;
    ImageButton masterBackIv;
    TextView masterTitleTv;
    RelativeLayout masterToolbar;
    AppBarLayout mAppBarLayout;
    RecyclerView recordRv;
    Record2Adapter mAdapter;
    TextView totalGoldTv;
    TextView recordPutongGold;
    TextView recordQinceGold;
    TextView recordJiluTipTv;
    /**
     * Router-injected values: titleName and typeStr are only filled once Router.injectParams has
     * run.
     */
    @InjectParam(key = "titleName")
    String titleName;
    @InjectParam(key = "type")
    String typeStr;

    @Override
    protected RecyclerView getRecyclerView() {
        return recordRv;
    }

    @Override
    protected void initViewsAndEvents() {
        setStatusBar(true, true);

        // Must run before titleName and typeStr are read below, or they would still be null.
        Router.injectParams(MyPublicRecordActivity.this);
        findView();
        // When the router supplied no title, fall back to a plain intent string extra.
        if(TextUtils.isEmpty(titleName)){
            titleName = getIntent().getStringExtra("titleName");
        }
        // The int extra wins; 0 means absent or zero, and only then is typeStr parsed with default
        // 0. Example: no int extra and typeStr "-1" gives type -1, which later drops the "+" sign
        // on amounts.
        type = getIntent().getIntExtra("type",0);
        if (type==0) {
            type = StringUtil.integerValueOf(typeStr,0);
        }
        masterTitleTv.setText(titleName);
        masterBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加刷新
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.record_refresh),mAppBarLayout,0);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Switches style at half the collapse range. Example: total range 200, offset -100
                // gives 100 >= 100, so the arrow turns black and the title turns text_33; at
                // offset -99 the arrow is normal and the title white again.
                if(Math.abs(i)>=appBarLayout.getTotalScrollRange()/2){
                    masterBackIv.setImageResource(R.drawable.icon_back_arrow_black);
                    masterTitleTv.setTextColor(ContextCompat.getColor(MyPublicRecordActivity.this,R.color.text_33));
                }else{
                    masterBackIv.setImageResource(R.drawable.icon_back_arrow_normal);
                    masterTitleTv.setTextColor(Color.WHITE);
                }
            }
        });

        // adapterListener's onCreateRecyclerViewAdapter assigns mAdapter, which the loadData
        // callback writes into.
        initRecyclerViewOrListView(adapterListener);
        // Without a logged-in user the screen closes after opening login; the return skips the
        // code below, which dereferences getLoginUser().
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        // The detail block is kept only for users whose appraise type is 1.
        if(getLoginUser().getAppraiseType()!=1){
            findViewById(R.id.detail_layout).setVisibility(View.GONE);
        }

        refreshData();

        if(getLoginUser()!=null){
            setupGoldData();
        }


    }

    private void findView() {
        totalGoldTv =  findViewById(R.id.total_gold_tv);
        recordPutongGold =  findViewById(R.id.record_putong_gold);
        recordQinceGold =  findViewById(R.id.record_qince_gold);
        recordJiluTipTv =  findViewById(R.id.record_jilu_tip_tv);
        recordRv =  findViewById(R.id.record_rv);
        masterToolbarBg =  findViewById(R.id.record_toolbar_bg);
        masterBackIv =  findViewById(R.id.record_back_iv);
        masterTitleTv =  findViewById(R.id.record_title_tv);
        masterToolbar =  findViewById(R.id.record_toolbar);
        mAppBarLayout = findViewById(R.id.appbar_layout);
    }

    /**
     * Fills the summary from the cached login user. Example: 500 user points and progold 120 show
     * 500 total, 380 in recordPutongGold and 120 in recordQinceGold. It dereferences
     * getLoginUser() without a null check, so callers must ensure a user exists.
     */
    private void setupGoldData() {
        long totalGold = getLoginUser().getUserPoints();
        totalGoldTv.setText(totalGold + "");
        recordPutongGold.setText((totalGold - getLoginUser().getProgold()) + "");
        recordQinceGold.setText(getLoginUser().getProgold() + "");
    }

    /**
     * Binds one PointHistory per row: a year label, a month-day label, a signed gold amount, the
     * message, optional share text and an icon chosen by record type.
     */
    class Record2Adapter extends BaseRVAdapter<PointHistory> {


        /**
         * Created lazily on the first bind and reused for every later row; dateFormat parses the
         * stored text and dateFormat2 formats it as month-day.
         */
        private SimpleDateFormat dateFormat;
        private SimpleDateFormat dateFormat2;

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.activity_record_item,parent,false);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder sh, final int position, int itemViewType) {
            PointHistory history = getData().get(position);
            String dates = history.getDates();
            if (dateFormat==null) {
                // getDateInstance is cast to SimpleDateFormat so applyPattern can replace the
                // locale pattern with the fixed year-month-day pattern used by the stored text.
                dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();
                dateFormat.applyPattern("yyyy年MM月dd日");
                dateFormat2 = (SimpleDateFormat) DateFormat.getDateInstance();
                dateFormat2.applyPattern("MM-dd");
            }
            String year = "";
            String time = "";
            // A dates value in the year-month-day pattern becomes "MM-dd" in time. If parsing
            // fails, time stays empty and the exception is only printed.
            if (!TextUtils.isEmpty(dates)) {
                try {
                    Date parse = dateFormat.parse(dates);
                    time = dateFormat2.format(parse);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // year is the text before the first 年 character; when that character is missing,
                // year stays empty.
                int yearIndex = dates.indexOf("年");
                if (!TextUtils.isEmpty(dates)&&yearIndex!=-1) {
                    year = dates.substring(0, yearIndex);
                }
            }
            // Amounts are prefixed with "+" unless type is -1, where the amount is shown exactly
            // as returned.
            String gotOrExpend = "+";
            if(type == -1){
                gotOrExpend = "";
            }
            sh.setText(R.id.record_item_year, year)
                    .setText(R.id.record_item_time, time)
                    .setText(R.id.record_item_gold, gotOrExpend + history.getGold() + "金币")
                    .setText(R.id.record_item_content, history.getMsg());
                    String shareds = history.getShareds();
                    if (!TextUtils.isEmpty(shareds)) {
                        sh.setText(R.id.record_item_share, shareds);
                    }
            ImageView imageView = sh.getView(R.id.record_item_icon);
            // Record type 0 gets the icon_jiluputong icon; any other value gets icon_jiluqince.
            imageView.setImageResource(history.getType() == 0?R.drawable.icon_jiluputong:R.drawable.icon_jiluqince);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_public_record_2;
    }

    /**
     * Picks the empty-list text by type: 1 gets the income message, every other value the
     * consumption message.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            mAdapter = new Record2Adapter();
            if (type == 1) {
                mAdapter.setNoDataMsg("没有收入记录");
            }else{
                mAdapter.setNoDataMsg("没有消费记录");
            }
            return mAdapter;
        }
    };

    /**
     * Scroll listener for a NestedScrollView that fades the toolbar in steps, switches back-arrow
     * and title styling, toggles a second tip view by tipView's window position, and loads the
     * next page at the bottom.
     */
    class NestScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {

        View tipView;
        View toolbar;
        /**
         * Reused buffer for tipView's window coordinates; loc[1] is its top edge.
         */
        int[] loc = new int[2];

        public NestScrollViewScrollListener(View toolbar, View tipView) {
            this.toolbar = toolbar;
            this.tipView = tipView;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            float scrollY1 = v.getScrollY();
            tipView.getLocationInWindow(loc);

            // scrollY grew, meaning the content moved up (上滑).
            if (oldScrollY - scrollY < 0) {
                //上滑
                if(scrollY1>10 && scrollY1<60){
                    // Between 10 and 60 exclusive, each event raises alpha by 0.1. Outside that
                    // band the toolbar snaps to opaque with the dark arrow, dark title and divider
                    // line.
                    toolbar.setAlpha((float) (toolbar.getAlpha()+0.1));
                }else{
                    toolbar.setAlpha(1f);
                    masterBackIv.setImageResource(R.drawable.icon_back_arrow_selector);
                    masterTitleTv.setTextColor(ContextCompat.getColor(masterTitleTv.getContext(),R.color.text_33));
                    findViewById(R.id.record_title_line).setVisibility(View.VISIBLE);
                }
                // Once tipView's top reaches the toolbar's height or above, the second tip text is
                // shown.
                if(loc[1] <= toolbar.getMeasuredHeight()){
                    findViewById(R.id.record_jilu_tip2_tv).setVisibility(View.VISIBLE);
                }
            } else {

                //下滑
                if (scrollY1 < 60) {
                    // Below 60, each downward event lowers alpha by 0.1 and hides the divider
                    // line.
                    toolbar.setAlpha((float) (toolbar.getAlpha()-0.1));
                    findViewById(R.id.record_title_line).setVisibility(View.GONE);
                }

                // Only at exactly 0 does the toolbar go fully transparent with the white style
                // restored.
                if(scrollY1==0){
                    toolbar.setAlpha(0f);
                    masterBackIv.setImageResource(R.drawable.icon_back_arrow_normal);
                    masterTitleTv.setTextColor(Color.WHITE);
                }

                if(loc[1] > toolbar.getMeasuredHeight()){
                    findViewById(R.id.record_jilu_tip2_tv).setVisibility(View.GONE);
                }
            }
            // At the bottom, advance the page and load it. Example: height 800, scroll range 2000
            // and scrollY 1200 give 2000 >= 2000, so the next page loads.
            if (scrollY + v.getHeight() >= v.computeVerticalScrollRange()) {
                setNowPage(getNowPage() + 1);
                loadData(getNowPage());
            }
        }
    }

    /**
     * Record type sent to the server. It also selects the empty messages (1) and the sign prefix
     * (-1).
     */
    private int type;
    @Override
    protected void loadData(int page) {
        if(getLoginUser()==null){
            return;
        }
        // The first page also re-checks the user's remaining data; onRemained redraws the gold
        // summary with the updated user.
        if(page==0){
            UserDataManager.getInstance().checkUserRemainedData(this, new UserDataManager.OnCheckUserDataCountResult() {
                @Override
                public void onRemained(UserSystem userSystem) {
                    setupGoldData();
                }
            });
        }
        // unShowDefaultMessage is applied to the callback before it is passed to the request for
        // this user, type and page.
        HttpManager.getGetModeImpl().getPointHistorys(getLoginUser().getUserId(), type, page, new ResultUICallback<List<PointHistory>>(this) {
            @Override
            public void onNext(List<PointHistory> pointHistories) {
                super.onNext(pointHistories);
                // Page 0 clears old rows before appending, so a refresh replaces the list; later
                // pages append.
                if(pointHistories!=null && pointHistories.size()>0){
                    if(page==0){
                        mAdapter.clearData();
                    }
                    mAdapter.addDataList(pointHistories);
                }else{
                    // Empty results go to onError. The current page (not the page argument)
                    // decides between the type-specific first-page message and the generic no-data
                    // one.
                    if(getNowPage()==0){
                        if(type==1){
                            onError(new ReturnJsonCodeException("没有任何收入记录"));
                        }else{
                            onError(new ReturnJsonCodeException("没有任何消费记录"));
                        }
                    }else{
                        onError(new ReturnJsonCodeException("没有数据"));
                    }
                }
            }
        }.unShowDefaultMessage());
    }
}
