/*
 * Shows one stored crash record handed over by the crash list: the record arrives as a Parcelable
 * extra under the key "data", and its time, device model, version string and crash text are copied
 * into four text views.
 */
package com.galbedex.sm.module.me.view.system;

import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.db.entity.CrashBean;
import com.galbedex.sm.module.me.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 错误日志详情
 */
public class CrashDetailActivity extends BaseActivity {
    CrashBean mData;


    @Override
    public int getLayoutId() {
        return R.layout.activity_crash_detail;
    }

    @Override
    protected void initViewsAndEvents() {
        // The launching intent must carry a CrashBean under "data", as CrashListActivity does;
        // with no extra, mData is null and the getters below throw.
        mData = getIntent().getParcelableExtra("data");


        setToolBarTitle("错误日志");

        TextView time = (TextView) findViewById(R.id.crash_item_time);
        TextView phone = (TextView) findViewById(R.id.crash_item_phone);
        TextView content = (TextView) findViewById(R.id.crash_item_content);
        TextView version = (TextView) findViewById(R.id.crash_item_version_code);
        // getDateInstance is only a way to get a SimpleDateFormat; applyPattern then replaces its
        // locale date style, so the millisecond time shows as year-month-day with 24-hour hours,
        // minutes and seconds.
        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat
                .getDateInstance();
        simpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
        String t = simpleDateFormat.format(new Date(mData.getTime()));
        time.setText(t);
        phone.setText(mData.getMode());
        content.setText(mData.getContent());
        // ScrollingMovementMethod lets long crash text scroll inside the TextView instead of being
        // cut off at the view's height.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        version.setText(mData.getScode());
    }


}
