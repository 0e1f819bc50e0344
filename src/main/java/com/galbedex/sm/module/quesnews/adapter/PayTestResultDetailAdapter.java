/*
 * Renders the detailed paid-test result. The constructor always adds a header showing the user's
 * birth details, followed by one row per SmPayTestValue. Each row has a title band colored by
 * cycling through a fixed palette, optional HTML tips, and HTML content that is shown only when
 * the user's status is non-null and non-zero. Otherwise a locked image and an icon are shown, and
 * the icon is wired to the listener passed to setPrivacyClickListener. That listener should be set
 * before rows bind, because bindItem reads the field as it stands at that moment.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class PayTestResultDetailAdapter extends BaseRVAdapter {
    private BaseActivity activity;
    private SmPayTestResult result;
    /**
     * Title band colors. Color.parseColor accepts both #RRGGBB and #AARRGGBB, and the second entry
     * uses the latter form.
     */
    private String colors[]={"#32af9f","#ff00719b","#ff7372","#77abff","#ff9273","#d38a3d"};
    /**
     * Stays null until setPrivacyClickListener is called, so rows bound before that get a null
     * listener.
     */
    private View.OnClickListener clickListener;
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

    public PayTestResultDetailAdapter(BaseActivity activity, SmPayTestResult result) {
        this.result=result;
        this.activity=activity;
        // Unlike PayTestResultAdapter, this adds the header even when the result has no user.
        addHeader(R.layout.activity_pay_test_result_header, SparseArrayViewHolder.class);
        addDataList(result.getData());

    }
    /**
     * Only rows bound after this call pick up the listener, so rows already on screen need a
     * rebind to get it.
     */
    public void setPrivacyClickListener(View.OnClickListener listener){
        this.clickListener=listener;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_pay_test_result_item, viewGroup, false);
        return new SparseArrayViewHolder(view);
    }

    protected void bindItem(SparseArrayViewHolder holder, int position, int index) {
        SmPayTestValue smPayTestValue = (SmPayTestValue) getData().get(position);
        if (smPayTestValue!=null) {
            // Visibility is reset because a recycled view may have been hidden earlier by a null
            // entry.
            holder.itemView.setVisibility(View.VISIBLE);
            holder.setText(R.id.pay_test_result_title,smPayTestValue.getTitle());
            // The palette has 6 entries, so position 7 uses index 1, "#ff00719b", and position 6
            // wraps back to index 0.
            int colorIndex=position%colors.length;
            holder.getView(R.id.pay_test_result_title).setBackgroundColor(Color.parseColor(colors[colorIndex]));
            TextView tips= (TextView) holder.getView(R.id.pay_test_result_tips);
            // Null or empty tips hide the tips view instead of leaving a blank area.
            if (!TextUtils.isEmpty(smPayTestValue.getTips())){
                holder.getView(R.id.pay_test_result_tips).setVisibility(View.VISIBLE);
                SMTextUtils.loadHtml (tips, smPayTestValue.getTips());
            }else {
                holder.getView(R.id.pay_test_result_tips).setVisibility(View.GONE);
            }
            // The paid status is read from the result's user, so getUser() must be non-null
            // whenever rows bind.
            Integer integer = result.getUser().getStatus();
            TextView privacyContent= (TextView) holder.getView(R.id.pay_test_result_privacy_content);
            ImageView privacyView= (ImageView) holder.getView(R.id.pay_test_result_privacy);
            // Content is loaded whenever it is present, whatever the status. Empty content leaves
            // the recycled view's previous text in place.
            if(!TextUtils.isEmpty(smPayTestValue.getContent())){
                SMTextUtils.loadHtml (privacyContent, smPayTestValue.getContent());
            }
            // A null or 0 status shows the locked image and the clickable icon and hides the
            // content; any other value hides both and reveals the content.
            if (integer==null||integer==0){
                privacyView.setVisibility(View.VISIBLE);
                privacyContent.setVisibility(View.GONE);
                holder.getView(R.id.pay_test_result_privacy_icon).setVisibility(View.VISIBLE);
                holder.getView(R.id.pay_test_result_privacy_icon).setOnClickListener(clickListener);
            }else {
                holder.getView(R.id.pay_test_result_privacy_icon).setVisibility(View.GONE);
                privacyView.setVisibility(View.GONE);
                privacyContent.setVisibility(View.VISIBLE);

            }

        }else {
            holder.itemView.setVisibility(View.GONE);
        }

    }
    protected void bindHeader(SparseArrayViewHolder holder, int position) {
        // Only a null result hides the header. result.getUser() must be non-null here, because its
        // fields are read without a check.
        if (result!=null) {
            holder.itemView.setVisibility(View.VISIBLE);
            SmPayTestUserValue user = result.getUser();

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, user.getYear());
            // Calendar months are zero-based, so a stored month of 3 is set as 2.
            calendar.set(Calendar.MONTH, user.getMonth() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, user.getDay());
            calendar.set(Calendar.HOUR_OF_DAY, user.getHour());
            calendar.set(Calendar.MINUTE, user.getMinute());
            LunarTransform lunarTransform = new LunarTransform(user.getYear(), user.getMonth(), user.getDay(), true);
            String lunar = lunarTransform.getChinaYearStrs() + "年 " + lunarTransform.getChinaMonthStrs() + "月 " + lunarTransform.getChinaDayStrings() + " " + lunarTransform.getChinaTime(user.getHour());
            String birthStr = lunarTransform.getNowYears() + "年" + lunarTransform.getNowMonths() + "月" + lunarTransform.getNowDays() + "日" + lunarTransform.getNowTime(user.getHour(), user.getMinute()) + "  " + lunarTransform.getWeek();
            // A sex value of 1 shows as male, and any other value shows as female.
            holder.setText(R.id.pay_test_result_name, user.getUsername() + "  性别：" + (user.getSex() == 1 ? "男" : "女"))
                    .setText(R.id.pay_test_result_lunar, lunar)
                    .setText(R.id.pay_test_result_birthday, birthStr)
                    .setText(R.id.pay_test_result_animal,user.getAnimals())
                    .setText(R.id.pay_test_result_life,user.getThislife());
        }else {
            // Hides the header view when there is no result to show.
            holder.itemView.setVisibility(View.GONE);
        }
    }
}
