/*
 * Shows the logged-in user's messages as one scrolling list made of sections. Each section is a
 * one-row title block followed by blocks of notices, and all of them are stacked into a single
 * vertical-layout adapter. The presenter loads cached or paged data and hands each page back to
 * onMessagesResult. When the first page arrives, the list is rebuilt and onCreateAdapterListener
 * stores the new adapter in vLayoutAdapter, which later blocks are added to. Tapping a notice
 * marks it read and opens a screen chosen by its kind. A long press offers mark-read or delete.
 * Read changes send an unread-message broadcast.
 */
package com.galbedex.sm.module.me.view.message

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.alibaba.android.vlayout.LayoutHelper
import com.alibaba.android.vlayout.layout.LinearLayoutHelper
import com.galbedex.base.UserDataManager
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.config.BaseConfig
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.OkHttpUICallBack
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SimpleListFragment
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.SmMessage
import com.galbedex.sm.db.entity.SmMessageCollection
import com.galbedex.sm.module.im.RongImManager
import com.galbedex.sm.module.me.R
import com.galbedex.sm.module.me.MeClient
import com.galbedex.sm.module.me.presenter.MyMessagePresenter
import com.galbedex.sm.module.me.view.impl.IMyMessageFragmentView
import com.galbedex.sm.module.me.view.impl.IMyMessageView
import okhttp3.Call

/**
 * Description: 消息Fragment
 */
@Presenter(value = MyMessagePresenter::class)
class MyMessageFragment : SimpleListFragment<MyMessagePresenter>(), IMyMessageFragmentView, IMyMessageView {
    /**
     * The adapter that every title and notice block is appended to; it is set only by
     * onCreateAdapterListener, and while it is null the safe calls skip adding blocks.
     */
    var vLayoutAdapter:RecyclerViewVLayoutAdapter<*>? = null

    //上次加载的消息标题数据
    var lastTipAdatper: TipAdapter? = null

    /**
     * 全部标记为已读
     */
    override fun onReadAllMessage() {
        // The second argument stays as the code passes it. On success the page counter is reset
        // and the first page is reloaded, which rebuilds the whole list with the updated read
        // states, and then the unread count is broadcast.
        MeClient.getHttpModel().markMessagesRead(loginUser!!.userId, 0, object : ResultUICallback<ReturnJson>() {
            override fun onNext(returnJson: ReturnJson) {
                super.onNext(returnJson)
                nowPage = startingPageNum
                loadData(nowPage)
                BaseConfig.sendUnreadMessageBroadcast(context)
            }
        }.unShowDefaultMessage())
    }



    /**
     * The app bar is taken from the host activity only when it is a MyGlobalMessageActivity, and
     * it is assigned before super runs so that it is already in place during the base setup.
     */
    override fun initViewsAndEvents(view: View?) {
        if (activity is MyGlobalMessageActivity) {
            appBarLayout = (activity as MyGlobalMessageActivity).appbarLayout
        }
        super.initViewsAndEvents(view)
    }

    /**
     * Asks the presenter for the cached first page, using user id 0 when no user is logged in.
     */
    override fun loadDataFromCacheAndNet() {
        presenter.loadCachedMessages(loginUser?.userId?:0,startingPageNum)
    }



    /**
     * Only a first-page load triggers the remained-data check, so scrolling to later pages does
     * not repeat it.
     */
    override fun loadData(page: Int) {
        if (page == startingPageNum) {
            UserDataManager.getInstance().checkUserRemainedData(null, null)
        }
        presenter.loadMessages(loginUser?.userId?:0,page)
    }

