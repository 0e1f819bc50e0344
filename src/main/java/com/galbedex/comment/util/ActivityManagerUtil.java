/*
 * Keeps an ordered list of live Activities by listening to application lifecycle callbacks. It
 * uses that list to find the top page, finish pages in bulk and check whether the routed main
 * screen is open. One process-wide instance owns the stack, and every read or change of it happens
 * under the instance lock; finishing runs over a copied snapshot outside the lock. Activities
 * created before register is called are never recorded.
 */
package com.galbedex.comment.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 记录应用里打开着的 Activity 的栈。
 * UIUtils.init 把它注册为 Application 的生命周期回调：Activity 创建时入栈，销毁时出栈，
 * 所以栈顶就是最近打开的那个页面。
 */
public class ActivityManagerUtil implements Application.ActivityLifecycleCallbacks {

    private static ActivityManagerUtil instance;

    private final Stack<Activity> activityStack = new Stack<>();

    /**
     * Set after the first successful register, so later calls are ignored.
     */
    private boolean registered;

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil getScreenManager() {
        if (instance == null) {
            synchronized (ActivityManagerUtil.class) {
                if (instance == null) {
                    instance = new ActivityManagerUtil();
                }
            }
        }
        return instance;
    }

    /** 开始跟踪 application 里的 Activity，只注册一次 */
    synchronized void register(Application application) {
        if (registered || application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    /** 最近打开、还没有销毁的 Activity；栈空时为 null */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** 当前页面下面的那个 Activity（打开当前页面之前的页面）；不足两个时为 null */
    public synchronized Activity lastActivity() {
        int size = activityStack.size();
        // With three entries this returns index 1, the entry just under the top.
        return size < 2 ? null : activityStack.get(size - 2);
    }

    /** 关闭栈里所有的 Activity */
    public void popAllActivity() {
        // Iterates over a copy because finish removes entries from the stack while the loop runs.
        for (Activity activity : snapshot()) {
            finish(activity);
        }
    }

    /** 关闭栈里除 cls 类型以外的所有 Activity */
    public void popAllActivityExceptOne(Class<?> cls) {
        for (Activity activity : snapshot()) {
            // A null cls matches nothing, so every Activity is finished; matching is by exact
            // class, so subclasses of cls are finished too.
            if (cls == null || !cls.equals(activity.getClass())) {
                finish(activity);
            }
        }
    }

    /** 主界面（路由 MAIN_FRAGMENT_ACTIVITY 对应的 Activity）是否在栈里且没有在关闭 */
    public boolean isMainActivityOpened() {
        Map<String, Class<?>> routerMap = ActivityRouter.getInstance().getRouterMap();
        // A missing router map and a missing route both lead to false.
        Class<?> mainCls = routerMap == null ? null : routerMap.get(ActivityRouterConfig.MAIN_FRAGMENT_ACTIVITY);
        if (mainCls == null) {
            return false;
        }
        for (Activity activity : snapshot()) {
            // Finishing Activities stay in the stack until they are destroyed, so isFinishing
            // filters them out here.
            if (mainCls.equals(activity.getClass()) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activityStack);
    }

    private synchronized void remove(Activity activity) {
        activityStack.remove(activity);
    }

    private void finish(Activity activity) {
        // The entry is removed at once instead of on onActivityDestroyed, so currentActivity stops
        // returning a page that is closing; the later destroy callback then has nothing to remove.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
        remove(activity);
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing first keeps each Activity in the stack at most once, even if this callback
        // arrives twice for it.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removes the entry wherever it sits, so a page closed out of order leaves the others in
        // place.
        remove(activity);
    }
}
