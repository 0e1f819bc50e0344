/*
 * Builds the home screen as one vertically stacked list of sections: a banner carousel, a paged
 * grid of master types, a ranking grid, user reviews and popular tests. initViewsAndEvents asks
 * the presenter for home data, and the presenter answers through showHomeData. That stores the
 * data in homeData and rebuilds the list, and adapterListener then turns each non-null part of
 * homeData into its own section adapter. The master-type section splits its items into pages and
 * hands those pages to the host MainFragmentActivity, where each MasterTypePageFragment reads its
 * own page back by position. Each section adapter builds its inner RecyclerView or pager on bind
 * and reads items from its own getData().
 */
package com.galbedex.sm.qmsm.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.BannerClickListener;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.HomeMainData;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.Smmaintip;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserAppraiseJson;
import com.galbedex.sm.module.quesnews.test.PayTestInputActivity;
import com.galbedex.sm.qmsm.home.HomePresenter;
import com.galbedex.sm.qmsm.home.view.HomeView;
import com.galbedex.sm.ui.util.customwidget.SpacingItemDecoration;
import com.galbedex.sm.ui.views.home.CommentDetailsActivity;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.UserInfoListActivity;
import com.galbedex.sm.ui.views.myinfo.UserInfoActivity;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 首页
 */
@Presenter(HomePresenter.class)
public class HomeMainFragment extends BaseListFragment<HomePresenter> implements HomeView {
    /**
     * Number of types per page is columnCount times this value, so 2 × 5 gives 10 types per pager
     * page.
     */
    public static final int MAX_ROWS = 5;
    private RecyclerView recyclerView;

    /**
     * Gives the base list fragment the list view it wires adapters and refresh handling onto; it
     * stays null until initViewsAndEvents has run.
     */
    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Binds the header controls and starts the first load; showHomeData later builds the list and
     * closes the loading view.
     */
    @Override
    protected void initViewsAndEvents(View view) {
        setPtrFrameLayout((PtrFrameLayout) view.findViewById(R.id.refresh_layout));
        recyclerView = (RecyclerView) view.findViewById(R.id.main_home_rv);
        ImageView tipRightView = (ImageView) view.findViewById(R.id.main_tip_right);
        TextView searchView = (TextView) view.findViewById(R.id.fragment_search);
        // The sign-in screen opens only for a logged-in user; without one the tap does nothing.
        tipRightView.setOnClickListener(v -> {
            if (getLoginUser() == null) {
                return;
            }
            ActivityRouter.startActivity(getContext(),ActivityRouterConfig.SIGN_IN_ACTIVITY,0);
        });
        searchView.setOnClickListener(v -> {
            // Search opens with type "2" and a fade transition in place of the default activity
            // animation.
            Map<String, String> map = new HashMap<>();
            map.put("type", "2");
            ActivityRouter.startActivity(getContext(), ActivityRouterConfig.ACTIVITY_SEARCH,map,false,0);
            getActivity().overridePendingTransition(R.anim.ask_fade_in,R.anim.ask_fade_out);
        });
        // The null check lets the fragment run without a loading view here, although showHomeData
        // later calls dismiss on it without a check.
        if (getLoadingViewManager() != null) {
            getLoadingViewManager().loading();
        }
        getPresenter().loadHomeData(getStartingPageNum());
    }

    /**
     * Paging callback from the base list: only the starting page reloads from the network (for
     * example on pull-to-refresh), and any later page reports completion at once, so the home
     * screen never fetches a second page.
     */
    @Override
    protected void loadData(int currentPage) {
        if(currentPage == getStartingPageNum()){
            getPresenter().loadHomeDataFromNetwork(currentPage);
        }else{
            onLoadDataCompleted(true);
        }
    }

    /**
     * Latest data from the presenter; adapterListener reads it each time the list is rebuilt and
     * adds no sections while it is null.
     */
    private HomeMainData homeData;

    /**
     * Presenter callback: storing the data must come before initRecyclerViewOrListView, because
     * the adapter listener reads homeData while it builds the sections.
     */
    @Override
    public void showHomeData(HomeMainData homeData) {
        this.homeData = homeData;
        initRecyclerViewOrListView(adapterListener);
        getLoadingViewManager().dismiss();
    }

