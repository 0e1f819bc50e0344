/*
 * Shows a seven-day sign-in strip, the red packet balance with its records, and a scrolling feed
 * of withdrawals, and sends a user without a login to the login screen. On start it fetches the
 * red packet data and the withdrawal notices. The sign button and the open button each send a
 * request, then fetch the red packet data again, so the balance, strip, button state and records
 * are always redrawn from the server's latest answer. The views and adapters in the fields are set
 * once in initViewsAndEvents, and the network callbacks use them afterwards.
 */
package com.galbedex.sm.module.hb.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultListUICallback;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.RedPacketJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmCashJson;
import com.galbedex.sm.module.hb.R;
import com.galbedex.sm.module.hb.adapter.CheckInAdapter;
import com.galbedex.sm.module.hb.adapter.RecordAdapter;
import com.galbedex.sm.module.hb.adapter.WithdrawNoticeAdapter;
import com.galbedex.sm.module.hb.popu.ChoicePopupWindow;
import com.gongwen.marqueen.MarqueeView;

import java.util.List;

/**
 * 红包：七天签到条、签到后拆红包、红包余额与记录，以及滚动的提现播报
 */
public class QDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by loadRedPacket from the answer's day count and today's signed flag.
     */
    private CheckInAdapter checkInAdapter;
    private RecordAdapter recordAdapter;
    private TextView moneyTv;
    /**
     * Enabled only while today's sign-in is still open, and its text follows the same flag.
     */
    private TextView signBtn;
    private MarqueeView marqueeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hb_qd;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("签到领红包");
        // Every request reads the user id through userId(), so returning here keeps the screen
        // from setting up views or sending requests without a user.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        moneyTv = (TextView) findViewById(R.id.qd_money_tv);
        signBtn = (TextView) findViewById(R.id.qd_sign_btn);
        marqueeView = (MarqueeView) findViewById(R.id.qd_marquee);
        signBtn.setOnClickListener(this);
        findViewById(R.id.qd_open_btn).setOnClickListener(this);

        RecyclerView checkInRv = (RecyclerView) findViewById(R.id.qd_checkin_rv);
        // Seven columns put the whole week in one row.
        checkInRv.setLayoutManager(new GridLayoutManager(this, 7));
        checkInAdapter = new CheckInAdapter(this);
        checkInRv.setAdapter(checkInAdapter);

        RecyclerView recordRv = (RecyclerView) findViewById(R.id.qd_record_rv);
        recordRv.setLayoutManager(new LinearLayoutManager(this));
        recordAdapter = new RecordAdapter(this);
        // Only page 1 of the records is ever requested, so the list shows no loading footer.
        recordAdapter.unShowFooterView();
        recordRv.setAdapter(recordAdapter);

        loadRedPacket();
        loadNotices();
    }

    /**
     * Assumes a logged-in user, which initViewsAndEvents checks once before any request is sent.
     */
    private long userId() {
        return getLoginUser().getUserId();
    }

    private void loadRedPacket() {
        // One answer carries the balance, the day count, today's flag and the record list, and all
        // of them are redrawn together.
        HttpManager.getGetModeImpl().getRedPacketRecordList(userId(), 1, new ResultListUICallback<RedPacketJson>(this) {
            @Override
            public void onNext(RedPacketJson data) {
                super.onNext(data);
                moneyTv.setText(data.getMoney());
                // For example, days 3 with signed 1 gives setToday(3, 0) and a disabled "今日已签到"
                // button, while days 3 with signed 0 gives setToday(3, 1) and an enabled "签到"
                // button.
                boolean signedToday = data.getSigned() == 1;
                checkInAdapter.setToday(data.getDays(), signedToday ? 0 : 1);
                checkInAdapter.notifyDataSetChanged();
                signBtn.setEnabled(!signedToday);
                signBtn.setText(signedToday ? "今日已签到" : "签到");
                recordAdapter.setData(data.getList());
            }
        });
    }

    private void loadNotices() {
        HttpManager.getGetModeImpl().getHBLamapData(userId(), 1, new ResultListUICallback<List<SmCashJson>>(this) {
            @Override
            public void onNext(List<SmCashJson> list) {
                super.onNext(list);
                // Each answer builds a new adapter and sets it as the marquee's factory, replacing
                // the earlier notices.
                WithdrawNoticeAdapter notices = new WithdrawNoticeAdapter(QDActivity.this);
                notices.setData(list);
                marqueeView.setMarqueeFactory(notices);
                // Flipping starts only when there is at least one notice, so a null or empty list
                // leaves the marquee still.
                if (list != null && !list.isEmpty()) {
                    marqueeView.startFlipping();
                }
            }
        }.unShowDefaultMessage());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.qd_sign_btn) {
            HttpManager.getGetModeImpl().signIn(userId(), new ResultUICallback<String>(this, true) {
                @Override
                public void onNext(String result) {
                    super.onNext(result);
                    // A null, empty or "-1" answer counts as a failure. In both cases the red
                    // packet data is fetched again, so the button and the strip match the server.
                    if (result == null || result.isEmpty() || "-1".equals(result)) {
                        SmToast.showToast(QDActivity.this, "签到失败，请重试！");
                    } else {
                        SmToast.showToast(QDActivity.this, "签到成功，可以拆红包了");
                    }
                    loadRedPacket();
                }
            });
        } else if (v.getId() == R.id.qd_open_btn) {
            // Opening goes through the POST model. The prize text is shown in a popup, then the
            // balance and records are reloaded.
            HttpManager.getPostModelImpl().openRedPacket(userId(), new ResultUICallback<ReturnJson>(this, true) {
                @Override
                public void onNext(ReturnJson returnJson) {
                    super.onNext(returnJson);
                    showResult(returnJson.getContent());
                    loadRedPacket();
                }
            });
        }
    }

    /**
     * Shows what the opened red packet held in a dimmed popup; a tap on its button closes it.
     */
    private void showResult(final String text) {
        // The listener is built before create() returns the popup, so this one-element array lets
        // the close handler reach the popup once holder[0] is filled.
        final ChoicePopupWindow[] holder = new ChoicePopupWindow[1];
        holder[0] = new ChoicePopupWindow.Builder(this)
                .setContentView(R.layout.popup_hb_result)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setDimAmount(0.5f)
                .setOnItemClickListener(new ChoicePopupWindow.OnPopupItemClickListener() {
                    @Override
                    public void onItemClick(View view, int contentLayoutId) {
                        ((TextView) view.findViewById(R.id.hb_result_tv)).setText(text);
                        // The close button in the popup's content dismisses the popup held in
                        // holder[0].
                        view.findViewById(R.id.hb_result_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder[0].dismiss();
                            }
                        });
                    }
                })
                .create();
        // Anchored at the center of the window's decor view, so the popup sits in the middle of
        // the whole screen.
        holder[0].showAtLocation(getWindow().getDecorView(), android.view.Gravity.CENTER, 0, 0);
    }
}
