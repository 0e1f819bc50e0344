/*
 * Shows one page of master types as a 5-column grid inside the home screen's ViewPager; each tap
 * opens the ranking screen for that type. newInstance stores only the page index, and the items
 * are read from the host MainFragmentActivity, which HomeMainFragment fills before the pager
 * builds its pages. With up to 10 types per page, a page fills at most two grid rows.
 */
package com.galbedex.sm.qmsm.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.sm.ui.views.home.MasterRankingActivity;

import java.util.List;

/**
 * 首页测算类型的单个分页
 */
public class MasterTypePageFragment extends BaseFragment {
    private List<SmMasterType> masterTypes;

    /**
     * Only the index goes into the arguments; the items stay with the activity, so a rebuilt page
     * reads whatever list is stored there at that time.
     */
    public static Fragment newInstance(int position) {
        Fragment fragment = new MasterTypePageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // Under any other host masterTypes stays null, and the grid then reports zero items.
        if (getActivity() instanceof MainFragmentActivity) {
            int arg = getArguments().getInt("position");
            masterTypes = ((MainFragmentActivity) getActivity()).getTestMasterTypeList(arg);
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.main_home_test_rv);
        MasterTypeGridAdapter adapter = new MasterTypeGridAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_main_test_fragment;
    }


    class MasterTypeGridAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
            bindItem(viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SparseArrayViewHolder viewHolder = createItemView(parent, viewType);
            return viewHolder;
        }

        public SparseArrayViewHolder createItemView(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_main_test_fragment_item, parent, false);
            SparseArrayViewHolder viewHolder = new SparseArrayViewHolder(inflate);
            return viewHolder;

        }

        /**
         * The title both labels the cell and goes to MasterRankingActivity as the "type" extra.
         */
        public void bindItem(SparseArrayViewHolder holder, int position) {
            SmMasterType item = masterTypes.get(position);
            ImageView imageView = (ImageView) holder.getView(R.id.test_relax_item_iv);
            holder.setText(R.id.relax_item_tv, item.getTitle());
            ImageLoader.getInstance().load(MasterTypePageFragment.this, HttpStringUtil.getImageRealUrl(item.getImgurl()),imageView,R.drawable.icon_default_vertical);
            String title = item.getTitle();
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), MasterRankingActivity.class);
                intent.putExtra("type", title);
                getContext().startActivity(intent);
            });
        }

        /**
         * Null masterTypes counts as an empty page rather than failing.
         */
        @Override
        public int getItemCount() {
            if(masterTypes == null)  return 0;
            return masterTypes.size();
        }
    }
}
