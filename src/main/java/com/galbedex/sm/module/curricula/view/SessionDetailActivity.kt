/*
 * Shows one course: a collapsing header that holds a cover image, a video player and an audio
 * player, a toolbar with collect, share and buy actions, and a VLayout list of description,
 * chapter catalogue, recommended courses and replies. `loadCache` delivers a result to
 * `onLoadSessionDetailResult`, which stores it in `mData` and rebuilds every list section through
 * `onCreateListAdapterListener`. A chapter tap goes through `OnChangeVideoListener`. That path
 * starts audio or video, downloads and opens a document, or opens a web page, while
 * `currentCourseChapter` and `isPlaying` track what is active. Player listeners and
 * `DownloadReceiver` write status labels back into the matching catalogue row. The receiver is
 * registered in `initViewsAndEvents` and released in `onDestroy`.
 */
package com.galbedex.sm.module.curricula.view

import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.vlayout.LayoutHelper
import com.galbedex.base.UserDataManager
import com.galbedex.base.bindView
import com.galbedex.base.config.ActivityRouterConfig
import com.galbedex.base.model.net.HttpManager
import com.galbedex.base.model.net.callback.SimpleSubscriber
import com.galbedex.base.util.ColorUtils
import com.galbedex.base.util.ExpressionUtil
import com.galbedex.base.util.HttpStringUtil
import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseListActivity
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener
import com.galbedex.base.views.widget.dialog.SocialShareDialog
import com.galbedex.base.views.widget.media.SMVideoPlayer
import com.galbedex.base.views.widget.media.SmFileDownLoader
import com.galbedex.base.views.widget.media.SmVoicePlayer
import com.galbedex.base.views.widget.media.VoicePlayService
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter
import com.galbedex.base.views.widget.rv.RecyclerViewVLayoutAdapter
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder
import com.galbedex.comment.util.ActivityManagerUtil
import com.galbedex.comment.util.StringUtil
import com.galbedex.comment.view.SmToast
import com.galbedex.common.GsonSingleton
import com.galbedex.live.R
import com.galbedex.net.loader.ImageLoader
import com.galbedex.sm.db.entity.ReturnJson
import com.galbedex.sm.db.entity.SmContextWrap
import com.galbedex.sm.db.entity.SmCourseChapterJson
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.db.entity.SmCourseReplyJson
import com.galbedex.sm.db.entity.SmDownloadJson
import com.galbedex.sm.db.entity.SmSessionDetailJson
import com.galbedex.sm.db.entity.SmShare
import com.galbedex.sm.db.entity.VoicePlayJson
import com.galbedex.sm.module.curricula.adapter.RecommendItemAdapter
import com.galbedex.sm.module.curricula.adapter.RecommendTipItemAdapter
import com.galbedex.sm.module.curricula.session.SessionBuyDialogFragment
import com.galbedex.sm.module.curricula.impl.ISessionDetailView
import com.galbedex.sm.module.curricula.presenter.SessionDetailPresenter
import com.galbedex.sm.module.live.LiveAppointmentManager
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import java.io.File

@Presenter(SessionDetailPresenter::class)
class SessionDetailActivity : BaseListActivity<SessionDetailPresenter>(), View.OnClickListener, SessionBuyDialogFragment.SessionPayResultListener, ISessionDetailView {

    /**
     * Views are bound by id through `bindView`, so none of them can be touched before the layout
     * from `getLayoutId` is set.
     */
    val listRv: RecyclerView by bindView(R.id.session_rv)
    val buyBtn: Button by bindView(R.id.session_btn_buy)
    val shareIv: ImageView by bindView(R.id.session_iv_share)
    val CollectIv: ImageView by bindView(R.id.session_iv_collect)
    val titleTv: TextView by bindView(R.id.session_tv_title)
    val sessionAppLayout by bindView<AppBarLayout>(R.id.session_applayout)
    val collaspingLayout by bindView<CollapsingToolbarLayout>(R.id.session_collapsing_toolbar)
    val videoPlayer by bindView<SMVideoPlayer>(R.id.session_videoplayer)
    val coverIv by bindView<ImageView>(R.id.session_cover)
    val converIvLayout by bindView<FrameLayout>(R.id.session_cover_layout)
    val toolbarLayout by bindView<ConstraintLayout>(R.id.session_tool_bar_layout)

