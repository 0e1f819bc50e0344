/*
 * Saves the user's profile to the server and, on success, makes the same object the current user
 * before telling the view. The profile is flagged as complete or not before saving. The
 * `telephone` field is changed around the request, so the saved phone depends on the `phone`
 * argument. On success the user sees either a reward dialog, which delays the view callback until
 * its button is pressed, or a toast, after which the view is called at once.
 */
package com.galbedex.sm.presenter

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.galbedex.base.UserDataManager
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.widget.dialog.GoldAwardDialog
import com.galbedex.comment.view.SmToast
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.UserSystem
import com.galbedex.sm.ui.impl.IInitDataView

class InitDataPresenter : BasePresenter<IInitDataView>() {
    fun startToSendAll(context: Context, user: UserSystem, from: Int) {
        // An empty phone means the stored telephone is withheld from the request.
        startToSendAll(context, user, "", from)
    }

    /***
     * 保存用户信息
     *
     * @param context
     * 当前界面
     * @param user
     * 要保存的用户信息
     * @param from
     * 来源页面标识
     * @param phone
     * 手机号码，为空时不提交手机号
     */
    fun startToSendAll(context: Context, user: UserSystem, phone: String, from: Int) {
        // This runs before the telephone swap below, so the check reads the user's existing
        // telephone, not the `phone` argument.
        user.perfectInfo = if (checkIsPerfectInfo(user, from)) 1 else 0
        // The caller's object is modified here, so its password stays null after the call.
        user.password = null
        // 未传手机号时先清空再提交，请求发出后恢复原手机号
        var onPhone: String? = null
        // A refused save leaves the user's phone as it was.
        val phoneBefore = user.telephone
        // A non-empty phone replaces the stored telephone and keeps it. An empty one nulls the
        // field for the request, and it is put back after posting.
        if (!TextUtils.isEmpty(phone)) {
            user.telephone = phone
        } else {
            onPhone = user.telephone
            user.telephone = null
        }
        val callback = object : ResultUICallback<ReturnJson>(view, true) {
            override fun onNext(response: ReturnJson) {
                super.onNext(response)
                // The stored user is the same object mutated above, including any phone that was
                // swapped in.
                UserDataManager.getInstance().userSystem = user
                var content = response.content
                // A reply containing this word opens a non-cancelable dialog. `onSaveUserSuccess`
                // then fires only when its button is pressed.
                if (content.contains("完善")) {
                    val gd = GoldAwardDialog(context)
                    gd.setTitle("完善个人信息领取金币")
                    gd.setMessage(content)
                    gd.setCancelable(false)
                    gd.setButtonListener { dialog, which ->
                        dialog.dismiss()
                        view?.onSaveUserSuccess(response.content)
                    }
                    gd.show()
                } else {
                    SmToast.showToast(context, content)
                    view?.onSaveUserSuccess(response.content)
                }
            }

            override fun onError(e: Throwable) {
                // With an empty `phone`, `phoneBefore` equals `onPhone`, so this matches the
                // restore below.
                user.telephone = phoneBefore
                super.onError(e)
            }
        }
        HttpManager.getPostModelImpl().postUserSaveToServer(user, callback)
        // This restore runs as soon as `postUserSaveToServer` returns, not when the response
        // arrives.
        if (TextUtils.isEmpty(phone)) {
            user.telephone = onPhone
        }
    }

    /**
     * 判断用户是否满足完善资料条件
     *
     * @param system
     * 用户信息
     * @param from
     * 来源页面标识，只有为1时才满足条件
     * @return 是否满足完善资料条件
     */
    private fun checkIsPerfectInfo(system: UserSystem, from: Int): Boolean {
        // Birthday, city, email, telephone and head URL must all be non-empty, and the trimmed
        // telephone must be all digits. For example, " 138 " passes and "+86138" fails. Only then
        // does `from == 1` decide the result.
        if (TextUtils.isEmpty(system.birthday)) {
            return false
        }
        if (TextUtils.isEmpty(system.city)) {
            return false
        }
        if (TextUtils.isEmpty(system.email)) {
            return false
        }
        if (TextUtils.isEmpty(system.telephone)) {
            return false
        }
        if (!TextUtils.isDigitsOnly(system.telephone.trim { it <= ' ' })) {
            return false
        }
        return if (TextUtils.isEmpty(system.userHeadUrl)) {
            false
        } else from == 1
    }
}
