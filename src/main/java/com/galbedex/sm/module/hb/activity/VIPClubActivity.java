/*
 * A members' club screen that shows the user's name and head image, gold, points, days signed, the
 * week's sign-in strip, today's almanac lines and a list of tasks with rewards. SignInPresenter
 * does all the loading and answers through the SignInView methods. Sign-in info and the month's
 * almanac are requested at start, and the sign button and reward pickups also go through the
 * presenter. Each sign-in answer redraws the strip, the button, the counts and the tasks.
 * signInData keeps the last answer and decides whether a reward triggers a reload.
 */
package com.galbedex.sm.module.hb.activity;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.SignInJson;
import com.galbedex.sm.db.entity.SmTaskJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.hb.R;
import com.galbedex.sm.module.hb.adapter.SignInAdapter;
import com.galbedex.sm.module.hb.adapter.TaskAdapter;
import com.galbedex.sm.module.hb.signin.SignInPresenter;
import com.galbedex.sm.module.hb.signin.view.SignInView;
import com.galbedex.sm.ui.views.info.DailyAlmanacActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 会员俱乐部：七天签到日历、今日黄历、签到按钮与任务（领取奖励）
 */
@Presenter(SignInPresenter.class)
public class VIPClubActivity extends BaseActivity<SignInPresenter> implements SignInView {

    private final SignInAdapter signInAdapter = new SignInAdapter();
    private TaskAdapter taskAdapter;
    private TextView signBtn;
    private TextView goldTv;
    private TextView pointTv;
    private TextView daysTv;
    private TextView yiTv;
    private TextView jiTv;
    /**
     * The last non-null sign-in answer. onPickupSuccess reloads only after one has arrived.
     */
    private SignInJson signInData;

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_club;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("会员俱乐部");
        UserSystem user = getLoginUser();
        // Without a login the screen goes to the login page and closes before any view or request
        // is set up.
        if (user == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.club_name_tv)).setText(user.getUserName());
        ImageLoader.getInstance().loadCircle(this, HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()),
                (ImageView) findViewById(R.id.club_head_iv), R.drawable.icon_head_circle_default);
        goldTv = (TextView) findViewById(R.id.club_gold_tv);
        pointTv = (TextView) findViewById(R.id.club_point_tv);
        daysTv = (TextView) findViewById(R.id.club_days_tv);
        yiTv = (TextView) findViewById(R.id.club_huangli_yi_tv);
        jiTv = (TextView) findViewById(R.id.club_huangli_ji_tv);
        signBtn = (TextView) findViewById(R.id.club_sign_btn);

        RecyclerView signRv = (RecyclerView) findViewById(R.id.club_sign_rv);
        // Seven columns put the week's seven days in one row.
        signRv.setLayoutManager(new GridLayoutManager(this, 7));
        signRv.setAdapter(signInAdapter);

        RecyclerView taskRv = (RecyclerView) findViewById(R.id.club_task_rv);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(this);
        taskRv.setLayoutManager(layoutManager);
        RecyclerViewVLayoutAdapter<SmTaskJson> vAdapter = new RecyclerViewVLayoutAdapter<>(layoutManager);
        // The tasks come whole in one answer and never page: no loading footer under them.
        vAdapter.unShowFooterView();
        taskAdapter = new TaskAdapter(this);
        taskAdapter.setItemClickListener(new BaseVLayoutAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                onTaskClick(position);
            }
        });
        // TaskAdapter is a sub-adapter inside the VirtualLayoutManager's adapter, and its click
        // positions go to onTaskClick.
        vAdapter.addAdapter(taskAdapter);
        taskRv.setAdapter(vAdapter);

        signBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again at click time instead of reusing the user captured at
                // start.
                getPresenter().signIn(getLoginUser().getUserId());
            }
        });
        // The two loads are independent, so their answers may arrive in either order.
        getPresenter().loadSignInInfo(user.getUserId());
        getPresenter().loadHuangliMonth(user.getUserId(), new Date());
    }

    private void onTaskClick(int position) {
        // The clicked position indexes taskAdapter.getData() directly, and a null entry is
        // ignored.
        SmTaskJson task = taskAdapter.getData().get(position);
        if (task == null) {
            return;
        }
        // Status 1 picks up the reward and passes the position along. Status 0 shows the task's
        // content as a toast. Any other status does nothing.
        if (task.getStatus() == 1) {
            getPresenter().pickupReward(getLoginUser().getUserId(), task.getId(), position);
        } else if (task.getStatus() == 0) {
            SmToast.showToast(this, task.getContent());
        }
    }

    @Override
    public void onGetSignInDataResult(SignInJson data, boolean bySignIn) {
        // A null answer leaves the screen and signInData as they were.
        if (data == null) {
            return;
        }
        signInData = data;
        // For example, days 5 with signed 1 gives setToday(5, 0) and a disabled button, while days
        // 5 with signed 0 gives setToday(5, 1) and an enabled "签到" button.
        boolean signedToday = data.getSigned() == 1;
        // Mode 0: today is already counted in days; mode 1: today is the next cell to sign.
        signInAdapter.setToday(data.getDays(), signedToday ? 0 : 1);
        signInAdapter.notifyDataSetChanged();
        signBtn.setEnabled(!signedToday);
        signBtn.setText(signedToday ? "今日已签到" : "签到");
        goldTv.setText(String.valueOf(data.getGold()));
        pointTv.setText(String.valueOf(data.getPoint()));
        daysTv.setText(getString(R.string.club_sign_days, data.getDays()));
        // Null tasks become an empty list, so the adapter clears its rows instead of keeping the
        // old ones.
        List<SmTaskJson> tasks = data.getTasks() == null ? new ArrayList<SmTaskJson>() : data.getTasks();
        taskAdapter.setData(tasks);
        taskAdapter.notifyDataSetChanged();
        // The toast appears only when this answer came from pressing the sign button.
        if (bySignIn) {
            SmToast.showToast(this, "签到成功，已连续签到" + data.getDays() + "天");
        }
    }

    @Override
    public void onGetHuangliResult(@Nullable final HuangliJson data, final List<HuangliJson> dataList) {
        // The texts are "label#value", as DailyAlmanacActivity reads them.
        yiTv.setText(data == null ? "" : data.getYi().substring(data.getYi().indexOf('#') + 1));
        // Each line keeps the text after its first '#', so "a#b" shows "b". A text without '#'
        // gives indexOf -1, then 0, and is shown whole.
        jiTv.setText(data == null ? "" : data.getJi().substring(data.getJi().indexOf('#') + 1));
        // Without both the day's data and the month's list, the almanac block gets no click
        // listener.
        if (data == null || dataList == null) {
            return;
        }
        // The block opens the month's almanac at today's page.
        findViewById(R.id.club_huangli_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VIPClubActivity.this, DailyAlmanacActivity.class);
                // putParcelableArrayListExtra needs an ArrayList, so the list is copied into one.
                intent.putParcelableArrayListExtra(DailyAlmanacActivity.ARG_HUANGLI, new ArrayList<>(dataList));
                // indexOf compares entries with equals and gives -1 when data is not in the list.
                intent.putExtra(DailyAlmanacActivity.ARG_SELECT, dataList.indexOf(data));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onPickupSuccess(String content, int position) {
        SmToast.showToast(this, content);
        // The server's numbers (gold, points, task states) are read again after a reward.
        if (signInData != null && getLoginUser() != null) {
            getPresenter().loadSignInInfo(getLoginUser().getUserId());
        }
    }

    @Override
    public void onGetDataListFailed(Throwable e) {
    }
}
