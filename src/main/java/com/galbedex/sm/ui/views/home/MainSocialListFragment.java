/*
 * Shows a feed of social posts for the user type passed in the arguments, with a block of topics
 * above the posts. When the page first becomes visible it shows the cached first page through
 * SmDataProvider. Once that finishes it fetches the first page from the network. Later pages only
 * append posts. Both the first-page paths rebuild the list through adapterListener, which creates
 * a topic adapter followed by a post adapter. mJson keeps the first page response and grows as
 * later pages arrive. A floating button sends the user to login or to the post composer, and for
 * user type 1 it is shown only to accounts with appraise type 1.
 */
package com.galbedex.sm.ui.views.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.SocialMainJson;
import com.galbedex.sm.db.entity.SocialTopic;
import com.galbedex.sm.module.quesnews.impl.FragmentRefreshListener;
import com.galbedex.sm.module.social.views.adapter.SocialItemAdapter;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 大师动态列表
 */
public class MainSocialListFragment extends BaseListFragment implements FragmentRefreshListener {

    private SocialItemAdapter mMainAdapter;
    private SocialTopicAdapter mTopicAdapter;
    private SocialMainJson mJson;

    private int userType;

    RecyclerView recyclerView;

    /**
     * The type travels in the arguments bundle and is read back in initViewsAndEvents, which falls
     * back to 0 if the key is missing.
     */
    public static Fragment getInstance(int usertype) {
        Fragment fragment = new MainSocialListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("usertype", usertype);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_social_list;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void beforeSetContentView() {
        // Set before the content view is created; the first data request is started from
        // onFirstUserVisible, not from view setup.
        setIsLazyFragmentMode(true);
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        userType = getArguments().getInt("usertype", 0);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        AppBarLayout rankAppBarLayout = null;
        if (getActivity() instanceof MainFragmentActivity) {
            rankAppBarLayout = ((MainFragmentActivity) getActivity()).getRankAppBarLayout();
        }
        // When the ranking screen has registered its app bar, pull-to-refresh is set up with it;
        // otherwise the plain form is used.
        if (rankAppBarLayout != null) {
            setPtrFrameLayout((PtrFrameLayout) rootView.findViewById(R.id.refresh_layout), rankAppBarLayout, 0);
        } else {
            setPtrFrameLayout((PtrFrameLayout) rootView.findViewById(R.id.refresh_layout));
        }
        FloatingActionButton fab = rootView.findViewById(R.id.social_fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SmClickAgent.onEvent(view.getContext(), "main_user_social_add_btn");
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(getContext());
                    } else {
                        Map<String, String> intentData = new HashMap<>();
                        // Passed as a string extra: type 1 becomes "1".
                        intentData.put("usertype", userType + "");
                        ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_SOCIAL_ADD, intentData, false, 0);
                    }
                }
            });
            // Visibility is changed only for type 1; for other types the button keeps whatever the
            // layout gives it.
            if (userType == 1) {
                if (getLoginUser() != null && getLoginUser().getAppraiseType() == 1){
                    fab.setVisibility(View.VISIBLE);
                }else {
                    fab.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Called by initRecyclerViewOrListView. The order of additions is the display order, so the
     * topic block sits above the posts, and both adapter fields are replaced on every rebuild.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter recyclerViewVLayoutAdapter, List<BaseVLayoutAdapter> list) {
            mTopicAdapter = new SocialTopicAdapter(MainSocialListFragment.this);
            list.add(mTopicAdapter);
            mMainAdapter = new SocialItemAdapter(MainSocialListFragment.this, getLoginUser());
            mMainAdapter.setUserType(userType);
            list.add(mMainAdapter);
            // 设置主干的适配器
            recyclerViewVLayoutAdapter.setMainDataAdapter(mMainAdapter);
        }

    };

    @Override
    protected void onFirstUserVisible() {
        SmDataProvider.getInstance().getSocialMainList(null, 0, userType, getStartingPageNum(),
                new ResultUICallback<SocialMainJson>() {

                    @Override
                    public void onNext(SocialMainJson socialMainJson) {
                        super.onNext(socialMainJson);
                        // Cached data is shown only when onLoadCacheSuccess returns true. The list
                        // is rebuilt first, so both adapters exist before they are cleared and
                        // filled.
                        if (onLoadCacheSuccess()) {
                            initRecyclerViewOrListView(adapterListener);
                            mTopicAdapter.clearData();
                            mMainAdapter.clearData();
                            mTopicAdapter.addDataList(socialMainJson.getTop());
                            mMainAdapter.addDataList(socialMainJson.getDate());
                            mJson = socialMainJson;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs whether or not the cache produced anything, so a network fetch of
                        // the first page always follows and replaces what the cache showed.
                        loadData(getStartingPageNum());
                    }
                }.unShowDefaultMessage());
    }

    /**
     * 加载数据
     */
    @Override
    protected void loadData(final int page) {
        // The first page returns topics and posts together; any other page returns only a list of
        // posts.
        if (page == getStartingPageNum()) {
            HttpManager.getGetModeImpl().getSocialMainList(0, userType, page, new ResultUICallback<SocialMainJson>(this) {
                @Override
                public void onNext(SocialMainJson socialMainJson) {
                    super.onNext(socialMainJson);
                    // Always true inside this branch. The adapters are recreated and mJson takes
                    // the new response before the data is filled in.
                    if (page == getStartingPageNum()) {
                        initRecyclerViewOrListView(adapterListener);
                        mJson = socialMainJson;
                    }
                    mTopicAdapter.clearData();
                    mMainAdapter.clearData();
                    // If the response has no topics, the topic block stays empty after the clear.
                    if (socialMainJson.getTop() != null) {
                        mTopicAdapter.addDataList(socialMainJson.getTop());
                    }
                    mMainAdapter.addDataList(socialMainJson.getDate());
                }
            }.unShowDefaultMessage());
        } else {
            // Topics are left untouched here; the new posts go after the ones already shown.
            HttpManager.getGetModeImpl().getSocialPageList(0, userType, page, new ResultListUICallback<List<SocialJson>>(this) {

                @Override
                public void onNext(List<SocialJson> socialJson) {
                    super.onNext(socialJson);
                    mMainAdapter.addDataList(socialJson);
                    // Relies on a first page having loaded, because mJson is only assigned there.
                    // The appended posts keep mJson matching what is on screen.
                    if (mJson.getDate() != null) {
                        mJson.getDate().addAll(socialJson);
                    }
                }
            }.unShowDefaultMessage());
        }
    }

    @Override
    public void onRefresh() {
        // Scrolls to the top before triggering the pull-to-refresh, so the refresh header is in
        // view and a first-page reload follows.
        recyclerView.scrollToPosition(0);
        ((PtrFrameLayout) getRootView().findViewById(R.id.refresh_layout)).autoRefresh();
    }

    /**
     * Empty because this feed has no inner pages to switch.
     */
    @Override
    public void onCurrentItemChanged(int currentItem) {
    }

    /**
     * Shows all topics as one list row: a nested two-column grid followed by a 10 dp grey strip as
     * a separator.
     */
    private class SocialTopicAdapter extends BaseVLayoutAdapter<SocialTopic> {

        private Fragment mFragment;
        private Drawable defaultDrawable;
        private RecyclerView.ItemDecoration decoration;

        SocialTopicAdapter(Fragment fragment) {
            mFragment = fragment;
            // A 20 by 30 dp placeholder icon shown beside each topic until its own image loads.
            defaultDrawable = ScreenUtils.getDrawable(mFragment.getContext(), R.drawable.icon_default_vertical);
            defaultDrawable.setBounds(0, 0, ScreenUtils.dp2px(mFragment.getContext(), 20), ScreenUtils.dp2px(mFragment.getContext(), 30));
            // Created once per adapter, so the remove-then-add in onBindItemViewHolder never
            // stacks duplicate dividers when the row is bound again.
            decoration = new RecyclerViewItemDecoration(mFragment.getContext(),
                    LinearLayoutManager.HORIZONTAL,
                    R.color.line_dd,
                    ScreenUtils.dp2px(mFragment.getContext(), 1)
            );
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new SingleLayoutHelper();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout view = new LinearLayout(parent.getContext());
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The id lets the view holder find the nested list again when the row is bound.
            recyclerView.setId(R.id.listView);
            view.addView(recyclerView);
            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils.dp2px(mFragment.getContext(), 10)));
            imageView.setImageResource(R.color.line_f2);
            view.addView(imageView);
            return new SparseArrayViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerView listView = ((SparseArrayViewHolder) holder).getView(R.id.listView);
            // Two columns: for example, 5 topics give 3 rows.
            listView.setLayoutManager(new GridLayoutManager(mFragment.getContext(), 2));
            listView.setHasFixedSize(true);
            listView.removeItemDecoration(decoration);
            listView.addItemDecoration(decoration);
            // Nested scrolling is switched off so the outer feed handles the scrolling and the
            // grid lays out at full height.
            listView.setNestedScrollingEnabled(false);
            // A new grid adapter is built on each bind. Inside it, getData means the grid
            // adapter's own copy of the topics.
            BaseRVAdapter<SocialTopic> adapter = new BaseRVAdapter<SocialTopic>() {
                @Override
                protected void onBindItemViewHolder(final SparseArrayViewHolder _holder, final int dataPosition,
                                                    int viewType) {
                    TextView tv = _holder.getView(R.id.social_huati_item_text);
                    // The placeholder is set first so a recycled cell never keeps another topic's
                    // image while the new one loads.
                    tv.setCompoundDrawables(defaultDrawable,null,null,null);
                    ((TextView) _holder.getView(R.id.social_huati_item_text)).setText(getData().get(dataPosition)
                            .getTitle());
                    _holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The topic title is passed as the data query parameter of the detail
                            // route.
                            ActivityRouter.startActivity(MainSocialListFragment.this.getContext(),
                                    ActivityRouterConfig.ACTIVITY_SOCIAL_TOPPIC_DETAIL + "?data=" + getData().get(dataPosition).getTitle(),0);
                        }
                    });
                    // Downloads the topic image off the main thread. The stream is closed in the
                    // finally block even if decoding throws. An IOException is reported through
                    // onError and returns null, which onNext then ignores.
                    new RxAsyncHandler<Drawable>(mFragment){
                        @Override
                        public Drawable doSomethingBackground() {
                            try {
                                InputStream in = SmHttpClient.executeGET(
                                        HttpStringUtil.getImageRealUrl(getData().get(dataPosition).getImgurl())).body().byteStream();
                                Bitmap bmp;
                                try {
                                    bmp = BitmapFactory.decodeStream(in);
                                } finally {
                                    in.close();
                                }
                                return new BitmapDrawable(MainSocialListFragment.this.getResources(),bmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                                onError(e);
                                return null;
                            }
                        }

                        @Override
                        public void onNext(Drawable drawable) {
                            if (drawable != null) {
                                // The bounds come from the bitmap's intrinsic size so that
                                // setCompoundDrawables can draw it.
                                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                                TextView tv = _holder.getView(R.id.social_huati_item_text);
                                tv.setCompoundDrawables(drawable,null,null,null);
                            }
                        }
                    }.execute();

                }

                @Override
                protected int getItemLayoutIds(int viewType) {
                    return R.layout.fragment_social_huati_layout_item;
                }
            };
            // The nested grid shows no footer, because topics have no paging of their own.
            adapter.unShowFooterView();
            // Here getData is the topic adapter's list, copied into the grid adapter.
            adapter.addDataList(getData());
            listView.setAdapter(adapter);
        }

        @Override
        public int getItemCount() {
            // Always a single row, whatever the topic count; with no topics the grid is empty but
            // the grey strip still shows.
            return 1;
        }
    }


}
