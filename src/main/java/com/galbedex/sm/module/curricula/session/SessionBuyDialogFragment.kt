/*
 * Shows a purchase dialog for a whole course or for one of its chapters, then starts a WeChat or
 * Alipay payment for the choice. The inner PayDialog keeps the selection: the buy target, the
 * price and the pay type. Its submit button calls onPay on the fragment. onPay checks that a user
 * is logged in, requests an order through LiveAppointmentManager and hands the parsed response to
 * PayManager. PayManager reports back through onSuccess or onFailed, which pass the outcome to
 * SessionPayResultListener. Callers must set mMainSmCourseJson and mChapterData before the dialog
 * is created, because PayDialog reads them in its init block.
 */
package com.galbedex.sm.module.curricula.session

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.galbedex.base.UserDataManager
import com.galbedex.base.bindView
import com.galbedex.base.model.PayManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.SmActivity
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.common.GsonSingleton
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.CouponJson
import com.galbedex.sm.db.entity.PayCode
import com.galbedex.sm.db.entity.SmCourseChapterJson
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.db.entity.WxPayEntity
import com.galbedex.sm.module.live.LiveAppointmentManager

class SessionBuyDialogFragment : DialogFragment(), PayManager.OnPayResultListener {

    /**
     * Whole-course data used for the title, the full price, the chapter count and the sid sent
     * with the order.
     */
    var mMainSmCourseJson: SmCourseJson? = null
    /**
     * When null, the dialog offers only the whole-course purchase.
     */
    var mChapterData: SmCourseChapterJson? = null

    /**
     * Set by the caller and told only the final payment outcome, not about cancel.
     */
    var listener: SessionPayResultListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached, since context is forced non-null.
        val dialog = PayDialog(context!!)
        dialog.listener = object : SessionBuyDialogListener {
            override fun onCancel() {
                dismiss()
            }

            override fun onPay(price: Double, payType: Int, scid: Int) {
                val userSystem = UserDataManager.getInstance().userSystem
                // Without a logged-in user, no order is requested and the user is sent to login
                // instead.
                if (userSystem == null) {
                    SmToast.showToast(context!!, "请您登录")
                    ActivityRouter.goToLoginActivity(context!!)
                    return
                }
                // scid is -1 for the whole course or the chapter's scid. sid is null if no course
                // was set.
                LiveAppointmentManager.getInstance().buyCourse(
                    payType,
                    mMainSmCourseJson?.sid,
                    scid,
                    userSystem.userId,
                    object : ResultUICallback<String>(activity, true, false) {
                        override fun onNext(t: String) {
                            super.onNext(t)

                            // If the host is not an SmActivity, the order response is received but
                            // no payment is started.
                            if (activity is SmActivity) {
                                // payType 1 comes from the WeChat row. Any other value, in
                                // practice 2 from the Alipay row, parses the response as an Alipay
                                // PayCode.
                                if (payType == 1) {
                                    val wxPayEntity = GsonSingleton.getInstance().fromJson(t, WxPayEntity::class.java)
                                    PayManager.startWeChatPay(activity as SmActivity, wxPayEntity, this@SessionBuyDialogFragment)

                                } else {
                                    val payCode = GsonSingleton.getInstance().fromJson(t, PayCode::class.java)
                                    PayManager.startAlipay(activity as SmActivity, payCode, this@SessionBuyDialogFragment)
                                }

                            }

                        }
                    }
                )
            }
        }

