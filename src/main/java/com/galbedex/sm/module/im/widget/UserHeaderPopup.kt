/*
 * Shows a small menu popup for one chat user, and every handled click on its two items dismisses
 * it. The caller sets chatroomId and userId before showing it. The read item opens a route that
 * carries userId. The delete item calls the chat repository through bannedPost, and when that
 * succeeds it reports userId to listener.
 */
package com.galbedex.sm.module.im.widget

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import com.galbedex.base.UserDataManager
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.views.ActivityRouter
import com.galbedex.comment.util.StringUtil
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.module.im.chatroom.ChatRepository

import io.rong.imkit.R

class UserHeaderPopup(val mActivity: Activity) : PopupWindow(mActivity), View.OnClickListener {
    var chatroomId: String = ""
    var userId: Long = 0
    var listener: OnBannedPostListener? = null

    init {
        val contentView = LayoutInflater.from(mActivity).inflate(R.layout.popup_user_header_menu, null)
        contentView.findViewById<View>(R.id.popup_menu_read).setOnClickListener(this)
        contentView.findViewById<View>(R.id.popup_menu_delete).setOnClickListener(this)

        setContentView(contentView)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // A non-null background together with outside-touchable and focusable lets a touch outside
        // the popup, or the back key, dismiss it.
        setBackgroundDrawable(ColorDrawable())
        isOutsideTouchable = true
        isFocusable = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.popup_menu_read ->
                ActivityRouter.startActivity(mActivity, ActivityRouterConfig.ACTIVITY_LIVE_BROAD + "?user_id=" + userId, 0)
            R.id.popup_menu_delete ->
                UserDataManager.getInstance().userSystem?.let {
                    bannedPost(StringUtil.integerValueOf(chatroomId, 0), userId, it.userId)
                }
        }
        dismiss()
    }


    /**
     * Passes the room id, the target user, the signed-in user's id and a fixed 1 to getRoomState.
     * The listener is called only from onNext, so it is never told about a failed call.
     */
    private fun bannedPost(id: Int, userId: Long, toID: Long) {
        ChatRepository.getInstance().getRoomState(id, userId, toID, 1,
                object : ResultUICallback<ReturnJson>(mActivity) {
                    override fun onNext(o: ReturnJson) {
                        super.onNext(o)
                        listener?.onBannedPost(userId)
                    }
                })
    }

    interface OnBannedPostListener {
        fun onBannedPost(uid: Long)
    }
}
