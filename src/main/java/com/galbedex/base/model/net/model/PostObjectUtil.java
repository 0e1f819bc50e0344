/*
 * Implements each PostObject request as an OkHttp form POST to a path under NetConfig.GET_URL_NEW,
 * passed with the caller's Callback to SmHttpClient.executePost. returnUserSystem is the
 * exception: it fills a UserSystem without sending anything. The payment methods follow one
 * pattern: fixed money, gold and freegold fields first, then optional fields added only when they
 * are set. The class holds no fields, and each method builds its own URL and body, so calls can
 * come in any order.
 */
package com.galbedex.base.model.net.model;

import android.content.Context;
import android.text.TextUtils;

import com.galbedex.base.config.NetConfig;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.impl.PostObject;
import com.galbedex.base.util.ConstellationUtil;
import com.galbedex.sm.db.entity.SmMingshu;
import com.galbedex.sm.db.entity.UserSystem;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;

public class PostObjectUtil implements PostObject {
    @Override
    public void getZfbPay(Context mContext, long appuserId, int money, int gold, int freegold, String buqiandate,
                         int paytestid, String lid, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "and_clt_zfbPay.html?doAction=getZfbPay";
        // addEncoded tells OkHttp that the name and value are already form-encoded, so they are
        // sent unescaped. The numeric fields hold only digits and a minus sign, but buqiandate and
        // lid are posted exactly as passed.
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("appuserId", appuserId+"")
                .addEncoded("money", money+"")
                .addEncoded("gold", gold+"")
                .addEncoded("freegold", freegold+"");
        // TextUtils.isEmpty treats null and "" alike, so either one leaves buqiandate out of the
        // form.
        if (!TextUtils.isEmpty(buqiandate))
            builder.addEncoded("buqiandate", buqiandate+"");
        // A paytestid of 0 sends no field; any other value, including a negative one, is posted.
        if (paytestid != 0)
            builder.addEncoded("paytestid", paytestid+"");
        if (!TextUtils.isEmpty(lid))
            builder.addEncoded("lid", lid);
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }

    @Override
    public void getWeiXinPay(Context mContext, long appuserId, int money, int gold, int freegold, String buqiandate,
                             int paytestid, String lid, Callback baseNetCallback) {
        // Same fields and optional-field rules as getZfbPay; only the endpoint differs.
        String url = NetConfig.GET_URL_NEW + "and_clt_weiXinPay.html?doAction=getWeiXinPay";
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("appuserId", appuserId+"")
                .addEncoded("money", money+"")
                .addEncoded("gold", gold+"")
                .addEncoded("freegold", freegold+"");
        if (!TextUtils.isEmpty(buqiandate))
            builder.addEncoded("buqiandate", buqiandate+"");
        if (paytestid != 0)
            builder.addEncoded("paytestid", paytestid+"");
        if (!TextUtils.isEmpty(lid))
            builder.addEncoded("lid", lid);
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }

    @Override
    public void getWeiXinPay_bzsm(Context mContext, long appuserId, int money, int gold, int freegold, String buqiandate,
                                  int paytestid, String lid, Callback baseNetCallback) {
        // Same form as getWeiXinPay, posted to a different path.
        String url = NetConfig.GET_URL_NEW + "bzsmpay/getweixin.html";
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("appuserId", appuserId+"")
                .addEncoded("money", money+"")
                .addEncoded("gold", gold+"")
                .addEncoded("freegold", freegold+"");
        if (!TextUtils.isEmpty(buqiandate))
            builder.addEncoded("buqiandate", buqiandate+"");
        if (paytestid != 0)
            builder.addEncoded("paytestid", paytestid+"");
        if (!TextUtils.isEmpty(lid))
            builder.addEncoded("lid", lid);
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }

    @Override
    public void prepaidlist(Context mContext, long appuserId, int kind, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "common/goldlist.html";
        // NetConfig.prepaidlist is posted through addEncoded exactly as it is stored, next to the
        // user id and kind.
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("appuserId", appuserId+"")
                .addEncoded("kind", kind+"")
                .addEncoded("prepaidlist", NetConfig.prepaidlist);
        // debug=1 goes out on every call. Unlike addEncoded, add lets OkHttp escape the value.
        builder.add("debug","1");
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }

    @Override
    public void getFenteNix(Context mContext, long appuserId, int money, int gold, int freegold, String buqiandate,
                           int paytestid, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "fentenix/gettransid.html";
        // clientType is fixed at 1 and paykind at 5 on every call, and this form has no lid field.
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("appuserId", appuserId+"")
                .addEncoded("money", money+"")
                .addEncoded("freegold", freegold+"")
                .addEncoded("clientType", 1+"")
                .addEncoded("gold", gold+"")
                .addEncoded("paykind", 5+"");
        // Only null is filtered here. An empty buqiandate is still sent as an empty field, whereas
        // the other payment methods skip it.
        if (buqiandate != null)
            builder.addEncoded("buqiandate", buqiandate+"");
        if (paytestid != 0)
            builder.addEncoded("paytestid", paytestid+"");
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }

    @Override
    public void addmingshu(UserSystem mUserSystem, SmMingshu mSmMingshu, Context mContext, Callback baseNetCallback) {
        String url = NetConfig.GET_URL_NEW + "mingshu/update.html";
        // Both objects must be non-null, or the getter calls throw NullPointerException. Each
        // value is joined with "", so a null getter result is posted as the text "null" instead of
        // reaching addEncoded as null.
        FormBody.Builder builder = new FormBody.Builder()
                .addEncoded("uid", mUserSystem.getUserId() + "")
                .addEncoded("un", mSmMingshu.getUsername() + "")
                .addEncoded("sex", mSmMingshu.getSex() + "")
                .addEncoded("bd", "" + mSmMingshu.getBirthday())
                .addEncoded("addr", mSmMingshu.getAddress() + "")
                .addEncoded("place", mSmMingshu.getPlace() + "")
                .addEncoded("qq", mSmMingshu.getQq() + "")
                .addEncoded("phone", mSmMingshu.getPhone() + "");
        SmHttpClient.executePost(url, builder.build(), baseNetCallback);
    }


