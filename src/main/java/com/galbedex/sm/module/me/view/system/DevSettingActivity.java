/*
 * Developer options screen, set up entirely in initViewsAndEvents. It connects the IM client
 * through RongImManager when RongIMClient has no instance, shows the server-selector row only when
 * the app's version name contains "debug", and labels the stored image display setting. It also
 * links a row to the crash log list and wires a button that calls baibao_chongzhi for the
 * logged-in user with 100, then shows the server's reply in a dialog. The parts are set up
 * independently and share no state.
 */
package com.galbedex.sm.module.me.view.system;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.debug.log.DebugLog;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.me.R;

import io.rong.imlib.RongIMClient;

/**
 * 开发者设置
 */
public class DevSettingActivity extends BaseActivity {


    @Override
    public int getLayoutId() {
        return R.layout.activity_dev_settings;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("开发者选项");
        // The toolbar back button just finishes this screen.
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Connects only when getInstance returns null; an existing client instance is left as it
        // is.
        if (RongIMClient.getInstance() == null) {
            RongImManager.getInstance().connect(this);
        }

        String appVersionName = AppUtil.getAppVersionName(this);
        // Decided from the version name at runtime: any name containing "debug" shows the test row
        // and opens DevServerSelectorDialog on tap, while an empty name or any other name hides
        // the row.
        if (!TextUtils.isEmpty(appVersionName) && appVersionName.contains("debug")) {
            findViewById(R.id.ll_dev_test).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dev_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new DevServerSelectorDialog(DevSettingActivity.this).show();
                }
            });
        } else {
            findViewById(R.id.ll_dev_test).setVisibility(View.GONE);
        }


        TextView image = (TextView) findViewById(R.id.ll_list_image_tv);
        // The label view is looked up defensively and the block skipped if the layout lacks it.
        if (image != null) {
            int show = UserDataManager.getInstance().getUserSetting().getImageShow();
            // Maps the stored image setting to a label: 0 is 自适应 (adaptive), 2 is 不显示 (hidden),
            // and 1 or any other value is 显示 (shown).
            switch (show) {
                case 0:
                    image.setText("自适应");
                    break;
                case 2:
                    image.setText("不显示");
                    break;
                case 1:
                default:
                    image.setText("显示");
                    break;
            }
        }


        // This row opens CrashListActivity.
        findViewById(R.id.ll_list_contacts_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(DevSettingActivity.this, CrashListActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.ll_dev_test_add_gold).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a logged-in user, since getUserId is read from getLoginUser before the
                // request is sent.
                HttpManager.getGetModeImpl().baibao_chongzhi(getLoginUser().getUserId(), 100, new ResultUICallback<String>(DevSettingActivity.this) {
                    @Override
                    public void onNext(String s) {
                        // On a reply, the string is shown in a dialog that has only the 知道了
                        // dismiss button, a user-value change broadcast is sent through
                        // BaseConfig, and the string is logged.
                        super.onNext(s);
                        new SmDefaultDialog.Builder(DevSettingActivity.this).setMessage(s).showPositiveButton(false).setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        BaseConfig.sendUserValueChangeBroadcast(DevSettingActivity.this);
                        DebugLog.print(s);
                    }
                }.unShowDefaultMessage());
            }
        });
    }
}
