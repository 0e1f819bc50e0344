/*
 * A compact audio controller view with a play/pause button, a seek bar, and elapsed and total time
 * text. Clicks and seeks are sent as commands to VoicePlayService, while the SmAudioPlayManager
 * singleton owns the actual media player. State codes come back as broadcasts to a receiver that
 * is only registered once setActivity is called, and each code is applied through
 * setUiWitStateAndScreen. While a playing state is shown, a 300 ms timer reads the player's
 * position and posts seek bar and text updates through mHandler to the thread that built the view.
 * onDestroy unregisters the receiver and drops the listener.
 */
package com.galbedex.base.views.widget.media

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.support.annotation.RequiresApi
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.galbedex.base.R
import com.galbedex.base.SmApplication
import com.galbedex.base.util.ColorUtils
import com.galbedex.base.util.record.SmAudioPlayManager
import com.galbedex.base.views.widget.dialog.SmDefaultDialog
import com.galbedex.comment.util.AppUtil
import com.galbedex.comment.util.ScreenUtils
import com.galbedex.sm.db.entity.VoicePlayJson

import java.util.Formatter
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * 通用音频播放器
 */

open class SmVoicePlayer : FrameLayout, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * 当前UI
     */
    private var currentState: Int = 0
    /**
     * A cancelled Timer cannot be scheduled again, so startProgressTimer builds a new one on every
     * start.
     */
    protected var UPDATE_PROGRESS_TIMER: Timer? = null
    //已播放时间
    var currentTextView: TextView? = null
    //总时间
    var totalTextView: TextView? = null
    //进度条
    var mSeekBar: SeekBar? = null
    //暂停播放按钮
    var mStateIv: ImageView? = null
    private var mProgressTimerTask: ProgressTimerTask? = null
    /**
     * While true, setProgressAndText leaves the bar alone, so timer ticks do not pull the thumb
     * away from the user's drag.
     */
    protected var mTouchingProgressBar: Boolean = false
    private var mData: VoicePlayJson? = null
    /**
     * Holds the data from the previous setUp call, so onClick can tell when a different track was
     * loaded since the last click.
     */
    private var lastVoiceJson: VoicePlayJson? = null
    /**
     * Created on the thread that constructs the view. Timer ticks and buffer broadcasts are posted
     * here before they touch any views.
     */
    private val mHandler = Handler()

    /**
     * Once the user accepts the mobile data prompt, later starts from this view no longer ask.
     */
    private var WIFI_TIP_DIALOG_SHOWED = false
    private var onAudioStateChangeListener: OnAudioStateChangeListener? = null

    private var mActivity: Activity? = null
    private var mReceiver: BroadcastReceiver? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        View.inflate(context, layoutId, this)
        currentTextView = findViewById(R.id.sm_voice_current_position)
        totalTextView = findViewById(R.id.sm_voice_all_time)
        mSeekBar = findViewById(R.id.sm_voice_seek_bar)
        mStateIv = findViewById(R.id.sm_voice_current_state)
        mSeekBar?.setOnSeekBarChangeListener(this)
        mStateIv?.setOnClickListener(this)
        mStateIv?.setImageDrawable(ColorUtils.setTintColorRes(context, R.drawable.ic_play_circle_outline_66_24dp, android.R.color.white))
        currentTextView?.text = "00:00"
        totalTextView?.text = "00:00"
        // Posted because layoutParams is only assigned after the view is added to a parent. Fixes
        // the height at 40dp.
        post(Runnable { layoutParams.height = ScreenUtils.dp2px(context, 40f) })
    }

    private val layoutId: Int
        get() = R.layout.sm_voice_controller_layout

    /**
     * 设置播放数据
     *
     * @param data 音频数据
     */
    fun setUp(data: VoicePlayJson) {
        lastVoiceJson = mData
        mData = data
        if (mData == null) {
            VoicePlayService.stopVoice(context)
            return
        }

        // This is a no-op when the state is already 0, so a reset only happens when leaving
        // another state.
        setUiWitStateAndScreen(0)
    }

    fun getVoicePlayData(): VoicePlayJson? {
        // Prefers the manager's playing data, so the view reflects a track started elsewhere.
        return if (SmAudioPlayManager.getInstance().playingData == null) mData else SmAudioPlayManager.getInstance().playingData

    }

    /**
     * 设置播放显示状态
     *
     * @param state
     */
    fun setUiWitStateAndScreen(state: Int) {
        // A repeated broadcast of the stored state is ignored. Codes 3/4 and 6/11 are stored as 2
        // and 0, so receiving 3 twice restarts the timer both times.
        if (currentState == state) {
            return
        }
        currentState = state
        when (currentState) {
            0 -> {
                cancelProgressTimer()
                resetProgressAndTime()
                mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_play_circle_outline_66_24dp, Color.WHITE))
            }
            3, 4 -> {
                onAudioStateChangeListener?.onStart()
                startProgressTimer()
                mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_pause_circle_outline_66_24dp, Color.WHITE))
                // Stored as 2, so onClick treats the view as playing and pauses on the next press.
                currentState = 2
            }
            // 播放中
            2 -> mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_pause_circle_outline_66_24dp, Color.WHITE))
            // 暂停
            5 -> {
                cancelProgressTimer()
                onAudioStateChangeListener?.onPause()
                mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_play_circle_outline_66_24dp, Color.WHITE))
            }
            6, 11 -> {
                cancelProgressTimer()
                resetProgressAndTime()
                // Leaves the bar full with the timer stopped after playback ends.
                mSeekBar?.progress = 100
                currentTextView?.text = totalTextView?.text
                mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_play_circle_outline_66_24dp, Color.WHITE))
                onAudioStateChangeListener?.onStop()
                // Stored as 0, so the next start goes through the fresh-play path in startPlay.
                currentState = 0
            }
            // startPlay treats 7 like 0 and prepares the track from scratch.
            7 -> {
                cancelProgressTimer()
                mStateIv?.setImageDrawable(ColorUtils.setTintColor(context, R.drawable.ic_play_circle_outline_66_24dp, Color.WHITE))
            }
        }
    }

    /**
     * 设置流进度
     *
     * @param percent
     */
    internal fun setBufferProgress(percent: Int) {
        // A zero percent is skipped, so the buffer bar already shown is not cleared.
        if (percent != 0) {
            mSeekBar?.secondaryProgress = percent
        }
    }

    /**
     * 重置进度与时间
     */
    private fun resetProgressAndTime() {
        mSeekBar?.progress = 0
        mSeekBar?.secondaryProgress = 0
        currentTextView?.text = stringForTime(0)
        totalTextView?.text = stringForTime(0)
    }

    /**
     * 开始定时器
     */
    private fun startProgressTimer() {
        // Cancelling first keeps a single timer running even if start is called twice.
        cancelProgressTimer()
        UPDATE_PROGRESS_TIMER = Timer()
        mProgressTimerTask = ProgressTimerTask()
        // Runs on the Timer's own thread, with a 0 ms delay and a 300 ms period.
        UPDATE_PROGRESS_TIMER?.schedule(mProgressTimerTask, 0, 300)

    }

    /**
     * 取消定时器
     */
    private fun cancelProgressTimer() {
        UPDATE_PROGRESS_TIMER?.cancel()
        mProgressTimerTask?.cancel()
    }

    /**
     * 停止播放
     */
    fun stop() {
        VoicePlayService.stopVoice(context)
    }

    fun paused(data: VoicePlayJson) {
        VoicePlayService.pauseVoice(context, data)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == R.id.sm_voice_current_state) { // 开始按钮
            // Example: the last data has sid 1, scid 2 and mData has sid 1, scid 3. They are not
            // equal, so the state resets to 0 and a fresh play starts. lastVoiceJson then equals
            // mData, so the next click takes the normal pause or resume path.
            if (!equals(lastVoiceJson, mData) && lastVoiceJson != null) {
                currentState = 0
                lastVoiceJson = mData
                startPlay()

            } else if (currentState == 2 || currentState == 3) {
                pausePlay()
            } else {
                startPlay()
            }
        }
    }

    private fun pausePlay() {
        //只有播放状态以及(自动播放/跳转)缓冲状态才能停止
        VoicePlayService.pauseVoice(context, mData)
        // The paused UI is shown at once. A later broadcast of 5 is then ignored by the same-state
        // check.
        setUiWitStateAndScreen(5)
    }

    private fun startPlay() {
        if (TextUtils.isEmpty(mData?.voiceurl)) {
            Toast.makeText(context, resources.getString(fm.jiecao.jcvideoplayer_lib.R.string.no_url), Toast.LENGTH_SHORT).show()
            VoicePlayService.stopVoice(context)
            return
        }
        // A fresh play happens only from 0 or 7, and from 5 the track resumes. Any other state
        // does nothing here.
        if (currentState == 0 || currentState == 7) {
            // URLs starting with "file" skip the check. Off Wi-Fi, the prompt appears until it is
            // accepted once.
            if (!(mData?.voiceurl
                            ?: "").startsWith("file") && AppUtil.getNetworkInfoType(context) != ConnectivityManager.TYPE_WIFI && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog()
                return
            }
            prepareMediaPlayer()
        } else if (currentState == 5) {
            VoicePlayService.continuePlayVoice(context, mData)
        }
    }

    private fun prepareMediaPlayer() {
        VoicePlayService.playVoice(context, mData)
    }

    private fun showWifiDialog() {
        SmDefaultDialog.Builder(context)
                .setMessage("当前使用数据流量，是否继续播放?")
                .cancelOutside(false)
                .setPositiveButton("播放") { dialog, which ->
                    dialog.dismiss()
                    // The flag is set before retrying, so the recursive startPlay passes the
                    // network check.
                    WIFI_TIP_DIALOG_SHOWED = true
                    startPlay()
                }
                .setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                .show()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        mTouchingProgressBar = true
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        mTouchingProgressBar = false
        // Sends mData, whose progress onProgressChanged has kept equal to the bar value, along
        // with code 8.
        VoicePlayService.notifyVoiceStateChanged(context, mData, 8)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // This runs for every change, including timer-driven ones, so mData.progress always
        // mirrors the bar.
        mData?.progress=progress
    }

    internal fun setProgressAndText() {
        val progress = getCurrentPositionWhenPlaying()
        val duration = getDuration()
        val progressMax = 100
        // This gives an integer percent. Example: 45,000 ms of 180,000 ms gives 25. A zero
        // duration is divided as 1, which avoids a division by zero.
        val currentProgress = progress * progressMax / (if (duration == 0) 1 else duration)
        if (!mTouchingProgressBar) {
            mSeekBar?.progress = currentProgress
        }
        // A zero position keeps the previous elapsed text rather than showing 00:00.
        if (progress != 0) {
            currentTextView?.text = stringForTime(progress)
        }
        totalTextView?.text = stringForTime(duration)
    }

    override fun onDetachedFromWindow() {
        // Only the timer stops here. The broadcast receiver stays registered until onDestroy.
        cancelProgressTimer()
        super.onDetachedFromWindow()
    }

    inner class ProgressTimerTask : TimerTask() {
        override fun run() {
            // Only states 2, 3 and 5 post updates, and the work is handed to mHandler because this
            // runs off the main thread.
            if (currentState == 2 || currentState == 5 || currentState == 3) {
                mHandler.post(Runnable { setProgressAndText() })
            }
        }
    }

    private fun getDuration(): Int {
        var duration = 0
        try {
            // This yields 1 when the manager has no player, and stays 0 if the player throws
            // IllegalStateException.
            duration = SmAudioPlayManager.getInstance().mediaPlayer?.duration ?: 1
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        return duration
    }

    private fun getCurrentPositionWhenPlaying(): Int {
        var position = 0
        if (currentState == 2 || currentState == 5 || currentState == 3) {
            try {
                position = SmAudioPlayManager.getInstance().mediaPlayer?.currentPosition ?: 0
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }
        return position
    }

    private fun stringForTime(timeMs: Int): String {
        // Values outside the range 0 to 24 hours show 00:00. Example: 65,000 ms gives "01:05" and
        // 3,725,000 ms gives "1:02:05".
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00"
        }
        val totalSeconds = timeMs / 1000
        val seconds = totalSeconds % 60
        val minutes = totalSeconds / 60 % 60
        val hours = totalSeconds / 3600

        val stringBuilder = StringBuilder()
        val mFormatter = Formatter(stringBuilder, Locale.getDefault())
        return if (hours > 0)
            mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else
            mFormatter.format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * onStart fires on codes 3/4, onPause on 5, and onStop on 6/11, all from
     * setUiWitStateAndScreen.
     */
    interface OnAudioStateChangeListener {
        fun onStart()

        fun onStop()

        fun onPause()
    }

    fun setOnAudioStateChangeListener(onAudioStateChangeListener: OnAudioStateChangeListener) {
        this.onAudioStateChangeListener = onAudioStateChangeListener
    }

    fun setActivity(activity: Activity) {
        // Moving to another Activity unregisters from the old one before registering with the new
        // one. Passing the same Activity again keeps the existing receiver.
        if (mActivity != activity && mReceiver != null) {
            mActivity?.unregisterReceiver(mReceiver)
            mReceiver = null
        }
        this.mActivity = activity
        if (mReceiver == null) {
            val filter = IntentFilter()
            mReceiver = VoiceStateChangeReceiver()
            filter.addAction("com.galbedex.sm.voiceplay")
            filter.addAction("com.galbedex.sm.voiceplay_buffer")
            mActivity?.registerReceiver(mReceiver, filter)
        }
    }


    inner class VoiceStateChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action.equals("com.galbedex.sm.voiceplay")) {
                // A missing extra reads as 0, which resets the view.
                val state = intent?.getIntExtra("voice_state", 0) ?: 0
                setUiWitStateAndScreen(state)
            } else if (intent?.action.equals("com.galbedex.sm.voiceplay_buffer")) {
                //流缓冲
                val percent = intent?.getIntExtra("buffer_percent", 0) ?: 0
                mHandler.post(Runnable { setBufferProgress(percent) })
            }
        }
    }

    fun onDestroy() {
        val playManager = SmAudioPlayManager.getInstance()
        // Only warns that playback continues; nothing here stops the player.
        if (playManager.isPlaying) {
            Toast.makeText(SmApplication.getBaseContext(), "后台继续播放课程", Toast.LENGTH_LONG).show()
        }

        onAudioStateChangeListener = null
        if (mReceiver != null) {
            mActivity?.unregisterReceiver(mReceiver)
            mReceiver = null
        }
    }

    /**
     * This is read from the shared manager rather than the view's field, which the local variable
     * shadows. It returns 2 when the player is playing, 5 when data is loaded but not playing, and
     * 0 otherwise.
     */
    fun getVoicePlayState(): Int {
        var currentState = 0
        if (SmAudioPlayManager.getInstance().mediaPlayer != null && SmAudioPlayManager.getInstance().mediaPlayer!!.isPlaying) {
            currentState = 2
        } else if (SmAudioPlayManager.getInstance().playingData != null) {

            currentState = 5
        }
        return currentState
    }

    companion object {

        fun equals(data1: VoicePlayJson?, data2: VoicePlayJson?): Boolean {
            // Both ids must match and data2's ids must not be -1. Two nulls count as equal because
            // null == null and null != -1 both hold.
            return (data1?.sid == data2?.sid && data1?.scid == data2?.scid && data2?.scid != -1 && data2?.sid != -1)
        }
    }
}