    @Override
    public void deleteMessage(long userId, int messageId, Callback callback) {
        // Deletes one message: userid names its owner and mid the message.
        String url = NetConfig.GET_URL_NEW + "appuser/dmsg";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userid", String.valueOf(userId));
        builder.add("mid", String.valueOf(messageId));
        SmHttpClient.executePost(url, builder.build(), callback);

    }

    @Override
    public void maskHasReadMessage(long userId, int messageId, Callback callback) {
        // Sends the same two fields as deleteMessage, to the path that marks one message as read.
        String url = NetConfig.GET_URL_NEW + "appuser/updatemsg";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userid", String.valueOf(userId));
        builder.add("mid", String.valueOf(messageId));
        SmHttpClient.executePost(url, builder.build(), callback);
    }


    @Override
    public void maskSystemMessagesHeadRead(long userId, Callback callback) {
        // No message id is sent, so the request names only the user.
        String url = NetConfig.GET_URL_NEW + "appuser/updatesysmsg";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userid", String.valueOf(userId));
        SmHttpClient.executePost(url, builder.build(), callback);
    }


    @Override
    public void maskMyMessagesHeadRead(long userId, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "appuser/updatemymsg";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userid", String.valueOf(userId));
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public void addShareGold(long userId, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "share/addsharegold.html";
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("userid", String.valueOf(userId));
        SmHttpClient.executePost(url, builder.build(), callback);

    }

    @Override
    public void postCrashLog(String mob, String scode, String uid, String content, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "error/uploadlog";
        FormBody.Builder builder = new FormBody.Builder();
        // String.valueOf on a null String returns "null", so a missing argument is posted as that
        // text instead of a null reaching FormBody.add.
        builder.add("mob", String.valueOf(mob));
        builder.add("scode", String.valueOf(scode));
        builder.add("uid", String.valueOf(uid));
        builder.add("content", String.valueOf(content));
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public void postPayTestData(long appuserId, Map<String,String> map, Callback callback) {
        String url = NetConfig.GET_URL_NEW + "newselftest/commitpaytest";
        FormBody.Builder builder = new FormBody.Builder();
        // uid is added first. FormBody keeps repeated names, so a map key of uid adds a second uid
        // field rather than replacing this one.
        builder.add("uid", String.valueOf(appuserId));
        // map must be non-null. Each entry becomes one field, in the map's own iteration order.
        for (String key :
                map.keySet()) {
            builder.add(key,map.get(key));
        }
        SmHttpClient.executePost(url, builder.build(), callback);
    }

    @Override
    public UserSystem returnUserSystem(String userName, String userHeadUrl, String regCode,
                                       String smsCode,
                                       int sex, int birthday_y, int birthday_m, int birthday_d,
                                       String city, String address, String motto,
                                       long latitude, long longitude) {
        // Builds the object locally with no request. A null or empty string leaves the matching
        // field unset, so it keeps whatever value the UserSystem constructor gives it.
        UserSystem us = new UserSystem();
        if (userName != null && !"".equals(userName))
            us.setUserName(userName);
        if (userHeadUrl != null && !"".equals(userHeadUrl))
            us.setUserHeadUrl(userHeadUrl);
        // smsCode is stored as frame of mind, but a non-empty motto later overwrites it. smsCode
        // therefore survives only when motto is null or empty.
        if (smsCode != null && !"".equals(smsCode))
            us.setFrameOfMind(smsCode);
        // sex is always copied, including 0.
        us.setSex(sex);
        // Builds yyyy-MM-dd with month and day padded to two digits. For example, 1990, 5, 3 gives
        // "1990-05-03" and 1990, 12, 25 gives "1990-12-25". A zero month or day leaves that part
        // out. A zero year leaves the birthday null.
        String birthday = null;
        if (birthday_y > 0)
            birthday = birthday_y + "-";
        if (birthday != null && birthday_m > 0) {
            if (birthday_m < 10)
                birthday += "0" + birthday_m + "-";
            else
                birthday += birthday_m + "-";
        }
        if (birthday != null && birthday_d > 0) {
            if (birthday_d < 10)
                birthday += "0" + birthday_d;
            else
                birthday += birthday_d;
        }
        us.setBirthday(birthday);
        if (city != null && !"".equals(city))
            us.setCity(city);
        // The constellation needs only the month and day, so it is set even when a zero year
        // leaves the birthday null. For example, 0, 5, 3 gives a null birthday but still calls
        // JudgeByTime(5, 3).
        if (birthday_m > 0 && birthday_d > 0)
            us.setConstellation(ConstellationUtil.JudgeByTime(birthday_m, birthday_d));
        // The address argument is stored through setLoginName.
        if (address != null && !"".equals(address))
            us.setLoginName(address);
        if (motto != null && !"".equals(motto))
            us.setFrameOfMind(motto);
        // String.valueOf of a long is never null or empty, so only the zero test decides; a
        // latitude of exactly 0 is left unset. The same holds for longitude below.
        if (latitude != 0 && String.valueOf(latitude) != null && !"".equals(String
                .valueOf(latitude)))
            us.setLatitude(latitude);
        if (longitude != 0 && String.valueOf(longitude) != null && !"".equals
                (String.valueOf(longitude)))
            us.setLongitude(longitude);
        return us;
    }
}
