/*
 * Settings screen for the floating ball: a switch turns it on or off, and two check boxes choose
 * between showing it at all times (mode 0) or only on the desktop (mode 1). Each choice is written
 * to the user settings, then FloatingService is started with that mode or stopped. On Lollipop and
 * later, two buttons show whether each permission is granted and open the screen that grants it.
 * Because onResume re-runs the whole setup, the UI is rebuilt from stored settings and permission
 * checks after the user returns from those screens.
 */
package com.galbedex.sm.module.me.view.system

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.support.v7.widget.AppCompatCheckBox
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Toast
import com.galbedex.base.UserDataManager
import com.galbedex.base.bindView
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.base.views.widget.dialog.SmDefaultDialog
import com.galbedex.base.views.widget.fx.FloatWindowManager
import com.galbedex.base.views.widget.fx.FloatingService
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.sm.module.me.R

class FloatSettingActivity : BaseActivity<BasePresenter<IBaseView>>() {
    private val openSwitch: SwitchCompat by bindView(R.id.float_setting_open)
    private val settingLayout: LinearLayout by bindView(R.id.float_setting_layout)
    val allCheckBox: AppCompatCheckBox by bindView(R.id.float_setting_all_cb)
    val deskCheckBox: AppCompatCheckBox by bindView(R.id.float_setting_desk_cb)
    val permissionLayout: LinearLayout by bindView(R.id.float_setting_permission_layout)
    val floatBtn: Button by bindView(R.id.float_setting_permission_float)
    val useBtn: Button by bindView(R.id.float_setting_permission_use)
    val floatText = "允许应用获得显示悬浮球权限"
    val useText = "允许应用获知是否正在显示桌面"

    override fun getLayoutId(): Int {
        return R.layout.activity_float_setting
    }

    @SuppressLint("SetTextI18n")
    override fun initViewsAndEvents() {
        setToolBarTitle("悬浮球设置")
        setToolBarBack { finish() }
        // The switch and boxes are filled from stored settings before their listeners are set; a
        // stored mode of 1 checks the desktop box, and any other value checks the all-times box.
        openSwitch.isChecked = UserDataManager.getInstance().getUserSetting().isFloat()
        if (UserDataManager.getInstance().getUserSetting().getWhere2ShowFloatView() == 1) {
            deskCheckBox.isChecked = true
        } else {
            allCheckBox.isChecked = true
        }
        if (openSwitch.isChecked) {
            settingLayout.visibility = View.VISIBLE
        } else {
            settingLayout.visibility = View.GONE
        }
        // On enabling, the mode is saved from whichever box is checked before the service starts,
        // so the service gets a mode that matches the screen.
        openSwitch.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { compoundButton, b ->
            if (compoundButton.isChecked) {
                settingLayout.visibility = View.VISIBLE
                //悬浮球开关为开启状态
                UserDataManager.getInstance().getUserSetting().setIsFloat(true)
                if (deskCheckBox.isChecked) {
                    //处于桌面显示
                    UserDataManager.getInstance().getUserSetting().setWhere2ShowFloatView(1)
                } else {
                    UserDataManager.getInstance().getUserSetting().setWhere2ShowFloatView(0)
                }
                //开启悬浮窗服务
                startFloatWindow()
            } else {
                settingLayout.visibility = View.GONE
                UserDataManager.getInstance().getUserSetting().setIsFloat(false)
                //关闭悬浮窗服务
                stopFloatWindow()
            }
        })
        // Below Lollipop the permission rows stay hidden, and the desktop box skips its permission
        // check (see the check on tapping the desktop box).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            permissionLayout.visibility = View.GONE
        } else {
            permissionLayout.visibility = View.VISIBLE
            //验证是否有【悬浮窗】权限
            val floatWindowManager = FloatWindowManager.getInstance()
            // When a permission is granted, the button text gets a marker prefix. The check runs
            // again on every onResume, so the text updates once the user comes back from granting
            // it.
            if (floatWindowManager.checkPermission(this)) {
                floatBtn.text = "(已获得)$floatText"
            } else {
                floatBtn.text = floatText
            }
            //验证是否有【显示桌面时】权限
            if (FloatWindowManager.getInstance().checkUsePermission(this)) {
                useBtn.text = "(已获得)$useText"
            } else {
                useBtn.text = useText
            }
            floatBtn.setOnClickListener { FloatWindowManager.getInstance().applyPermission(this@FloatSettingActivity) }
            useBtn.setOnClickListener { ScreenUtils.startSavityActivity(this@FloatSettingActivity) }
        }
        // The two boxes act like radio buttons. Checking one clears the other, and unchecking the
        // only checked box checks it again, so exactly one stays selected. Example: the all-times
        // box is checked and tapped, so it unchecks; the desktop box is also unchecked, so the
        // all-times box is checked again.
        allCheckBox.setOnClickListener {
            if (allCheckBox.isChecked) {
                //处于任何时候都显示状态
                deskCheckBox.isChecked = false
                UserDataManager.getInstance().getUserSetting().setWhere2ShowFloatView(0)
                // These boxes sit inside settingLayout, which is hidden while the switch is off,
                // so this restart only happens while the ball is enabled.
                startFloatWindow()
            } else {
                if (!deskCheckBox.isChecked) {
                    //对面框不让取消非勾选状态
                    allCheckBox.isChecked = true
                }
            }
        }
        deskCheckBox.setOnClickListener {
            // Desktop-only mode needs the permission to know whether the desktop is showing.
            // Without it, a dialog offers to open that screen, the box is reverted, and nothing is
            // saved.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //非全时显示需要【显示桌面】时权限
                val floatWindowManager = FloatWindowManager.getInstance()
                if (!floatWindowManager.checkUsePermission(this)) {
                    SmDefaultDialog.Builder(this).setMessage("请开启功能：允许应用获知是否正在显示桌面。").setPositiveButton("前往开启"
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()
                        ScreenUtils.startSavityActivity(this@FloatSettingActivity)
                    }.setNegativeButton("取消", null).show()
                    deskCheckBox.isChecked = false
                    return@setOnClickListener
                }
            }
            if (deskCheckBox.isChecked) {
                //处于桌面显示
                allCheckBox.isChecked = false
                UserDataManager.getInstance().getUserSetting().setWhere2ShowFloatView(1)
                startFloatWindow()
            } else {
                if (!allCheckBox.isChecked) {
                    //对面框不让取消非勾选状态
                    deskCheckBox.isChecked = true
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each call sets the click and change listeners again, replacing the ones set before.
        this.initViewsAndEvents()
    }

    /**
     * 关掉悬浮窗的服务
     */
    private fun stopFloatWindow() {
        val mServiceIntent = Intent(this, FloatingService::class.java)
        stopService(mServiceIntent)
    }

    /**
     * 打开悬浮窗的服务
     */
    private fun startFloatWindow() {
        // When there is no float data, only a toast is shown and no service starts, even though
        // the setting was already saved as enabled.
        val smFloatJson = UserDataManager.getInstance().getFloatJson()
        if (smFloatJson == null) {
            Toast.makeText(this, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show()
            return
        }
        // The service gets the link, the local image and the current display mode as extras.
        var mServiceIntent = Intent(this, FloatingService::class.java)
        mServiceIntent.putExtra(FloatingService.URL, smFloatJson.getGodurl())
        mServiceIntent.putExtra(FloatingService.IMG, smFloatJson.getGodLocalImage())
        mServiceIntent.putExtra(FloatingService.WHERE_2_SHOW, UserDataManager.getInstance().getUserSetting().getWhere2ShowFloatView())
        startService(mServiceIntent)
    }
}
