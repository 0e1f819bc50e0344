/*
 * Lets a signed-in user set up a live room: a topic, a start time, a cover image and one of three
 * entry kinds, which are checked before everything goes to the presenter's createLive. Setup wires
 * the click handlers and the kind listener, and applies the date pattern that both time parses
 * depend on. The chosen time is held as a "yyyy-MM-dd HH:mm" string in liveTime and the cover path
 * in photoUrl, and both are read at submit. Photo callbacks update the cover. onAppointmentSuccess
 * opens either the chat room or the appointment list, then closes this screen.
 */
package com.galbedex.sm.module.live.view

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.jalvatra.datapicker.view.DateTimePickerDialog
import com.galbedex.base.bindView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.util.TakePhotoUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.photo.CropOptions
import com.galbedex.base.views.widget.dialog.SmDefaultDialog
import com.galbedex.comment.util.AppUtil
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.common.GsonSingleton
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.Smliveroomjson
import com.galbedex.sm.module.live.impl.IInitiateView
import com.galbedex.sm.module.live.presenter.InitiateViewPresenter

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap

/**
 * 发起直播
 */
@Presenter(InitiateViewPresenter::class)
class InitiateLiveActivity : BaseActivity<InitiateViewPresenter>(), View.OnClickListener, IInitiateView {
    override fun getLayoutId() = R.layout.actvity_initiate_live

    private val topicEt: EditText by bindView(R.id.initiate_topic_et)
    private val timeTv: TextView by bindView(R.id.initiate_time)
    private val photoIv: ImageView by bindView(R.id.initiate_picture)
    private val liveTypeRg: RadioGroup by bindView(R.id.initiate_type_rb)
    private val submitBtn: Button by bindView(R.id.initiate_submit)
    private val typeTipTv: TextView by bindView(R.id.initiate_type_tv)
    private val moneyEt: EditText by bindView(R.id.initiate_type_money_et)
    private val passwardEt: EditText by bindView(R.id.initiate_type_passward_et)
    private val arrowIv: ImageView by bindView(R.id.initiate_type_note_arrow)
    private val typeLayout: FrameLayout by bindView(R.id.initiate_type_note_layout)

    /**直播间类型*/
    private var liveKind = 0
    /**类型指示箭头的单格宽度*/
    private var tabWidth = 0
    /**直播时间*/
    private var liveTime: String = ""
    /**直播封面*/
    private var photoUrl: String = ""
    /**日期格式*/
    private val dateFormatPattern = "yyyy-MM-dd HH:mm"
    /**
     * The instance is cast to SimpleDateFormat so that applyPattern in initViewsAndEvents can give
     * it the same pattern that the picker string and liveTime use; every parse goes through this
     * one instance.
     */
    private var dateFormatter = lazy { DateFormat.getDateTimeInstance() as SimpleDateFormat }
    /**最大预约时差*/
    private val maxAdvanceMillis = 30 * 24 * 60 * 60 * 1000L

    override fun beforeSetContentView() {
        //需要使用图片选择和拍照功能
        setNeedTakePhoto(true)
    }

    /**
     * Sets liveTime to the current minute without seconds, so at 10:03:40 it becomes "10:03",
     * which parses as 10:03:00. An untouched time is then usually earlier than now at submit,
     * which leads to the start-now confirmation.
     */
    override fun initViewsAndEvents() {
        setToolBarTitle("发起直播")

        timeTv.setOnClickListener(this)
        photoIv.setOnClickListener(this)
        submitBtn.setOnClickListener(this)

        //对视图初始化
        arrowIv.post {
            tabWidth = typeLayout.measuredWidth / 3
            arrowIv.translationX = (tabWidth / 2 - arrowIv.measuredWidth / 2).toFloat()
        }

        //监听直播间类型的选择
        liveTypeRg.setOnCheckedChangeListener { _, checkedId ->
            AppUtil.closeInputWindow(topicEt)
            // Each branch sets liveKind, shows only the field that kind needs (none, the password
            // or the fee), empties both fields, and moves the arrow to the cell that matches
            // liveKind.
            when (checkedId) {
                R.id.initiate_type_rb_open -> {
                    liveKind = 0
                    moneyEt.visibility = View.GONE
                    passwardEt.visibility = View.GONE
                    moneyEt.setText("")
                    passwardEt.setText("")
                    typeTipTv.text = "无限制进入直播页面，适合公开的直播内容"
                    showArrowAnim(0)
                }
                R.id.initiate_type_rb_pw ->{
                    liveKind = 2
                    moneyEt.visibility = View.GONE
                    passwardEt.visibility = View.VISIBLE
                    passwardEt.setText("")
                    moneyEt.setText("")
                    typeTipTv.text = "设定一个固定密码"
                    showArrowAnim(2)
                }
                R.id.initiate_type_rb_pay ->{
                    liveKind = 1
                    moneyEt.visibility = View.VISIBLE
                    passwardEt.visibility = View.GONE
                    moneyEt.setText("")
                    passwardEt.setText("")
                    typeTipTv.text = "设置入场费用"
                    showArrowAnim(1)
                }
            }
        }

        //初始化时选择第一个为栏目属性
        moneyEt.visibility = View.GONE
        passwardEt.visibility = View.GONE
        typeTipTv.text = "无限制进入直播页面，适合公开的直播内容"
        dateFormatter.value.applyPattern(dateFormatPattern)
        timeTv.text = dateFormatter.value.format(Date(System.currentTimeMillis()))
        liveTime = timeTv.text.toString()
    }

