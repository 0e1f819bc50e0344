/*
 * Runs a set of one-off jobs after login each time the service is started, then polls to stop
 * itself once the server-side RongIM check has succeeded. onStartCommand drives everything. For a
 * logged-in user it starts Getui, preloads presenter data, refreshes the cached reward list, opens
 * the float window and connects or checks RongIM. It then sets up the update check, activity
 * image, float guide and low-storage warning, which are queued on SmDialogQueueManager; each
 * queued dialog reports its own dismissal through the listener it is given. retryCount and
 * shouldStop are written by the RongIM callbacks and read by the timer task, which stops the
 * service only when shouldStop is true and at least 120 seconds have passed since this start.
 */
package com.galbedex.sm.listeners;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.orhanobut.logger.Logger;
import com.getui.sm.GetuiManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmDialogQueueManager;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.presenter.PresenterManager;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.FloatViewNoticeDialog;
import com.galbedex.base.views.widget.dialog.SmDialogFragment;
import com.galbedex.base.views.widget.fx.FloatingService;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.net.impl.RxDelayHandler;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.AmountDescription;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.presenter.MainHomePresenter;
import com.galbedex.sm.presenter.UserInfoPresenter;
import com.galbedex.sm.ui.views.widget.NewUserGoldDialog;
import com.galbedex.update.SmUpdateManager;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 为登录后准备的后台加载服务，用来加载登录后所需求的信息
 *
 */
