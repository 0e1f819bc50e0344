/*
 * Shows an update prompt and runs the download through a bound service over Messengers. The
 * builder-style setters are read when the dialog is created or when the update button is pressed.
 * That button binds the service with the URL and version, and onServiceConnected registers
 * replyMessenger. The Handler passes each reply to onDownloadMessage, which moves the progress bar
 * and unbinds on done or failure. Cancelling unbinds, may switch off auto update, dismisses, and
 * then calls the cancel action and onPass.
 */
package com.galbedex.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;

/**
 * 版本更新对话框：显示新版本说明，“立即更新”绑定下载服务（DownloadAppIntentService，extra "downUrl"）
 * 并在对话框里显示下载进度；“以后再说”关闭对话框，勾选“不再提醒”时关闭自动检查更新。
 * 强制更新时不能取消，取消按钮执行 setCacelClickListener 给的动作。
 */
public class UpdateDialog extends Dialog {

    /** The app's download service; its Messenger protocol is read from it: 0 start, 1 progress, 2 done, 3 failed. */
    static final String DOWNLOAD_SERVICE = "com.galbedex.sm.listeners.DownloadAppIntentService";
    /**
     * MSG_REGISTER and MSG_CANCEL go to the service, while the four codes below are read from its
     * replies. Equal values in the two groups are told apart by the direction they travel.
     */
    private static final int MSG_REGISTER = 0;
    private static final int MSG_CANCEL = 2;
    private static final int MSG_START = 0;
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_FAILED = 3;

    /**
     * Used for toasts and strings, and its application context is used for binding.
     */
    private final Activity activity;
    private final String title;
    private final String message;
    private boolean showNoMoreBox;
    private boolean forceUpdate;
    private String versionName;
    private String downloadUrl;
    private SmUpdateManager.OnPassUpdateCheckListener onPassUpdateCheckListener;
    private Runnable cancelClickListener;

    private CheckBox noMoreBox;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView updateButton;

    /**
     * Set when the service connects and cleared if it disconnects. send does nothing while it is
     * null.
     */
    private Messenger serviceMessenger;
    /**
     * True only between a successful bindService and unbind; it guards both cancel and unbind.
     */
    private boolean bound;

    @SuppressLint("HandlerLeak")
    private final Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onDownloadMessage(msg.what, msg.arg1);
        }
    });

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            serviceMessenger = new Messenger(service);
            // Registration comes first so the service has a reply address; send attaches
            // replyMessenger to every message.
            send(MSG_REGISTER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceMessenger = null;
        }
    };

    public UpdateDialog(Activity activity, String title, String message) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    /**
     * showNoMoreBox and forceUpdate are read only in onCreate, so they must be set before the
     * first show().
     */
    public UpdateDialog setNoShowAnyMoreCheckBox(boolean show) {
        this.showNoMoreBox = show;
        return this;
    }

    public UpdateDialog setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public UpdateDialog setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
        return this;
    }

    /**
     * Read when the update button is pressed. A null or empty value gives a toast and no download.
     */
    public UpdateDialog setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public UpdateDialog setOnPassUpdateCheckListener(SmUpdateManager.OnPassUpdateCheckListener listener) {
        this.onPassUpdateCheckListener = listener;
        return this;
    }

    public UpdateDialog setCacelClickListener(Runnable cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
        return this;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // Back and outside taps cannot close the dialog. Only the buttons and a finished download
        // do.
        setCancelable(false);
        ((TextView) findViewById(R.id.update_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.update_dialog_message)).setText(message);
        noMoreBox = findViewById(R.id.update_dialog_no_more);
        // The box shows only when it was requested and the update is not forced; with show true
        // and force true, it stays hidden.
        noMoreBox.setVisibility(showNoMoreBox && !forceUpdate ? View.VISIBLE : View.GONE);
        progressBar = findViewById(R.id.update_dialog_progress);
        progressText = findViewById(R.id.update_dialog_progress_text);
        updateButton = findViewById(R.id.update_dialog_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        findViewById(R.id.update_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
    }

    private void startDownload() {
        if (TextUtils.isEmpty(downloadUrl)) {
            Toast.makeText(activity, R.string.update_dialog_no_url, Toast.LENGTH_SHORT).show();
            return;
        }
        if (onPassUpdateCheckListener != null) {
            // The listener hears of the update before binding, even if binding then fails.
            onPassUpdateCheckListener.onUpdating();
        }
        Intent intent = new Intent();
        // An explicit component by class name, inside this app's package.
        intent.setClassName(activity, DOWNLOAD_SERVICE);
        intent.putExtra("downUrl", downloadUrl);
        intent.putExtra("version", versionName);
        // Bound on the application context, so the binding does not belong to the activity. The
        // same context unbinds it.
        bound = activity.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // When bindService returns false, the button stays enabled for another try.
        if (!bound) {
            Toast.makeText(activity, R.string.update_dialog_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so a second press cannot bind again while a download runs; a failure re-enables
        // it.
        updateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        showProgress(0);
    }

    void onDownloadMessage(int what, int progress) {
        switch (what) {
            case MSG_START:
                showProgress(0);
                break;
            case MSG_PROGRESS:
                showProgress(progress);
                break;
            // On done, the bar goes to 100, the dialog unbinds and closes, and then onPass lets
            // the caller continue.
            case MSG_DONE:
                showProgress(100);
                unbind();
                dismiss();
                if (onPassUpdateCheckListener != null) {
                    onPassUpdateCheckListener.onPass();
                }
                break;
            // A failure keeps the dialog open with the failed text and re-enables the button, so a
            // press starts a fresh bind.
            case MSG_FAILED:
                unbind();
                progressText.setText(R.string.update_dialog_failed);
                updateButton.setEnabled(true);
                break;
        }
    }

    private void showProgress(int progress) {
        progressBar.setProgress(progress);
        // The progress number fills the update_dialog_progress format string.
        progressText.setText(activity.getString(R.string.update_dialog_progress, progress));
    }

    private void onCancelClick() {
        // A running download is told to cancel before the binding is dropped.
        if (bound) {
            send(MSG_CANCEL);
            unbind();
        }
        // The choice counts only if the box was on screen, so a forced update never turns auto
        // update off.
        if (noMoreBox != null && noMoreBox.getVisibility() == View.VISIBLE && noMoreBox.isChecked()) {
            UserDataManager.getInstance().getUserSetting().setAutoUpdate(false);
        }
        dismiss();
        // The order is: close first, then the caller's cancel action, then onPass.
        if (cancelClickListener != null) {
            cancelClickListener.run();
        }
        if (onPassUpdateCheckListener != null) {
            onPassUpdateCheckListener.onPass();
        }
    }

    private void send(int what) {
        // Before the service connects, messages are dropped, not queued.
        if (serviceMessenger == null) {
            return;
        }
        // Message.obtain takes a pooled message. replyTo lets the service answer through
        // replyMessenger.
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyMessenger;
        try {
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            // A failed send is logged and otherwise ignored.
            e.printStackTrace();
        }
    }

    private void unbind() {
        if (bound) {
            // The flag is cleared first and checked before unbindService, which throws
            // IllegalArgumentException for a connection that is not bound. Repeated calls from
            // done, failure and cancel then do nothing.
            bound = false;
            activity.getApplicationContext().unbindService(connection);
        }
    }
}