    override fun onMessagesResult(page: Int, list: List<SmMessageCollection>?) {
        // The first page rebuilds the list, headers included. onCreateAdapterListener reassigns
        // vLayoutAdapter, so the blocks below are added to the rebuilt adapter.
        if(page==startingPageNum){
            initRecyclerViewOrListView(onCreateAdapterListener)
            lastTipAdatper = null
        }
        // A null list is treated as empty, so nothing is appended for that page.
        val listdata = list?: emptyList()
        for (dd in listdata) {
            // A new title block is started only when the title changes. For example, collections
            // titled A, A, B give the blocks Tip(A), notices, notices, Tip(B), notices.
            // lastTipAdatper survives across pages, so a section that continues onto the next page
            // keeps its single title. Each TipAdapter holds exactly one collection, which is why
            // data[0] is compared.
            val needRefreshTip =  lastTipAdatper==null|| !TextUtils.equals(lastTipAdatper!!.data[0].title, dd.title)
            if (needRefreshTip) {
                lastTipAdatper = TipAdapter().apply {
                    addData(dd)
                    vLayoutAdapter?.addAdapter(this)
                }
            }
            // A collection without a list still gets its title block above, and then loading is
            // reported as finished through onLoadDataCompleted(true).
            if(dd.list!=null) {
                val dataAdapter = DataAdapter().apply { addDataList(dd.list) }
                // The list's rows are counted from its first block of notices on, never from a title.
                if (vLayoutAdapter?.mainDataAdapter !is DataAdapter) vLayoutAdapter?.setMainDataAdapter(dataAdapter)
                vLayoutAdapter?.addAdapter(dataAdapter)
            }else{
                onLoadDataCompleted(true)
            }
        }
    }
    /**
     * Called when initRecyclerViewOrListView builds the list; it captures the fresh adapter, and
     * the blocks from onMessagesResult are then added to it.
     */
    val onCreateAdapterListener = object :SimpleOnCreateListAdapterListener(){
        override fun onBindVLayoutAdapter(adapter: RecyclerViewVLayoutAdapter<*>?, list: MutableList<BaseVLayoutAdapter<*>>?) {
            vLayoutAdapter = adapter
        }
    }