public class AfterLoginService extends Service {
    /**
     * Count of consecutive ConnectException failures of the RongIM check; the retry delay is twice
     * this value in seconds, and a code 1 result resets it to 0.
     */
    private int retryCount = 0;
    /**
     * Set only when the server's RongIM check returns code 1, and read every 2 seconds by the
     * timer task; if it never becomes true, as with appraiseType 1 or no logged-in user, the timer
     * never stops the service.
     */
    private boolean shouldStop;
    /**
     * The single polling timer; it is replaced on each start and cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel a timer left over from an earlier start so repeated start commands do not leave
        // several polling tasks running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // A failure to set up the X5 web engine is only printed, so the remaining startup jobs
        // still run.
        try {
            // 初始化X5内核
            QbSdk.initX5Environment(this, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The jobs in this block need a logged-in user; the calls after the block run on every
        // start and do their own user checks where they need one.
        if (UserDataManager.getInstance().getUserSystem() != null) {

            // 启动个推
            GetuiManager.startService(SmApplication.getBaseContext());
            // 初始化presenter
            initPresenter();
            // 加载打赏列表
            loadRewardList();
            // 显示悬浮窗
            showFloatWindow();
            // 初始化融云
            initRongIM();
            UserDataManager.getInstance().checkMainDialog();

        }
        // Queue the app update check as a dialog; it reports its dismissal only when the update
        // manager calls onPass, and onShutDown has nothing to close.
        SmDialogQueueManager.getInstance().put(new SmDialogQueueManager.OnShowDialogListener() {

            @Override
            public void onShow(Activity activity, final SmDialogQueueManager.OnDialogDismissListener listener) {
                SmUpdateManager.getInstance().checkSmUpdate(AfterLoginService.this, true, new SmUpdateManager.SimpleOnPassUpdateCheckListener() {

                    @Override
                    public void onPass() {
                        listener.onDismiss();
                    }
                });
            }

            @Override
            public void onShutDown() {

            }
        }, false);
        // 显示活动对话框
        showActivityDialog();

        // 显示悬浮窗引导信息
        showFloatGuide();
        // 检查手机容量
        checkStorageFreeSize();
        BaseConfig.sendUploadCrashDataBroadcast();
        // Poll every 2 seconds, starting 120 seconds after this start; if shouldStop turned true
        // 30 seconds in, the service stops at the first check at 120 seconds, and if it turns true
        // at 121 seconds it stops at 122. Cancelling the task itself ends the polling.
        timer.schedule(new TimerTask() {
            public void run() {
                if (shouldStop) {
                    stopSelf();
                    this.cancel();
                }
            }
        }, 120000, 2000);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Connects RongIM at once for users with appraiseType 1; for other logged-in users it first
     * asks the server whether RongIM is needed and connects only on code 1. With no logged-in user
     * it does nothing.
     */
    private void initRongIM() {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        // Connect Rong cloud server
        if (userSystem != null && userSystem.getAppraiseType() == 1) {
            RongImManager.getInstance().connect(SmApplication.getBaseContext());
        } else if (userSystem != null) {
            HttpManager.getGetModeImpl().checkNeedInitRongIM(userSystem.getUserId(), new ResultUICallback() {
                @Override
                public void onNext(Object o) {
                    ReturnJson json = (ReturnJson) o;
                    handleCheckResult(json);
                }

                public void handleCheckResult(ReturnJson json) {
                    // The base callback still receives the result before the code is examined.
                    super.onNext(json);
                    // Code 1 means connect; that path also resets the retry counter and lets the
                    // timer stop the service, while any other code changes nothing.
                    if (json.getCode() == 1) {
                        RongImManager.getInstance().connect(SmApplication.getBaseContext());
                        retryCount = 0;
                        shouldStop = true;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // Only connection failures are retried, and other errors end the attempt. The
                    // delay grows by 2 seconds per consecutive failure (2, 4, 6 seconds and so on)
                    // with no cap on attempts, and each retry reruns initRongIM, so it re-reads
                    // the current user.
                    if (e instanceof ConnectException) {
                        retryCount++;
                        new RxDelayHandler(retryCount * 2, TimeUnit.SECONDS) {
                            @Override
                            public Object doSomethingBackground() {
                                return retryInitRongIM();
                            }

                            public Integer retryInitRongIM() {
                                initRongIM();
                                return 0;
                            }
                        }.execute();
                    }
                }
            });
        }
    }


    /**
     * Opens the float window only when the user setting enables it and the logged-in user's
     * appraiseType is not 1.
     */
    private void showFloatWindow() {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        if (UserDataManager.getInstance().getUserSetting().isFloat() && userSystem != null && userSystem.getAppraiseType() != 1) {
            ActivityRouter.openFloatWindow(AfterLoginService.this);
        }
    }

    /**
     * Waits 2 seconds, then checks free external storage and queues a warning dialog when it is
     * low.
     */
    private void checkStorageFreeSize() {
        //检查手机外部存储剩余空间是否过低
        new RxDelayHandler(2, TimeUnit.SECONDS) {
            @Override
            public Object doSomethingBackground() {
                return computeLowStorageFlag();
            }

            public Integer computeLowStorageFlag() {
                // Returns 1 when getSDFreeSize is below 100 in whatever unit it reports, else 0;
                // for example, 80 gives 1 and a dialog is queued, while 500 gives 0 and nothing is
                // shown.
                return AppUtil.getSDFreeSize() < 100 ? 1 : 0;
            }

            @Override
            public void onNext(final Integer integer) {
                if (integer == 1) {
                    SmDialogQueueManager.getInstance().put(new SmDialogQueueManager.OnShowDialogListener() {

                        @Override
                        public void onShow(final Activity activity, final SmDialogQueueManager.OnDialogDismissListener listener) {
                            // Touching outside does not close this dialog. Both buttons dismiss it
                            // and report to the queue, and the positive one also opens the system
                            // settings screen.
                            SmDialogFragment.obtain(activity).setTitle("手机容量不足")
                                    .setMessage("您手机外部储存容量较低，建议您清理手机文件后再继续使用应用，以避免出现在使用过程中发生错误。")
                                    .cancelOutside(false)
                                    .setNegativeButton("取消", new SmDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(SmDialogFragment fragment1, int which) {
                                            fragment1.dismiss();
                                            listener.onDismiss();
                                        }
                                    })
                                    .setPositiveButton("查看容量", new SmDialogFragment.OnClickListener() {
                                        @Override
                                        public void onClick(SmDialogFragment fragment1, int which) {
                                            fragment1.dismiss();
                                            listener.onDismiss();
                                            ActivityRouter.startSystemSettingActivity(activity);
                                        }
                                    }).show();
                        }

                        @Override
                        public void onShutDown() {

                        }
                    }, false);
                }
            }
        }.execute();
    }

