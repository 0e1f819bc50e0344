/*
 * Shows the second step of a two-person horoscope form: the user record fetched from the host
 * HoroscopeMixInfoEditActivity is shown as a text summary of name, sex, birth date and a four-part
 * cyclic string built with Lunar and BaZi. The record is reread and the text rebuilt both on
 * attach and whenever the page becomes visible, so changes made in other steps show up. Four
 * channel rows open HoroscopeFriendsActivity with the record as JSON. The invitation button
 * instead fetches share content from the server, asks for storage permission and shares through
 * ThirdShareManager. A successful share by either route makes the host switch to its share-back
 * view.
 */
package com.galbedex.sm.module.quesnews.test;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.datapicker.view.CalendarTransform;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.ThirdShareManager;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.paipan.BaZi;
import com.galbedex.comment.paipan.Lunar;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;
import com.galbedex.sm.module.quesnews.ques.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class HoroscopeMixStepTwoFragment extends BaseFragment implements View.OnClickListener {

    TextView informationTv;
    ImageButton inputBtn;
    ImageButton shareBtn;
    LinearLayout contactsLayout;
    LinearLayout wechatLayout;
    LinearLayout qqLayout;
    LinearLayout weiboLayout;

    /**
     * Record owned by the host activity; null until onAttach or setUserVisibleHint obtains it, and
     * reread on each of those calls.
     */
    private SmUserData data;

    @Override
    protected void initViewsAndEvents(View view) {

        informationTv = (TextView) view.findViewById(R.id.horoscope_info);
        inputBtn = (ImageButton) view.findViewById(R.id.horoscope_input_btn);
        shareBtn = (ImageButton) view.findViewById(R.id.horoscope_invitation_btn);
        contactsLayout = (LinearLayout) view.findViewById(R.id.horoscope_share_contacts);
        wechatLayout = (LinearLayout) view.findViewById(R.id.horoscope_share_wechat);
        qqLayout = (LinearLayout) view.findViewById(R.id.horoscope_share_qq);
        weiboLayout = (LinearLayout) view.findViewById(R.id.horoscope_share_weibo);

        inputBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        contactsLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_horoscope_step_two;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only this host supplies the record; attached to any other activity the field stays null
        // and no text is built.
        if (activity instanceof HoroscopeMixInfoEditActivity) {
            if (!activity.isFinishing()) {
                data = ((HoroscopeMixInfoEditActivity) activity).getUserRecodeData();
                if (data != null) {
                    updateUserInfoUi();
                }
            }

        }
    }

    /**
     * 更新用户的信息
     */
    private void updateUserInfoUi(){

        // Stays empty unless birthday2 holds only digits; it is then read as an hour of day, so
        // for example "13" gives index 6 for CalendarTransform.getDiZhiByIndex.
        String branch = "";
        if (!TextUtils.isEmpty(data.getBirthday2()) && TextUtils.isDigitsOnly(data.getBirthday2())){
            int calendarNumber = Integer.valueOf(data.getBirthday2()) / 2;
            branch = CalendarTransform.getDiZhiByIndex(calendarNumber);
        }

        String information = "姓名：" + data.getUsername() + "\n";
        // Any sex value other than 1, including 0, gets the second label.
        information += "性别：" + (data.getSex() == 1 ? "男" : "女") + "\n";

        try {
            // With no birthday1, the text ends after the sex line and no date or cyclic string is
            // added.
            if (!TextUtils.isEmpty(data.getBirthday1())){
                SimpleDateFormat simpDate;
                simpDate = (SimpleDateFormat) DateFormat.getDateInstance();
                simpDate.applyPattern("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                // The parsed date is at midnight, so without a numeric birthday2 the hour stays 0
                // and the index passed to getYearGanZhi below is 0.
                calendar.setTime(simpDate.parse(data.getBirthday1()));
                if (!TextUtils.isEmpty(data.getBirthday2()) && TextUtils.isDigitsOnly(data.getBirthday2())){
                    int hour = Integer.parseInt(data.getBirthday2());
                    calendar.set(Calendar.HOUR_OF_DAY, hour);
                }

                // Type 0 shows the stored string unchanged; any other type converts the parsed
                // solar date to lunar for display.
                if (data.getDatatype() == 0) { //阳历
                    String date = "阳历 " + data.getBirthday1();
                    information += "出生日期：" + date + " " + branch ;
                }else{  //阴历
                    CalendarTransform.Solar solar = new CalendarTransform.Solar();
                    solar.solarYear = calendar.get(Calendar.YEAR);
                    // Calendar.MONTH counts from 0, so one is added, while the Solar fields count
                    // months from 1.
                    solar.solarMonth = calendar.get(Calendar.MONTH) + 1;
                    solar.solarDay = calendar.get(Calendar.DAY_OF_MONTH);
                    CalendarTransform.Lunar lunar = CalendarTransform.solarToLunar(solar);

                    information += "出生日期：阴历 "
                            + lunar.lunarYear + "年"
                            + CalendarTransform.getLunarMonthByNumber(lunar.lunarMonth, lunar.isleap)
                            + CalendarTransform.getLunarDayByNumber(lunar.lunarDay) + " " + branch;
                }

                Lunar lunar = new Lunar(calendar.getTime());
                BaZi baZi = new BaZi(calendar);
                // Hour 13 gives 13/2 = 6; element 3 of the comma-split result is read below, so
                // the string must have at least four parts.
                String[] baziStringArray = baZi.getYearGanZhi(calendar.get(Calendar.HOUR_OF_DAY)/2).split(",");

                String baziString = "您的八字：" + lunar.getCyclicaYear() + " " + lunar.getCyclicaMonth() + " "
                        + lunar.getCyclicaDay() + " "
                        + baziStringArray[3];
                information += "\n" + baziString;
            }

        } catch (ParseException e) {
            // A birthday1 not in yyyy-MM-dd form lands here; the name and sex lines built so far
            // are still set on the view below.
            e.printStackTrace();
        }
        informationTv.setText(information);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes when a pager or similar host makes this page visible, so edits made in another
        // step are shown.
        if (isVisibleToUser && getActivity() instanceof HoroscopeMixInfoEditActivity){
            if (!getActivity().isFinishing()){
                data = ((HoroscopeMixInfoEditActivity) getActivity()).getUserRecodeData();
                if (data != null){
                    updateUserInfoUi();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.horoscope_input_btn) { //输入更多资料
            if (getActivity() instanceof HoroscopeMixInfoEditActivity){
                if (!getActivity().isFinishing()){
                    ((HoroscopeMixInfoEditActivity) getActivity()).toStepThree();
                }
            }
        } else if (id == R.id.horoscope_invitation_btn) { //生成邀请函
            // The share dialog is only created when getActivityByCheck returns true.
            if(getActivityByCheck()){
                SocialShareDialog shareDialog = new SocialShareDialog(getActivity());
                shareDialog.setOnShareItemClickListener(new SocialShareDialog.OnShareItemClickListener() {
                    @Override
                    public void onClick(@Nullable SmShare smShare, SHARE_MEDIA shareMedia) {
                        // Passes the field, so the share uses whatever record was last read from
                        // the host.
                        getHoroscopeShareToFriendContent(data, shareMedia);
                    }
                }).show();
            }
        } else if (id == R.id.horoscope_share_contacts) { //通讯录
            Intent contactsIntent = new Intent(getContext(), HoroscopeFriendsActivity.class);
            // Each channel row sends its own code (contacts 0, WeChat 1, QQ 2, Weibo 3) with the
            // same serialized record and request code 10110, which onActivityResult matches.
            contactsIntent.putExtra("invite_friend", 0);
            contactsIntent.putExtra("data", GsonSingleton.getInstance().toJson(data));
            startActivityForResult(contactsIntent, 10110);
        } else if (id == R.id.horoscope_share_wechat) { //微信
            Intent wechatIntent = new Intent(getContext(), HoroscopeFriendsActivity.class);
            wechatIntent.putExtra("invite_friend", 1);
            wechatIntent.putExtra("data", GsonSingleton.getInstance().toJson(data));
            startActivityForResult(wechatIntent, 10110);
        } else if (id == R.id.horoscope_share_qq) { //QQ
            Intent qqIntent = new Intent(getContext(), HoroscopeFriendsActivity.class);
            qqIntent.putExtra("invite_friend", 2);
            qqIntent.putExtra("data", GsonSingleton.getInstance().toJson(data));
            startActivityForResult(qqIntent, 10110);
        } else if (id == R.id.horoscope_share_weibo) { //微博
            Intent weiboIntent = new Intent(getContext(), HoroscopeFriendsActivity.class);
            weiboIntent.putExtra("invite_friend", 3);
            weiboIntent.putExtra("data", GsonSingleton.getInstance().toJson(data));
            startActivityForResult(weiboIntent, 10110);
        }
    }

    /**
     * 获取要分享给朋友的内容
     *
     * @param data          用户资料
     * @param shareMedia    分享渠道
     */
    private void getHoroscopeShareToFriendContent(final SmUserData data, final SHARE_MEDIA shareMedia){

        // 短信及其他渠道的 shareKind 为 0
        int shareKind = 0;
        if (shareMedia == SHARE_MEDIA.WEIXIN || shareMedia == SHARE_MEDIA.WEIXIN_CIRCLE){
            // WeChat and WeChat Moments share kind 1, QQ and Qzone share kind 2, Sina gets 3; SMS
            // and any unlisted channel keep the default 0.
            shareKind = 1;
        }else if (shareMedia == SHARE_MEDIA.QQ || shareMedia == SHARE_MEDIA.QZONE){
            shareKind = 2;
        }else if (shareMedia == SHARE_MEDIA.SINA){
            shareKind = 3;
        }else if(shareMedia == SHARE_MEDIA.SMS){
            shareKind = 0;
        }


        // Sends the login user's id and head image URL with the record's name, birth fields and
        // sex; the result drives the actual third-party share below.
        QuesNewsRouter.getService().getShareInfo(getLoginUser().getUserId(), shareKind, data.getUsername(), data.getBirthday1(),
                data.getBirthday2(), data.getSex(), HttpStringUtil.getImageRealUrl(getLoginUser().getUserHeadUrl()), null, null, new ResultUICallback<SmShare>(this, true, false){
                    @Override
                    public void onNext(final SmShare smShare) {
                        super.onNext(smShare);

                        // The fragment may have been detached while the request ran, and every
                        // later step needs the activity.
                        if (getActivity() == null){
                            return;
                        }

                        // The share only runs after WRITE_EXTERNAL_STORAGE is granted.
                        PermissionUtil.checkAndRequestPermissions(getActivity(), new PermissionUtil.SimpleOnPermissionRequestCallback() {

                            @Override
                            public void onSuccess() {
                                ThirdShareManager.share(getActivity(), smShare, null, shareMedia, new ThirdShareManager.OnShareResultListener() {

                                    @Override
                                    public void onSuccess(SHARE_MEDIA share_media) {
                                        // On success the host moves to the same share-back view
                                        // that onActivityResult opens.
                                        if (getActivity() instanceof HoroscopeMixInfoEditActivity){
                                            if (!getActivity().isFinishing()){
                                                ((HoroscopeMixInfoEditActivity) getActivity()).toShareBackView();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable) {
                                        // Failures are only reported with a short toast; the page
                                        // stays as it is.
                                        Toast.makeText(getContext(), throwable.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        },Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the 10110 request from the four channel rows, ending with RESULT_OK, moves the host
        // on.
        if (requestCode == 10110 && resultCode == Activity.RESULT_OK){
            if (getActivityByCheck()){
                if (getActivity() instanceof HoroscopeMixInfoEditActivity){
                    ((HoroscopeMixInfoEditActivity) getActivity()).toShareBackView();
                }
            }
        }
    }
}