    /**
     * A block of notice rows, one row per SmMessage, drawn with a linear layout.
     */
    inner class DataAdapter : BaseVLayoutAdapter<SmMessage>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        /**
         * Rows whose holder is not a SparseArrayViewHolder are hidden instead of bound.
         */
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val message = this.data[position]
            val viewHolder = holder as? SparseArrayViewHolder
            if(viewHolder==null){
                holder?.itemView?.visibility = View.GONE
                return
            }
            val iv = viewHolder.getView<ImageView>(R.id.my_message_item_icon)
            // An empty image URL shows the local notice icon. Otherwise the image is loaded with a
            // placeholder chosen by kind: the round head placeholder when kind is null, and the
            // vertical default for any other kind.
            if (TextUtils.isEmpty(message.imgurl)) {
                iv.setImageResource(R.drawable.icon_message_tongzhi)
            } else {
                if (message.kind == null) {
                    ImageLoader.getInstance().load(this@MyMessageFragment,HttpStringUtil.getImageRealUrl(message.imgurl), iv, R.drawable.icon_head_circle_default)
                } else {
                    ImageLoader.getInstance().load(this@MyMessageFragment,HttpStringUtil.getImageRealUrl(message.imgurl), iv, R.drawable.icon_default_vertical)
                }
            }
            viewHolder.setText(R.id.my_message_item_title, message.title)
            viewHolder.setText(R.id.my_message_item_time, message.createtime)
            // Status 0 shows the unread dot; every other status hides it.
            if (message.status == 0) {
                viewHolder.getView<View>(R.id.my_message_item_unread_iv).setVisibility(View.VISIBLE)
            } else {
                viewHolder.getView<View>(R.id.my_message_item_unread_iv).setVisibility(View.GONE)
            }
            // A voice reply takes precedence and shows a fixed label, and null content becomes
            // empty. The text is then converted with ToDBC and passed through emoticon parsing
            // before it is shown.
            val temp = if (!TextUtils.isEmpty(message.replyvoice)) "[语音回复]" else if (message.content == null) "" else message.content
            val content = StringUtil.ToDBC(temp)
            val contentTv = viewHolder.getView<TextView>(R.id.my_message_item_content)
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(this@MyMessageFragment), contentTv, content)

            viewHolder.itemView.setOnClickListener {
                //点击标记消息已读
                val statusBeforeRead = message.status
                maskHasRead(viewHolder, message)
                // Most kinds build an Intent that is started at the end of the handler. Kinds 10
                // and 17 open a web view themselves, and kind 16 and the else branch only act in
                // place, so all four yield null.
                val transferIntent: Intent? = when (message.getKind()) {
                    2, 7, 6 -> {
                        //点击跳转页面
                        val askquestionIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_QUES_DETAIL)
                        val bundle = Bundle()
                        bundle.putInt("smAskQuestionId", message.getMid() ?: 0)
                        askquestionIntent?.putExtra("sm_bundle", bundle)
                        askquestionIntent
                    }
                    1 -> {
                        val infoIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_INFORMAITION)
                        val infoBundle = Bundle()
                        infoBundle.putInt("smAskQuestionId", message.getMid() ?: 0)
                        infoIntent?.putExtra("sm_bundle", infoBundle)
                        infoIntent
                    }
                    15 -> {
                        val socialIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_SOCIAL_DETAIL)
                        val bundle = Bundle()
                        bundle.putInt("did", message.getMid()!!)
                        socialIntent?.putExtra("sm_bundle", bundle)
                        socialIntent
                    }
                    9 -> {
                        // For kind 9, an id of -1 opens the income record list for the logged-in
                        // user; any other id opens the question detail, like kinds 2, 6 and 7.
                        if ((message.getMid() ?: 0) == -1) {
                            val intent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_MY_PUBLIC_RECORD)
                            intent?.putExtra("type", 1)
                            intent?.putExtra("titleName", "收入记录")
                            intent?.putExtra("userId", loginUser!!.userId)
                            intent
                        } else {
                            val intent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_QUES_DETAIL)
                            val bundle = Bundle()
                            bundle.putInt("smAskQuestionId", message.getMid() ?: 0)
                            intent?.putExtra("sm_bundle", bundle)
                            intent
                        }
                    }
                    10 -> {
                        // Kind 10 opens a web page from contenturl, titled with the message title.
                        ActivityRouter.startWebViewActivity(context,message.title,message.contenturl, null, -1)
                        null
                    }
                    11, 12 -> {
                        val qinceIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_QINCE_DETAIL)
                        qinceIntent?.putExtra("qince_mid", message.getMid()!!)
                        qinceIntent
                    }
                    13 -> {
                        val videoIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVIT_VIDEO_DETAIL)
                        val videoBundle = Bundle()
                        videoBundle.putInt("smAskQuestionId", message.getMid()!!)
                        videoIntent?.putExtra("sm_bundle", videoBundle)
                        videoIntent
                    }
                    14 -> {
                        val resultIntent = ActivityRouter.getIntent(context,ActivityRouterConfig.ACTIVITY_TEST_RING_DETAIL)
                        val resultBundle = Bundle()
                        resultBundle.putInt("smAskQuestionId", message.getMid()!!)
                        resultIntent?.putExtra("sm_bundle", resultBundle)
                        resultIntent
                    }
                    17 -> {
                        // Kind 17 passes its page through a parameter map instead, with content as
                        // the title and weburl as the address.
                        val params = ArrayMap<String, Any?>()
                        params["title"] = message.content
                        params["url"] = message.weburl
                        params["from"] = 3
                        ActivityRouter.startWebViewActivity(context, params, 0)
                        null
                    }
                    16 -> {
                        // A request is sent only when the status before this tap was not 1. On
                        // success the status is set to 1 and only this row is rebound. Otherwise
                        // just a toast is shown.
                        if (statusBeforeRead != 1) {
                            HttpManager.getGetModeImpl().giveGold(loginUser?.userId?:0, message.id ?: 0, object : ResultUICallback<ReturnJson>(this@MyMessageFragment) {
                                override fun onNext(returnJson: ReturnJson) {
                                    super.onNext(returnJson)
                                    SmToast.showToast(context, returnJson.content, R.drawable.icon_contact_succes)
                                    message.status = 1
                                    notifyItemChanged(position)
                                }
                            })
                        } else {
                            SmToast.showToast(context, "已领取")
                        }
                        null
                    }
                    else -> {
                        // Only messages with a null kind open a private chat with the sender's
                        // uid; any other unmatched kind does nothing.
                        if (message.kind == null) {
                            RongImManager.getInstance().startPrivateConversation(context, message.uid.toString(), message.title)
                        }
                        null
                    }
                }

                // Nothing is started when a branch returned null or the router returned no Intent.
                if (transferIntent != null)
                    startActivity(transferIntent)
            }

            //长按消息
            viewHolder.itemView.setOnLongClickListener {
                // The popup is anchored half the row's width to the right and half its height up,
                // which places it near the middle of the row.
                val popupMenu = MenuPopupWindow(context!!, position, viewHolder, message)
                // The overload that takes a Gravity needs API 19, so older versions use the
                // three-argument form.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    popupMenu.showAsDropDown(it, it.measuredWidth / 2, -it.measuredHeight / 2, Gravity.CENTER)
                } else {
                    popupMenu.showAsDropDown(it, it.measuredWidth / 2, -it.measuredHeight / 2)
                }
                // Returning true consumes the long press, so the tap handler does not also run.
                true
            }
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.fragment_my_message_item
        }

        /**
         * Does nothing for a message whose status is already 1, so repeated taps or menu picks
         * send no further requests. Otherwise the local status and the dot are changed before the
         * request is made, so the row updates at once. The response only logs the result and
         * broadcasts the unread change, and nothing in this method reverts the local state.
         */
        fun maskHasRead(holder: SparseArrayViewHolder, message: SmMessage) {
            if (message.getStatus() != 1) {
                message.setStatus(1)
                holder.getView<View>(R.id.my_message_item_unread_iv).setVisibility(View.GONE)
                HttpManager.getPostObject().maskHasReadMessage(loginUser!!.userId, message.getId() ?: 0, object : OkHttpUICallBack<ReturnJson>() {
                    override fun _onResponse(call: Call, response: ReturnJson) {
                        Logger.d("myMessage", response.content)
                        BaseConfig.sendUnreadMessageBroadcast(context)
                    }
                }.unShowDefaultMessage())
            }
        }

        /**
         * The row is removed from data only after the server responds. The removal is notified
         * first, and then the rows from the previous one to the end are refreshed, because the
         * rows below have shifted. Removing the first row refreshes the whole block instead.
         */
        private fun deleteItem(position: Int, message: SmMessage) {
            val id = message.id
            HttpManager.getPostObject().deleteMessage(loginUser!!.userId, id!!, object : OkHttpUICallBack<ReturnJson>(this@MyMessageFragment) {
                override fun _onResponse(call: Call, response: ReturnJson) {
                    data.remove(message)
                    notifyItemRemoved(position)
                    if (position > 0) {
                        notifyItemRangeChanged(position - 1, itemCount)
                    } else {
                        notifyDataSetChanged()
                    }
                    Logger.d("delete_message", response.content)
                }
            })
        }


        /**
         * A menu for one row that holds that row's holder, position and message so its actions can
         * reach them.
         */
        inner class MenuPopupWindow(context: Context?, val position: Int, val holder: SparseArrayViewHolder, val message: SmMessage) : PopupWindow(context), View.OnClickListener {

            init {
                val contentView = LayoutInflater.from(context).inflate(R.layout.me_message_popup_menu, null)
                contentView.findViewById<View>(R.id.popup_menu_read).setOnClickListener(this)
                // The delete entry is wired only for messages with a kind, so for a null-kind
                // message tapping delete only dismisses the popup.
                if (message.getKind() != null) {
                    contentView.findViewById<View>(R.id.popup_menu_delete).setOnClickListener(this)
                }
                setContentView(contentView)
                setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                // A background drawable is set together with outside touch and focus, so that
                // touching outside the popup closes it.
                setBackgroundDrawable(ColorDrawable())
                isOutsideTouchable = true
                isFocusable = true
            }

            /**
             * The popup closes after any entry is tapped, whether or not an action was run.
             */
            override fun onClick(v: View?) {
                when (v?.id) {
                    R.id.popup_menu_read -> maskHasRead(holder, message)
                    R.id.popup_menu_delete -> deleteItem(position, message)
                }
                dismiss()
            }
        }
    }

    /**
     * A title block that always reports exactly one row. It shows the icon and title of the single
     * collection that onMessagesResult adds to it.
     */
    inner class TipAdapter : BaseVLayoutAdapter<SmMessageCollection>() {

        override fun getItemCount(): Int {
            return 1
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return LinearLayoutHelper()
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
            val collection = this.data.get(position)
            // This is a hard cast, unlike DataAdapter's safe cast, so a holder of any other type
            // fails here.
            val viewHolder = holder as SparseArrayViewHolder
            val iconIv = viewHolder.getView<ImageView>(R.id.my_message_tip_icon)
            // An empty image URL falls back to the local notice icon; otherwise the image is
            // loaded with the vertical placeholder.
            if (TextUtils.isEmpty(collection.getImgurl())) {
                iconIv.setImageResource(R.drawable.icon_message_tongzhi)
            } else {
                ImageLoader.getInstance().load(this@MyMessageFragment,HttpStringUtil.getImageRealUrl(collection.getImgurl()), iconIv, R.drawable.icon_default_vertical)
            }
            viewHolder.setText(R.id.my_message_tip_title, collection.getTitle())
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.fragment_my_message_tip_item
        }
    }
}