    /**
     * 显示活动对话框
     */
    private void showActivityDialog() {

        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        // Asks the server for the current activity and treats a non-empty content field as an
        // image path; the image is downloaded in the background and shown in a queued dialog.
        if (userSystem != null) {
            HttpManager.getGetModeImpl().checkSm(userSystem.getUserId(), new ResultUICallback() {
                @Override
                public void onNext(Object o) {
                    ReturnJson json = (ReturnJson) o;
                    handleResult(json);
                }

                public void handleResult(final ReturnJson json) {
                    super.onNext(json);
                    // Non-empty content goes to the image download below, while empty content is
                    // routed to this callback's own onError.
                    if (!TextUtils.isEmpty(json.getContent())) {

                        new RxAsyncHandler() {
                            @Override
                            public Object doSomethingBackground() {
                                return loadActivityImage();
                            }

                            // Resolves the content to a full image URL, fetches it and decodes it.
                            // The stream is closed even if decoding throws, and an IOException
                            // yields null.
                            public Bitmap loadActivityImage() {
                                Bitmap bm = null;
                                try {
                                    InputStream aryInputStream = SmHttpClient
                                            .executeGET(HttpStringUtil.getImageRealUrl(json.getContent()))
                                            .body().byteStream();
                                    try {
                                        bm = BitmapFactory.decodeStream(aryInputStream);
                                    } finally {
                                        aryInputStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return bm;
                            }

                            @Override
                            public void onNext(Object o) {
                                showImageDialog((Bitmap) o);
                            }

                            public void showImageDialog(final Bitmap bitmap) {
                                // A null bitmap, from a failed download or an undecodable image,
                                // means no dialog is queued.
                                if (bitmap != null) {
                                    SmDialogQueueManager.getInstance().put(new SmDialogQueueManager.OnShowDialogListener() {

                                        @Override
                                        public void onShow(Activity activity, final SmDialogQueueManager.OnDialogDismissListener listener) {
                                            NewUserGoldDialog dialog = new NewUserGoldDialog(activity);
                                            dialog.setBitmap(bitmap);
                                            // However the dialog is closed, the dismissal is
                                            // reported to the queue.
                                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    listener.onDismiss();
                                                }
                                            });
                                            dialog.show();
                                        }

                                        @Override
                                        public void onShutDown() {

                                        }
                                    }, false);
                                }
                            }
                        }.execute();
                    } else {
                        // 活动无图
                        onError(new Throwable("活动无图"));
                    }

                }
            }.unShowDefaultMessage());
        }
    }

    /**
     * 显示悬浮窗引导
     */
    private void showFloatGuide() {
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        // The guide is not shown to logged-out users or to users with appraiseType 1.
        if (userSystem == null || userSystem.getAppraiseType() == 1)
            return;
        // The guide is queued only while the stored guiding state says it has not been shown.
        if (!UserDataManager.getInstance().getSmGuiding().isFloatViewGuidingShowed()) { // 悬浮窗引导未显示过
            SmDialogQueueManager.getInstance().put(new SmDialogQueueManager.OnShowDialogListener() {

                // Kept as a field so onShutDown can close the dialog created in onShow; it stays
                // null until onShow runs.
                FloatViewNoticeDialog dialog;

                @Override
                public void onShow(final Activity activity, final SmDialogQueueManager.OnDialogDismissListener listener) {
                    dialog = new FloatViewNoticeDialog(activity);

                    // Both buttons save the checkbox choice as the float setting and apply it at
                    // once: unchecked stops FloatingService, checked opens the float window.
                    dialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            listener.onDismiss();
                            UserDataManager.getInstance().getUserSetting().setIsFloat(dialog.getSelected());
                            if (!dialog.getSelected()) {
                                Intent i = new Intent(AfterLoginService.this, FloatingService.class);
                                stopService(i);
                            } else {
                                ActivityRouter.openFloatWindow(AfterLoginService.this);
                            }
                        }
                    });
                    // The OK button also logs an analytics event and, when the stored float config
                    // has a non-empty godurl, opens that page in the web view.
                    dialog.setOkClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(activity.getApplicationContext(), "guiding_float_pray");
                            dialog.dismiss();
                            listener.onDismiss();
                            UserDataManager.getInstance().getUserSetting().setIsFloat(dialog.getSelected());
                            if (!dialog.getSelected()) {
                                Intent i = new Intent(AfterLoginService.this, FloatingService.class);
                                stopService(i);
                            } else {

                                ActivityRouter.openFloatWindow(AfterLoginService.this);
                            }
                            FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
                            if (floatJson != null && !TextUtils.isEmpty(floatJson.getGodurl())) {

                                ActivityRouter.startWebViewActivity(AfterLoginService.this, "", floatJson.getGodurl(), 2, 0);
                            }
                        }
                    });
                    // Not cancelable, so the back key does not close it and the user has to choose
                    // a button.
                    dialog.setCancelable(false);
                    dialog.show();
                    // The guide is marked as shown as soon as it appears, not when a button is
                    // pressed, so it is not queued again even if onShutDown closes it without a
                    // choice.
                    UserDataManager.getInstance().getSmGuiding().setFloatViewGuidingShowed(true);
                }

                @Override
                public void onShutDown() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, false);
        }
    }

    /**
     * 初始化Presenter
     */
    private void initPresenter() {
        // Reuses the UserInfoPresenter held by PresenterManager if there is one, otherwise creates
        // one locally.
        UserInfoPresenter presenter = (UserInfoPresenter) PresenterManager.getInstance().getPresenter(UserInfoPresenter.class);
        if (presenter == null) {
            presenter = new UserInfoPresenter();
        }
        // These loads are given null callbacks, so no result is handled here.
        UserDataManager.getInstance().getMasterQuestionTypes(null);
        presenter.loadTestUsers(null, null);
        // 提问分类（askquestion/mainview 的 questype）存入缓存，供提问分类选择页读取
        ((MainHomePresenter) PresenterManager.getInstance().getListPresenter(MainHomePresenter.class))
                .getQuestion(UserDataManager.getInstance().getUserId(), 0, 0);

    }

    /**
     * 加载打赏列表
     */
    private void loadRewardList() {
        // Fetches the reward amount list as JSON and, when it is non-empty, replaces the whole
        // cached AmountDescription table with it.
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        if (userSystem != null) {
            HttpManager.getGetModeImpl().reward_list(userSystem.getUserId(), 0, new ResultUICallback() {
                @Override
                public void onNext(Object o) {
                    String result = (String) o;
                    handleRewardList(result);
                }

                public void handleRewardList(String result) {
                    super.onNext(result);
                    if (!TextUtils.isEmpty(result)) {
                        Gson gson = GsonSingleton.getInstance();
                        // The TypeToken subclass lets Gson know the element type of the generic
                        // List.
                        TypeToken<List<AmountDescription>> token = new TypeToken<List<AmountDescription>>() {
                        };
                        List<AmountDescription> response = gson.fromJson(result, token.getType());

                        // A null or empty list keeps the previously cached rows instead of
                        // clearing them.
                        if (response != null && response.size() > 0) {

                            try {
                                DBCommonSession<AmountDescription> session
                                        = new DBCommonSession<>(AfterLoginService.this, AmountDescription.class);
                                // Old rows are deleted before the new list is inserted, and the
                                // helper is released whether or not the database calls throw; a
                                // SQLException is only printed.
                                try {
                                    session.deleteAll();
                                    session.insertList(response);
                                } finally {
                                    session.releaseHelper();
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("应用初始化服务完成");
        super.onDestroy();
        // Stops the polling task so it ends along with the service.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }
}