    /**
     * Builds the sections in a fixed top-to-bottom order (banner, master types, ranking, reviews,
     * hot tests) and skips any whose list is null, so a missing part of the response only drops
     * that section.
     */
    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public void onBindVLayoutAdapter(RecyclerViewVLayoutAdapter adapter, List<BaseVLayoutAdapter> adapterList) {
            if(homeData == null){
                return;
            }
            if (homeData.getFirst() != null) {
                BannerAdapter bannerAdapter = new BannerAdapter(HomeMainFragment.this);
                bannerAdapter.addDataList(homeData.getFirst());
                adapterList.add(bannerAdapter);
            }
            if (homeData.getSecond() != null) {
                MasterTypeAdapter masterTypeAdapter = new MasterTypeAdapter();
                masterTypeAdapter.addDataList(homeData.getSecond());
                adapterList.add(masterTypeAdapter);
            }
            if (homeData.getThrid() != null) {
                MasterRankAdapter masterRankAdapter = new MasterRankAdapter();
                masterRankAdapter.addDataList(homeData.getThrid());
                adapterList.add(masterRankAdapter);
            }
            if (homeData.getFour() != null) {
                UserAppraiseAdapter userAppraiseAdapter = new UserAppraiseAdapter();
                userAppraiseAdapter.addDataList(homeData.getFour());
                adapterList.add(userAppraiseAdapter);
            }
            if (homeData.getFive() != null) {
                HotTestAdapter hotTestAdapter = new HotTestAdapter();
                hotTestAdapter.addDataList(homeData.getFive());
                adapterList.add(hotTestAdapter);
            }
            // The home list has no further pages (see loadData), so no load-more footer is shown.
            adapter.unShowFooterView();
            // A fresh pool on each rebuild, with a cap of 0 for the pager view type, means a
            // master-type pager holder that scrolls off is dropped and never reused by a later
            // bind.
            RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
            recyclerView.setRecycledViewPool(viewPool);
            viewPool.setMaxRecycledViews(VIEW_TYPE_TEST_PAGER, 0);
        }
    };

    /**
     * Single-item section that shows every Smmaintip in an auto-playing banner; it holds the
     * fragment for image loading and click handling.
     */
    class BannerAdapter extends BaseVLayoutAdapter<Smmaintip> {
        private Fragment fragment;

        public BannerAdapter(Fragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Configures and starts the banner on each bind with the current data list; each item is
         * cast to Smmaintip inside the image loader, so the data list must hold only that type.
         */
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
            SparseArrayViewHolder holderPlus = (SparseArrayViewHolder) holder;
            Banner banner = (Banner) holderPlus.getView(R.id.all);
            banner.setBannerStyle(1)
                    .setImageLoader(new com.youth.banner.loader.ImageLoader() {
                        @Override
                        public void displayImage(Context context, Object o, View imageView) {
                            loadBannerImage(context, o, (ImageView) imageView);
                        }
                        public void loadBannerImage(Context context, Object o, ImageView imageView) {
                            Smmaintip smmaintip = (Smmaintip) o;
                            ImageLoader.getInstance().load(fragment, smmaintip.getImgurl(),imageView);
                        }
                    })
                    .setImages(getData())
                    .setOnBannerListener(new BannerClickListener(fragment, getData()))
                    .setBannerAnimation(Transformer.Default)
                    .isAutoPlay(true)
                    .setDelayTime(3000)
                    .setIndicatorGravity(6)
                    .start();
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        /**
         * One row when there is data and none otherwise, so an empty list never builds a banner.
         */
        @Override
        public int getItemCount() {
            if(getData().isEmpty())return 0;
            return 1;
        }

        /**
         * Builds the banner in code at full width and 150 dp high; giving it the id R.id.all is
         * what lets getView(R.id.all) in onBindItemViewHolder find it.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Banner banner = new Banner(fragment.getContext());
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(fragment.getContext(),150.0F));
            banner.setLayoutParams(layoutParams);
            banner.setId(R.id.all);
            return new SparseArrayViewHolder(banner);
        }
    }

    /**
     * View type of the master-type pager row; the pool in adapterListener uses it to turn off
     * reuse for this row.
     */
    private static final int VIEW_TYPE_TEST_PAGER = 10110;

    /**
     * Single-row section that splits the master types into pages of columnCount × MAX_ROWS items
     * and shows them in a ViewPager of child fragments, with a dot indicator when there is more
     * than one page.
     */
    class MasterTypeAdapter extends BaseVLayoutAdapter<SmMasterType> {
        /**
         * Built again on each bind and read later by the pager's getCount; the same array is
         * passed to the host activity for the page fragments.
         */
        private ArrayList[] pageLists;
        private int columnCount = 2;
        private PageIndicatorAdapter indicatorAdapter;

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
            SparseArrayViewHolder holderPlus = (SparseArrayViewHolder) holder;
            int len = getData().size();
            // Example: 23 types give (23 + 9) / 10 = 3 pages holding 10, 10 and 3.
            int pageNum = (len + columnCount * MAX_ROWS - 1) / (columnCount * MAX_ROWS);
            pageLists = new ArrayList[pageNum];
            int pos = 0;
            // pos only moves forward, so each type lands on the current page or the next one; with
            // 10 per page, the 11th type goes to page 1.
            for (SmMasterType type : getData()) {
                pos = addTypeToPage(columnCount * MAX_ROWS, pos, type);
            }
            // Page fragments read their items from the host activity, so under any other host they
            // get no list and show empty pages.
            if (HomeMainFragment.this.getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) HomeMainFragment.this.getActivity()).setTestMasterTypeList(pageLists);
            }
            ViewPager viewPager = (ViewPager) holderPlus.getView(R.id.item_main_test_vp);
            // The pager adapter is created once per pager view; later binds only call
            // notifyDataSetChanged, and together with the random item ids below that rebuilds the
            // page fragments from the new pageLists.
            if (viewPager.getAdapter() == null) {
                viewPager.setAdapter( new FragmentPagerAdapter(HomeMainFragment.this.getChildFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        return MasterTypePageFragment.newInstance(position);
                    }

                    @Override
                    public int getCount() {
                        return pageLists.length;
                    }

                    // 每次返回随机id，刷新时重新创建页面
                    @Override
                    public long getItemId(int position) {
                        return new Random().nextLong();
                    }
                });
            } else {
                viewPager.getAdapter().notifyDataSetChanged();
            }
            // More than 10 types means more than one page (for example 11 gives 2 pages), so only
            // then is the indicator set up; its first dot starts selected.
            if (len > 10) {  // 大于10， 显示指示器
                RecyclerView indicatorRv = (RecyclerView) holderPlus.getView(R.id.item_main_test_indicator);
                indicatorRv.setLayoutManager(new LinearLayoutManager(HomeMainFragment.this.getContext(), LinearLayoutManager.HORIZONTAL, false));
                indicatorAdapter = new PageIndicatorAdapter(pageNum);
                indicatorRv.setAdapter(indicatorAdapter);
                indicatorRv.setNestedScrollingEnabled(false);
                indicatorRv.setHasFixedSize(true);
                // Keeps the selected dot in step with the page the user swipes to.
                viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        indicatorAdapter.setSelectedPosition(position);
                    }
                });
            }
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        /**
         * One row when there are types and none otherwise, so onBindItemViewHolder never runs with
         * an empty list and a zero-length pageLists.
         */
        @Override
        public int getItemCount() {
            if(getData().isEmpty())return 0;
            return 1;
        }

        /**
         * Despite its name, rows is the page capacity. The method puts the type on the given page,
         * creating that page's list if needed, or recurses to the next page when the page is full,
         * and returns the page it used. Example: with capacity 10 and page 0 holding 10, it places
         * the type on page 1 and returns 1.
         */
        private int addTypeToPage(int rows, int page, SmMasterType type) {
            ArrayList list = pageLists[page];
            if (list == null) list = new ArrayList<>();
            if (list.size() < rows) {
                list.add(type);
                pageLists[page] = list;
                return page;
            }
            return addTypeToPage(rows, page + 1, type);
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.item_fragment_home_test;
        }

        @Override
        public int getItemViewType(int position) {
            return VIEW_TYPE_TEST_PAGER;
        }

        /**
         * Shows one dot per page and marks the selected one; it has no data list beyond the page
         * count.
         */
        private class PageIndicatorAdapter extends RecyclerView.Adapter {
            int selectedPosition;
            int pageCount;

            public PageIndicatorAdapter(int pageCount) {
                this.pageCount = pageCount;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each dot is an ImageView 50 px wide, centred in a wrap-content frame.
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                frameLayout.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.WRAP_CONTENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT
                ));
                ImageView imageView = new ImageView(parent.getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(50, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Id 0 is what onBindViewHolder looks up with findViewById(0) to reach the image.
                imageView.setId(0);
                imageView.setLayoutParams(params);
                return new SparseArrayViewHolder(imageView);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ImageView imageView = (ImageView) holder.itemView.findViewById(0);
                if (position == selectedPosition) {
                    imageView.setImageResource(R.drawable.ic_page_indicator_focused);
                } else {
                    imageView.setImageResource(R.drawable.ic_page_indicator);
                }
            }

            @Override
            public int getItemCount() {
                return pageCount;
            }

            /**
             * Redraws every dot so the old selection loses its focused image and the new one gains
             * it.
             */
            public void setSelectedPosition(int position) {
                this.selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Single-row section that shows up to 8 ranked users in a 4-column grid (two rows) with round
     * avatars; tapping one opens that user's profile.
     */
    class MasterRankAdapter extends BaseVLayoutAdapter<TotalRank> {

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
            SparseArrayViewHolder holderPlus = (SparseArrayViewHolder) holder;
            RecyclerView recyclerView = (RecyclerView) holderPlus.getView(R.id.home_main_list_rv);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new GridLayoutManager(HomeMainFragment.this.getContext(), 4));
            int space = HomeMainFragment.this.getResources().getDimensionPixelSize(R.dimen.item_7);
            // The tag marks a RecyclerView that already has the spacing decoration; without it
            // each rebind would add another decoration and the gaps would keep growing.
            if (recyclerView.getTag(R.id.home_main_list_rv) == null) {
                recyclerView.addItemDecoration(new SpacingItemDecoration(space));
                recyclerView.setTag(R.id.home_main_list_rv, Boolean.TRUE);
            }
            // A new inner adapter is set on each bind, so the grid always shows the section's
            // current data.
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_main_master_list_item, parent, false);
                    return new SparseArrayViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
                    TotalRank rank = getData().get(position);
                    viewHolder.setText(R.id.main_master_list_name,rank.getFirstname());
                    ImageView imageView = (ImageView) viewHolder.getView(R.id.main_master_list_head);
                    // Avatar URLs go through getImageRealUrl before loading.
                    ImageLoader.getInstance().loadCircleHead(HomeMainFragment.this, HttpStringUtil.getImageRealUrl(rank.getUserHeadUrl()),imageView, 0, 65);
                    holder.itemView.setOnClickListener(v -> {
                        Intent intent = new Intent(HomeMainFragment.this.getContext(), UserInfoActivity.class);
                        intent.putExtra("otherUserId", rank.getAppuserId());
                        HomeMainFragment.this.startActivity(intent);
                    });
                }

                @Override
                public int getItemCount() {
                    // Caps the grid at 8 cells; shorter lists show all their items.
                    if (getData().size() > 8) {
                        return 8;
                    }
                    return getData().size();
                }
            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_home_main_item_master_list;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    /**
     * Single-row section that shows the first three user reviews; its "more" link opens the full
     * review list.
     */
    class UserAppraiseAdapter extends BaseVLayoutAdapter<UserAppraiseJson> {

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
            SparseArrayViewHolder holderPlus = (SparseArrayViewHolder) holder;
            holderPlus.getView(R.id.home_main_evaluation_more).setOnClickListener(v -> {
                Intent intent = new Intent(HomeMainFragment.this.getContext(), UserInfoListActivity.class);
                HomeMainFragment.this.startActivity(intent);
            });
            holderPlus.setText(R.id.home_main_master_tip,"用户晒单");
            RecyclerView recyclerView = (RecyclerView) holderPlus.getView(R.id.home_main_evaluation_rv);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(HomeMainFragment.this.getContext()));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_main_item_evaluation_item, parent, false);
                    return new SparseArrayViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
                    UserAppraiseJson appraise = getData().get(position);
                    // createtime must hold epoch milliseconds as a decimal string, because
                    // Long.valueOf throws on anything else, including null. It is shown as a date
                    // in the device's time zone.
                    String createtime = appraise.getCreatetime();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String s = simpleDateFormat.format(new Date(Long.valueOf(createtime)));
                    // A null username shows as "用户" and a null type as empty text, but the click
                    // handler passes the raw, possibly null name.
                    viewHolder
                            .setText(R.id.main_evaluation_name, appraise.getUsername() == null ? "用户" : appraise.getUsername())
                            .setText(R.id.main_evaluation_time, s)
                            .setText(R.id.main_evaluation_content, appraise.getContent())
                            .setText(R.id.main_evaluation_type,appraise.getType() == null ? "" :appraise.getType());
                    ImageView imageView = (ImageView) viewHolder.getView(R.id.main_evaluation_header);
                    ImageLoader.getInstance().load(HomeMainFragment.this, HttpStringUtil.getImageRealUrl(appraise.getUserhead()),imageView,R.drawable.userinfo);
                    // The review's content, mid and raw username go to the detail screen as
                    // extras.
                    holder.itemView.setOnClickListener(v -> {
                        Intent intent = new Intent(HomeMainFragment.this.getContext(), CommentDetailsActivity.class);
                        intent.putExtra("content", appraise.getContent());
                        intent.putExtra("mid", appraise.getMid());
                        intent.putExtra("name", appraise.getUsername());
                        HomeMainFragment.this.startActivity(intent);
                    });
                }

                @Override
                public int getItemCount() {
                    // At most 3 reviews show here; the "more" link leads to the full list.
                    if (getData().size() > 3) {
                        return 3;
                    }
                    return getData().size();
                }
            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_home_main_item_evaluation;
        }
    }

    /**
     * Single-row section that lists every popular test as an image card; it reuses the review
     * layout with the "more" link hidden.
     */
    class HotTestAdapter extends BaseVLayoutAdapter<SmPayTest> {


        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int positionInAdapter) {
            SparseArrayViewHolder holderPlus = (SparseArrayViewHolder) holder;
            holderPlus.getView(R.id.home_main_evaluation_more).setVisibility(View.GONE);
            holderPlus.setText(R.id.home_main_master_tip,"热门测算");
            RecyclerView recyclerView = (RecyclerView) holderPlus.getView(R.id.home_main_evaluation_rv);
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(HomeMainFragment.this.getContext()));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_main_item_info_item, parent, false);
                    return new SparseArrayViewHolder(view);
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
                    SmPayTest payTest = getData().get(position);
                    ImageView imageView = (ImageView) viewHolder.getView(R.id.main_info_bg_iv);
                    ImageLoader.getInstance().load(HomeMainFragment.this,HttpStringUtil.getImageRealUrl(payTest.getBanner()),imageView,R.drawable.icon_default_vertical);
                    // A test with a non-empty link opens in a web view; otherwise the native input
                    // screen opens with the test's paytypeid inside a bundle under "sm_bundle".
                    holder.itemView.setOnClickListener(v -> {
                        if (!TextUtils.isEmpty(payTest.getLink())) {
                            ActivityRouter.startWebViewActivity(HomeMainFragment.this.getContext(),payTest.getTitle(),payTest.getLink(),null,3);
                        } else {
                            Intent intent = new Intent(HomeMainFragment.this.getContext(), PayTestInputActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("payid", payTest.getPaytypeid());
                            intent.putExtra("sm_bundle", bundle);
                            HomeMainFragment.this.startActivity(intent);
                        }
                    });
                }

                // No cap here, unlike the ranking and review sections: every test is shown.
                @Override
                public int getItemCount() {
                    return getData().size();
                }
            });
        }

        @Override
        public LayoutHelper onCreateLayoutHelper() {
            return new LinearLayoutHelper();
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        protected int getItemLayoutIds(int viewType) {
            return R.layout.fragment_home_main_item_evaluation;
        }



    }

    /**
     * Layout that holds the refresh layout, the home RecyclerView and the search and tip header
     * views looked up in initViewsAndEvents.
     */
    @Override
    public int getLayoutID() {
        return R.layout.fragment_home_main_sm8;
    }

}
