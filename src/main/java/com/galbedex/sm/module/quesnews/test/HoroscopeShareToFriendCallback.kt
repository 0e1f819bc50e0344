/*
 * Once a SmShare is loaded, the base callback's onNext runs first, then the share goes out on the
 * chosen platform; a success sets an OK result on the activity and a failure shows a toast.
 */
package com.galbedex.sm.module.quesnews.test

import android.app.Activity
import android.content.Intent
import android.widget.Toast
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.util.ThirdShareManager
import com.galbedex.sm.db.entity.SmShare
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * Shares the loaded horoscope content to the chosen platform and reports the result to the activity.
 */
class HoroscopeShareToFriendCallback(
    private val activity: HoroscopeFriendsActivity
    ,private val shareMedia: SHARE_MEDIA
    , viewContext: Any?
    , exception: Boolean
    , showToast: Boolean
) : ResultUICallback<SmShare>(viewContext, exception, showToast) {

    override fun onNext(smShare: SmShare) {
        super.onNext(smShare)
        ThirdShareManager.share(activity, smShare, null, shareMedia, object : ThirdShareManager.OnShareResultListener {
            override fun onSuccess(shareMedia: SHARE_MEDIA) {
                val intent = Intent()
                // An invite_status of 1 marks success for whoever started the activity; the
                // activity is not finished here, so the result is delivered only when it closes.
                intent.putExtra("invite_status", 1)
                activity.setResult(Activity.RESULT_OK, intent)
            }

            override fun onFailed(e: Throwable) {
                // On failure the activity result is left unchanged.
                Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_SHORT).show()
            }
        })
    }
}
