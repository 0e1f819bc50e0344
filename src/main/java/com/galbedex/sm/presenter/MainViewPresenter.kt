package com.galbedex.sm.presenter

import android.app.Activity
import android.text.TextUtils
import com.galbedex.base.UserDataManager
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.comment.util.AppUtil
import com.galbedex.common.GsonSingleton
import com.galbedex.sm.db.entity.UserSystem

/**
 * The first launch's login: with no saved user, the device's account is logged in (one-key login
 * by the device id) and kept as the user.
 */
class MainViewPresenter : BasePresenter<IBaseView>() {

    /**
     * Logs the device in, then runs onFinished once, whether the login worked or not; the caller
     * reads the saved user to tell.
     */
    fun login(activity: Activity, onFinished: () -> Unit) {
        AppUtil.getIMEI(activity) { deviceId ->
            // The server refuses ids shorter than 5 characters, as the login screen does.
            if (TextUtils.isEmpty(deviceId) || deviceId.length < 5) {
                onFinished()
            } else {
                HttpManager.getPostModelImpl().loginOne(deviceId, object : ResultUICallback<String>() {
                    override fun onNext(data: String) {
                        super.onNext(data)
                        saveUser(activity, data)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        onFinished()
                    }

                    override fun onComplete() {
                        super.onComplete()
                        onFinished()
                    }
                }.unShowDefaultMessage())
            }
        }
    }

    /**
     * "not_exist" and "-1" are refusals; other non-empty text is the user JSON.
     */
    private fun saveUser(activity: Activity, data: String?) {
        if (TextUtils.isEmpty(data) || "not_exist" == data || "-1" == data) {
            return
        }
        val userSystem = GsonSingleton.getInstance().fromJson(data, UserSystem::class.java)
        if (userSystem != null) {
            UserDataManager.getInstance().setUserSystem(userSystem)
            UserDataManager.init(activity)
        }
    }
}
