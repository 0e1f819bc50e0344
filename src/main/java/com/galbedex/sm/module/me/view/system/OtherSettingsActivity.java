/*
 * Main settings screen that wires rows for cache size and cleanup, the float entry, customer
 * service, about, downloads, auto-start and notification settings, and an auto-update switch. Two
 * rows appear only under conditions: master settings for users whose appraise type is 1, and
 * developer options when the version name contains "debug". Four rows share the activity's
 * onClick, which branches on the view id, and the rest get listeners in small helper methods. The
 * cache size is computed in the background by initData and written into cacheTv; cleaning deletes
 * files, resets the label and empties the stored screen adverts. onResume re-runs showPray so the
 * float label matches the current setting on return.
 */
package com.galbedex.sm.module.me.view.system;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.cacheproviders.SmDataProvider;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.me.R;

import java.sql.SQLException;
import java.util.Map;

/**
 * Serves as the click listener for ll_cache, ll_float, service_about and ll_about.
 */
public class OtherSettingsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public int getLayoutId() {
        return R.layout.activity_other_settings;
    }

    /**
     * Filled on the background thread by initData; only its "size" and "type" entries are read.
     */
    private Map<String, String> sizeMap;
    /**
     * Written both by the size calculation and by the cleanup callback.
     */
    private TextView cacheTv;

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("设置");

        findViewById(R.id.ll_cache).setOnClickListener(this);
        findViewById(R.id.ll_float).setOnClickListener(this);
        cacheTv = (TextView) findViewById(R.id.ll_cache_tv);

        findViewById(R.id.service_about).setOnClickListener(this);
        findViewById(R.id.ll_about).setOnClickListener(this);


        SwitchCompat updateSw = (SwitchCompat) findViewById(R.id.update_sw);
        // Each change writes straight into the user setting, with no confirmation or network call.
        updateSw.setChecked(UserDataManager.getInstance().getUserSetting().isAutoUpdate());
        updateSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                UserDataManager.getInstance().getUserSetting().setAutoUpdate(compoundButton.isChecked());
            }
        });

        /**设置大师功能界面*/
        masterSetting();

        // Also called from onResume, so the float row is refreshed every time the screen returns.
        showPray();
        bgServiceOpen();
        downloadView();
        notificationSettingOpen();

        String appVersionName = AppUtil.getAppVersionName(this);
        // Same runtime check as on the developer screen: the row is visible and opens
        // DevSettingActivity only when the version name contains "debug".
        if (!TextUtils.isEmpty(appVersionName) && appVersionName.contains("debug")) {
            findViewById(R.id.ll_dev_test).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dev_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OtherSettingsActivity.this, DevSettingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.ll_dev_test).setVisibility(View.GONE);
        }
        // Runs after cacheTv is looked up, because its callback writes into that view.
        initData();
    }

    private void downloadView() {
        findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the download task screen through ActivityRouter.
                ActivityRouter.startActivity(OtherSettingsActivity.this,
                        ActivityRouterConfig.ACTIVITY_DOWNLOAD_TASK, 0);

            }
        });
    }

    /**
     * 通知设置
     */
    private void notificationSettingOpen() {
        findViewById(R.id.ll_notify_Service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openNotificationSetting(OtherSettingsActivity.this);
            }
        });
    }

    /**
     * 打开自启动设置
     */
    private void bgServiceOpen() {
        findViewById(R.id.ll_bg_Service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.openAutoStartSetting(OtherSettingsActivity.this);
            }
        });
    }

    /**
     * 大师功能
     */
    private void masterSetting() {
        UserSystem us = getLoginUser();
        // Shown only for a logged-in user whose appraise type is 1; no user or any other value
        // hides the row.
        if (us != null && us.getAppraiseType() == 1) {
            findViewById(R.id.ll_master_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_master_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OtherSettingsActivity.this, MasterSettingActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            findViewById(R.id.ll_master_layout).setVisibility(View.GONE);
        }
    }

    private void showPray() {
        FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
        // The float row and its divider show only when a FloatJson exists with a non-empty
        // getGodurl value; the tip then reads 已开启 (on) or 未开启 (off) from the user setting.
        if (floatJson != null && !TextUtils.isEmpty(floatJson.getGodurl())) {
            findViewById(R.id.ll_float).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_float_line).setVisibility(View.VISIBLE);
            TextView temp = (TextView) findViewById(R.id.other_setting_float_tip);
            if (UserDataManager.getInstance().getUserSetting().isFloat()) {
                temp.setText("已开启");
            } else {
                temp.setText("未开启");
            }
        } else {
            findViewById(R.id.ll_float).setVisibility(View.GONE);
            findViewById(R.id.ll_float_line).setVisibility(View.GONE);
        }
    }

    private void initData() {
        // RxAsyncHandler splits the work: doSomethingBackground builds the text away from the UI
        // and its return value reaches onNext, which sets the label.
        new RxAsyncHandler<String>() {

            @Override
            public String doSomethingBackground() {
                //后台计算缓存大小
                sizeMap = SmDataProvider.getInstance().getAllFilesSize(OtherSettingsActivity.this);

                // Joins the two entries with a space; for example, size "12.5" and type "M" give
                // "12.5 M".
                return sizeMap.get("size") + " " + sizeMap.get("type");
            }

            @Override
            public void onNext(String s) {
                cacheTv.setText(s);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_about) {
            startActivity(new Intent(this, AboutUsActivity.class));

        } else if (i == R.id.service_about) {
            // Two choices: position 0 opens external customer service through ActivityRouter, and
            // any other position starts an in-app private conversation with a fixed id and the
            // title 客服.
            new AlertDialog.Builder(this).setTitle("呼叫客服")
                    .setItems(new String[]{"转往QQ客服", "应用内客服"}, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int position) {
                            dialogInterface.dismiss();
                            if (position == 0) {
                                ActivityRouter.openQQCustom(OtherSettingsActivity.this);
                            } else {
                                RongImManager.getInstance().startPrivateConversation(OtherSettingsActivity.this, "542938", "客服");
                            }
                        }
                    }).show();

        } else if (i == R.id.ll_cache) {
            // Cleanup needs confirmation; only the 清理 (clean) button starts it.
            new SmDefaultDialog.Builder(this).setMessage("应用缓存包括图片、音频、数据等，是否要清理应用缓存？").setPositiveButton("清理", new SmDefaultDialog.OnClickListener() {
                @Override
                public void onClick(Dialog dialog, int which) {
                    dialog.dismiss();
                    // The Runnable passed to deleteFiles resets the label to "0M" and then clears
                    // every stored SmScreenAdvert row.
                    SmDataProvider.getInstance().deleteFiles(OtherSettingsActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            cacheTv.setText("0M");
                            try {
                                // A short-lived session: finally releases the helper even if
                                // deleteAll throws, and an SQLException from opening or deleting
                                // is only printed.
                                DBCommonSession<SmScreenAdvert> advertDBCommonSession = new DBCommonSession<>(OtherSettingsActivity.this, SmScreenAdvert.class);
                                try {
                                    advertDBCommonSession.deleteAll();
                                } finally {
                                    advertDBCommonSession.releaseHelper();
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }).setNegativeButton("取消", null).show();

        } else if (i == R.id.ll_float) {
            Intent intent = new Intent(OtherSettingsActivity.this, FloatSettingActivity.class);
            startActivity(intent);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so a float setting changed on FloatSettingActivity shows on
        // return.
        showPray();
    }
}
