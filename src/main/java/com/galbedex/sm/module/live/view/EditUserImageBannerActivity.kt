/*
 * Lets the user edit up to five profile banner images and save them to the server. Existing image
 * URLs arrive in the intent. The photo-taking base class delivers picked or edited images through
 * onGetPhoto and onModifyPhoto, which merge them into photosList and refresh the preview, the grid
 * adapter and the tip visibility. On submit, local paths are uploaded with FileUploadTaskManager,
 * the returned URLs are joined with the kept server URLs using "#", and commit saves that string
 * as the user's photos field. The loading dialog opens on submit and closes in the error and
 * completion callbacks.
 */
package com.galbedex.sm.module.live.view

import android.app.AlertDialog
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.galbedex.base.bindView
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.ResultUICallback
import com.galbedex.base.model.net.task.FileUploadTaskManager
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.TakePhotoUtil
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.base.TakePhotoAdapter
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.base.views.photo.CropOptions
import com.galbedex.base.views.widget.dialog.SmDefaultDialog
import com.galbedex.base.views.widget.dialog.SmProgressDialog
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.comment.view.SmToast
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.ReturnJson
import java.io.File
import java.util.Locale

class EditUserImageBannerActivity : BaseActivity<BasePresenter<IBaseView>>(), View.OnClickListener {
    /**
     * Mixes server URLs (any entry containing "http") with local file paths. It stays null when
     * the intent carried no "data" list, until onGetPhoto creates it.
     */
    var photosList: MutableList<String>? = null
    /**
     * Set when the intent supplied a list, even an empty one. Submitting with no images then asks
     * for confirmation and clears the stored photos instead of showing a toast.
     */
    var hasNetPhotos = false
    private val MAX_IMAGES = 5
    private var mPhotoAdapter: TakePhotoAdapter? = null
    private var uploadTaskManager: FileUploadTaskManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_user_banner
    }

    val preViewIv: ImageView by bindView<ImageView>(R.id.edit_banner_iv)
    val photoRv: RecyclerView by bindView<RecyclerView>(R.id.edit_banner_rv)
    val tipTv: TextView by bindView<TextView>(R.id.edit_banner_tip)
    val submitBtn: Button by bindView<Button>(R.id.edit_banner_submit)
    val preTipTv: TextView by bindView<TextView>(R.id.edit_banner_tv)
    /**
     * Lazy, so the dialog is built on first use while the activity already exists.
     */
    val loadingDialog = lazy { SmProgressDialog.Builder(this).create() }

    /**
     * True while the preview shows the placeholder, and only then does tapping the preview open
     * the picker. It becomes false once a local image is chosen.
     */
    var showPreViewBackground = true

    /**
     * Both lists are cleared and refilled on every submit.
     */
    var uploadList= lazy{ArrayList<String>()}
    var netList= lazy{ArrayList<String>()}

    /**
     * A 5:4 crop, shared by the picker dialog and the adapter.
     */
    val cropoptions= lazy{  CropOptions.Builder().setAspectX(5).setAspectY(4).setWithOwnCrop(true).create()}
    /**
     * Item 0 picks a local image and item 1 takes a photo. Both crop with cropoptions, and the
     * result comes back through onGetPhoto.
     */
    val photoDialog = lazy {    AlertDialog.Builder(this).setTitle("添加图片")
                .setItems(arrayOf<CharSequence>("选择本地照片", "拍照"), { di, i ->
                    di.dismiss()
                    when (i) {
                        0 -> TakePhotoUtil.pickImageAndCrop(
                            this,
                            takePhotoHandler.takePhoto,
                            cropoptions.value
                        )
                        1 -> TakePhotoUtil.takePhotoAndCrop(
                            this, takePhotoHandler.takePhoto,
                            cropoptions.value
                        )
                        else -> {
                        }
                    }
                })
    }

    override fun beforeSetContentView() {
        // Runs before the content view is set, so the base class can prepare takePhotoHandler,
        // which the dialog and adapter use.
        setNeedTakePhoto(true)
    }

    override fun initViewsAndEvents() {
        // Null when the intent has no "data" extra.
        photosList = intent.getStringArrayListExtra("data")
        if (photosList != null) {
            hasNetPhotos = true
        }
        setToolBarTitle("编辑轮播图")
        setupVisibility()
        submitBtn.setOnClickListener(this)
        preViewIv.setOnClickListener {
            if (showPreViewBackground) {
                showDialog()
            }
        }
        initImageRv()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.edit_banner_submit -> {
                loadingDialog.value.show()
                // A null list counts as empty. Confirming the dialog calls commit with an empty
                // string, which replaces the stored photos with nothing.
                if ((if (photosList == null) ArrayList() else photosList!!).isEmpty()) {
                    if (hasNetPhotos) {
                        loadingDialog.value.dismiss()
                        SmDefaultDialog.Builder(this).setMessage("是否确定删除所有原有的图片?").setPositiveButton(
                            "删除"
                        ) { dialog, _ ->
                            dialog?.dismiss()
                            loadingDialog.value.show()
                            commit("")
                        }.show()
                    } else {
                        loadingDialog.value.dismiss()
                        SmToast.showToast(this, "您未选择任何图片")
                    }
                } else {
                    // A new manager is created for each submit.
                    uploadTaskManager = FileUploadTaskManager(this)
                    uploadList.value.clear()
                    netList.value.clear()
                    // Local files are uploaded, images already on the server are kept as they are
                    photosList?.forEach {
                        // Only the substring "http" tells a server URL from a local path.
                        if (!it.contains("http")) {
                            uploadList.value.add(it)
                        } else {
                            netList.value.add(it)
                        }
                    }
                    if (uploadList.value.isEmpty()) {
                        // Example: netList [a, b] gives "a#" plus the HD form of b. The first
                        // entry is taken as it is.
                        var photos = ""
                        netList.value.forEach {
                            if (TextUtils.isEmpty(photos)) {
                                photos = it
                            } else {
                                photos += "#" + HttpStringUtil.getHDImageRealUrl(it)
                            }
                        }
                        commit(photos)
                    } else {
                        uploadTaskManager?.setImageFile(uploadList.value)
                        uploadTaskManager?.setOnTaskCompleteListener(object :
                            FileUploadTaskManager.OnTaskCompleteListener {
                            override fun onTaskComplete(imageUrl: String) {
                                // The listener gets the uploaded URLs joined by "#". Each one, in
                                // its HD form, is appended after the kept server URLs. Example:
                                // netList [a] with upload result "x#y" gives "a#HD(x)#HD(y)".
                                val split = imageUrl.split("#")
                                var photos = ""
                                netList.value.forEach {
                                    if (TextUtils.isEmpty(photos)) {
                                        photos = it
                                    } else {
                                        photos += "#" + HttpStringUtil.getHDImageRealUrl(it)
                                    }
                                }
                                split.forEach {
                                    if (TextUtils.isEmpty(photos)) {
                                        photos = HttpStringUtil.getHDImageRealUrl(it)
                                    } else {
                                        photos += "#" + HttpStringUtil.getHDImageRealUrl(it)
                                    }
                                }
                                commit(photos)
                            }

                            override fun onError(e: Throwable, position: Int) {
                                // Reports the failing position and closes the loading dialog so
                                // the user can submit again.
                                var format = String.format(Locale.CHINESE, "第%1d张图片上传失败", position)
                                Toast.makeText(this@EditUserImageBannerActivity, format, Toast.LENGTH_SHORT)
                                    .show()
                                loadingDialog.value.dismiss()
                            }
                        })
                        uploadTaskManager?.execute()
                    }
                }
            }
        }
    }

    private fun showDialog() {
        photoDialog.value.show()
    }

    private fun initImageRv() {
        // The adapter is created only once, limited to MAX_IMAGES, and lets items in photoRv be
        // reordered by dragging.
        if (mPhotoAdapter == null) {
            mPhotoAdapter = TakePhotoAdapter(this as AppCompatActivity, takePhotoHandler.takePhoto)
            mPhotoAdapter?.setLimit(MAX_IMAGES)
            mPhotoAdapter?.setFromNet(true, false)
            mPhotoAdapter?.attachToRecyclerViewForDrag(photoRv)
        }
        photoRv.layoutManager = GridLayoutManager(this, 5)
        photoRv.adapter = mPhotoAdapter
        photoRv.addItemDecoration(RecyclerViewItemDecoration(this,
            2, android.R.color.transparent,
            ScreenUtils.dp2px(this, 5f)))
        mPhotoAdapter?.setCropOptions(cropoptions.value)
        // Hands the adapter the same photosList, which may be null on entry.
        mPhotoAdapter?.setImages(photosList)
        photoRv.setHasFixedSize(true)
        photoRv.isNestedScrollingEnabled = false
    }

    /**
     * With no images only the preview tip shows. Otherwise the tip and grid show, and the preview
     * tip stays only while the placeholder is shown.
     */
    private fun setupVisibility() {
        if ((if (photosList == null) ArrayList() else photosList!!).isEmpty()) {
            preTipTv.visibility = View.VISIBLE
            tipTv.visibility = View.GONE
            photoRv.visibility = View.GONE
        } else {
            if (showPreViewBackground) {
                preTipTv.visibility = View.VISIBLE
            } else {
                preTipTv.visibility = View.GONE
            }
            tipTv.visibility = View.VISIBLE
            photoRv.visibility = View.VISIBLE
        }
    }

    private fun commit(imageUrl: String) {
        // Changes the shared login user in place: sets the photos string and calls
        // setPerfectInfo(0) before posting the whole object.
        val us = loginUser
        us.photos = imageUrl
        us.setPerfectInfo(0)
        // Password and telephone are left out of the request and the telephone is restored afterwards
        us.password = null
        val telephone = us.telephone
        // The telephone is kept in a local and nulled before the post, then written back right
        // after postUserSaveToServer returns.
        us.telephone = null
        val postModelImpl = HttpManager.getPostModelImpl()
        postModelImpl.postUserSaveToServer(us,
            object : ResultUICallback<ReturnJson>(true, true, false) {
                override fun onNext(returnJson: ReturnJson) {
                    super.onNext(returnJson)
                    Toast.makeText(this@EditUserImageBannerActivity, returnJson.content, 0).show()
                    // Result code 1044 tells the calling screen that the banner was saved.
                    setResult(1044)
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    loadingDialog.value.dismiss()
                }

                override fun onComplete() {
                    super.onComplete()
                    loadingDialog.value.dismiss()
                }
            })
        us.telephone = telephone
    }

    override fun onGetPhoto(images: List<String>?) {
        // Appends the new images to photosList rather than replacing it. A null input counts as
        // empty.
        var showPicChosen = false
        var strings = images
        if (strings == null) {
            strings = ArrayList()
        }
        val empty = strings.isEmpty()
        if (photosList == null) {
            photosList = ArrayList()
        }
        if (!empty) {
            strings.forEach {
                // A single local path among the new images is enough to hide the placeholder.
                if (!showPicChosen && !it.contains("http")) {
                    showPicChosen = true
                }
                photosList?.add(it)
            }
            if (showPicChosen) {
                showPreViewBackground = false
            }
        } else {
            // An empty delivery brings the placeholder back, so tapping the preview opens the
            // picker again.
            showPreViewBackground = true
        }
        var curImage = ""
        if (!empty) {
            // Previews the last entry in photosList. Example: [url, /a.jpg] shows /a.jpg from
            // file, while a list ending in a URL shows the grey placeholder instead.
            curImage = photosList?.get((photosList?.size ?: 0) - 1) ?: ""
        }
        if (!empty && !curImage.contains("http")) {
            val uri = Uri.fromFile(File(curImage))
            ImageLoader.getInstance().load(this, uri, preViewIv, R.drawable.icon_default_vertical)
            preViewIv.background = null
        } else {
            preViewIv.setBackgroundResource(R.drawable.button_round_light_gray)
            preViewIv.setImageDrawable(null)
        }
        // The adapter gets the same list again and is refreshed, and visibility is then recomputed
        // from the new contents.
        mPhotoAdapter?.setImages(photosList)
        mPhotoAdapter?.notifyDataSetChanged()
        setupVisibility()
    }

    override fun onModifyPhoto(list: ArrayList<String>?) {
        // Replaces the whole selection: clears the list, then re-adds through onGetPhoto, which
        // also creates photosList if it was null.
        photosList?.clear()
        onGetPhoto(list)
    }
}
