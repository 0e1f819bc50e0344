/*
 * Holds static helpers for the live module. A one-time init keeps the application context, builds
 * a pdf cache path and registers route keys for live and session screens. The class also hands out
 * a weakly held LiveDataSource and drives a shared minute countdown. Observers added through
 * startCountdown share one daemon Timer. Each minute, the timer fetches the server time and passes
 * every observer the days, hours and minutes left until its own target time. stopCountdown removes
 * an observer and tears the timer down once none remain, so each start call should be paired with
 * a stop call. parseDateTime and setCountdownText convert between "yyyy-MM-dd HH:mm" strings,
 * epoch milliseconds and the countdown label.
 */
package com.galbedex.sm.module.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Observable;
import android.text.TextUtils;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.curricula.view.CollectSessionActivity;
import com.galbedex.sm.module.curricula.view.MySessionFragmentActivity;
import com.galbedex.sm.module.curricula.view.SessionDetailActivity;
import com.galbedex.sm.module.curricula.view.SessionReplyActivity;
import com.galbedex.sm.module.curricula.view.SessionReplyListActivity;
import com.galbedex.sm.module.live.api.LiveDataRepository;
import com.galbedex.sm.module.live.api.LiveDataSource;
import com.galbedex.sm.module.live.view.EditUserImageBannerActivity;
import com.galbedex.sm.module.live.view.InitiateLiveActivity;
import com.galbedex.sm.module.live.view.LiveBroadActivity;
import com.galbedex.sm.module.live.view.LiveRecomenedActivity;
import com.galbedex.sm.module.live.view.MoreLiveListActivity;
import com.galbedex.sm.module.live.view.MyFollowLiveListActivity;
import com.galbedex.sm.module.live.view.MyLiveInfoActivity;
import com.galbedex.sm.module.live.view.MyLiveListActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.Nullable;

public class LiveAppointmentManager {

    /**
     * Only the application context is stored here, taken in init, so no activity is held
     * statically.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    @Nullable
    private static String cacheDir;

    private static WeakReference<LiveDataSource> instanceRef;

    private static TimerTask timerTask;
    private static Timer timer;
    private static CountdownObservable countdownObservable = new CountdownObservable();


    /**
     * Shared by every parseDateTime call. Its pattern is set once in the static block below.
     */
    private static SimpleDateFormat dateFormat = (SimpleDateFormat) DateFormat.getDateInstance();

    static {
        dateFormat.applyPattern("yyyy-MM-dd HH:mm");
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Later calls are ignored, so routes are registered and the cache path is derived only
        // once per process.
        if (appContext == null) {
            appContext = context.getApplicationContext();
            cacheDir = AppUtil.getCacheDir(appContext) + File.separator + "pdf";

            registerRoutes();
        }
    }

