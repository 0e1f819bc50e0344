/*
 * Renders a paid-test result as a list. An optional header shows the user's name, sex, lunar and
 * solar birth details, zodiac animal and life text. It is followed by one row per SmPayTestValue,
 * each with a title and HTML content. The constructor adds the header only when the result has a
 * user, and bindHeader also hides it if the user is missing at bind time.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.util.LunarTransform;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.db.entity.SmPayTestUserValue;
import com.galbedex.sm.db.entity.SmPayTestValue;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.Calendar;

public class PayTestResultAdapter extends BaseRVAdapter {
    private BaseActivity activity;
    /**
     * Kept for binding the header; the item rows come from result.getData(), which the constructor
     * adds.
     */
    private SmPayTestResult result;

    @Override
    protected void onBindHeadViewHolder(RecyclerView.ViewHolder holder, int position) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        bindHeader(viewHolder, position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int index) {
        SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        bindItem(viewHolder,position,index);
    }

    /**
     * result must be non-null, because getUser and getData are called on it immediately.
     */
    public PayTestResultAdapter(BaseActivity activity, SmPayTestResult result) {
        this.result=result;
        this.activity=activity;
        // Without a user no header is added, so every position belongs to a data row.
        if (result.getUser() != null) {
            addHeader(R.layout.activity_free_test_result_header, SparseArrayViewHolder.class);
        }
        addDataList(result.getData());


    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_free_test_result_item, viewGroup, false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindItem(SparseArrayViewHolder holder, int position, int index) {
        SmPayTestValue smPayTestValue = (SmPayTestValue) getData().get(position);
        if (smPayTestValue!=null) {
            holder.setText(R.id.pay_test_result_title,smPayTestValue.getTitle());
            // Content is rendered as HTML through SMTextUtils rather than set as plain text.
            SMTextUtils.loadHtml ((TextView) holder.getView(R.id.pay_test_result_tips) ,smPayTestValue.getContent());

        }
    }
    protected void bindHeader(SparseArrayViewHolder holder, int position) {
        if (result!=null&&result.getUser()!=null) {
            SmPayTestUserValue user = result.getUser();

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, user.getYear());
            // Calendar months are zero-based, so a stored month of 3 is set as 2.
            calendar.set(Calendar.MONTH, user.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, user.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, user.getHour());
            calendar.set(Calendar.MINUTE, user.getMinute());
            // LunarTransform takes the stored one-based month directly, unlike Calendar.
            LunarTransform lunarTransform = new LunarTransform(user.getYear(), user.getMonth(), user.getDay(), true);
            // The lunar line joins LunarTransform's year, month and day strings with its text for
            // the birth hour, separated by 年, 月 and spaces.
            String lunar = lunarTransform.getChinaYearStrs() + "年 " + lunarTransform.getChinaMonthStrs() + "月 " + lunarTransform.getChinaDayStrings() + " " + lunarTransform.getChinaTime(user.getHour());
            String birthStr = lunarTransform.getNowYears() + "年" + lunarTransform.getNowMonths() + "月" + lunarTransform.getNowDays() + "日" + lunarTransform.getNowTime(user.getHour(), user.getMinute()) + "  " + lunarTransform.getWeek();
            // A sex value of 1 shows as male and any other value as female, whereas the history
            // list treats only 0 as female.
            holder.setText(R.id.pay_test_result_name, user.getUsername() + "  性别：" + (user.getSex() == 1 ? "男" : "女"))
                    .setText(R.id.pay_test_result_lunar, lunar)
                    .setText(R.id.pay_test_result_birthday, birthStr)
                    .setText(R.id.pay_test_result_animal,user.getAnimals())
                    .setText(R.id.pay_test_result_life,user.getThislife());
        }else {
            // Hides the header view when there is no user to show.
            holder.itemView.setVisibility(View.GONE);
        }
    }
}
