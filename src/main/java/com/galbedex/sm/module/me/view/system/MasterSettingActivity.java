/*
 * Lets a user toggle a trial flag and pick an online status, and sends each change to the server
 * through editConfigStatus. The two controls share that call: the switch sends -1 in the status
 * slot and 0 or 1 for trial, while the radio group sends the status and -1 for trial. The cached
 * UserSystem in us is updated, saved through UserDataManager and broadcast only when the server
 * answers with code 1. Controls are preset from us before their listeners are attached, so showing
 * the screen sends no request.
 */
package com.galbedex.sm.module.me.view.system;

import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.R;

/**
 * 大师设置界面
 */
public class MasterSettingActivity extends BaseActivity {

    /**
     * Toggles the trial flag; its label text follows us.getTrial().
     */
    Switch onetimeSettingSwith;
    /**
     * Reassigned in initViewsAndEvents and again inside the switch listener, and read by the radio
     * listener and both callbacks.
     */
    UserSystem us = getLoginUser();

    @Override
    public int getLayoutId() {
        return R.layout.activity_onetime_setting;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("大师功能");
        onetimeSettingSwith = (Switch) findViewById(R.id.onetime_setting_swith);
        us = getLoginUser();
        if (us != null) {
            // A trial value of 1 means checked and labelled 开启 (on); any other value means
            // unchecked and 关闭 (off).
            onetimeSettingSwith.setChecked(us.getTrial() == 1);
            onetimeSettingSwith.setText(us.getTrial() == 1 ? "开启" : "关闭");
        }
        //大师在线设置
        setMasterOnlineStatus();
        // Attached after setChecked, so the initial state does not fire a request.
        onetimeSettingSwith.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                us = getLoginUser();
                if (us == null) {
                    return;
                }
                // isChecked is final so the async callback can read it; for example, switching on
                // sends trial 1 with -1 in the status slot.
                HttpManager.getPostModelImpl().editConfigStatus(us.getUserId(), -1, isChecked ? 1 : 0, new
                        ResultUICallback<ReturnJson>(MasterSettingActivity.this) {

                            @Override
                            public void onNext(ReturnJson returnJson) {
                                super.onNext(returnJson);
                                // Only code 1 counts as success; the local copy then gets the new
                                // trial value and label, is saved, and a user info change
                                // broadcast goes out.
                                if (returnJson.getCode() == 1) {
                                    Toast.makeText(MasterSettingActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                                    us.setTrial(isChecked ? 1 : 0);
                                    onetimeSettingSwith.setText(us.getTrial() == 1 ? "开启" : "关闭");
                                    UserDataManager.getInstance().setUserSystem(us);
                                    UserDataManager.sendUserInfoChangeBroadcast(MasterSettingActivity.this);
                                } else {
                                    Toast.makeText(MasterSettingActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }.unShowDefaultMessage());

            }
        });


    }

    /**
     * 设置大师在线状态
     */
    private void setMasterOnlineStatus() {
        RadioGroup radio = (RadioGroup) findViewById(R.id.master_online_layout);
        // Preselects from the cached status: 0 and 1 have their own buttons, while 2 or any
        // unknown value selects the off button.
        switch (us.getOnline()) {
            case 0:
                radio.check(R.id.master_status_online);
                break;
            case 1:
                radio.check(R.id.master_status_buzy);
                break;
            case 2:
            default:
                radio.check(R.id.master_status_off);
                break;
        }
        radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Starts at 2, so any id other than the two named buttons counts as status 2; for
                // example, picking the busy button gives 1.
                int online = 2;
                if (id==R.id.master_status_online){
                    online=0;
                }else if(id==R.id.master_status_buzy){
                    online=1;
                }

                // No request when the picked status already equals the cached one.
                if (online==us.getOnline()){
                    return;
                }

                // Copied into a final local so the anonymous callback can store it on success.
                final int status=online;
                HttpManager.getPostModelImpl().editConfigStatus(us.getUserId(), status, -1, new
                        ResultUICallback<ReturnJson>() {

                            @Override
                            public void onNext(ReturnJson returnJson) {
                                super.onNext(returnJson);
                                // Unlike the switch path, the server's content text is shown for
                                // both outcomes, and the broadcast call passes an extra false
                                // argument.
                                if (returnJson.getCode() == 1) {
                                    Toast.makeText(MasterSettingActivity.this,
                                            returnJson.getContent(), Toast.LENGTH_SHORT).show();
                                    us.setOnline(status);
                                    UserDataManager.getInstance().setUserSystem(us);
                                    UserDataManager.sendUserInfoChangeBroadcast(MasterSettingActivity.this,false);
                                } else {
                                    Toast.makeText(MasterSettingActivity.this,
                                            returnJson.getContent(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }.unShowDefaultMessage());
            }
        });
    }

}
