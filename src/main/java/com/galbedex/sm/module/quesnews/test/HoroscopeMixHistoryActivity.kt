/*
 * Shows the latest horoscope-matching result for each of five sources: system, contacts, WeChat,
 * QQ and Weibo. Each source has one row on the screen. initViewsAndEvents wires the row clicks,
 * keeps the passed-in "data" extra and calls loadCache. The cached list fills the rows only if
 * onLoadCacheSuccess allows it. Once that callback completes, loadData asks the network service
 * for the same history, and its result overwrites the rows. Tapping a row opens either the
 * platform message screen or HoroscopeFriendsActivity for that source.
 */
package com.galbedex.sm.module.quesnews.test

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.galbedex.base.bindView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.cacheproviders.SmDataProvider
import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.sm.db.entity.HoroscopeHistory
import com.galbedex.sm.db.entity.SmUserData
import com.galbedex.sm.module.quesnews.QuesNewsRouter
import com.galbedex.sm.module.quesnews.ques.R

class HoroscopeMixHistoryActivity : BaseActivity<BasePresenter<IBaseView>>(), View.OnClickListener {


    override fun getLayoutId(): Int = R.layout.activity_horoscope_history

    /**
     * Last history list applied to the rows, whether it came from the cache or the network.
     */
    var mData: List<HoroscopeHistory>? = null
    /**
     * User data passed in under "data". It is forwarded to the friend screen only when it is
     * non-null.
     */
    var mSelectedData: SmUserData? = null
    override fun initViewsAndEvents() {
        setToolBarTitle("合盘记录")
        systemMessageLayout.setOnClickListener(this)
        contactsMessageLayout.setOnClickListener(this)
        wechatMessageLayout.setOnClickListener(this)
        qqMessageLayout.setOnClickListener(this)
        weiboMessageLayout.setOnClickListener(this)

        mSelectedData = intent.getParcelableExtra("data")
        loadCache()
    }

    private fun loadCache() {
        // A missing logged-in user falls back to user id 0. The same fallback is used for the
        // network request in loadData.
        SmDataProvider.getInstance().getHoroscopeFriendHistoryContent(null, this@HoroscopeMixHistoryActivity.loginUser?.userId ?: 0,
                object : ResultListUICallback<List<HoroscopeHistory>>() {
                    override fun onComplete() {
                        // The network load starts only from this completion callback. That makes
                        // the fresh list arrive after the cached one, so it overwrites the cached
                        // rows.
                        super.onComplete()
                        //load data
                        loadData()
                    }

                    override fun onNext(t: List<HoroscopeHistory>) {
                        super.onNext(t)
                        // Cached results reach the rows only when onLoadCacheSuccess returns true.
                        // When they don't, the rows wait for loadData.
                        if (onLoadCacheSuccess()) {
                            mData = t
                            setupData(t)
                        }
                    }
                }.unShowDefaultMessage())
    }

    /**
     * Each entry writes its origin's row, so later entries replace earlier ones. For a list with
     * two origin-1 entries, the WeChat row and wecahtUrl end up holding the second entry's values.
     * Rows whose origin is absent from the list keep their previous text.
     */
    private fun setupData(list: List<HoroscopeHistory>) {
        // origin: 0 contacts, 1 wechat, 2 qq, 3 weibo, anything else system
        for (t in list) {
            if (t.origin == 0) {
                contactsMessageTv.text = t.result
                // A null resulturl becomes an empty string, so the url fields never hold null.
                contactUrl = t.resulturl ?: ""
            } else if (t.origin == 1) {
                wechatMessageTv.text = t.result
                wecahtUrl = t.resulturl ?: ""
            } else if (t.origin == 2) {
                qqMessageTv.text = t.result
                qqUrl = t.resulturl ?: ""
            } else if (t.origin == 3) {
                weiboMessageTv.text = t.result
                weiboUrl = t.resulturl ?: ""
            } else {
                systemMessageTv.text = t.result
                systemUrl = t.resulturl ?: ""
            }
        }
    }

