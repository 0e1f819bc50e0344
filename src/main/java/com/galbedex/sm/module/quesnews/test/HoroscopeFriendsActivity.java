/*
 * initViewsAndEvents reads the channel index and clamps it into the range of CHANNELS. It takes
 * the user's SmUserData from whichever form the "data" extra has. That one index then picks the
 * title, whether the phone field shows, and the share platform. On send, onClick checks in order
 * the user data, the friend's name and, for the contacts channel only, the phone. It then asks the
 * QuesNewsRouter service for the share info, passing a HoroscopeShareToFriendCallback built with
 * the platform from shareMediaOf.
 */
package com.galbedex.sm.module.quesnews.test;

import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.ques.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Sends the user's horoscope info to one friend, so the friend can match with it. "invite_friend"
 * names the channel (0 contacts by SMS, 1 WeChat, 2 QQ, 3 Weibo); "data" is the user's SmUserData,
 * as JSON text or parceled. The server makes the invitation for the named friend and the content
 * is shared on the channel (HoroscopeShareToFriendCallback); success sets RESULT_OK.
 */
public class HoroscopeFriendsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order must stay in step with the cases of shareMediaOf, since one index chooses both the
     * title word and the platform.
     */
    private static final String[] CHANNELS = {"通讯录", "微信", "QQ", "微博"};

    private int inviteFriend;
    private SmUserData data;
    private EditText friendNameEt;
    private EditText friendPhoneEt;

    @Override
    public int getLayoutId() {
        return R.layout.activity_horoscope_friends;
    }

    @Override
    protected void initViewsAndEvents() {
        inviteFriend = getIntent().getIntExtra("invite_friend", 0);
        // An out-of-range index, e.g. 7 or -1, falls back to 0, the contacts channel, so
        // CHANNELS[inviteFriend] below cannot throw.
        if (inviteFriend < 0 || inviteFriend >= CHANNELS.length) {
            inviteFriend = 0;
        }
        Object extra = getIntent().getExtras() == null ? null : getIntent().getExtras().get("data");
        // The extra is checked by type because it may arrive as JSON text or as a parcel. Any
        // other type, or none, leaves data null, which the info line and onClick both handle.
        if (extra instanceof String) {
            data = GsonSingleton.getInstance().fromJson((String) extra, SmUserData.class);
        } else if (extra instanceof Parcelable) {
            data = getIntent().getParcelableExtra("data");
        }
        setToolBarTitle("邀请" + CHANNELS[inviteFriend] + "好友合盘");
        friendNameEt = (EditText) findViewById(R.id.horoscope_friend_name);
        friendPhoneEt = (EditText) findViewById(R.id.horoscope_friend_phone);
        // Only the contacts channel sends to a phone number.
        friendPhoneEt.setVisibility(inviteFriend == 0 ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.horoscope_friend_info)).setText(data == null ? "请先填写自己的资料"
                : data.getUsername() + "  " + (data.getSex() == 1 ? "男" : "女") + "  " + data.getBirthday1());
        findViewById(R.id.horoscope_friend_send).setOnClickListener(this);
    }

    /**
     * Any index other than 1, 2 or 3, including 0, gives SMS.
     */
    static SHARE_MEDIA shareMediaOf(int inviteFriend) {
        switch (inviteFriend) {
            case 1:
                return SHARE_MEDIA.WEIXIN;
            case 2:
                return SHARE_MEDIA.QQ;
            case 3:
                return SHARE_MEDIA.SINA;
            default:
                return SHARE_MEDIA.SMS;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.horoscope_friend_send) {
            return;
        }
        // Without the user's own data there is nothing to match with, so nothing is sent.
        if (data == null) {
            Toast.makeText(this, "请先填写自己的资料", Toast.LENGTH_SHORT).show();
            return;
        }
        String friendName = friendNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(friendName)) {
            Toast.makeText(this, "请输入好友的称呼", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays null for the social channels, which send no phone number.
        String phone = null;
        if (inviteFriend == 0) {
            phone = friendPhoneEt.getText().toString().trim();
            // A number that fails StringUtil's mobile check stops the send here.
            if (!com.galbedex.comment.util.StringUtil.checkMobilePhoneWithToast(this, phone)) {
                return;
            }
        }
        // A user who is not logged in sends uid 0 and a null head URL.
        long uid = getLoginUser() == null ? 0 : getLoginUser().getUserId();
        String head = getLoginUser() == null ? null : HttpStringUtil.getImageRealUrl(getLoginUser().getUserHeadUrl());
        // The name, both birthdays and the sex come from the user's own record; the friend's name
        // and the phone come from the form.
        QuesNewsRouter.getService().getShareInfo(uid, inviteFriend, data.getUsername(), data.getBirthday1(), data.getBirthday2(),
                data.getSex(), head, friendName, phone,
                new HoroscopeShareToFriendCallback(this, shareMediaOf(inviteFriend), this, true, false));
    }
}
