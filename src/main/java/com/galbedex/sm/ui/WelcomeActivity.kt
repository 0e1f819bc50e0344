/*
 * Runs the app's splash screen: it logs the user in, shows a splash video or image, then opens the
 * main screen and finishes. Control flows from initViewsAndEvents through an optional
 * SoleAgencySDK check into initLoginFlow, then into showSplashAd. That branches to the video path
 * (loadVideoCover, setupVideoSurface, prepareVideoAndPlay), the image path (loadImageAd), or
 * straight to showSkipCountdown. Every path ends in startMainActivity. The paths share
 * smScreenAdvert, showADTime, the lazily created MediaPlayer, the countdown disposable and the
 * watchdog timer, and onDestroy releases all of them.
 */
package com.galbedex.sm.ui

import android.Manifest
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.baidu.soleagencysdk.api.CheckCompletion
import com.baidu.soleagencysdk.api.SoleAgencySDK
import com.mcxiaoke.packer.helper.PackerNg
import com.galbedex.base.UserDataManager
import com.galbedex.base.bindView
import com.galbedex.base.config.BaseConfig
import com.galbedex.base.model.net.callback.SimpleSubscriber
import com.galbedex.base.presenter.BasePresenter
import com.galbedex.base.presenter.PresenterManager
import com.galbedex.base.views.ActivityRouter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.base.views.impl.IBaseView
import com.galbedex.base.views.widget.media.SmFileDownLoader
import com.galbedex.comment.util.PermissionUtil
import com.galbedex.net.analyze.SmClickAgent
import com.galbedex.net.loader.ImageLoader
import com.galbedex.net.loader.glide.ImageLoaderListener
import com.galbedex.sm.R
import com.galbedex.sm.db.DBCommonSession
import com.galbedex.sm.db.entity.SmScreenAdvert
import com.galbedex.sm.glide.ShortcutUpdateHelper
import com.galbedex.sm.listeners.LaunchImageService
import com.galbedex.sm.presenter.MainViewPresenter

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.sql.SQLException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class WelcomeActivity : BaseActivity<BasePresenter<IBaseView>>() {

    // <editor-fold defaultstate="collapsed" desc="属性">

    val welcome_step_btn: TextView by bindView(R.id.welcome_step_btn)
    val welcome_ad_iv: ImageView by bindView(R.id.welcome_ad_iv)
    val vidoView: TextureView by bindView(R.id.welcome_video_view)

    /**
     * Countdown length in seconds; it stays 3 unless the stored advert gives a non-zero time.
     */
    private var showADTime: Int = 3
    /**
     * Created on the first call to startCountdownTimer and reused after that; onDestroy cancels
     * it.
     */
    private var mErrorTimer: Timer? = null
    /**
     * Watchdog task that opens the main screen if the video is not playing 3 s after start.
     * Pausing on surface loss cancels it.
     */
    private var mErrorTask: TimerTask? = null
    private var session: DBCommonSession<SmScreenAdvert>? = null
    /**
     * Becomes true only after start() is called in the prepared callback. It tells
     * onSurfaceTextureAvailable whether to prepare from scratch or just reattach the surface and
     * resume.
     */
    private var isVideoPlaying: Boolean = false
    /**
     * Subscription of the skip countdown. It is disposed when the user leaves early, so onComplete
     * cannot open the main screen a second time.
     */
    private var adSub: Disposable? = null
    /**
     * Filled only in the else branch of showSplashAd, so it stays null on the first-run path.
     */
    private var smScreenAdvert: SmScreenAdvert? = null
    var mSurface: Surface? = null

    /**
     * The player is built on the first access to .value, wherever that happens.
     */
    val mediaPlayer: Lazy<MediaPlayer> = lazy {
        MediaPlayer()
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="内部实现">


    override fun initViewsAndEvents() {
        setStatusBar(0)
        session = DBCommonSession(this, SmScreenAdvert::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Makes the navigation bar translucent, so the splash layout can draw behind it.
            window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        }

        // 先隐藏图标、跳过按钮和视频区域
        findViewById<View>(R.id.welcome_icon).visibility = View.GONE
        welcome_step_btn.visibility = View.GONE
        findViewById<View>(R.id.welcome_video_view_layout).visibility = View.GONE

        // Reads the channel id packed into the APK; BaseConfig.DEFAULT_CHANNEL is used when none
        // is found.
        val id: String = PackerNg.getMarket(this, BaseConfig.DEFAULT_CHANNEL)
        // Only these four channel ids wait for the SoleAgencySDK check before logging in. All other
        // channels start at once.
        if (TextUtils.equals(id, "baidu_bzsm")
                || TextUtils.equals(id, "baidu_sm6")
                || TextUtils.equals(id, "baidu_sm1")
                || TextUtils.equals(id, "baidu_sm3")) {
            // Login is deferred until the SDK reports the check is complete, so nothing more is
            // shown until then.
            SoleAgencySDK.startToCheckShouzhu(this, object : CheckCompletion {
                override fun checkDidComplete() {
                    initLoginFlow()
                }
            })
        } else {
            initLoginFlow()
        }
        // Runs right away for every channel, without waiting for login.
        SmFileDownLoader.getInstance().checkAndStartDownloadService()
    }

    /**
     * UserDataManager.init must run before loginUser is read. A known user goes straight to the
     * splash. Otherwise the permission request runs first, and the presenter login starts
     * whichever answer the user gives.
     */
    private fun initLoginFlow() {
        UserDataManager.init(this@WelcomeActivity)
        if (loginUser != null) {
            val login = loginUser
            // Tags analytics events with the user id before any advert is shown.
            SmClickAgent.setUserId(login!!.userId)
            // 显示开屏广告
            showSplashAd()
        } else {
            val showSplashADRunnable = Runnable {
                // The presenter comes from the shared PresenterManager and is cast to
                // MainViewPresenter.
                val presenter = PresenterManager.getInstance().getPresenter(MainViewPresenter::class.java) as MainViewPresenter
                presenter.login(this@WelcomeActivity) {
                    // 显示开屏广告
                    showSplashAd()
                    if (loginUser == null) {
                        Toast.makeText(this@WelcomeActivity, "登录失败", Toast.LENGTH_SHORT).show()
                    } else {
                        SmClickAgent.setUserId(loginUser!!.userId)
                    }
                }
            }

            // 检测权限
            PermissionUtil.checkAndRequestPermissions(this@WelcomeActivity,
                    PermissionCallback(showSplashADRunnable), Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * 加载并显示开屏广告
     */
    private fun showSplashAd() {
        // 是否创建第一次快捷方式
        if (!UserDataManager.getInstance().userSetting.isCreateQuick) {
            // First launch: smScreenAdvert is still null, so there is no cover image and the
            // bundled raw video plays. The advert service is not started on this path.
            loadVideoCover(true)
        } else {
            // Starts the background fetch of advert data. The advert used below is whatever is
            // already stored in the database.
            startLaunchImageService()
            smScreenAdvert = getScreenAdvertFromDB()
            if (smScreenAdvert != null) {
                // A stored time of 0 keeps the default. For example, time = 5 gives showADTime 5,
                // which gives a countdown of 5, 4, 3, 2, 1, 0.
                showADTime = if (smScreenAdvert!!.time == 0) showADTime else smScreenAdvert!!.time
            }

            // 显示视频或图片广告
            if (!TextUtils.isEmpty(smScreenAdvert?.videoLocalUrl)) {
                setAdClickListener()
                loadVideoCover(false)
            } else if (!TextUtils.isEmpty(smScreenAdvert?.localUrl)) {
                setAdClickListener()
                loadImageAd()
            } else {
                // The default icon is shown only for the com.galbedex.sm package. Other packages show
                // no icon before leaving.
                if (packageName.equals("com.galbedex.sm")) {
                    findViewById<View>(R.id.welcome_icon).visibility = View.VISIBLE
                }
                showSkipCountdown(false)
            }
        }

        val setting = UserDataManager.getInstance().userSetting
        // Set after the branch is chosen, so the bundled video plays only while this flag was
        // still false.
        setting.setIsCreateQuick(true)
    }

    /**
     * 加载图片广告
     */
    private fun loadImageAd() {
        // A delay of 0 posts the load to the end of the view's queue. The isFinishing check stops
        // it from touching an activity that has already closed.
        welcome_ad_iv.postDelayed(Runnable {
            // 页面已关闭
            if (isFinishing) {
                return@Runnable
            }
            // Loads the image from the local file path stored for the advert, not from the
            // network.
            ImageLoader.getInstance().load(this@WelcomeActivity, Uri.fromFile(File(smScreenAdvert?.localUrl)), 0, object : ImageLoaderListener<Drawable>(welcome_ad_iv) {
                override fun onSuccess(picture: Drawable?) {
                    welcome_ad_iv.setImageDrawable(picture)
                    welcome_ad_iv.scaleType = ImageView.ScaleType.CENTER_CROP
                    // 开屏动画
                    val animationSet = AlphaAnimation(0f, 1f)
                    animationSet.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation) {
                            welcome_ad_iv.visibility = View.VISIBLE
                            findViewById<View>(R.id.welcome_icon).visibility = View.GONE
                        }

                        override fun onAnimationEnd(animation: Animation) {
                            welcome_ad_iv.alpha = 1f
                            showSkipCountdown(true)
                        }

                        override fun onAnimationRepeat(animation: Animation) {}
                    })
                    animationSet.duration = 300
                    animationSet.fillAfter = true
                    animationSet.interpolator = LinearInterpolator()
                    welcome_ad_iv.startAnimation(animationSet)
                }

                override fun onLoadFailed() {
                    // 广告资源未加载完成
                    showSkipCountdown(false)
                }
            })
        }, 0)

    }

    /**
     * 加载视频封面
     */
    private fun loadVideoCover(useAsset: Boolean) {
        // Without a cover image, the video surface is set up at once. Otherwise it is set up only
        // after the cover load succeeds or fails, so the cover sits under the video.
        if (TextUtils.isEmpty(smScreenAdvert?.videoLocalimg)) {
            setupVideoSurface(useAsset)
        } else {
            // 加载视频封面图片
            ImageLoader.getInstance().load(this, Uri.fromFile(File(smScreenAdvert?.videoLocalimg)), 0, object : ImageLoaderListener<Drawable>(welcome_ad_iv) {
                override fun onSuccess(picture: Drawable?) {
                    welcome_ad_iv.setImageDrawable(picture)
                    // FIT_CENTER keeps the whole cover visible, while the image advert path uses
                    // CENTER_CROP.
                    welcome_ad_iv.scaleType = ImageView.ScaleType.FIT_CENTER
                    setupVideoSurface(useAsset)
                }

                override fun onLoadFailed() {
                    setupVideoSurface(useAsset)
                }
            })
        }
    }

    /**
     * 设置视频显示区域
     */
    private fun setupVideoSurface(useAsset: Boolean) {
        // Making the layout visible lets the TextureView create its SurfaceTexture. Playback
        // starts only from onSurfaceTextureAvailable below.
        findViewById<View>(R.id.welcome_video_view_layout).visibility = View.VISIBLE
        vidoView.keepScreenOn = true
        vidoView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
                // A new Surface is wrapped around each texture the view provides.
                mSurface = Surface(surface)
                if (!isVideoPlaying) {
                    prepareVideoAndPlay(useAsset)
                } else {
                    // The texture was recreated while a video was already running, so the new
                    // surface is reattached and playback resumes without a new prepare.
                    mediaPlayer.value.setSurface(mSurface)
                    mediaPlayer.value.start()
                }
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {

            }

            // Pauses playback and cancels the watchdog so it cannot open the main screen while the
            // surface is gone. Returning true lets the view release the texture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                try {
                    if (mediaPlayer.value.isPlaying) {
                        mediaPlayer.value.pause()
                        mErrorTask?.cancel()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}
        }
    }

    /**
     * 准备视频并开始播放
     */
    private fun prepareVideoAndPlay(useAsset: Boolean) {
        try {
            // reset() returns the player to its idle state, which setDataSource needs even if the
            // player was used before.
            mediaPlayer.value.reset()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = AudioAttributes.Builder()
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                        .setLegacyStreamType(AudioManager.STREAM_RING)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                mediaPlayer.value.setAudioAttributes(builder.build())
            } else {
                mediaPlayer.value.setAudioStreamType(AudioManager.STREAM_RING)
            }
            if (useAsset) {
                // The bundled video is read through a descriptor into the raw resource. The
                // descriptor is closed as soon as setDataSource has returned.
                val afd = resources.openRawResourceFd(R.raw.video1)
                try {
                    mediaPlayer.value.setDataSource(afd.fileDescriptor, afd.startOffset, afd.declaredLength)
                } finally {
                    afd.close()
                }
            } else {
                mediaPlayer.value.setDataSource(smScreenAdvert?.videoLocalUrl)
            }

            // Preparation runs in the background, and the prepared listener below does the rest of
            // the work. The listeners are attached after prepareAsync, in the same synchronous
            // pass on the main thread.
            mediaPlayer.value.prepareAsync()
            mediaPlayer.value.setSurface(mSurface)
            mediaPlayer.value.setOnPreparedListener {
                findViewById<View>(R.id.welcome_video_view_layout).setBackgroundResource(android.R.color.black)
                // 跳过按钮点击直接进入主界面
                welcome_step_btn.setOnClickListener { view -> startMainActivity() }
                // The rendered frame is fitted to the video's own size, known only once the player
                // is prepared.
                adjustAspectRatio(vidoView, it.videoWidth, it.videoHeight)

                // Waits 1.5 s so the cover image stays on screen, then reveals the skip button,
                // starts playback and the 3 s watchdog, marks the video as playing and fades the
                // cover out.
                welcome_ad_iv.postDelayed(Runnable {
                    welcome_step_btn.visibility = View.VISIBLE
                    welcome_step_btn.text = "跳过"
                    mediaPlayer.value.start()
                    // 3秒后检查视频是否在播放
                    startCountdownTimer()
                    isVideoPlaying = true
                    fadeOutImageAd()
                }, 1500)
            }
            mediaPlayer.value.setOnErrorListener(ErrorListener.instance)
            // The video running to its end also opens the main screen.
            mediaPlayer.value.setOnCompletionListener { mp -> startMainActivity() }
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure while setting up the player falls back to leaving after 1.5 s.
            showSkipCountdown(false)
        }
    }

    /**
     * 淡出图片广告
     */
    private fun fadeOutImageAd() {
        // Fades from the cover's current alpha to 0 over 500 ms. Each frame also keeps the icon
        // hidden.
        val animator = ValueAnimator.ofFloat(welcome_ad_iv.alpha, 0f)
        animator.addUpdateListener { animation ->
            findViewById<View>(R.id.welcome_icon).visibility = View.GONE
            val value = animation.animatedValue as Float
            welcome_ad_iv.alpha = value
        }
        animator.duration = 500
        animator.start()
    }

    /**
     * 启动定时器，3秒后视频未在播放则进入主界面
     */
    private fun startCountdownTimer() {
        // One Timer is reused across calls, but a fresh task is scheduled each time.
        if (mErrorTimer == null) {
            mErrorTimer = Timer()
        }

        mErrorTask = object : TimerTask() {
            override fun run() {
                // This runs on the Timer's thread. A player that is not playing, or that throws
                // when asked, sends the user to the main screen.
                try {
                    if (!mediaPlayer.value.isPlaying) {
                        startMainActivity()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    startMainActivity()
                }

            }
        }
        mErrorTimer?.schedule(mErrorTask, 3000)
    }

    /**
     * 设置广告的点击事件
     */
    private fun setAdClickListener() {
        // The view is made unclickable at once, so repeated taps are ignored. The player is
        // stopped whether or not a web link exists.
        welcome_ad_iv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                welcome_ad_iv.isClickable = false
                try {
                    mediaPlayer.value.stop()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(smScreenAdvert?.weburl)) {
                    val intent = ActivityRouter.getMainActivityByPackageName(this@WelcomeActivity)
                    // The main screen starts first and the web page opens on top of it, so going
                    // back from the page returns to the main screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    ActivityRouter.startWebViewActivity(this@WelcomeActivity, smScreenAdvert?.title, smScreenAdvert?.weburl, -1, 0)
                    finish()
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                    adSub?.dispose()
                }
            }
        })
    }

    /**
     * 启动后台获取广告信息的后台服务.
     */
    private fun startLaunchImageService() {
        // The service is started without a result; its data is only read on a later launch, from
        // the database.
        startService(Intent(this, LaunchImageService::class.java))
    }

    /**
     *
     * 显示广告跳过倒计时
     *
     * @param isSplashReady 广告资源是否已经下载完毕
     */
    private fun showSkipCountdown(isSplashReady: Boolean) {
        // false means no advert is ready: the screen leaves after 1.5 s with no button. true shows
        // the skip button and a per-second countdown.
        if (!isSplashReady) {
            // 广告资源未加载完成
            welcome_ad_iv.postDelayed(Runnable { startMainActivity() }, 1500)
        } else {
            welcome_step_btn.visibility = View.VISIBLE
            welcome_step_btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Disabling the button stops a second tap from starting the main screen twice.
                    welcome_step_btn.isEnabled = false
                    startMainActivity()
                    adSub?.dispose()
                }

            })
            //定时器（RxJava方式）
            //多少秒后执行，间隔多少秒执行一次，时间单位
            Observable.interval(0, 1, TimeUnit.SECONDS)
                    .take((showADTime + 1).toLong())
                    .map { aLong ->
                        val c = showADTime - aLong
                        c
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SimpleSubscriber<Long>() {
                        override fun onSubscribe(d: Disposable) {
                            super.onSubscribe(d)
                            adSub = d
                        }

                        override fun onNext(aLong: Long) {
                            welcome_step_btn.text = "跳过" + aLong + "s"
                        }

                        override fun onComplete() {
                            startMainActivity()
                        }
                    })
        }

    }

    /**
     * 打开正常登录后的主界面.
     */
    private fun startMainActivity() {
        // CLEAR_TOP, then finish, so the splash is not left in the back stack. Both transitions
        // are fades.
        val intent = ActivityRouter.getMainActivityByPackageName(this)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * 从本地数据库中获取开屏广告数据
     */
    private fun getScreenAdvertFromDB(): SmScreenAdvert? {
        // Only the first stored row is used. A null session, an empty table or an SQLException all
        // give null.
        var lists: List<SmScreenAdvert>? = null
        try {
            lists = session?.selectAll()
            return if (lists != null && !lists.isEmpty()) lists[0] else null
        } catch (e: SQLException) {
            e.printStackTrace()
        }

        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.welcome_layout
    }

    override fun onBackPressed() {
        // The back key is ignored, so the user cannot back out of the splash screen.
        return
    }

    override fun onDestroy() {
        adSub?.dispose()
        // When the advert has a video, both video URLs are cleared and written back. A later
        // launch then reads an empty videoLocalUrl and takes the image or no-advert branch.
        if (smScreenAdvert != null && !TextUtils.isEmpty(smScreenAdvert?.videoUrl)) {
            smScreenAdvert?.videoUrl = ""
            smScreenAdvert?.videoLocalUrl = ""
            session?.apply {
                insertOrUpdate(smScreenAdvert)
            }
        }
        // The database helper, timers and player are released here; this is the only cleanup point
        // for them.
        session?.releaseHelper()
        mErrorTask?.cancel()
        mErrorTimer?.cancel()
        // 释放资源
        try {
            // Any exception from stopping or releasing the player is caught and printed, so the
            // rest of the teardown still finishes.
            mediaPlayer.value.stop()
            mediaPlayer.value.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onDestroy()
    }

    /**
     * 检测并创建快捷方式
     */
    private fun checkShortcutPermission() {
        // The shortcut is added only when the first-run flag is false and no shortcut exists yet,
        // and the flag is set afterwards.
        val setting = UserDataManager.getInstance().userSetting
        if (!setting.isCreateQuick) {
            val helper = ShortcutUpdateHelper()
            if (!helper.hasShortcut(this)) {
                helper.addShortcut(this)
            }
            UserDataManager.getInstance().userSetting.setIsCreateQuick(true)
        }
    }


    /**
     * Keeps the full view width and scales the height to the video's ratio, then centres the
     * result vertically. For a 1080x1920 view and 1280x720 video, newHeight = 607, the scale is
     * (1, 607/1920), xoff = 0 and yoff = 656.
     */
    fun adjustAspectRatio(textureView: TextureView, videoWidth: Int, videoHeight: Int) {
        val viewWidth = textureView.width
        val viewHeight = textureView.height

        // 宽度铺满，按视频比例计算高度
        val newWidth = viewWidth
        val newHeight = (videoHeight * (viewWidth.toDouble() / videoWidth)).toInt()
        val xoff = (viewWidth - newWidth) / 2
        val yoff = (viewHeight - newHeight) / 2


        val txform = Matrix()
        textureView.getTransform(txform)
        // setScale replaces the matrix read by getTransform, so the result is only this scale
        // followed by the translation.
        txform.setScale(newWidth.toFloat() / viewWidth, newHeight.toFloat() / viewHeight)
        txform.postTranslate(xoff.toFloat(), yoff.toFloat())
        textureView.setTransform(txform)


    }
    // </editor-fold>

    /**
     * The phone-state and storage permissions are asked for once; the login goes on whether they
     * are granted or refused.
     */
    private class PermissionCallback(private val next: Runnable) : PermissionUtil.SimpleOnPermissionRequestCallback() {
        /**
         * Both outcomes run the same Runnable, so a refused permission still leads to login and
         * the splash.
         */
        override fun onSuccess() {
            next.run()
        }

        override fun onFailed() {
            next.run()
        }
    }

    /**
     * Returns false, so the player goes on to its completion listener, which opens the main screen.
     */
    private class ErrorListener : MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
            android.util.Log.w("WelcomeActivity", "video error $what/$extra")
            return false
        }

        companion object {
            /**
             * A single shared listener holds no state, so one instance serves every player.
             */
            val instance = ErrorListener()
        }
    }

}
