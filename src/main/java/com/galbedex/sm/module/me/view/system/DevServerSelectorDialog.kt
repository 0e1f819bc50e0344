/*
 * Lets a user switch the server base address kept in NetConfig.GET_URL_NEW, a shared global that
 * each radio change rewrites at once while the label follows it. The address in place when the
 * dialog is built is saved first, so cancel or back puts it back. Submit lets typed text override
 * the radio choice, then restarts NetLib and SmClickAgent on the final address and stores both the
 * choice code and the address in the user setting.
 */
package com.galbedex.sm.module.me.view.system

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import com.galbedex.base.bindView
import com.galbedex.base.UserDataManager
import com.galbedex.base.config.BaseConfig
import com.galbedex.base.config.NetConfig
import com.galbedex.net.NetLib
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.sm.module.me.R

class DevServerSelectorDialog(val con:Context):Dialog(con,R.style.dialog),View.OnClickListener{
  val nowTv:TextView by bindView(R.id.dev_dialog_noe_tv)
  val rg:RadioGroup by bindView(R.id.dev_dialog_v_rg)
  val et:TextView by bindView(R.id.dev_dialog_et)
  val cancelBtn:TextView by bindView(R.id.dev_dialog_cancel)
  val submitBtn:TextView by bindView(R.id.dev_dialog_submit)
  var which:Int = 0
  /**
   * Runs before init, so it holds the address from before any radio change.
   */
  private val openedUrl = NetConfig.GET_URL_NEW


  init {
    setContentView(LayoutInflater.from(con).inflate(R.layout.dialog_dev_server,null,false))
    // Back or a touch outside leaves like the cancel button: the address it opened with comes back.
    setOnCancelListener { NetConfig.GET_URL_NEW = openedUrl }
    nowTv.text = "当前的域名："+NetConfig.GET_URL_NEW
    var userSetting=UserDataManager.getInstance().userSetting
    which=userSetting.networkType
    // The check is set before the listener is attached, so restoring the saved choice does not
    // rewrite the address. Codes outside 0 to 2, such as 4 from typed text, leave no button
    // checked.
    when(which){
      0-> rg.check(R.id.dev_dialog_v_rb_1)
      1-> rg.check(R.id.dev_dialog_v_rb_2)
      2-> rg.check(R.id.dev_dialog_v_rb_3)
      else->rg.clearCheck()
    }
    rg.setOnCheckedChangeListener (object :RadioGroup.OnCheckedChangeListener{
      override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId === R.id.dev_dialog_v_rb_1) {
          NetConfig.GET_URL_NEW = "http://sm.server-one.example/sm/"
          which = 0
        } else if (checkedId === R.id.dev_dialog_v_rb_2) {
          which = 1
          NetConfig.GET_URL_NEW = "http://img.server-two.example/sm/"
        } else if (checkedId === R.id.dev_dialog_v_rb_3) {
          which = 2
          // the local test server: the "sm.server.url" setting, else this machine
          NetConfig.GET_URL_NEW = System.getProperty("sm.server.url") ?: "http://localhost:8080/sm/"
        }
        nowTv.text ="当前的域名："+NetConfig.GET_URL_NEW
      }
    })
    submitBtn.setOnClickListener(this)
    cancelBtn.setOnClickListener(this)
  }

  override fun onClick(view: View?) {
    when(view?.id){
      R.id.dev_dialog_submit->{
          val text = et.text.toString()
          if (!TextUtils.isEmpty(text)) {
            NetConfig.GET_URL_NEW = if (text.startsWith("http://") || text.startsWith("https://")) text else "http://$text"
            // 4 marks a domain typed in by hand
            which = 4
          }
          // The clients are restarted only here, with the final address, before that address is
          // saved.
          NetLib.init(con, NetConfig.GET_URL_NEW)
          SmClickAgent.init(NetConfig.GET_URL_NEW, BaseConfig.DEFAULT_CHANNEL)
          UserDataManager.getInstance().userSetting.networkType=which
          UserDataManager.getInstance().userSetting.setNetworkDomainName(NetConfig.GET_URL_NEW)
          dismiss()
      }
      R.id.dev_dialog_cancel->{
        NetConfig.GET_URL_NEW = openedUrl
        dismiss()
      }
    }
  }
}
