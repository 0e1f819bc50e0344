/*
 * Binds each top-level reply of a question to a row showing the avatar, name, time, like count,
 * reply text with emoticons, a master badge with an optional chat button, and a nested list of
 * sub-replies. The nested list starts with up to four items and grows by up to four per tap. The
 * shown subset is stored on the reply model, so it is still there after a rebind. Tapping a row
 * hands a ReplyTempBean to the shared ReplyWithJustFaceManager, and a successful like changes the
 * model before calling notifyItemChanged. The activity is cast to RxAppCompatActivity when
 * sub-replies exist.
 */
package com.galbedex.sm.module.quesnews.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.ToastUtils
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.widget.reply.ReplyWithJustFaceManager
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.module.qince.Qince
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.ReplyTempBean
import com.galbedex.sm.db.entity.SmAskQuestionJson
import com.galbedex.sm.db.entity.SmAskReplyJson
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.UserSystem
import com.galbedex.sm.module.quesnews.ques.R
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity

/**
 * activity is the context for image loading, routing, toasts and resources, and it hosts each
 * SubReplyAdapter. loginUser is read when a click happens, so a later assignment affects clicks on
 * rows that are already bound.
 */
open class ReplyAdapter(
    val activity: Activity,
    var loginUser: UserSystem?
) :
    BaseVLayoutAdapter<SmAskReplyJson>() {
    /**
     * Passed to each SubReplyAdapter created during binding and null until assigned.
     */
    var askQuestion: SmAskQuestionJson? = null
    /**
     * Null until setReplyFaceManager is called. While it is null, the ?. calls in the row click do
     * nothing and sub-adapters get a null controller.
     */
    private var replyFaceManager: ReplyWithJustFaceManager? = null
    /**
     * Every row inflates the same layout whatever viewType is, and SparseArrayViewHolder looks
     * child views up by id.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewRoot = inflater.inflate(R.layout.item_comment_reply, parent, false)
        return SparseArrayViewHolder(viewRoot)
    }

    override fun onBindItemViewHolder(baseViewHolder: RecyclerView.ViewHolder?, p: Int) {
        val holder = baseViewHolder as SparseArrayViewHolder
        // Captured at bind time, then used by the click listeners, for the floor label and as the
        // parent position given to SubReplyAdapter.
        val position = p
        val reply = getData()[position]
        if (reply != null) {
            ImageLoader.getInstance().loadCircleHead(
                activity,
                HttpStringUtil.getImageRealUrl(reply.userHeadUrl),
                holder.getView<ImageView?>(R.id.video_detail_item_head),
                0,
                0
            )
            // With an empty url the avatar opens the user profile, otherwise the master web page.
            // A missing appuserId is sent as 0.
            holder.getView<View?>(R.id.video_detail_item_head)!!
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (TextUtils.isEmpty(reply.url)) {
                            ActivityRouter.startUserInfoActivity(
                                activity,
                                (reply.appuserId ?: 0).toLong(),
                            )
                        } else {
                            ActivityRouter.startMasterWebActivity(
                                activity,
                                reply.url,
                                (reply.appuserId ?: 0).toLong(),
                            )
                        }
                    }
                })

            val subReplys = reply.subAskReplyJsons
            (holder.setText(R.id.video_detail_item_name, reply.userName)
                .setText(R.id.video_detail_item_time, reply.replyTime)
                .setText(
                    R.id.video_detail_item_comment,
                    (if (subReplys != null) subReplys.size else 0).toString() + ""
                )
                .setText(R.id.video_detail_item_zany_count, (reply.czCount ?: 0).toString() + ""))
            // Writes the reply text, with emoticons parsed, into the same view that received the
            // sub-reply count above, so the text is what stays on screen.
            ExpressionUtil.analyticEmoticonToTextView(
                SmContextWrap.obtain(activity),
                holder.getView<TextView?>(R.id.video_detail_item_comment),
                reply.replyDes,
            )

            //大师回复
            if (reply.userKind == 1) {
                //是否认证
                val isAppraise = holder.getView<ImageView?>(R.id.item_reply_iv_is_appraise)
                // userKind 1 marks a master reply, which shows the badge.
                isAppraise!!.visibility = View.VISIBLE


                //是否能聊天
                if (reply.istest == 1) {
                    //测试完
                    val qinceChat = holder.getView<Button?>(R.id.item_reply_qince_chat)
                    // istest 1 shows the chat button, which passes the reply's user id and name to
                    // Qince.checkCanChatOrOrder.
                    qinceChat!!.visibility = View.VISIBLE
                    holder.getView<View?>(R.id.item_reply_qince_chat)!!
                        .setOnClickListener { //跳转
                            Qince.checkCanChatOrOrder(activity, reply.appuserId, reply.userName)
                        }
                } else {
                    val qinceChat = holder.getView<Button?>(R.id.item_reply_qince_chat)
                    // Hidden explicitly because a recycled row may still show the button from its
                    // previous item.
                    qinceChat!!.visibility = View.GONE
                }
            } else {
                //非大师回复没有聊天按钮
                val qinceChat = holder.getView<Button?>(R.id.item_reply_qince_chat)
                qinceChat!!.visibility = View.GONE

                //认证图标
                val isAppraise = holder.getView<ImageView?>(R.id.item_reply_iv_is_appraise)
                isAppraise!!.visibility = View.GONE
            }

            //评论总数
            val replyCount = holder.getView<TextView?>(R.id.video_detail_item_reply_count)
            val subSize = if (reply.subAskReplyJsons != null) reply.subAskReplyJsons.size else 0
            replyCount!!.text = "$subSize"
            // Disabled so the count only displays a value.
            replyCount.isEnabled = false

            //赞
            val czCount = holder.getView<CheckBox?>(R.id.video_detail_item_zany_count)
            czCount!!.text = reply.czCount.toString() + ""
            // The checked state is taken from the model on every bind.
            czCount.isChecked = reply.isCz == 1
            czCount.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A CheckBox toggles itself on click, so the model value is restored at once.
                    // The visible state only changes after the server confirms and the row is
                    // rebound.
                    czCount.isChecked = reply.isCz == 1
                    // A logged-out user is sent to login, and an already-liked reply only shows a
                    // toast. Neither case sends a request.
                    if (loginUser == null) {
                        ActivityRouter.goToLoginActivity(activity)
                        return
                    } else if (1 == reply.isCz) {
                        ToastUtils.show(activity, "已经称赞过")
                        return
                    }

                    // Sends the reply id as a string together with the login user. The callback is
                    // built with the activity.
                    HttpManager.getGetModeImpl().czReply(
                        reply.smAskReplyId.toString(),
                        loginUser,
                        object : ResultUICallback<String>(activity) {
                            override fun onNext(value: String) {
                                handleResponse(value)
                            }

                            private fun handleResponse(data: String) {
                                // Calls the base onNext before its own handling. Only the body "1"
                                // counts as success: a czCount of 5 becomes 6, isCz becomes 1, and
                                // the rebind shows the box checked with 6. Any other body shows
                                // the already-liked toast.
                                super.onNext(data)
                                if (!TextUtils.isEmpty(data) && "1" == data) {
                                    reply.setCzCount(reply.czCount + 1)
                                    reply.isCz = 1
                                    notifyItemChanged(position)
                                    Toast.makeText(activity, "赞", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(activity, "已赞过", Toast.LENGTH_SHORT).show()
                                }
                            }
                        },
                    )
                }
            })


            val subTotalReplys = reply.subAskReplyJsons
            val subTotalReplysSiz = if (reply.subAskReplyJsons != null) reply.subAskReplyJsons.size else 0

            if (subTotalReplysSiz > 0) {
                var subReplysRecyclerView =
                    holder.getView<RecyclerView?>(R.id.video_detail_item_sub_comment_rv)

                val subReplyLayout = holder.getView<View?>(R.id.video_detail_item_sub_reply_layout)
                subReplyLayout!!.visibility = View.VISIBLE
                // Holds the subset already shown. It lives on the model, so expanded batches
                // persist when the row is rebound.
                var replies = reply.displayedSubReplyJsons
                //将前4条回复放入displayed
                if (replies == null || replies.isEmpty()) {
                    replies = ArrayList()
                    // index is min(total, 4) - 1. With 7 items index is 3 and items 0..3 are
                    // copied, and with 2 items items 0..1 are copied.
                    val index = (if (subTotalReplysSiz <= 4) subTotalReplysSiz else 4) - 1
                    if (index >= 0) {
                        for (i in 0..index) {
                            replies.add(i, subTotalReplys?.get(i)!!)
                        }
                    }
                    reply.setDisplayedSubReplyJsons(replies)
                }

                // A new sub-adapter is built on every bind and given the same face manager as the
                // row clicks.
                val subReplyAdapter =
                    SubReplyAdapter(activity as RxAppCompatActivity, askQuestion, loginUser, position)
                subReplyAdapter.setReplyController(replyFaceManager)
                subReplyAdapter.setReplies(replies)
                subReplysRecyclerView!!.layoutManager = LinearLayoutManager(activity)
                subReplysRecyclerView.setHasFixedSize(true)
                // The nested list scrolls with the outer list instead of on its own.
                subReplysRecyclerView.isNestedScrollingEnabled = false
                subReplysRecyclerView.adapter = subReplyAdapter
                subReplysRecyclerView.visibility = View.VISIBLE
                // Remaining count is total minus shown. For example 7 total with 4 shown gives 3,
                // which fills the information_detail_more_sub_replys format, and zero or less
                // hides the label.
                val count = subTotalReplysSiz - replies.size
                if (count <= 0) {
                    holder.getView<View?>(R.id.video_detail_item_more_sub_comment)!!
                        .visibility = View.GONE
                } else {
                    val format = (activity as RxAppCompatActivity).getResources().getString(R.string.information_detail_more_sub_replys)
                    (holder.getView<View?>(R.id.video_detail_item_more_sub_comment) as TextView)
                        .text = String.format(format, count)
                    holder.getView<View?>(R.id.video_detail_item_more_sub_comment)!!
                        .visibility = View.VISIBLE
                }
            } else {
                val subReplyLayout = holder.getView<View?>(R.id.video_detail_item_sub_reply_layout)
                // With no sub-replies the whole sub block is hidden, so a recycled row does not
                // keep the old list.
                subReplyLayout!!.visibility = View.GONE
            }
            // Tapping the row opens the reply input aimed at this reply.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val replyTempBean = if (replyFaceManager != null) replyFaceManager!!.getReplyData() else null
                    val id = reply.smAskReplyId
                    val replyTempBeanId = replyTempBean?.parentsId
                    // The draft already held by the manager is reused only when it has the same
                    // parent id and the same target user. Otherwise a new bean replaces it, so
                    // moving to another row starts a fresh target.
                    if (replyTempBeanId == null || id != replyTempBeanId || reply.appuserId != replyTempBean?.getToappuser()) {
                        val beanTemp = ReplyTempBean()
                        // User id and appraiseType stay null when nobody is logged in.
                        beanTemp.setAppUserId(if (loginUser != null) loginUser!!.userId else null)
                        beanTemp.setAppUserType(if (loginUser != null) loginUser!!.appraiseType else null)
                        beanTemp.setParentsId(reply.smAskReplyId)
                        beanTemp.setStId(reply.smAskQuestionId)
                        // The label joins the 1-based floor and the name. Position 2 with name A
                        // gives "3楼@A".
                        beanTemp.setUserName("" + (position + 1) + "楼" + "@" + reply.userName)
                        beanTemp.setToappuser(reply.appuserId)
                        replyFaceManager?.setReplyData(beanTemp)
                        replyFaceManager?.show()
                    } else {
                        replyFaceManager?.show()
                    }
                }
            })


            // Tapping the sub block appends the next batch of up to four items.
            holder.getView<View?>(R.id.video_detail_item_sub_reply_layout)!!
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val allReplies = reply.subAskReplyJsons
                        val shownReplies = reply.displayedSubReplyJsons
                        // Checks the list captured at bind time and hides the block when it is
                        // null.
                        if (subTotalReplys == null) {
                            val subReplyLayout =
                                holder.getView<View?>(R.id.video_detail_item_sub_reply_layout)
                            subReplyLayout!!.visibility = View.GONE
                            return
                        }
                        // For 10 total with 4 shown, count is 6, capped to 4, and appends items
                        // 4..7. The next tap adds 2 (items 8..9), and after that count is 0 and
                        // the loop adds nothing.
                        var count = (if (allReplies != null) allReplies.size - shownReplies.size else 0)

                        count =
                            if (count > 4) 4 else count
                        val currentSize = shownReplies.size

                        for (i in currentSize until count + currentSize) {
                            // Appends into the same list object stored on the model, using indices
                            // into the list captured at bind.
                            shownReplies.add(i, subTotalReplys[i])
                        }
                        reply.setDisplayedSubReplyJsons(shownReplies)
                        // Clamps the position to the last index so the rebind stays in range if
                        // the data shrank since binding.
                        notifyItemChanged(if (position > getData().size - 1) getData().size - 1 else position)
                    }
                })
        }
    }

    override fun onCreateLayoutHelper(): LayoutHelper {
        // Stacks the rows in one vertical column.
        return LinearLayoutHelper()
    }

    /**
     * Must be called before rows are bound for each sub-adapter to receive the controller. Row
     * clicks read the field when they run.
     */
    fun setReplyFaceManager(replyWithJustFaceManager: ReplyWithJustFaceManager?) {
        replyFaceManager = replyWithJustFaceManager
    }
}
