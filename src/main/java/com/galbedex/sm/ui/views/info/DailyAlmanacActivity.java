/*
 * Shows a swipeable pager of almanac days from a Parcelable list passed in the intent extras,
 * opening at a chosen index. The adapter creates one fragment per list entry. Each fragment
 * carries its entry in its arguments bundle, reads it back in onCreate and fills its text views in
 * onCreateView. Keeping the entry in arguments lets a fragment be rebuilt from its saved state.
 */
package com.galbedex.sm.ui.views.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.HuangliJson;

import java.util.List;

public class DailyAlmanacActivity extends BaseActivity {

    /**
     * Extra key for the ArrayList of HuangliJson entries; the caller must put it as a Parcelable
     * list.
     */
    public static final String ARG_HUANGLI = "huangli";
    /**
     * Extra key for the starting page index.
     */
    public static final String ARG_SELECT = "select";

    private ViewPager viewPager;

    private List<HuangliJson> huangliJsonList;
    private int selectLocation;

    @Override
    protected void initViewsAndEvents() {
        // Assumes the intent carries extras; getExtras returns null when there are none.
        Bundle bundle = getIntent().getExtras();
        huangliJsonList = bundle.getParcelableArrayList(ARG_HUANGLI);
        // getInt returns 0 when the key is missing, so the pager starts on the first entry.
        selectLocation = bundle.getInt(ARG_SELECT);
        setToolBarTitle("中国黄历");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DailyAlmanacActivity.this.finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        AlmanacPagerAdapter pagerAdapter = new AlmanacPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter, so the requested page exists. An index beyond the list is
        // clamped by ViewPager.
        viewPager.setCurrentItem(selectLocation);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_almanac;
    }

    /**
     * The state adapter destroys off-screen fragments and keeps only their saved state, which
     * suits a long list of days.
     */
    private class AlmanacPagerAdapter extends FragmentStatePagerAdapter {

        public AlmanacPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // With a null list, getCount returns 0, so the pager never asks for an item.
            if (huangliJsonList != null)
                return DailyAlmanacFragment.newInstance(huangliJsonList.get(position));
            return null;
        }

        @Override
        public int getCount() {
            if (huangliJsonList != null)
                return huangliJsonList.size();
            return 0;
        }
    }


    /**
     * Static with a no-argument constructor so the framework can recreate it. Its data comes only
     * from the arguments bundle.
     */
    public static class DailyAlmanacFragment extends Fragment {

        private HuangliJson huangliJson;

        public static DailyAlmanacFragment newInstance(HuangliJson huangliJson) {
            Bundle args = new Bundle();
            // The key "HuangliJson" must match the one read in onCreate.
            args.putParcelable("HuangliJson", huangliJson);
            DailyAlmanacFragment fragment = new DailyAlmanacFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.huangliJson = getArguments().getParcelable("HuangliJson");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_daily_almanac, container, false);
            // Most fields hold '#'-separated text and only later parts are shown: "a#b" shows "b",
            // and zhushen's parts 1 and 2 go to two views. Any exception, such as a field with no
            // '#', stops filling at that line and leaves later views as in the layout.
            try {
                ((TextView) view.findViewById(R.id.tv_gongliriqi)).setText(huangliJson.getGongliriqi());
                ((TextView) view.findViewById(R.id.tv_nongliriqi)).setText(huangliJson.getNongliriqi());
                ((TextView) view.findViewById(R.id.tv_nonglinianyueri)).setText(huangliJson.getNonglinianyueri());
                ((TextView) view.findViewById(R.id.tv_nonglinianyueri)).setText(huangliJson.getNonglinianyueri());
                ((TextView) view.findViewById(R.id.tv_yi)).setText(huangliJson.getYi().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_ji)).setText(huangliJson.getJi().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_chongsha)).setText(huangliJson.getChongsha().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_wuxing)).setText(huangliJson.getWuxing().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_xingxiu)).setText(huangliJson.getXingxiu().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_taishen)).setText(huangliJson.getTaishen().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_pengzu)).setText(huangliJson.getPengzu().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_zhushen1)).setText(huangliJson.getZhushen().split("#")[1]);
                ((TextView) view.findViewById(R.id.tv_zhushen2)).setText(huangliJson.getZhushen().split("#")[2]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The view is returned even when filling failed partway.
            return view;
        }
    }
}