    private var animator: ValueAnimator? = null
    /**
     * Cancels any running animation and starts the new one from the arrow's current translationX,
     * so a quick change of kind continues smoothly and two animators never write to the arrow at
     * once. The target is the centre of the chosen cell: with tabWidth 300 and arrow width 40,
     * position 2 gives 600 + 130 = 730.
     */
    private fun showArrowAnim(position:Int){
        animator?.cancel()
        animator = ValueAnimator.ofFloat(arrowIv.translationX, (tabWidth * position + (tabWidth / 2 - arrowIv.measuredWidth / 2)).toFloat())
        animator?.addUpdateListener { anim-> arrowIv.translationX = anim.animatedValue as Float }
        animator?.duration = 300L
        animator?.start()
    }

    override fun onClick(view: View?) {
        // The soft keyboard is closed for every click before the click is handled.
        val id = view?.id
        AppUtil.closeInputWindow(topicEt)
        when (id) {
            R.id.initiate_time ->{
                DateTimePickerDialog.Builder(this)
                        .cancelFromOutside(true)
                        .showLunar(false)
                        .setOnTimeListener { datas,_,_ ->
                            liveTime =  StringUtil.autoGenericCode("${datas[0]}") + "-" +
                                    StringUtil.autoGenericCode("${datas[1]}") + "-" +
                                    StringUtil.autoGenericCode("${datas[2]}") + " " +
                                    StringUtil.autoGenericCode("${datas[3]}") + ":" +
                                    StringUtil.autoGenericCode("${datas[4]}")
                            try {
                                val date = dateFormatter.value.parse(liveTime).time
                                //不能选择过去时间
                                if (date < System.currentTimeMillis() - 5 * 60 * 1000L) {
                                    SmToast.showToast(this, "不可选择过去时间")
                                    // Emptying liveTime makes the parse in checkAndSubmit throw,
                                    // so a rejected time blocks submission with the re-pick toast
                                    // until a valid time is chosen.
                                    timeTv.text = ""
                                    liveTime = ""
                                } else if (date > System.currentTimeMillis() + maxAdvanceMillis) {
                                    SmToast.showToast(this, "不可预约超过30天的直播")
                                    timeTv.text = ""
                                    liveTime = ""
                                } else {
                                    timeTv.text = liveTime
                                }
                            } catch (e: ParseException) {
                                e.printStackTrace()
                                SmToast.showToast(this, "直播时间选择有误")
                            }
                        }
                        .create()
                        .show()
            }
            R.id.initiate_picture->{
                //显示图片拾取
                showPhotoChooser()
            }
            R.id.initiate_submit->{
               // Without a logged-in user none of the form is checked; the user is only sent to
               // login.
               if(getLoginUser() == null){
                   ActivityRouter.goToLoginActivity(this)
                   return
               }
                checkAndSubmit()
            }
        }
    }