    private var blackToolbarElement = true
    private var toolbarTint = 0
    /**
     * Set only when the course has both a share image and a share url, so the share click does
     * nothing while it is null.
     */
    private var smShare: SmShare? = null
    /**
     * Built by `setupVoice` for the chapter being played; the buy button and paid-chapter taps
     * pass it to `voicePlayer.paused` to halt audio before the pay dialog opens.
     */
    private var mVoiceData: VoicePlayJson? = null
    private var downloadReceiver: DownloadReceiver? = null
    /**
     * Looked up in `initViewsAndEvents` and hidden until an audio chapter starts.
     */
    var voicePlayer: SmVoicePlayer? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_session_detail
    }

    override fun getRecyclerView(): RecyclerView {
        // The animator is adjusted on a posted runnable. All durations become zero and change
        // animations are disabled, so each `notifyItemChanged` for a status label or download
        // percent redraws the row in place instead of cross-fading.
        listRv.post {
            val itemAnimator = listRv.itemAnimator
            itemAnimator?.apply {
                addDuration = 0
                changeDuration = 0
                moveDuration = 0
                removeDuration = 0
                if (this is SimpleItemAnimator) {
                    this.supportsChangeAnimations = false
                }
            }
        }
        return listRv
    }

    override fun initViewsAndEvents() {
        // 判断当前播放的音频和该页面是否一致
        if (checkLastOpenView()) {
            finish()
            return
        }
        setToolBarTitle("学易课堂")
        setToolBarRight(R.drawable.session_btn_wode) { v ->
            ActivityRouter.startActivity(this@SessionDetailActivity, ActivityRouterConfig.ACTIVITY_SESSION_MY, 0)
        }
        // The app bar is sized to hold the player area plus the toolbar and status bar. For
        // example, a 600px player layout, 144px toolbar and 72px status bar give 816px.
        val videoPlayHeight = findViewById<View>(R.id.video_detail_video_parent_layout).layoutParams.height +
                resources.getDimensionPixelSize(R.dimen.toolbar_height_size) +
                resources.getDimensionPixelSize(R.dimen.status_height_size)
        sessionAppLayout.layoutParams.height = videoPlayHeight
        setupToolbarText(false)
        buyBtn.setOnClickListener(this)
        shareIv.setOnClickListener(this)
        CollectIv.setOnClickListener(this)
        voicePlayer = findViewById<SmVoicePlayer>(R.id.sm_session_voiceplayer)
        voicePlayer?.visibility = View.GONE
        videoPlayer.visibility = View.GONE

        // The id may arrive as an int extra or as a string extra. If a caller puts the string
        // "42", `getIntExtra` returns its default 0, and the string parse then yields 42; a
        // missing or unparseable id stays 0 and the screen closes.
        sessionSId = intent.getIntExtra("scid", 0)
        if (sessionSId == 0) {
            sessionSId = StringUtil.integerValueOf(intent.getStringExtra("scid"), 0)
        }
        if (sessionSId == 0) {
            finish()
            return
        }
        // The cache result comes back through `onLoadSessionDetailResult` with `isCache` true, and
        // that in turn asks for fresh data from the network.
        presenter.loadCache(sessionSId, defaultPageOne)
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.galbedex.sm.file_download")
        downloadReceiver = DownloadReceiver()
        // The receiver listens for download broadcasts for this screen's whole life, so progress
        // from downloads started in `downloadFile` can update catalogue rows.
        registerReceiver(downloadReceiver, intentFilter)

    }

    /**
     * Returns true only when the intent carries a JSON `VoicePlayJson` under "data" and the screen
     * that `ActivityManagerUtil` reports as last is already a detail screen whose `sessionSId`
     * equals that entry's `sid`. The caller then finishes this screen, so no duplicate detail
     * screen opens over it.
     */
    private fun checkLastOpenView(): Boolean {
        val voice = intent?.getStringExtra("data")
        if (!TextUtils.isEmpty(voice)) {
            val entity = GsonSingleton.getInstance().fromJson(voice, VoicePlayJson::class.java)
            val activity = ActivityManagerUtil.getScreenManager().lastActivity()
            return if (activity is SessionDetailActivity && entity != null && entity.sid == activity.sessionSId) {
                true
            } else false
        }
        return false
    }

    /**
     * Zero means no course id was supplied; `initViewsAndEvents` closes the screen in that case.
     */
    private var sessionSId = 0
    /**
     * Switches the share icon tint, the title color and `toolbarTint` between the dark and the
     * white scheme. The collect icon changes only when the loaded course is not collected, because
     * a collected course keeps its pressed icon in either scheme.
     */
    private fun setupToolbarText(black: Boolean) {
        if (black) {
            blackToolbarElement = true
            // During `initViewsAndEvents`, `mData` is still null, so the first call leaves the
            // collect icon unchanged.
            if (mData != null && "0" == mData?.collection) {
                CollectIv.setImageResource(R.drawable.nav_icon_shoucang_black_selector)
            }
            toolbarTint = 0
            shareIv.setImageDrawable(ColorUtils.setTintColorRes(this@SessionDetailActivity, R.drawable.svg_ic_share_48px, R.color.text_66))
            titleTv.setTextColor(ContextCompat.getColor(this@SessionDetailActivity, R.color.text_33))
        } else {
            blackToolbarElement = false
            if (mData != null && "0" == mData?.collection) {
                CollectIv.setImageResource(R.drawable.nav_icon_shoucang_selector)
            }
            toolbarTint = 1
            shareIv.setImageDrawable(ColorUtils.setTintColorRes(this@SessionDetailActivity, R.drawable.svg_ic_share_48px, R.color.color_toolbar_white))
            titleTv.setTextColor(Color.WHITE)
        }
    }


    /**
     * Only the first page fetches data. Any later page completes at once with true, so the list
     * never pages beyond the single detail response.
     */
    override fun loadData(targetPage: Int) {
        if (targetPage == defaultPageOne) {
            // A missing login sends user id 0.
            presenter.getSessionDetail(sessionSId, loginUser?.userId ?: 0)
        } else {
            onLoadDataCompleted(true)
        }
    }

    /**
     * Handles cached and network results alike. Every non-null result rebuilds all list sections,
     * refreshes the header and the share data, and re-syncs any audio that is already playing for
     * this course.
     */
    override fun onLoadSessionDetailResult(data: SmCourseJson?, isCache: Boolean) {
        mData = data
        if (isCache) {
            // The fresh request is issued before the null check, so an empty cache still leads to
            // a network load.
            loadData(getDefaultPageOne())
        }
        if (mData == null) {
            return
        }
        // A `buy` value of "1" hides the purchase button; any other value, including null, keeps
        // it visible.
        val hasBuy = TextUtils.equals(mData?.buy, "1")
        buyBtn.visibility = if (hasBuy) View.GONE else View.VISIBLE
        initRecyclerViewOrListView(onCreateListAdapterListener)
        titleTv.text = mData?.title
        if (TextUtils.equals(mData?.collection, "1")) {
            CollectIv.setImageResource(R.drawable.nav_icon_shoucang_black_press_)
        }
        converIvLayout.visibility = View.VISIBLE
        ImageLoader.getInstance().load(this@SessionDetailActivity, HttpStringUtil.getImageRealUrl(data?.imgurl), coverIv, R.drawable.icon_default_vertical)
        loadingViewManager?.dismiss()
        // Sharing needs both an image and a url. If either is empty, the icon is hidden and
        // `smShare` is cleared, so a stale share from an earlier result cannot be shown.
        if (!TextUtils.isEmpty(mData?.shareimg)) {
            if (!TextUtils.isEmpty(mData?.shareurl)) {
                shareIv.visibility = View.VISIBLE
                smShare = SmShare()
                smShare?.content = mData?.sharecontent
                smShare?.url = mData?.shareurl
                smShare?.title = mData?.sharetitle
                smShare?.imgurl = mData?.shareimg
                smShare?.shareMode = 8
                smShare?.qid = mData?.sid ?: 0
                // Reading `shareDialog.value` here creates the dialog the first time a shareable
                // result arrives.
                shareDialog.value.smShare = smShare
            } else {
                shareIv.visibility = View.GONE
                smShare = null
            }
        } else {
            shareIv.visibility = View.GONE
            smShare = null
        }
        // 更换当前正在播放的状态
        checkAndChangeVoicePlayState()
    }

    /**
     * Shared by the audio and video listeners, the buy handlers, `onPause`, `stopCurrentChapter`
     * and the chapter tap logic. It reflects whichever player fired last.
     */
    private var isPlaying = false

    // 检查是否有音频正在播放 且与进入的是否为同一个课堂
    private fun checkAndChangeVoicePlayState() {
        // Reattaches this screen to audio that is already playing. The method goes on only if the
        // player's current data belongs to this course and names one of its chapters. It then
        // relabels that row, points the player and its listener at this screen, and sets the
        // player UI to state 4. If the play state reads 5, UI state 5 is applied one second later.
        val voiceData = voicePlayer?.getVoicePlayData()
        val voiceSid = voiceData?.sid
        if (voiceSid != mData?.sid) return
        // A `sid` of -1 is what `setupVoice` stores when no course data was loaded.
        if (voiceData != null && voiceData.sid == -1) return
        val chapterId = voiceData?.scid
        for (chapter in mData?.chapterlist ?: arrayListOf()) {
            if (chapter.scid == chapterId) {
                // 配置标题
                setVoiceItemStatus("正在学习...", voicePlayer?.getVoicePlayData())
                if (voiceData != null) {
                    voicePlayer?.setActivity(this@SessionDetailActivity)
                    voicePlayer?.setUp(voiceData)
                    voicePlayer?.setOnAudioStateChangeListener(voiceListener)
                }
                voicePlayer?.setUiWitStateAndScreen(4)
                if (voicePlayer?.getVoicePlayState() == 5) {
                    voicePlayer?.postDelayed({ voicePlayer?.setUiWitStateAndScreen(5) }, 1000)
                }
                break
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.session_btn_buy -> {
                //创建并显示支付框
                if (mData != null) {
                    // Whatever is playing stops before the dialog shows. Audio is paused through
                    // `mVoiceData`, and video is toggled with its start button, which only happens
                    // while `isPlaying` is set.
                    if (currentCourseChapter?.kind == 1 && mVoiceData != null) {
                        voicePlayer?.paused(mVoiceData!!)
                    } else if (currentCourseChapter?.kind == 2 && isPlaying) {
                        videoPlayer.startButton.performClick()
                        isPlaying = false
                    }
                    val dialogFragment = SessionBuyDialogFragment()
                    // A null chapter makes the dialog cover the whole course; catalogue taps on
                    // paid chapters pass the chapter instead.
                    dialogFragment.mChapterData = null
                    dialogFragment.listener = this@SessionDetailActivity
                    dialogFragment.mMainSmCourseJson = mData
                    dialogFragment.show(supportFragmentManager, "pay")
                }
            }
            R.id.session_iv_share -> if (smShare != null)
                shareDialog.value.show()
            R.id.session_iv_collect -> {
                if (loginUser == null) {
                    ActivityRouter.goToLoginActivity(this@SessionDetailActivity)
                    return
                }
                //收藏和取消收藏
                presenter.collectSession(if (!TextUtils.equals(mData?.collection, "0")) 1 else 0, mData?.sid ?: 0, loginUser?.userId ?: 0)
            }
        }
    }

    /**
     * The toolbarTint field (0 dark, 1 white) picks the matching outline icon.
     */
    override fun onCollectSuccess(collectionState: Int) {
        // The new state is stored on `mData`, so a later toggle or a toolbar color switch reads
        // the current value.
        mData?.collection = collectionState.toString()
        val msg: String
        if (TextUtils.equals(mData?.collection, "0")) {
            //取消收藏
            msg = "取消收藏成功"
            CollectIv.setImageResource(
                    if (this@SessionDetailActivity.toolbarTint == 0) R.drawable.nav_icon_shoucang_black_selector else R.drawable.nav_icon_shoucang_selector
            )
        } else {
            CollectIv.setImageResource(R.drawable.nav_icon_shoucang_black_press_)
            msg = "收藏成功"
        }
        SmToast.showToastRight(this, msg)
    }

    override fun onSuccess() {
        // Leaves any full-screen video and stops audio before reloading, so a refreshed purchase
        // state does not sit under an old playback.
        JCVideoPlayer.backPress()
        voicePlayer?.stop()
        SmToast.showToastRight(this, "购买成功。若仍显示未购买，请刷新数据。")
        // 重新刷新页面
        loadData(defaultPageOne)
    }

    override fun onFailed() {

    }


    // 改变语音播放状态
    private fun setVoiceItemStatus(status: String, json: VoicePlayJson?) {
        if (mData?.sid != json?.sid) {
            return
        }
        if (json != null) {
            var courseChapterJson: SmCourseChapterJson? = null
            // Reading `catalogueItemAdapter.value` creates the adapter if it does not exist yet,
            // so this works even before the catalogue section is built, on an empty list.
            for (chapter in catalogueItemAdapter.value.data) {
                if (chapter.scid != null && chapter.scid == json.scid && json.sid == mData?.sid) {
                    courseChapterJson = chapter
                    break
                }
            }
            if (courseChapterJson != null) {
                val index = catalogueItemAdapter.value.data.indexOf(courseChapterJson)
                if (index != -1) {
                    courseChapterJson.statusstr = status
                    catalogueItemAdapter.value.notifyItemChanged(index)
                }
            }
        }
    }

    var lastSelectedChapter: SmCourseChapterJson? = null
    private fun setItemStatusByUrl(status: String, url: String) {
        setItemMessage(status, 0, url)
    }

    private fun setItemStatusByChapter(status: String, chapter: SmCourseChapterJson) {
        setChapterItemStatus(status, 0, chapter)
    }

    /**
     * Both callers pass state 0, so every label update through here also resets `downloadState` to
     * 0. Rows not in the adapter's data are skipped.
     */
    private fun setChapterItemStatus(status: String?, state: Int, chapter: SmCourseChapterJson) {
        val index = catalogueItemAdapter.value.data.indexOf(chapter)
        if (index != -1) {
            chapter.statusstr = status
            chapter.downloadState = state
            catalogueItemAdapter.value.notifyItemChanged(index)
        }
    }

    /**
     * Rows are matched by `docurl`, and the first match wins. This is how video events and
     * download broadcasts, which only know a url, find their chapter.
     */
    private fun setItemMessage(status: String?, state: Int, url: String?) {
        if (TextUtils.isEmpty(url)) return
        var chapter: SmCourseChapterJson? = null
        for (json in catalogueItemAdapter.value.data) {
            if (TextUtils.equals(json.docurl, url)) {
                chapter = json
                break
            }
        }
        if (chapter != null) {
            setChapterItemStatus(status, state, chapter)
        }
    }

    /**
     * Builds player data from `currentCourseChapter` and `mData`. A missing chapter id becomes -1,
     * a missing status becomes 3, and missing text becomes empty. The method then loads the data
     * into the player and clicks its state icon to start playback, which later fires
     * `voiceListener.onStart`.
     */
    private fun setupVoice() {
        voicePlayer?.setActivity(this@SessionDetailActivity)
        mVoiceData = VoicePlayJson()
        mVoiceData?.iconurl = currentCourseChapter?.iconurl ?: ""
        mVoiceData?.scid = currentCourseChapter?.scid ?: -1
        mVoiceData?.subtitle = ""
        mVoiceData?.title = mData?.title ?: ""
        mVoiceData?.voiceurl = currentCourseChapter?.docurl ?: ""
        mVoiceData?.state = currentCourseChapter?.status ?: 3
        mVoiceData?.sid = mData?.sid ?: -1
        mVoiceData?.content = currentCourseChapter?.title ?: ""
        voicePlayer?.setUp(mVoiceData!!)
        voicePlayer?.setOnAudioStateChangeListener(voiceListener)
        voicePlayer?.mStateIv?.performClick()
    }

    // 监听播放状态 并改为显示列表中播放状态
    private var voiceListener: SmVoicePlayer.OnAudioStateChangeListener = object : SmVoicePlayer.OnAudioStateChangeListener {
        override fun onStart() {
            maskChapterHasLearn(currentCourseChapter)
            isPlaying = true
            voicePlayer?.visibility = View.VISIBLE
            (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            setVoiceItemStatus("正在学习...", voicePlayer?.getVoicePlayData())
        }

        override fun onStop() {
            isPlaying = false
            voicePlayer?.visibility = View.GONE
            (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            setVoiceItemStatus("已学习", voicePlayer?.getVoicePlayData())
        }

        override fun onPause() {
            isPlaying = false
            voicePlayer?.visibility = View.VISIBLE
            (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
            setVoiceItemStatus("继续学习", voicePlayer?.getVoicePlayData())
        }
    }

    //设置为视频播放
    private fun setupVideo() {
        // The chapter's `docurl` is used as the video source and its title as the caption.
        videoPlayer.setUp(currentCourseChapter?.docurl, 0, currentCourseChapter?.title ?: "")
        videoPlayer.setAllControlsVisible(View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE,
                View.VISIBLE, View.VISIBLE)
        videoPlayer.setOnVideoStateChangedListener(object : SMVideoPlayer.OnVideoStateChangedListener {
            // The toolbar overlay follows the player's controller, showing and hiding with it.
            override fun onControllerShow() {
                toolbarLayout.visibility = View.VISIBLE
            }

            override fun onControllerHide() {
                toolbarLayout.visibility = View.GONE
            }

            /**
             * 开始播放
             */
            override fun onStart() {
                // Stops any audio first, so audio and video never play together.
                VoicePlayService.stopVoice(this@SessionDetailActivity)
                isPlaying = true
                maskChapterHasLearn(currentCourseChapter)
                (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
                val url = videoPlayer.url
                setItemStatusByUrl("正在学习...", url)
            }

            /**
             * 停止播放
             */
            override fun onStop() {
                isPlaying = false
                converIvLayout.visibility = View.GONE
                toolbarLayout.post {
                    toolbarLayout.visibility = View.VISIBLE
                }
                (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                val url = videoPlayer.url
                setItemStatusByUrl("已学习", url)
                // Clearing the chapter makes a later tap on the same row count as a new chapter in
                // `onChange`, so the video is set up and started again instead of toggled.
                currentCourseChapter = null
            }

            /**
             * 暂停播放
             */
            override fun onPause() {
                isPlaying = false
                toolbarLayout.visibility = View.VISIBLE
                (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                val url = videoPlayer.url
                setItemStatusByUrl("继续学习", url)
            }
        })
        // The start button is clicked programmatically to begin playback right after setup, and
        // the cover is then removed.
        videoPlayer.startButton.performClick()
        converIvLayout.visibility = View.GONE
    }

    //变为已学习
    private fun maskChapterHasLearn(currentCourseChapter: SmCourseChapterJson?) {
        if (currentCourseChapter?.status != 3)
            HttpManager.getPostModelImpl().setChapterHasLearn(mData?.sid ?: 0, currentCourseChapter?.scid
                    ?: 0, UserDataManager.getInstance().userSystem?.userId ?: 0, object : SimpleSubscriber<ReturnJson>() {
                override fun onNext(t: ReturnJson) {
                    currentCourseChapter?.status = 3
                }
            })
    }

    var currentCourseChapter: SmCourseChapterJson? = null
    private fun checkAndDownloadPdf(data: SmCourseChapterJson?) {
        // Asks the downloader for a cached copy of the document. Some download states (1, 3, 5, 6)
        // return without action, -3 and 10 open the file, and any other state falls into the
        // listener's own `onFailed`, which starts a fresh download.
        SmFileDownLoader.getInstance().checkFileHasDownload(data?.docurl ?: "", LiveAppointmentManager.getUserCacheDir(), object : SmFileDownLoader.OnFileCacheListener {
            override fun onFile(filePath: String?) {
                val state = SmFileDownLoader.getInstance().checkUrlDownloadState(data?.docurl, filePath)
                if (state == 1 || state == 5 || state == 6 || state == 3) {
                    return
                } else if (state == -3 || state == 10) {
                    // The path is kept on the chapter so a repeat tap in `onChange` can open the
                    // file straight away.
                    currentCourseChapter?.downloadUrl = filePath
                    startToPDFActivity(filePath)
                } else {
                    // This call resolves to the anonymous listener's `onFailed`, not the
                    // activity's, so it labels the row as downloading and starts the download.
                    onFailed()
                }
            }

            override fun onFailed() {
                if (data != null) {
                    setItemStatusByChapter("正在下载", data)
                }
                downloadFile(data, LiveAppointmentManager.getUserCacheDir())
            }
        })
    }

    /**
     * Marks the chapter learned, then routes to the PDF screen with the chapter title and the
     * local file path as query values.
     */
    private fun startToPDFActivity(filePath: String?) {
        maskChapterHasLearn(currentCourseChapter)
        ActivityRouter.startActivity(this@SessionDetailActivity,
                "${ActivityRouterConfig.ACTIVITY_PDF}?title=${currentCourseChapter?.title ?: ""}&" +
                        "url=$filePath", 0)
    }


    /**
     * Describes the download for `SmFileDownLoader`, with the document url, cache folder, icon,
     * user, title as file name, kind 1 and course id. The known length is set only when it is
     * positive. Progress comes back as broadcasts handled by `DownloadReceiver`.
     */
    private fun downloadFile(data: SmCourseChapterJson?, cacheDir: String?) {
        val downJson = SmDownloadJson()
        downJson.url = data?.docurl
        downJson.dirpath = cacheDir
        downJson.icon = data?.iconurl
        downJson.setUid(loginUser?.userId ?: 0)
        downJson.fileName = data?.title
        downJson.kind = 1
        downJson.sid = mData?.sid ?: 0
        if ((data?.doclength ?: 0) > 0) {
            downJson.total = data?.doclength ?: 0
        }
        SmFileDownLoader.getInstance().download(this@SessionDetailActivity, downJson)
    }

    /**
     * The loaded course. It is null until the first result, and every list section and toolbar
     * action reads it.
     */
    var mData: SmCourseJson? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1011 is the one `ReplyTipItemAdapter` uses to open the reply screen, so a
        // successful reply reloads the page and its reply list.
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK) {
            //若有回复则重新加载该页面
            loadData(defaultPageOne)
        }
    }

    override fun onDestroy() {
        // The receiver is null when the screen closed early in `initViewsAndEvents`, and `let`
        // then skips unregistering.
        downloadReceiver?.let { unregisterReceiver(it) }
        voicePlayer?.onDestroy()
        JCVideoPlayer.releaseAllVideos()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // A visible video in player state 1 or 2 is toggled off with its start button when the
        // screen leaves the foreground.
        if (videoPlayer.visibility == View.VISIBLE && (videoPlayer.currentState == 1 || videoPlayer.currentState == 2)) {
            videoPlayer.startButton.performClick()
            isPlaying = false
        }
    }

    override fun onBackPressed() {
        // If the video player consumes the back press itself, the screen stays open.
        if (JCVideoPlayer.backPress())
            return
        super.onBackPressed()
    }


    /**
     * 停止上一次播放
     */
    private fun stopCurrentChapter() {
        toolbarLayout.post {
            toolbarLayout.visibility = View.VISIBLE
        }
        (collaspingLayout.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
        if (currentCourseChapter?.kind == 1) {
            if (isPlaying) {
                VoicePlayService.stopVoice(this@SessionDetailActivity)
                isPlaying = false
            }
        } else if (currentCourseChapter?.kind == 2 && isPlaying && videoPlayer.visibility == View.VISIBLE) {
            videoPlayer.startButton.performClick()
            isPlaying = false
        }
    }


    /**
     * Turns download broadcasts into catalogue labels. The task id is mapped to its url by
     * `SmFileDownLoader`, and the url to the chapter row by `setItemMessage`. Broadcasts whose
     * task has no url are ignored.
     */
    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: ""
            if (action == "com.galbedex.sm.file_download") {
                val state = intent?.getStringExtra("task_state")
                val taskId = intent?.getIntExtra("task_id", 0)
                val progress = intent?.getLongExtra("task_progress", 0) ?: 0
                val total = intent?.getLongExtra("task_total", 0) ?: 1
                val url = SmFileDownLoader.getInstance().getDownloadUrlById(taskId)
                if (TextUtils.isEmpty(url)) return
                when (state) {
                    "task_state_error" -> setItemStatusByUrl("下载失败", url)
                    "task_state_progress" -> {
                        // This branch labels the row "0%" and skips the division.
                        if (progress > total && total <= 0) {
                            setItemStatusByUrl("下载0%", url)
                            return
                        }
                        // Percent is computed in floating point and then truncated, and anything
                        // above 100 is shown as 100. For example, 512 of 2048 bytes gives 25,
                        // shown as "下载25%"; 3000 of 2048 would show 100.
                        val percent = (progress.toDouble() / total * 100).toInt()
                        val shownPercent = if (percent <= 100) percent else 100
                        setItemStatusByUrl("下载$shownPercent%", url)
                    }
                    "task_state_warn", "task_state_pending" -> setItemStatusByUrl("正在下载", url)
                    "task_state_completed" -> setItemStatusByUrl("开始学习", url)
                    "task_state_paused" -> setItemStatusByUrl("暂停", url)
                }
            }
        }
    }


    /**
     * Shows the course description with a fold toggle. `isOpen` belongs to the adapter, not the
     * row, and starts true, so the text first appears fully open with the collapse label.
     */
    class DescriptionItemAdapter : BaseVLayoutAdapter<SmCourseJson>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        private var isOpen = true
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val courseJson = getData()[dataPosition]
            val viewHolder = holder as SparseArrayViewHolder
            // `hasContent` is true when the content is empty. In that case the placeholder text is
            // shown and the toggle views are hidden.
            val hasContent = TextUtils.isEmpty(courseJson.content)
            viewHolder.setText(R.id.session_item_description_content, if (hasContent) "[暂无介绍]" else courseJson.content)
            viewHolder!!.getView<View>(R.id.session_item_description_gone).visibility = if (hasContent) View.GONE else View.VISIBLE
            viewHolder!!.getView<View>(R.id.session_item_detail_full_note).visibility = if (hasContent) View.GONE else View.VISIBLE
            viewHolder.getView<View>(R.id.session_item_detail_full_note_iv).visibility = if (hasContent) View.GONE else View.VISIBLE
            updateSwitchText(viewHolder)
            viewHolder.getView<View>(R.id.session_item_detail_full_note).setOnClickListener {
                val contentTv = viewHolder.getView<TextView>(R.id.session_item_description_content)
                val arrowIv = viewHolder.getView<ImageView>(R.id.session_item_detail_full_note_iv)
                if (isOpen) {
                    isOpen = false
                    expandOrFoldAnim(contentTv, arrowIv, false)
                    updateSwitchText(viewHolder)
                } else {
                    isOpen = true
                    expandOrFoldAnim(contentTv, arrowIv, true)
                    updateSwitchText(viewHolder)
                }
            }
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_description
        }

        // 折叠或者完全展开
        private fun expandOrFoldAnim(view: TextView, iconIv: ImageView, isExpand: Boolean) {
            // Height is set after layout so `lineCount` is measured. For example, a 40px line
            // height with 10 lines expands to 400px, and with 3 minimum lines it folds to 120px.
            view.post {
                val layoutParams = view.layoutParams
                layoutParams.height = view.lineHeight * (if (isExpand) view.lineCount else view.minLines)
                view.layoutParams = layoutParams
            }
            arrowAnim(isExpand, iconIv)
        }


        // 文本底部Icon变化
        private fun arrowAnim(expand: Boolean, ivArrow: ImageView) {
            // Rotates the arrow from its current angle to 0 when expanding or to 180 when folding,
            // over 100ms, so a quick second tap starts from wherever the last animation stopped.
            val valueAnimator = ValueAnimator.ofFloat(ivArrow.rotationX, if (expand) 0f else 180f)
            valueAnimator.duration = 100
            valueAnimator.addUpdateListener { animation -> ivArrow.rotationX = animation.animatedValue as Float }
            valueAnimator.start()
        }

        /**
         * When folded, the height is clamped to `minLines` at once. After layout, the toggle shows
         * only if the text has more lines than `minLines`. Otherwise the toggle becomes INVISIBLE,
         * so it keeps its space, and the fold-hint view is hidden.
         */
        private fun updateSwitchText(holder: SparseArrayViewHolder) {
            val contentTv = holder.getView<TextView>(R.id.session_item_description_content)
            val switchTv = holder.getView<TextView>(R.id.session_item_detail_full_note)
            var text = ""
            if (isOpen) {
                text = "收起"
            } else {
                val layoutParams = contentTv.layoutParams
                layoutParams.height = contentTv.lineHeight * contentTv.minLines
                contentTv.layoutParams = layoutParams
                text = "展开全部"
            }
            val finalText = text
            contentTv.post {
                if (contentTv.lineCount > contentTv.minLines) {
                    holder.getView<View>(R.id.session_item_detail_full_note_layout).visibility = View.VISIBLE
                    holder!!.getView<View>(R.id.session_item_description_gone).visibility = if (isOpen) View.GONE else View.VISIBLE
                    switchTv.text = finalText
                } else {
                    holder!!.getView<View>(R.id.session_item_description_gone).visibility = View.GONE
                    holder!!.getView<View>(R.id.session_item_detail_full_note_layout).visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Lets the catalogue adapter hand a tapped free chapter to the activity, which decides how to
     * play or open it.
     */
    interface OnChangeVideoListener {
        fun onChange(json: SmCourseChapterJson)
    }

    /**
     * Binds one chapter row: title, time, study count and the status button, colored by `status`
     * (2 blue, 1 red, anything else orange). Status 1 chapters open the pay dialog; every other
     * status goes to `listener`.
     */
    inner class CatalogueItemAdapter : BaseVLayoutAdapter<SmCourseChapterJson>() {
        var listener: OnChangeVideoListener? = null

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val json = getData()[dataPosition]
            val holder1 = holder as SparseArrayViewHolder
            holder1.setText(R.id.session_item_catalogue_title, json.title)
                    .setText(R.id.session_item_catalogue_time, json.createtime)
                    .setText(R.id.session_item_catalogue_study_count, json.count)
            val btn = holder1.getView<Button>(R.id.session_item_catalogue_btn)
            btn.text = json.statusstr
            if (json.status == 2) {
                btn.setBackgroundResource(R.drawable.button_round_stroke_blue)
                btn.setTextColor(ContextCompat.getColor(this@SessionDetailActivity, R.color.sms_bg_1))
            } else if (json.status == 1) {
                btn.setBackgroundResource(R.drawable.button_round_stroke_red)
                btn.setTextColor(ContextCompat.getColor(this@SessionDetailActivity, R.color.text_red))
            } else {
                btn.setBackgroundResource(R.drawable.button_round_stroke_orange)
                btn.setTextColor(ContextCompat.getColor(this@SessionDetailActivity, R.color.color_ff7200))
            }
            btn.setOnClickListener { v ->
                if (json.status == 1) {
                    //是会员收费章节。跳转至购买
                    if (currentCourseChapter?.kind == 1 && mVoiceData != null) {
                        voicePlayer?.paused(mVoiceData!!)
                    } else if (currentCourseChapter?.kind == 2 && isPlaying) {
                        videoPlayer.startButton.performClick()
                        isPlaying = false
                    }
                    val dialogFragment = SessionBuyDialogFragment()
                    dialogFragment.mChapterData = json
                    dialogFragment.mMainSmCourseJson = mData
                    dialogFragment.listener = this@SessionDetailActivity
                    dialogFragment.show(supportFragmentManager, "pay")
                    // Clearing the current chapter means that after the purchase flow, a tap on
                    // any chapter takes the new-chapter path in `onChange`.
                    currentCourseChapter = null
                } else {
                    listener?.onChange(json)
                }
            }

            val itemView = holder1.itemView
            val tag = itemView.tag
            // The row's tag remembers which icon url it last loaded. Rebinding the same chapter,
            // for example after a status `notifyItemChanged`, skips reloading the image, while a
            // recycled row showing another chapter reloads it.
            if (!(tag is String && TextUtils.equals(tag.toString(), json.iconurl))) {
                ImageLoader.getInstance().load(this@SessionDetailActivity, HttpStringUtil.getImageRealUrl(json.iconurl),
                        holder1.getView<ImageView>(R.id.session_item_catalogue_header), R.drawable.icon_default_vertical)
                holder1.itemView.tag = json.iconurl
            }
            val iconIv = holder1.getView<ImageView>(R.id.session_item_catalogue_header_icon)
            if (json.kind == 1) {
                //语音
                iconIv.setImageResource(R.drawable.session_icon_yinpin)
            } else if (json.kind == 2) {
                //视频
                iconIv.setImageResource(R.drawable.session_icon_shipin)
            } else {
                //常规文档
                iconIv.setImageResource(R.drawable.session_icon_pdf)
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_catalogue
        }
    }

    /**
     * A one-row static header for the catalogue. Its item count is fixed at 1 and nothing is
     * bound.
     */
    class CatalogueTipItemAdapter : BaseVLayoutAdapter<SmSessionDetailJson>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }


        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {

        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_catalogue_tip
        }

        override fun getItemCount(): Int {
            return 1
        }
    }



    /**
     * Binds replies. Only the last row shows the "more" link to the full reply list for this
     * course, and hides its separator line.
     */
    inner class ReplyItemAdapter : BaseVLayoutAdapter<SmCourseReplyJson>() {
        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val item = getData()[dataPosition]
            val holder1 = holder as SparseArrayViewHolder
            holder1.setText(R.id.session_item_reply_time, item.createtime)
                    .setText(R.id.session_item_reply_username, item.username)
            ExpressionUtil.analyticEmoticonToTextView(SmContextWrap.obtain(this@SessionDetailActivity),
                    holder1.getView<TextView>(R.id.session_item_reply_content), item.content)
            ImageLoader.getInstance().loadCircle(this@SessionDetailActivity, HttpStringUtil.getImageRealUrl(item.userhead),
                    holder1.getView<ImageView>(R.id.session_item_reply_header), R.drawable.icon_head_circle_default)
            if (dataPosition == itemCount - 1) {
                holder1.getView<View>(R.id.session_item_reply_more_layout).visibility = View.VISIBLE
                holder1.getView<View>(R.id.session_item_reply_line).visibility = View.GONE
                holder1.getView<View>(R.id.session_item_reply_more).setOnClickListener {
                    ActivityRouter.startActivity(this@SessionDetailActivity,
                            ActivityRouterConfig.ACTIVITY_SESSION_REPLY_LIST + "?scid=" + mData?.sid, 0)
                }
            } else {
                holder1.getView<View>(R.id.session_item_reply_more_layout).visibility = View.GONE
                holder1.getView<View>(R.id.session_item_reply_line).visibility = View.VISIBLE
            }
        }

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_reply
        }
    }


    /**
     * The single reply header shows the count in parentheses and an empty-state view when the
     * count is 0. Its "more" action opens the reply screen with request code 1011, which
     * `onActivityResult` answers with a reload.
     */
    inner class ReplyTipItemAdapter : BaseVLayoutAdapter<SmSessionDetailJson>() {

        override fun onCreateLayoutHelper(): LayoutHelper {
            return com.alibaba.android.vlayout.layout.LinearLayoutHelper()
        }

        override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, dataPosition: Int) {
            val holder1 = holder as SparseArrayViewHolder
            val replyCount = mData?.replycount ?: 0
            holder1.setText(R.id.session_item_reply_count, "($replyCount)")
            holder1!!.getView<View>(R.id.session_item_reply_empty_layout).visibility = if (replyCount == 0) View.VISIBLE else View.GONE
            val moreLayout = holder1!!.getView<TextView>(R.id.session_item_reply_more)
            moreLayout.setOnClickListener {
                ActivityRouter.startActivity(this@SessionDetailActivity, ActivityRouterConfig.ACTIVITY_SESSION_REPLY + "?scid=" + mData?.sid,
                        1011)
            }
        }

        override fun getItemLayoutIds(viewType: Int): Int {
            return R.layout.activity_session_detail_item_reply_tip
        }

        override fun getItemCount(): Int {
            return 1
        }
    }

    /**
     * Adapters are created lazily once and reused. Each rebuild in `onCreateListAdapterListener`
     * clears and refills them rather than making new ones.
     */
    val descriptionItemAdapter = lazy {
        DescriptionItemAdapter()
    }

    val catalogueTipItemAdapter = lazy {
        CatalogueTipItemAdapter()
    }

    val catalogueItemAdapter = lazy {
        CatalogueItemAdapter()
    }

    val recommendTipItemAdapter = lazy {
        RecommendTipItemAdapter(this@SessionDetailActivity)
    }

    val recommendItemAdapter = lazy {
        RecommendItemAdapter(this@SessionDetailActivity)
    }

    val replyTipItemAdapter = lazy {
        ReplyTipItemAdapter()
    }

    val replyItemAdapter = lazy {
        ReplyItemAdapter()
    }

    /**
     * Created on first use, which happens when a shareable course result arrives or the share icon
     * is tapped.
     */
    private val shareDialog = lazy { SocialShareDialog(this@SessionDetailActivity) }


    /**
     * Builds the list each time `initRecyclerViewOrListView` runs. The order is description, then
     * catalogue header and chapters if any, then recommendation header and courses if any, then
     * the reply header, which is always present, and replies if any. The footer is hidden.
     */
    private val onCreateListAdapterListener = object : SimpleOnCreateListAdapterListener() {
        override fun onBindVLayoutAdapter(adapter: RecyclerViewVLayoutAdapter<*>?, adapters: MutableList<BaseVLayoutAdapter<*>>?) {
            // 课程讲解
            descriptionItemAdapter.value.clearData()
            descriptionItemAdapter.value.addData(mData)
            adapters?.add(descriptionItemAdapter.value)
            // 课程目录
            if ((mData?.chapterlist?.size ?: 0) > 0) {
                adapters?.add(catalogueTipItemAdapter.value)
                catalogueItemAdapter.value.clearData()
                catalogueItemAdapter.value.addDataList(mData?.chapterlist)
                // There are three cases. A different chapter relabels the previous one as
                // resumable, stops it and starts the new one by kind. The same chapter while
                // paused resumes it by kind. The same chapter while playing does nothing, since
                // neither branch matches. For example, tapping video A, then A again while it
                // plays, changes nothing; tapping B stops A and sets up B.
                catalogueItemAdapter.value.listener = object : SessionDetailActivity.OnChangeVideoListener {
                    override fun onChange(json: SmCourseChapterJson) {
                        val preChapter = currentCourseChapter
                        if (preChapter != null && preChapter != json) {
                            //更新上次播放状态为 继续播放
                            val index = catalogueItemAdapter.value.data.indexOf(preChapter)
                            if (index != -1) {
                                preChapter.statusstr = "继续学习"
                                catalogueItemAdapter.value.notifyItemChanged(index)
                            }
                        }
                        // 再次点击当前章节且未在播放
                        if (preChapter == json && !isPlaying) {
                            // 判断播放类型   1，语音 2，视频；3，pdf；4，html。
                            if (preChapter?.kind == 1) {
                                //音频播放
                                setItemStatusByChapter("正在学习", json)
                                // Clicking the player's state icon toggles the already loaded
                                // audio back on without rebuilding its data.
                                voicePlayer?.mStateIv?.performClick()
                                voicePlayer?.visibility = View.VISIBLE
                                videoPlayer.visibility = View.GONE
                            } else if (preChapter?.kind == 2) {
                                //视频播放
                                setItemStatusByChapter("正在学习", json)
                                videoPlayer.startButton.performClick()
                                videoPlayer.visibility = View.VISIBLE
                                voicePlayer?.visibility = View.GONE
                            } else if (preChapter?.kind == 3) {
                                //文档
                                if (!TextUtils.isEmpty(currentCourseChapter?.downloadUrl)) {
                                    val file = File(currentCourseChapter?.downloadUrl ?: "")
                                    if (file.exists() && !file.isDirectory) {
                                        startToPDFActivity(currentCourseChapter?.downloadUrl)
                                        return
                                    }
                                }
                                checkAndDownloadPdf(currentCourseChapter)
                            } else if (preChapter?.kind == 4) {
                                // The web screen receives the chapter title and its `docurl` as
                                // parameters.
                                val maps: MutableMap<String, Any> = LinkedHashMap()
                                maps.put("title", currentCourseChapter?.title ?: "")
                                maps.put("url", currentCourseChapter?.docurl ?: "")
                                ActivityRouter.startWebViewActivity(this@SessionDetailActivity, maps, 0)
                            } else {
                                voicePlayer?.visibility = View.GONE
                                videoPlayer.visibility = View.GONE
                            }
                            return
                        }
                        // 判断页面是否发生变化变化 (结束原来部分 播放新的内容)
                        if (preChapter != json) {
                            // 停止上次播放（如果上次和这次播放内容不同）
                            stopCurrentChapter()
                            lastSelectedChapter = currentCourseChapter
                            currentCourseChapter = json
                            // The course cover is shown again for the new chapter; `setupVideo`
                            // hides it once the video starts.
                            converIvLayout.visibility = View.VISIBLE
                            ImageLoader.getInstance().load(this@SessionDetailActivity, HttpStringUtil.getImageRealUrl(mData?.imgurl), coverIv, R.drawable.icon_default_vertical)
                            // 判断播放类型   1，语音 2，视频；3，pdf；4，html。
                            if (currentCourseChapter?.kind == 1) {
                                //音频播放
                                setupVoice()
                                voicePlayer?.visibility = View.VISIBLE
                                videoPlayer.visibility = View.GONE
                            } else if (currentCourseChapter?.kind == 2) {
                                //视频播放
                                setupVideo()
                                videoPlayer.visibility = View.VISIBLE
                                voicePlayer?.visibility = View.GONE
                            } else if (currentCourseChapter?.kind == 3) {
                                //文档
                                if (!TextUtils.isEmpty(currentCourseChapter?.downloadUrl)) {
                                    val file = File(currentCourseChapter?.downloadUrl ?: "")
                                    if (file.exists() && !file.isDirectory) {
                                        startToPDFActivity(currentCourseChapter?.downloadUrl)
                                        return
                                    }
                                }
                                checkAndDownloadPdf(currentCourseChapter)
                            } else if (currentCourseChapter?.kind == 4) {
                                val maps: MutableMap<String, Any> = LinkedHashMap()
                                maps.put("title", currentCourseChapter?.title ?: "")
                                maps.put("url", currentCourseChapter?.docurl ?: "")
                                ActivityRouter.startWebViewActivity(this@SessionDetailActivity, maps, 0)

                            } else {
                                voicePlayer?.visibility = View.GONE
                                videoPlayer.visibility = View.GONE
                            }
                        }
                    }
                }
                adapters?.add(catalogueItemAdapter.value)
            }
            // 推荐
            if ((mData?.courselist?.size ?: 0) > 0) {
                recommendTipItemAdapter.value.title = "推荐课堂"
                recommendTipItemAdapter.value.setItemClickListener(object : BaseVLayoutAdapter.OnRvItemClickListener {
                    override fun onClick(holder: RecyclerView.ViewHolder, dataPosition: Int) {
                        // The recommendation header links to a collection list filtered by the
                        // kind from `SessionListFragment.getRecommendKind()`.
                        val url = ActivityRouterConfig.ACTIVITY_SESSION_MY_COLLECT + "?kind=" +
                                SessionListFragment.getRecommendKind()
                        ActivityRouter.startActivity(this@SessionDetailActivity, url, 0)
                    }
                })
                adapters?.add(recommendTipItemAdapter.value)
                recommendItemAdapter.value.clearData()
                recommendItemAdapter.value.addDataList(mData?.courselist)
                adapters?.add(recommendItemAdapter.value)
            }

            // 评论
            adapters?.add(replyTipItemAdapter.value)
            // Reply rows are added only when the course has replies. The header above is always
            // added so the count and empty state still show.
            if ((mData?.replylist?.size ?: 0) > 0) {
                replyItemAdapter.value.clearData()
                replyItemAdapter.value.addDataList(mData?.replylist)
                adapters?.add(replyItemAdapter.value)
            }
            adapter?.unShowFooterView()
        }

    }

}