    private fun loadData() {
        QuesNewsRouter.getService().getFriendHistory(this@HoroscopeMixHistoryActivity.loginUser?.userId ?: 0,
                object : ResultUICallback<List<HoroscopeHistory>>(this) {
                    override fun onComplete() {
                        super.onComplete()
                        // loadingViewManager is nullable, so dismissing is skipped when no loading
                        // view exists.
                        loadingViewManager?.dismiss()
                    }

                    override fun onNext(t: List<HoroscopeHistory>) {
                        super.onNext(t)
                        // The network list replaces any cached list in mData and on screen.
                        mData = t

                        setupData(t)
                    }
                }.unShowDefaultMessage())
    }

    /**
     * Layout1 is the system row. Layouts 2 to 5 are contacts, WeChat, QQ and Weibo, in the same
     * order as origins 0 to 3.
     */
    val systemMessageLayout: ConstraintLayout by bindView(R.id.horoscope_history_layout1)
    val systemMessageTv: TextView by bindView(R.id.horoscope_layout1_content)
    val contactsMessageLayout: ConstraintLayout by bindView(R.id.horoscope_history_layout2)
    val contactsMessageTv: TextView by bindView(R.id.horoscope_layout2_content)
    val wechatMessageLayout: ConstraintLayout by bindView(R.id.horoscope_history_layout3)
    val wechatMessageTv: TextView by bindView(R.id.horoscope_layout3_content)
    val qqMessageLayout: ConstraintLayout by bindView(R.id.horoscope_history_layout4)
    val qqMessageTv: TextView by bindView(R.id.horoscope_layout4_content)
    val weiboMessageLayout: ConstraintLayout by bindView(R.id.horoscope_history_layout5)
    val weiboMessageTv: TextView by bindView(R.id.horoscope_layout5_content)

    /**
     * Start empty and are set from resulturl by setupData.
     */
    var systemUrl = ""
    var contactUrl = ""
    var wecahtUrl = ""
    var qqUrl = ""
    var weiboUrl = ""

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.horoscope_history_layout1 -> {
                val hashMap = linkedMapOf<String, String>()
                // The TYPE value is passed as the string "2". linkedMapOf keeps insertion order
                // for the router.
                hashMap["TYPE"] = 2.toString()

                ActivityRouter.startActivity(this, ActivityRouterConfig.ACTIVITY_MY_PRATFORM_MESSAGE, hashMap, false, 0)
            }
            R.id.horoscope_history_layout2 -> {
                val intent = Intent(this@HoroscopeMixHistoryActivity, HoroscopeFriendsActivity::class.java)
                // The invite_friend value for each row equals that row's origin code in setupData:
                // contacts 0, WeChat 1, QQ 2, Weibo 3.
                intent.putExtra("invite_friend", 0)
                if (mSelectedData != null) {
                    intent.putExtra("data", mSelectedData)
                }
                // All four friend rows use request code 10110 and differ only in the invite_friend
                // extra.
                startActivityForResult(intent, 10110)
            }
            R.id.horoscope_history_layout3 -> {
                val intent = Intent(this@HoroscopeMixHistoryActivity, HoroscopeFriendsActivity::class.java)
                intent.putExtra("invite_friend", 1)
                if (mSelectedData != null) {
                    intent.putExtra("data", mSelectedData)
                }
                startActivityForResult(intent, 10110)
            }
            R.id.horoscope_history_layout4 -> {
                val intent = Intent(this@HoroscopeMixHistoryActivity, HoroscopeFriendsActivity::class.java)
                intent.putExtra("invite_friend", 2)
                if (mSelectedData != null) {
                    intent.putExtra("data", mSelectedData)
                }
                startActivityForResult(intent, 10110)
            }
            R.id.horoscope_history_layout5 -> {
                val intent = Intent(this@HoroscopeMixHistoryActivity, HoroscopeFriendsActivity::class.java)
                intent.putExtra("invite_friend", 3)

                if (mSelectedData != null) {
                    intent.putExtra("data", mSelectedData)
                }
                startActivityForResult(intent, 10110)
            }

        }
    }
}
