/*
 * Shows the logged-in user's share link and QR image, and lets the user enlarge or save the image,
 * copy the link, or share through a dialog. A network request in initViewsAndEvents fills shareUrl
 * and the single lazily built SmShare, which every click then mutates before acting. Each click
 * first copies the title field, or its hint, into the share content. The image-share action blanks
 * the share url, so each link action resets it from shareUrl. Until the request succeeds, shareUrl
 * stays empty and the link actions stop with a toast.
 */
package com.galbedex.sm.module.me.view

import android.Manifest
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galbedex.base.bindView
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.TakePhotoUtil
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.galbedex.base.views.widget.dialog.SocialShareDialog
import com.galbedex.comment.util.AppUtil
import com.galbedex.comment.util.PermissionUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.net.impl.RxAsyncHandler
import com.galbedex.net.loader.BitmapUtil
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.SmShare
import com.galbedex.sm.module.me.MeClient
import com.galbedex.sm.module.me.R
import com.galbedex.sm.module.me.entity.EarnHistoryJson

/**
 * 赚钱分享
 */
class EarnMoneyShareActivity : BaseActivity<BasePresenter<IBaseView>>(), View.OnClickListener {
    val imgSaveTv by bindView<TextView>(R.id.activity_earn_share_img_save_tv)
    val imgShareTv by bindView<TextView>(R.id.activity_earn_share_img_share_tv)
    val linkEt by bindView<EditText>(R.id.activity_earn_share_link_et)
    val linkCopyTv by bindView<TextView>(R.id.activity_earn_share_link_copy_tv)
    val linkShareTv by bindView<TextView>(R.id.activity_earn_share_link_share_tv)
    val shareBtn by bindView<Button>(R.id.activity_earn_share_btn)
    val largeTv by bindView<TextView>(R.id.activity_earn_share_img_large_tv)
    val imageIv by bindView<ImageView>(R.id.activity_earn_share_qr_code)
    val shareTitleEt by bindView<EditText>(R.id.activity_earn_share_title_et)
    /**
     * Built on first use and reused, so each share action passes its data to the same dialog
     * instance.
     */
    val shareDialog = lazy { SocialShareDialog(this) }
    /**
     * Stays empty until the history request returns; the link actions test it for emptiness.
     */
    var shareUrl = ""
    /**
     * One share object serves every action; its url changes per click, so each branch sets it
     * before use.
     */
    val mShare = lazy {
        SmShare().apply {
            content = "有福同享"
            shareMode = 7
            qid = 7
        }
    }

    override fun initViewsAndEvents() {
        setToolBarTitle("生成地址")
        // Without a login there is no userId to request with, so login opens and this screen
        // closes.
        if (loginUser == null) {
            ActivityRouter.goToLoginActivity(this)
            finish()
            return
        }
        // On success, the callback writes the returned link into the edit field, shareUrl and the
        // share object, stores the QR image URL and loads it into imageIv.
        MeClient.getHttpModel()
                .getEarnHistoryItem(loginUser!!.userId, object : ResultUICallback<EarnHistoryJson>(this, true, false) {
                    override fun onNext(t: EarnHistoryJson) {
                        super.onNext(t)
                        linkEt.setText(t.dis_url)
                        shareUrl = t.dis_url
                        mShare.value.url = t.dis_url
                        mShare.value.imgurl = t.orc_url
                        ImageLoader.getInstance().load(this@EarnMoneyShareActivity, HttpStringUtil.getImageRealUrl(mShare.value.imgurl), imageIv as ImageView)
                    }
                })
        imgSaveTv.setOnClickListener(this)
        imgShareTv.setOnClickListener(this)
        linkCopyTv.setOnClickListener(this)
        linkShareTv.setOnClickListener(this)
        shareBtn.setOnClickListener(this)
        largeTv.setOnClickListener(this)

    }

    override fun getLayoutId(): Int = R.layout.activity_earn_money_share

    override fun onClick(v: View?) {
        // A null view maps to 0, which matches none of the ids below, so only the content is
        // updated.
        val id = v?.id ?: 0
        val shareTitle = shareTitleEt.text.toString()
        // For example, an empty title field makes the content the field's hint text.
        mShare.value.content = if (TextUtils.isEmpty(shareTitle)) shareTitleEt.hint.toString() else shareTitle
        if (id == R.id.activity_earn_share_img_large_tv) {
            TakePhotoUtil.openImagesShower(this, 0, arrayOf(mShare.value.imgurl))
        } else if (id == R.id.activity_earn_share_img_save_tv) {//保存图片
            // The image is saved only after the write-storage permission is granted; a denial
            // shows a toast instead.
            PermissionUtil.checkAndRequestPermissions(this, object : PermissionUtil.SimpleOnPermissionRequestCallback() {
                override fun onSuccess() {
                    val dialog = SmProgressDialog.Builder(this@EarnMoneyShareActivity).show()
                    object : RxAsyncHandler<String>(this@EarnMoneyShareActivity) {
                        override fun onNext(s: String?) {
                            dialog.dismiss()
                            // A null or empty path from saveBitmapLocal is reported as a failed
                            // save.
                            val text = if (!TextUtils.isEmpty(s)) "图片已保存：$s" else "保存失败"
                            Toast.makeText(this@EarnMoneyShareActivity, text, Toast.LENGTH_SHORT).show()
                        }

                        override fun doSomethingBackground(): String {
                            val sdCardDir = Environment.getExternalStorageDirectory()
                            // Builds a path of the form <external storage>/DCIM/sm/ as the target
                            // folder.
                            val path = sdCardDir.path + "/" + Environment.DIRECTORY_DCIM + "/sm/"
                            return BitmapUtil.saveBitmapLocal(HttpStringUtil.getImageRealUrl(mShare.value.imgurl), path)
                        }
                    }.execute()
                }

                override fun onFailed() {
                    Toast.makeText(this@EarnMoneyShareActivity, "读写SD卡权限获取失败", Toast.LENGTH_SHORT).show()
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else if (id == R.id.activity_earn_share_img_share_tv) {
            // Blanking the url makes this share carry the content and image URL without the link.
            // The link actions below restore it from shareUrl.
            mShare.value.url = ""
            shareDialog.value.setSmShare(mShare.value)
            shareDialog.value.show()
        } else if (id == R.id.activity_earn_share_link_copy_tv) {
            // Restored from shareUrl because an earlier image share may have blanked it. If it is
            // empty, the request has not filled it and nothing is copied.
            mShare.value.url = shareUrl
            if (TextUtils.isEmpty(mShare.value.url)) {
                SmToast.showToast(this, "分享网址获取失败")
                return
            }
            AppUtil.copyToBoard(this, mShare.value.url, "分享链接已复制")
        } else if (id == R.id.activity_earn_share_link_share_tv) {
            mShare.value.url = shareUrl
            if (TextUtils.isEmpty(mShare.value.url)) {
                SmToast.showToast(this, "分享网址获取失败")
                return
            }
            shareDialog.value.setSmShare(mShare.value)
            shareDialog.value.show()
        } else if (id == R.id.activity_earn_share_btn) {
            // The bottom button repeats the link-share branch: it restores the url, checks it and
            // opens the dialog.
            mShare.value.url = shareUrl
            if (TextUtils.isEmpty(mShare.value.url)) {
                SmToast.showToast(this, "分享网址获取失败")
                return
            }
            shareDialog.value.setSmShare(mShare.value)
            shareDialog.value.show()
        }
    }
}
