/*
 * Shows the logged-in user's profile and lets each field be edited, either here through pickers
 * and dialogs or in a separate screen opened with request code 1011. initViewsAndEvents injects
 * the routed isPerfectInfo string, wires every row to onClick and fills the views through
 * initData, which onResume and onActivityResult also call. In-place edits change the UserSystem
 * held in us and go through startToSendAll, which posts it to the server and, on success, caches
 * it in UserDataManager and redraws. A picked or taken photo arrives in onGetPhoto, is uploaded
 * first, and its returned URL is then saved the same way.
 */
package com.galbedex.sm.ui.views.info;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jalvatra.datapicker.view.CityPickerDialogBuilder;
import com.jalvatra.datapicker.view.DataPickerDialog;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.model.net.callback.SimpleSubscriber;
import com.galbedex.base.util.Formater;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.photo.CropOptions;
import com.galbedex.base.views.widget.dialog.GoldAwardDialog;
import com.galbedex.base.views.widget.dialog.SmDialogFragment;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.views.login.LoginActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 
 * 完善信息界面
 */
public class InitDataActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled from the route's query string by the generated injector when Router.injectParams
     * runs, then parsed into isPerfectInfo.
     */
    @InjectParam(key = "isPerfectInfo")
    String perStr;
    //完善信息页
    private int isPerfectInfo = 0;
    Button commitBtn;
    TextView userMood,userEmail,userPhone,setuserCity,setuserBirthday,setuserBoy,setuserUseridTv,username;

    /**
     * The user being shown and edited; initData and onResume replace it with getLoginUser(), and
     * the pickers change it directly before each save.
     */
    private UserSystem us;
    ImageView userHeadImg;

    /**
     * Built lazily on the first avatar menu choice and then reused: a square 1:1 crop with 500x500
     * output, using the library's own crop.
     */
    private CropOptions cropOptions;
    /**
     * The gravity the signature view has in the layout, captured once so initData can undo the end
     * alignment it applies to long signatures.
     */
    private int moodGravity;
    @Override
    protected void beforeSetContentView() {
        // Turns on photo-taking support in the base class before the layout is set; the avatar
        // menu later relies on getTakePhotoHandler().
        setNeedTakePhoto(true);
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before perStr is parsed further down, since injection is what fills perStr.
        Router.injectParams(this);
        commitBtn = (Button) findViewById(R.id.commit_btn);
        userMood = (TextView) findViewById(R.id.user_mood);
        userEmail = (TextView) findViewById(R.id.user_email);
        userPhone = (TextView) findViewById(R.id.user_phone);
        setuserCity = (TextView) findViewById(R.id.setuser_city);
        setuserBirthday = (TextView) findViewById(R.id.setuser_birthday);
        setuserBoy = (TextView) findViewById(R.id.setuser_boy);
        setuserUseridTv = (TextView) findViewById(R.id.setuser_userid_tv);
        username = (TextView) findViewById(R.id.username);
        userHeadImg = (ImageView) findViewById(R.id.user_head_img);
        // Captured before initData runs, because initData may change the gravity.
        moodGravity = userMood.getGravity();

        findViewById(R.id.init_head_layout).setOnClickListener(this);
        findViewById(R.id.init_birthday_layout).setOnClickListener(this);
        findViewById(R.id.init_city_layout).setOnClickListener(this);
        findViewById(R.id.init_email_layout).setOnClickListener(this);
        findViewById(R.id.init_name_layout).setOnClickListener(this);
        findViewById(R.id.init_note_layout).setOnClickListener(this);
        findViewById(R.id.init_phone_layout).setOnClickListener(this);
        findViewById(R.id.init_sex_layout).setOnClickListener(this);
        findViewById(R.id.commit_btn).setOnClickListener(this);

        setToolBarTitle("个人信息");

        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Turns the routed string into the flag forwarded to child screens and required by
        // checkIsPerfectInfo, with 0 as the fallback value.
        isPerfectInfo = StringUtil.integerValueOf(perStr,0);

        initData();
    }

    private void initData(){
        // Without a logged-in user, this opens login and closes the screen; because initData also
        // runs from onResume and onActivityResult, the guard covers those paths too.
        if (getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }
        us = getLoginUser();

        ImageLoader.getInstance().loadCircle(this, HttpStringUtil.getImageRealUrl(us.getUserHeadUrl()),
            userHeadImg, R.drawable.icon_head_circle_default);

        username.setText(us.getUserName());
        // The displayed ID is the numeric user ID prefixed with "sm".
        setuserUseridTv.setText("sm" + us.getUserId());
        // Sex 1 is shown as male; any other value, including 0, is shown as female.
        setuserBoy.setText(us.getSex() == 1 ? "男" : "女");

        if (!TextUtils.isEmpty(us.getBirthday())) {
            setuserBirthday.setText(us.getBirthday());
        } else {
            // An empty field shows a placeholder prompt tinted with the hint color across the
            // whole string; the same pattern repeats for city, signature, phone and email.
            SpannableString ss = new SpannableString("选择出生日期");

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.test_type_name_color));

            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setuserBirthday.setText(ss);
        }

        if (!TextUtils.isEmpty(us.getCity())) {
            setuserCity.setText(us.getCity());
        } else {
            SpannableString ss = new SpannableString("选择出生地点");

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.test_type_name_color));

            ss.setSpan(colorSpan, 0, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            setuserCity.setText(ss);
        }



        // Reset first, so that when a long signature is replaced by a short or empty one the view
        // returns to its layout alignment.
        userMood.setGravity(moodGravity);
        if (!TextUtils.isEmpty(us.getFrameOfMind())) {
            userMood.setText(us.getFrameOfMind());

            // For example, a signature of 13 characters after trimming is end-aligned, while one
            // of 12 keeps the layout gravity.
            if (us.getFrameOfMind().trim().length() > 12) {
                userMood.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            }
        } else {
            SpannableString ss1 = new SpannableString("添加个性签名");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.test_type_name_color));
            ss1.setSpan(colorSpan, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            userMood.setText(ss1);
        }

        String phone = us.getTelephone();
        if (!TextUtils.isEmpty(phone)) {
            userPhone.setText(phone);
        } else {
            SpannableString ss1 = new SpannableString("绑定手机");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.test_type_name_color));
            ss1.setSpan(colorSpan, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            userPhone.setText(ss1);
        }

        String email = us.getEmail();
        if (!TextUtils.isEmpty(email)) {
            userEmail.setText(email);
        } else {
            SpannableString ss1 = new SpannableString("添加邮箱");
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ScreenUtils.getColorFromRes(this, R.color.test_type_name_color));
            ss1.setSpan(colorSpan, 0, ss1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            userEmail.setText(ss1);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_init_data;
    }

    @Override
    public void onClick(View v) {
        // Email, nickname, signature and phone open other screens with request code 1011, so
        // returning from them refreshes through onActivityResult; birthday, city, sex and avatar
        // are edited here and saved at once.
        switch (v.getId()) {
            case R.id.init_birthday_layout://出生日期

                createBirthDialog();

                break;
            case R.id.init_city_layout://出生地点

                new CityPickerDialogBuilder(this)
                        .setTitle("选择出生城市")
                        .setOnCitySelectListener(new DataPickerDialog.OnDataSelectListener() {
                            @Override
                            public void onSelected(String result, int... selectedIds) {
                                // An empty selection leaves the user unchanged and sends nothing.
                                if (!TextUtils.isEmpty(result)) {
                                    us.setCity(result);
                                    startToSendAll(us);
                                }
                            }
                        })
                        .create()
                        .show();

                break;
            case R.id.init_email_layout://邮箱
                // Forwards the flag as a query parameter, which the target screen's injector reads
                // into its string perStr.
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_EMAIL + "?isPerfectInfo=" + isPerfectInfo, 1011);
                break;
            case R.id.init_head_layout://头像

                createAlertDialog();
                break;
            case R.id.init_name_layout://昵称

                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_NICKNAME + "?isPerfectInfo=" + isPerfectInfo, 1011);
                break;
            case R.id.init_note_layout://个性签名
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_NOTE + "?isPerfectInfo=" + isPerfectInfo, 1011);
                break;
            case R.id.init_phone_layout://手机号码

                // The title depends on whether a phone is already bound; both values are encoded
                // into the route's query string by getQueryString.
                String title = TextUtils.isEmpty(us.getTelephone()) ? "验证手机" : "修改绑定手机";
                Map<String, String> map = new HashMap<String, String>();
                map.put("isPerfectInfo", String.valueOf(isPerfectInfo));
                map.put("title", title);
                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_BINDPHONE + "?" + ActivityRouter.getQueryString(map), 1011);
                break;
            case R.id.init_sex_layout://性别

                new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("选择性别")
                    .setItems(new String[]{"男", "女"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Menu index 0 (男) maps to sex 1 and index 1 (女) maps to 2, matching
                            // the display rule in initData.
                            us.setSex(which == 0 ? 1 : 2);
                            startToSendAll(us);
                        }
                    }).show();

                break;

            // Despite its id, this button logs the user out after a confirmation dialog.
            case R.id.commit_btn://退出登录
                SmDialogFragment.obtain(this)
                        .setTitle("退出登录")
                        .setMessage("您确定要注销当前帐号吗？")
                        .setPositiveButton("确定", new SmDialogFragment.OnClickListener() {
                            @Override
                            public void onClick(SmDialogFragment fragment, int which) {
                                fragment.dismiss();
                                // Starts the logout service, then opens LoginActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP, so if LoginActivity is already in the
                                // task, the activities above it are closed.
                                BaseConfig.startLogoutService(InitDataActivity.this);

                                Intent intent = new Intent(InitDataActivity.this, LoginActivity.class);
                                intent.putExtra("i", 0);
                                intent.putExtra("IsToMain", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }).show();
                break;
        }
    }

    /**
     * Stores the picker's formatted time string as the birthday exactly as given and saves at
     * once; the int array and showTime flag are not used.
     */
    private void createBirthDialog() {
        new DateTimePickerDialog.Builder(this)
                .setOnTimeListener(new DateTimePickerDialog.OnTimeSelectListener() {
                    @Override
                    public void onTime(int[] date, String time, boolean showTime) {
                        us.setBirthday(time);
                        startToSendAll(us);
                    }
                }).create().show();
    }

    /**
     * Menu index 0 shows the current avatar enlarged, 1 picks a gallery image and crops it, and 2
     * takes a photo and crops it; cropped results come back through onGetPhoto.
     */
    public void createAlertDialog() {

        new android.app.AlertDialog.Builder(this).setItems(new String[]{"查看大图", "选择本地照片", "拍照"},
                new android.app.AlertDialog.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if(cropOptions == null){
                            cropOptions = new CropOptions.Builder()
                                    .setWithOwnCrop(true)
                                    .setAspectX(1)//边框的比例
                                    .setAspectY(1)
                                    .setOutputX(500)//宽度
                                    .setOutputY(500)//高度
                                    .create();
                        }
                        switch (which) {
                        case 0:
                            // With no avatar URL there is nothing to show, so a toast asks the
                            // user to add one.
                            if (TextUtils.isEmpty(us.getUserHeadUrl())) {
                                Toast.makeText(InitDataActivity.this, "快来添加您的头像吧", Toast.LENGTH_SHORT).show();
                            } else {
                                TakePhotoUtil.openImagesShower(InitDataActivity.this, new String[]{HttpStringUtil.getImageRealUrl(us.getUserHeadUrl())}, 0);
                            }

                            break;
                        case 1:
                            TakePhotoUtil.pickImageAndCrop(InitDataActivity.this, getTakePhotoHandler().getTakePhoto(),cropOptions);
                            break;
                        case 2:
                            TakePhotoUtil.takePhotoAndCrop(InitDataActivity.this, getTakePhotoHandler().getTakePhoto(),cropOptions);
                            break;
                        }
                    }
                }).show();
    }

    /**
     * 提交用户信息到服务器，手机号不随之提交
     */
    private void startToSendAll(UserSystem us) {

        // Completeness is computed before the phone is cleared below, so a bound phone still
        // counts even though it is not sent.
        us.setPerfectInfo(checkIsPerfectInfo() ? 1 : 0);

        // The password is cleared on us itself, so it stays null on this object after the call.
        us.setPassword(null);

        // The phone is kept out of the request by nulling it while the post is issued, and it is
        // put back once postUserSaveToServer returns.
        String phone = us.getTelephone();
        us.setTelephone(null);

        HttpManager.getPostModelImpl().postUserSaveToServer(us, new ResultUICallback<ReturnJson>(this, true) {
            @Override
            public void onNext(ReturnJson returnJson) {
                super.onNext(returnJson);
                // Stores the edited user as the cached login user so that other screens read the
                // new values.
                UserDataManager.getInstance().setUserSystem(us);

                String message = returnJson.getContent();
                // A server message containing "完善" shows the coin reward dialog; any other message
                // is shown as a toast.
                if (message.contains("完善")) {
                    GoldAwardDialog goldAwardDialog = new GoldAwardDialog(InitDataActivity.this);
                    goldAwardDialog.setTitle("完善个人信息领取金币");
                    goldAwardDialog.setMessage(message);
                    goldAwardDialog.setButtonListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    goldAwardDialog.show();
                } else {
                    SmToast.showToast(InitDataActivity.this, message);
                }
                // Tells other components that the user info changed, then redraws this screen from
                // us.
                UserDataManager.sendUserInfoChangeBroadcast(InitDataActivity.this);

                //刷新界面
                initData();
            }

        });

        us.setTelephone(phone);
    }

    /**
     * 检查是否已完善所有信息
     */
    private boolean checkIsPerfectInfo() {
        // Returns true only when birthday, city, email and avatar are non-empty, the trimmed phone
        // is non-empty and all digits, and isPerfectInfo is 1. For example, with every field
        // filled but a flag of 0, the result is false and perfectInfo is sent as 0.
        if (TextUtils.isEmpty(us.getBirthday())) {
            return false;
        }

        if (TextUtils.isEmpty(us.getCity())) {
            return false;
        }

        if (TextUtils.isEmpty(us.getEmail())) {
            return false;
        }

        // A phone such as "138 0000" fails because the inner space survives trimming and is not a
        // digit.
        if (TextUtils.isEmpty(us.getTelephone()) || (!TextUtils.isDigitsOnly(us.getTelephone().trim()))) {
            return false;
        }

        if (TextUtils.isEmpty(us.getUserHeadUrl())) {
            return false;
        }

        if (isPerfectInfo == 1) {
            return true;
        }

        return false;
    }

    @Override
    public void onGetPhoto(List<String> paths) {
        // An empty list means nothing was picked; otherwise only the first path is used.
        if(paths.isEmpty()){
            return;
        }
        String photoPath = paths.get(0);

        // Shows the local picture right away, before the upload finishes.
        ImageLoader.getInstance().loadCircle(this, photoPath, userHeadImg, R.drawable.icon_head_circle_default);

        if (!TextUtils.isEmpty(photoPath)) {
            // The upload is named "cli_a_", then a short timestamp of now, a random number from 0
            // to 999, and ".jpg".
            SmHttpClient.uploadFileToServerOriginal(photoPath, "cli_a_" + Formater.formatAsTimeShort(new Date())
                    + new Random().nextInt(1000) + ".jpg", us, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp runs callbacks on a worker thread, so the toast is posted to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SmToast.showToast(InitDataActivity.this, "修改头像失败");
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // The response body text is taken as the new avatar URL; string() reads
                        // the body fully and closes it.
                        final String headUrl = response.body().string();

                        // Like the failure branches, this runs through runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                us.setUserHeadUrl(headUrl);
                                startToSendAll(us);
                            }
                        });
                    } else {
                        // The body is closed here because this branch never reads it.
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SmToast.showToast(InitDataActivity.this, "修改头像失败");
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the user on every resume so that changes made on other screens appear.
        us = getLoginUser();
        // 初始化界面
        initData();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011) {//修改了数据刷新数据
            // Runs initData on the main thread through a single-item Observable. Any result code
            // for request 1011 triggers the refresh, including a cancel.
            Observable.just(false).throttleFirst(500, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    initData();
                }
            });
        }
    }
}
