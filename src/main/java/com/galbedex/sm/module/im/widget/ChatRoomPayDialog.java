/*
 * A non-cancellable payment dialog for a chat room. setData must run after construction and before
 * a payment icon is tapped: it stores the user id, room id and amount, and shows the amount. Each
 * payment icon hands these to PayManager with the shared payResultListener. Success dismisses the
 * dialog and calls onPay, while failure shows a toast and leaves the dialog open for another try.
 * The close icon dismisses the dialog and calls onCancel.
 */
package com.galbedex.sm.module.im.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.model.PayManager;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.CouponJson;

import io.rong.imkit.R;

/*
*
* 聊天室支付弹窗
*
* */
public class ChatRoomPayDialog extends Dialog implements View.OnClickListener {

    private OnButtonListener listener;
    private BaseActivity baseActivity;
    private TextView moneyTv;

    private long uid; //用户Id
    private int chatroomId; //聊天室Id
    /**
     * Passed to PayManager in two argument slots and shown as a double, so 5 displays as ￥5.0.
     */
    private int money; //金额

    public ChatRoomPayDialog(BaseActivity baseActivity) {
        super(baseActivity,R.style.dialog);
        this.baseActivity = baseActivity;
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_chatroom_pay);
        setCancelable(false);
        ImageView cancelIv = (ImageView) findViewById(R.id.dialog_chat_room_pay_cancel);
        ImageView wxIv = (ImageView) findViewById(R.id.dialog_chat_room_pay_wx);
        ImageView aliPayIv = (ImageView) findViewById(R.id.dialog_chat_room_pay_alipay);
        moneyTv = (TextView) findViewById(R.id.dialog_chat_room_pay_money);
        cancelIv.setOnClickListener(this);
        wxIv.setOnClickListener(this);
        aliPayIv.setOnClickListener(this);
    }

    public OnButtonListener getListener() {
        return listener;
    }

    public void setListener(OnButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_chat_room_pay_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        } else if (id == R.id.dialog_chat_room_pay_wx) {
            // uid stays 0 until setData supplies one, so payment is refused with a toast.
            if (uid == 0) {
                SmToast.showToast(baseActivity, "用户信息错误");
                return;
            }
            PayManager.startWeChatPay(baseActivity, uid, money, money, 0, "",
                    -1, "" + chatroomId, payResultListener);
        } else if (id == R.id.dialog_chat_room_pay_alipay) {
            if (uid == 0) {
                SmToast.showToast(baseActivity, "用户信息错误");
                return;
            }
            PayManager.startAlipay(baseActivity, uid, money, money, 0, "",
                    -1, "" + chatroomId, payResultListener);
        }
    }

    public void setData(long uid,String chatroomId, int money) {
        this.uid = uid;
        this.chatroomId = StringUtil.integerValueOf(chatroomId,0);
        this.money = money;
        // moneyTv is found in init, which the constructor runs, so this is ready once the dialog
        // exists.
        moneyTv.setText("￥" + (double) money);
    }

    public interface OnButtonListener{
        void onPay();
        void onCancel();
    }

    private PayManager.OnPayResultListener payResultListener = new PayManager.OnPayResultListener(){

        @Override
        public void onSuccess(String orderId, CouponJson couponJson) {
            dismiss();
            if (listener != null) {
                listener.onPay();
            }
        }

        @Override
        public void onFailed(String massage) {
            SmToast.showToast(baseActivity, massage);
        }
    };
}