    private static void registerRoutes() {
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routes) {
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_APPOINTMENT, InitiateLiveActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_MY_APPOINTMENT, MyLiveListActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_MORE, MoreLiveListActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_BROAD, LiveBroadActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_USER_LIVE_INFO, MyLiveInfoActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_USER_BANNER, EditUserImageBannerActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_My_FOLLOW, MyFollowLiveListActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_LIVE_RECOMMENDED, LiveRecomenedActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_SESSION_DETAIL, SessionDetailActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_SESSION_REPLY_LIST, SessionReplyListActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_SESSION_REPLY, SessionReplyActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_SESSION_MY_COLLECT, CollectSessionActivity.class);
                routes.put(ActivityRouterConfig.ACTIVITY_SESSION_MY, MySessionFragmentActivity.class);
            }
        });
    }

    //<editor-fold desc="直播预约管理">
    public static LiveDataSource getInstance() {
        // The repository is only weakly reachable from here. Once callers drop it and it is
        // collected, the next call builds a fresh one. The second check inside the lock stops two
        // threads from each creating one.
        LiveDataSource appointmentDataSource = instanceRef == null ? null : instanceRef.get();
        if (appointmentDataSource == null) {
            synchronized (LiveAppointmentManager.class) {
                appointmentDataSource = instanceRef == null ? null : instanceRef.get();
                if (appointmentDataSource == null) {
                    appointmentDataSource = new LiveDataRepository();
                    instanceRef = new WeakReference<>(appointmentDataSource);
                }
            }
        }
        return appointmentDataSource;
    }

    public static void startCountdown(CountdownObserver observer) {
        if (observer != null) {
            // android.database.Observable throws IllegalStateException if the same observer is
            // registered twice.
            countdownObservable.registerObserver(observer);
        }
        // The timer is shared: later observers join the running schedule instead of starting
        // another.
        if (timer == null) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    countdownObservable.refresh();
                }
            };
            // Daemon thread, so the timer does not keep the process alive. The first refresh runs
            // at once, then one runs every 60,000 ms.
            timer = new Timer(true);
            timer.schedule(timerTask, 0, 60 * 1000);
        }
    }

    public static void stopCountdown(CountdownObserver observer) {
        // The cancelled flag makes repeated stops harmless for an observer. The catch covers an
        // observer that was never registered.
        if (observer != null && !observer.cancelled) {
            try {
                countdownObservable.unregisterObserver(observer);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            observer.cancelled = true;
        }
        // The timer only stops when no observers remain. A call with null can therefore be used
        // just to stop an idle timer.
        if (!countdownObservable.hasObservers()) {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }
            timerTask = null;
            timer = null;
        }
    }

    public static String getUserCacheDir() {

        UserSystem user = UserDataManager.getInstance().getUserSystem();
        // Without a logged-in user, the directory falls under id 0.
        long mUserId = user != null ? user.getUserId() : 0;
        return cacheDir + File.separator + mUserId;
    }

    //</editor-fold>


    public static void stopAll() {
        if (countdownObservable.hasObservers()) {
            countdownObservable.unregisterAll();
            timerTask.cancel();
            timer.cancel();
            timerTask = null;
            timer = null;
        }
    }

    /**
     * Returns true only when all three parts are zero, meaning the start time is reached, and
     * leaves the label unchanged. Zero days and hours, e.g. (0,0,5), gives the minutes-only form.
     * (0,2,5) gives the hours-and-minutes form. Any non-zero day count uses the full form.
     */
    public static boolean setCountdownText(TextView countdownText, int diffDay, int diffHour, int diffMinute) {
        if (diffHour == 0 && diffDay == 0 && diffMinute == 0) {
            return true;
        }
        if (diffHour == 0 && diffDay == 0) {
            countdownText.setText(diffMinute + "分钟后开始");
        } else if (diffDay == 0) {
            countdownText.setText(diffHour + "小时" + diffMinute + "分后开始");
        } else {
            countdownText.setText(diffDay + "天" + diffHour + "小时"
                    + diffMinute + "分后开始");
        }
        Logger.d("直播倒计时" + countdownText + ":" + countdownText.getText());
        return false;
    }

    private static class CountdownObservable extends Observable<CountdownObserver> {

        private static long secondsPerMinute = 60;
        private static long secondsPerHour = secondsPerMinute * 60;
        private static long secondsPerDay = secondsPerHour * 24;

        public boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public void refresh() {

            HttpManager.getGetModeImpl().getServerSystemTime(new ResultUICallback() {

                @Override
                public void onNext(Object result) {
                    handleServerTime((String) result);
                }

                public void handleServerTime(String result) {
                    super.onNext(result);
                    // Non-numeric or empty replies are skipped, so observers get no update for
                    // that minute.
                    if (TextUtils.isEmpty(result) || !TextUtils.isDigitsOnly(result)) {
                        return;
                    }
                    long serverTime = Long.valueOf(result);
                    long diff;
                    // Walks backward, from the last registered observer to the first.
                    for (int i = mObservers.size() - 1; i >= 0; i--) {
                        CountdownObserver observer = mObservers.get(i);
                        // The target and server times are in milliseconds and diff is in seconds.
                        // For example, a gap of 90,061,000 ms gives 90,061 s, which splits into 1
                        // day (86,400 s), 1 hour (3,600 s) and 1 minute, with the remaining
                        // seconds dropped.
                        diff = (observer.getTargetTime() - serverTime) / 1000;
                        int diffDay = (int) (diff / secondsPerDay);
                        if (diffDay > 0) {
                            diff -= diffDay * secondsPerDay;
                        }
                        int diffHour = (int) (diff / secondsPerHour);
                        if (diffHour > 0) {
                            diff -= diffHour * secondsPerHour;
                        }
                        int diffMinute = (int) (diff / secondsPerMinute);
                        observer.onCountdown(diffDay, diffHour, diffMinute);
                    }
                }
            }.unShowDefaultMessage());
        }
    }

    /**
     * 直播预约状态回调
     */
    public abstract static class CountdownObserver {
        private long targetTime;
        /**
         * Package-private so stopCountdown can set it and skip unregistering an observer twice.
         */
        boolean cancelled;

        /**
         * 倒计时观察者
         *
         * @param targetTime 目标时间
         */
        public CountdownObserver(long targetTime) {
            this.targetTime = targetTime;
        }

        public long getTargetTime() {
            return targetTime;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Empty by default, so subclasses override only what they need.
         */
        public void onCountdown(int diffDay, int diffHour, int diffMinute) {
        }
    }

    /**
     * Returns epoch milliseconds for a "yyyy-MM-dd HH:mm" string, or 0 when the string is empty or
     * does not match the pattern.
     */
    public static long parseDateTime(@Nullable String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        try {
            return dateFormat.parse(time).getTime();

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }


}
