package com.galbedex.sm.module.curricula.view

import android.text.TextUtils
import android.widget.EditText
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.live.R
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.module.live.LiveAppointmentManager

/**
 * 发表课程评价. Opened with the course id as "scid", an int or a string extra, like the reply list.
 */
class SessionReplyActivity : BaseActivity<BasePresenter<IBaseView>>() {

    private var mScid = 0// 课程id

    override fun getLayoutId(): Int {
        return R.layout.activity_session_reply
    }

    override fun initViewsAndEvents() {
        setToolBarTitle("课程评价")
        mScid = intent.getIntExtra("scid", 0)
        if (mScid == 0) {
            mScid = StringUtil.integerValueOf(intent.getStringExtra("scid"), 0)
        }
        if (mScid == 0 || loginUser == null) {
            if (loginUser == null) ActivityRouter.goToLoginActivity(this)
            finish()
            return
        }
        findViewById<android.view.View>(R.id.session_reply_submit).setOnClickListener { submit() }
    }

    private fun submit() {
        val content = findViewById<EditText>(R.id.session_reply_et).text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            SmToast.showToast(this, "请输入评价内容")
            return
        }
        LiveAppointmentManager.getInstance().postReply(loginUser!!.userId, mScid, content, object : ResultUICallback<ReturnJson>(this, true) {
            override fun onNext(t: ReturnJson) {
                super.onNext(t)
                SmToast.showToast(this@SessionReplyActivity, t.content)
                // The reply list shows the new reply when it is opened again; the course detail
                // that opened this screen reloads on RESULT_OK.
                if (t.code == 1) {
                    setResult(android.app.Activity.RESULT_OK)
                    finish()
                }
            }
        })
    }
}
