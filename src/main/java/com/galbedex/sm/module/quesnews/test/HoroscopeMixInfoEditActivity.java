package com.galbedex.sm.module.quesnews.test;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.NoScrollViewPager;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.ques.R;

/**
 * Horoscope matching in three steps on a pager: one, the user's own info (saved or entered); two,
 * inviting a friend or choosing to enter the friend's info; three, the friend's info and the match.
 * The steps move on by toStepTwo / toStepThree; the toolbar's right button opens the history.
 */
public class HoroscopeMixInfoEditActivity extends BaseActivity {

    private NoScrollViewPager pager;
    private SmUserData userRecodeData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_horoscope_mix_edit;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("八字合盘");
        setToolBarRight("合盘记录", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareBackView();
            }
        });
        pager = (NoScrollViewPager) findViewById(R.id.horoscope_mix_pager);
        // every step stands in the pager from the start; they move on only by toStepTwo / toStepThree
        pager.setNoScroll(true);
        final Fragment[] steps = {new HoroscopeMixStepOneFragment(), new HoroscopeMixStepTwoFragment(),
                new HoroscopeMixStepThreeFragment()};
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return steps[position];
            }

            @Override
            public int getCount() {
                return steps.length;
            }
        });
    }

    /**
     * The user's own info chosen or entered in step one; null before that.
     */
    public SmUserData getUserRecodeData() {
        return userRecodeData;
    }

    public void toStepTwo(SmUserData data) {
        userRecodeData = data;
        pager.setCurrentItem(1);
    }

    public void toStepThree() {
        pager.setCurrentItem(2);
    }

    /**
     * After an invitation went out: the matching history, where the friends' answers come in.
     */
    public void toShareBackView() {
        Intent intent = new Intent(this, HoroscopeMixHistoryActivity.class);
        if (userRecodeData != null) {
            intent.putExtra("data", userRecodeData);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (pager.getCurrentItem() > 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }
}