    /**
     * 检查提交信息
     */
    private fun checkAndSubmit(){
        // Checks run in order: topic, cover, fee (for kind 1 only), password (for kind 2 only),
        // then time. The first failure shows a toast and stops.
        val topic = topicEt.text.trim().toString()
        if (TextUtils.isEmpty(topic)) {
            SmToast.showToast(this, "请填写直播主题")
            return
        }
        if (TextUtils.isEmpty(photoUrl)) {
            SmToast.showToast(this, "请设置直播封面")
            return
        }
        if (liveKind == 1)
            if (TextUtils.isEmpty(moneyEt.text.trim())) {
                SmToast.showToast(this, "请设置入场费用")
                return
            }
        if (liveKind == 2)
            if (TextUtils.isEmpty(passwardEt.text.trim())) {
                SmToast.showToast(this, "请设置入场密码")
                return
            }
        try {
            // Both the fee text and the password text are always passed, trimmed; the field that
            // is hidden for the chosen kind was emptied when the kind changed.
            val date = dateFormatter.value.parse(liveTime).time
            //不能选择过去时间
            if (date < System.currentTimeMillis()) {
                SmDefaultDialog.Builder(this)
                        .setMessage("所选择的直播时间为现在，创建成功将会直接进入直播间。")
                        .setNegativeButton("取消",null)
                        .setPositiveButton("确认"){dialog, _ ->
                            dialog.dismiss()
                            presenter.createLive(loginUser?.userId,topic,liveKind,liveTime,
                                    moneyEt.text.trim().toString(),
                                    passwardEt.text.trim().toString(),
                                    photoUrl,true)
                        }.show()
                return
            } else {
                presenter.createLive(loginUser?.userId,topic,liveKind,liveTime,
                        moneyEt.text.trim().toString(),
                        passwardEt.text.trim().toString(),
                        photoUrl,false)
            }
        } catch (e: ParseException) {
            e.printStackTrace()
            SmToast.showToast(this, "请重新选择直播时间")
            return
        }
    }

    /**
     * Only the first path is used. A null or empty list leaves the previous cover unchanged.
     */
    override fun onGetPhoto(list: MutableList<String>?) {
        if(list!=null && !list.isEmpty()){
            photoUrl = list[0]
            ImageLoader.getInstance().load(this,photoUrl,R.drawable.icon_default_vertical,photoIv)
        }
    }

    /**
     * When open is true, the room is serialized to JSON under "data" and its id goes in targetId
     * for the chat room route; otherwise the user's appointment list is opened with user_id. The
     * activity finishes in both cases.
     */
    override fun onAppointmentSuccess(open: Boolean, liveRoom: Smliveroomjson) {
        if(open){
           val bundle = LinkedHashMap<String,String>()
           bundle.put("data",GsonSingleton.getInstance().toJson(liveRoom))
           ActivityRouter.startActivity(this,
                  "${ActivityRouterConfig.ACTIVITY_LIVE_CHARROOM}?targetId=${liveRoom.id}",bundle,false,0)

        }else{
            ActivityRouter.startActivity(this,
                    "${ActivityRouterConfig.ACTIVITY_LIVE_MY_APPOINTMENT}?${"user_id"}=${loginUser?.userId}",0)
        }
        finish()
    }

    private fun showPhotoChooser(){
        // Crops use a 5:3 width-to-height ratio. Picking and taking a photo both go through
        // takePhotoHandler, which comes from the base activity after setNeedTakePhoto(true) in
        // beforeSetContentView.
        val cropOptions = CropOptions.Builder().setAspectY(3).setAspectX(5)
                .setWithOwnCrop(true).create()
        AlertDialog.Builder(this)
                .setItems(arrayOf("查看大图","选择本地照片","拍照"), { dialogInterface: DialogInterface, i: Int ->
                    when(i){
                        // Item 0 previews the current cover and needs one to be set; items 1 and 2
                        // replace it through the crop flow.
                        0 -> if(TextUtils.isEmpty(photoUrl)){
                            Toast.makeText(this,"请添加直播封面",Toast.LENGTH_SHORT).show()
                        }else{
                            TakePhotoUtil.openImageSelectPage(this, arrayListOf(photoUrl), 0)
                        }
                        1->{
                            TakePhotoUtil.pickImageAndCrop(this, takePhotoHandler.takePhoto, cropOptions)
                        }

                        2 -> {
                            TakePhotoUtil.takePhotoAndCrop(this,takePhotoHandler.takePhoto, cropOptions)
                        }
                    }
                }).show()
    }

    override fun onModifyPhoto(list: ArrayList<String>?) {
        // Unlike onGetPhoto, this handler clears the cover on a null list, an empty list or a null
        // first entry, and then shows the add-image placeholder.
        photoUrl = if(list == null || list.isEmpty()) "" else list[0] ?: ""
        if(TextUtils.isEmpty(photoUrl)){
            photoIv.setImageResource(R.drawable.add_img_press)
        }else {
            ImageLoader.getInstance().load(this,photoUrl,R.drawable.icon_default_vertical,photoIv)
        }
    }
}
