package com.galbedex.base.views.widget;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * notifyDataSetChanged 后会重新创建页面的 FragmentPagerAdapter：
 * 普通的 FragmentPagerAdapter 按位置缓存 Fragment，数据变化后仍显示旧页面。
 * 这里每次刷新换一组 item id，旧 Fragment 被移除，新的由 getItem 创建。
 */
public abstract class NotifyFragmentPagerAdapter extends FragmentPagerAdapter {

    /** 每次 notifyDataSetChanged 加一，让 item id 与之前的不同 */
    private long generation;

    public NotifyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public long getItemId(int position) {
        return (generation << 16) + position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        generation++;
        super.notifyDataSetChanged();
    }
}