        return dialog
    }

    /**
     * On success the dialog is closed before the caller is notified.
     */
    override fun onSuccess(result: String?, couponJson: CouponJson?) {
        dismiss()

        listener?.onSuccess()
    }

    /**
     * On failure the dialog stays open, so the user can pick another option and submit again.
     */
    override fun onFailed(data: String?) {
        SmToast.showToastRight(activity, data)

        listener?.onFailed()
    }

    /**
     * Inner class, so it can read the fragment's course and chapter fields while it builds itself.
     */
    inner class PayDialog(c: Context) : Dialog(c, R.style.dialog), View.OnClickListener {

        var listener: SessionBuyDialogListener? = null
        /**
         * Holds -1 for the whole course or the selected chapter's scid. It is passed to onPay on
         * submit.
         */
        private var buyScid: Int = 0
        private var payPrice: Double = 0.0
        /**
         * 1 means WeChat, 2 means Alipay. init sets 1 as the default.
         */
        var payType: Int = 0

        var totalMoney = ""
        var oneMoney = ""

        val buyAllIv: TextView by bindView(R.id.dialog_session_buy_gb_all)

        val buyOneIv: TextView by bindView(R.id.dialog_session_buy_gb_one)

        val wechatCheckedIv: ImageView by bindView(R.id.dialog_session_buy_wechat_rb)

        val alipayCheckedIv: ImageView by bindView(R.id.dialog_session_buy_alipay_rb)

        val totleMoneyTv: TextView by bindView(R.id.dialog_session_buy_total_money)

        init {
            setContentView(R.layout.dialog_buy_session)

            val titleTv = findViewById<TextView>(R.id.dialog_session_buy_title)
            val coverIv = findViewById<ImageView>(R.id.dialog_session_buy_cover)
            val priceTv = findViewById<TextView>(R.id.dialog_session_buy_price)
            val cancel = findViewById<View>(R.id.dialog_session_buy_cancel)
            cancel.setOnClickListener(this)

            // Missing prices fall back to 0.0. Both strings are computed once here and reused by
            // every setupPayType call.
            totalMoney = StringUtil.getDecimalFormat(mMainSmCourseJson?.price ?: 0.0)
            oneMoney = StringUtil.getDecimalFormat(mChapterData?.price ?: 0.0)
            if (mChapterData != null) {
                titleTv.text = mChapterData?.title
                priceTv.text = "￥" + totalMoney + "元/全套  ￥" + oneMoney + "元/节"

                // Any value other than -1 selects the chapter, so 0 preselects it. The else branch
                // then replaces buyScid with mChapterData.scid, for example 0 becomes 12 when the
                // chapter's scid is 12.
                setupPayType(0)

                ImageLoader.getInstance().load(this@SessionBuyDialogFragment, HttpStringUtil.getImageRealUrl(mChapterData?.iconurl), coverIv)

            } else {

                // INVISIBLE keeps the button's layout space while hiding the per-chapter option.
                buyOneIv.visibility = View.INVISIBLE

                titleTv.text = mMainSmCourseJson?.title
                priceTv.text = "￥" + totalMoney + "元"

                // Without a chapter, the only selection is the whole course at its full price.
                setupPayType(-1)

                ImageLoader.getInstance().load(this@SessionBuyDialogFragment, HttpStringUtil.getImageRealUrl(mMainSmCourseJson?.imgurl), coverIv)
            }

            // Shows the chapter list size, or 0 when the course or its list is absent.
            buyAllIv.text = "整套(" + (mMainSmCourseJson?.chapterlist?.size ?: 0) + "节)购买"
            buyOneIv.text = "本节购买"

            buyAllIv.setOnClickListener(this)
            buyOneIv.setOnClickListener(this)

            findViewById<View>(R.id.dialog_session_buy_wechat).setOnClickListener(this)
            findViewById<View>(R.id.dialog_session_buy_alipay).setOnClickListener(this)

            findViewById<View>(R.id.dialog_session_buy_submit).setOnClickListener(this)

            // WeChat is preselected. This runs after the content view is set, so the checkbox
            // views exist.
            setBuyTypeAndImage(1)
        }

        override fun onClick(v: View?) {
            // A null view maps to 0, which matches no branch and is ignored.
            val id = v?.id ?: 0
            when (id) {
                R.id.dialog_session_buy_cancel -> listener?.onCancel()

                R.id.dialog_session_buy_gb_all -> setupPayType(-1)

                R.id.dialog_session_buy_gb_one -> setupPayType(mChapterData?.scid ?: 0)

                R.id.dialog_session_buy_wechat -> setBuyTypeAndImage(1)

                R.id.dialog_session_buy_alipay -> setBuyTypeAndImage(2)

                R.id.dialog_session_buy_submit -> {
                    // Sends the current selection. Nothing is validated here, so a 0.0 price or a
                    // 0 scid goes through as is.
                    listener?.onPay(payPrice, payType, buyScid)
                }
            }
        }


        /**
         * Only type 1 marks WeChat. Every other value marks Alipay as selected.
         */
        private fun setBuyTypeAndImage(type: Int) {
            payType = type
            if (payType == 1) {
                wechatCheckedIv.setImageResource(R.drawable.ask_checkbox_selected)
                alipayCheckedIv.setImageResource(R.drawable.ask_checkbox_normal)
            } else {
                alipayCheckedIv.setImageResource(R.drawable.ask_checkbox_selected)
                wechatCheckedIv.setImageResource(R.drawable.ask_checkbox_normal)
            }
        }


        // scid -1 selects the whole course, any other value the current chapter
        private fun setupPayType(scid: Int) {
            // Resets the label on each call so repeated toggles replace the amount instead of
            // appending more.
            totleMoneyTv.text = SpannableString("支付金额：")
            buyScid = scid
            val string: SpannableString
            if (buyScid == -1) {
                payPrice = mMainSmCourseJson?.price ?: 0.0
                // Sets the same -1 again. Only the else branch overwrites buyScid.
                buyScid = -1
                buyAllIv.setBackgroundResource(R.drawable.button_round_stroke_red)
                buyAllIv.setTextColor(ContextCompat.getColor(context, R.color.text_red))
                buyOneIv.setBackgroundResource(R.drawable.button_round_stroke_66)
                buyOneIv.setTextColor(ContextCompat.getColor(context, R.color.text_66))
                string = SpannableString("￥$totalMoney" + "元")

            } else {
                // For example, a chapter with scid 12 and price 9.9 gives buyScid 12, payPrice 9.9
                // and the text built from oneMoney.
                buyScid = mChapterData?.scid ?: 0
                payPrice = mChapterData?.price ?: 0.0
                buyOneIv.setBackgroundResource(R.drawable.button_round_stroke_red)
                buyOneIv.setTextColor(ContextCompat.getColor(context, R.color.text_red))
                buyAllIv.setBackgroundResource(R.drawable.button_round_stroke_66)
                buyAllIv.setTextColor(ContextCompat.getColor(context, R.color.text_66))
                string = SpannableString("￥$oneMoney" + "元")
            }

            // Both spans cover the whole amount string, making it red and 18dp (converted to px),
            // while the label keeps its normal style.
            string.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_red)), 0,
                string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            string.setSpan(AbsoluteSizeSpan(ScreenUtils.dp2px(context, 18f)), 0,
                string.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
            totleMoneyTv.append(string)
        }
    }

    /**
     * The link between PayDialog and the fragment: the dialog reports user actions and the
     * fragment does the login check and the payment.
     */
    interface SessionBuyDialogListener {
        fun onCancel()

        fun onPay(price: Double, payType: Int, scid: Int)
    }

    /**
     * Set by the fragment's caller and notified only after PayManager reports a result.
     */
    interface SessionPayResultListener {
        fun onSuccess()

        fun onFailed()
    }

}
