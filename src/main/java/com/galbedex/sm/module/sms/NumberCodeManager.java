package com.galbedex.sm.module.sms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galbedex.comment.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

/**
 * 短信验证码管理：获取短信/语音验证码、倒计时、提交校验
 * <p>
 * Each screen registers its send-code button and a callback. A sent code starts a 60 second
 * countdown on that button; a refused request enables it again at once. A code that passes the
 * check reaches the callback's onSubmitPass, a failed one its onError. SMSSDK answers on its own
 * thread, so every answer is handed to the main thread here.
 */
public class NumberCodeManager {

    private static final String DEFAULT_ZONE_CODE = "86";
    private static final String ZONE_CODE_PREFIX = "+";
    private static final int COUNT_DOWN_SECONDS = 60;

    private static NumberCodeManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Activity, Registration> registrations = new HashMap<>();

    private NumberCodeManager() {
    }

    public static synchronized NumberCodeManager getInstance() {
        if (instance == null) {
            instance = new NumberCodeManager();
        }
        return instance;
    }

    /**
     * Binds the send-code button and the result callback of one screen. Call unRegister from the
     * screen's onDestroy.
     */
    public void register(Activity activity, Button codeButton, SimpleSubmitCallback callback) {
        SMSSDK.initSDK(activity.getApplicationContext(),
                AppUtil.getAppMetaData(activity, "SMSSDK_APPKEY"),
                AppUtil.getAppMetaData(activity, "SMSSDK_APPSECRET"));
        unRegister(activity, codeButton);
        Registration registration = new Registration(activity, codeButton, callback);
        registrations.put(activity, registration);
        SMSSDK.registerEventHandler(registration.eventHandler);
    }

    /** Stops the screen's answers and countdown; the button is left as it is. */
    public void unRegister(Activity activity, Button codeButton) {
        Registration registration = registrations.remove(activity);
        if (registration != null) {
            SMSSDK.unregisterEventHandler(registration.eventHandler);
            mainHandler.removeCallbacks(registration.tick);
        }
    }

    /** 获取短信验证码 */
    public void getVerificationCode(Activity activity, String zoneCode, String phone) {
        Registration registration = registrations.get(activity);
        if (registration != null) {
            registration.requestedPhone = phone;
        }
        SMSSDK.getVerificationCode(zoneCode, phone);
    }

    /** 获取语音验证码 */
    public void getVoiceVerifyCode(Activity activity, String zoneCode, String phone) {
        Registration registration = registrations.get(activity);
        if (registration != null) {
            registration.requestedPhone = phone;
        }
        SMSSDK.getVoiceVerifyCode(zoneCode, phone);
    }

    /** 提交验证码校验; an empty code is refused here without asking SMSSDK. */
    public void submitVerificationCode(Activity activity, String zoneCode, String phone, String code) {
        Registration registration = registrations.get(activity);
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
            if (registration != null && registration.callback != null) {
                registration.callback.onError();
            }
            return;
        }
        if (registration != null) {
            registration.submittedPhone = phone;
        }
        SMSSDK.submitVerificationCode(zoneCode, phone, code.trim());
    }

    /**
     * Keeps the zone code field starting with "+", e.g. typing 86 shows +86.
     */
    public static void addZoneCodeTextChangeEvents(final EditText zoneCodeEt) {
        zoneCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && !s.toString().startsWith(ZONE_CODE_PREFIX)) {
                    s.insert(0, ZONE_CODE_PREFIX);
                }
            }
        });
    }

    /**
     * The zone code without "+" and spaces, e.g. "+852" gives "852". Empty gives 86 (China).
     */
    public static String getZoneCodeFromEditText(EditText zoneCodeEt) {
        String zoneCode = zoneCodeEt == null ? "" : zoneCodeEt.getText().toString()
                .replace(ZONE_CODE_PREFIX, "").replaceAll("\\s", "");
        return TextUtils.isEmpty(zoneCode) ? DEFAULT_ZONE_CODE : zoneCode;
    }

    /**
     * 验证码校验结果回调; onError is optional.
     */
    public abstract static class SimpleSubmitCallback {
        /** The submitted code is correct. */
        public abstract void onSubmitPass();

        /** The submitted code was refused; the reason has been shown. */
        public void onError() {
        }
    }

    /** One screen's button, callback and countdown. */
    private class Registration {
        final Activity activity;
        final Button codeButton;
        final SimpleSubmitCallback callback;
        final CharSequence buttonText;
        String requestedPhone;
        String submittedPhone;
        int secondsLeft;

        final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (secondsLeft <= 0) {
                    stopCountDown();
                    return;
                }
                codeButton.setEnabled(false);
                codeButton.setText(secondsLeft + "s");
                secondsLeft--;
                mainHandler.postDelayed(this, 1000);
            }
        };

        final EventHandler eventHandler = new EventHandler() {
            @Override
            public void afterEvent(final int event, final int result, final Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onEvent(event, result, data);
                    }
                });
            }
        };

        Registration(Activity activity, Button codeButton, SimpleSubmitCallback callback) {
            this.activity = activity;
            this.codeButton = codeButton;
            this.callback = callback;
            this.buttonText = codeButton == null ? null : codeButton.getText();
        }

        void onEvent(int event, int result, Object data) {
            if (registrations.get(activity) != this || activity.isFinishing()) {
                return;
            }
            boolean done = result == SMSSDK.RESULT_COMPLETE;
            if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE || event == SMSSDK.EVENT_GET_VOICE_VERIFICATION_CODE) {
                if (!isFor(data, requestedPhone)) {
                    return;
                }
                if (done) {
                    if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                        Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                    }
                    startCountDown();
                } else {
                    showError(data, "获取验证码失败");
                    stopCountDown();
                }
            } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                if (!isFor(data, submittedPhone)) {
                    return;
                }
                if (done) {
                    stopCountDown();
                    if (callback != null) {
                        callback.onSubmitPass();
                    }
                } else {
                    showError(data, "验证码错误");
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        }

        /** An error carries no number, so it goes to the screen that is waiting. */
        private boolean isFor(Object data, String phone) {
            if (data instanceof Map) {
                return TextUtils.equals(String.valueOf(((Map<?, ?>) data).get("phone")), phone);
            }
            return true;
        }

        private void showError(Object data, String fallback) {
            String message = data instanceof Throwable ? ((Throwable) data).getMessage() : null;
            Toast.makeText(activity, TextUtils.isEmpty(message) ? fallback : message, Toast.LENGTH_SHORT).show();
        }

        void startCountDown() {
            if (codeButton == null) {
                return;
            }
            mainHandler.removeCallbacks(tick);
            secondsLeft = COUNT_DOWN_SECONDS;
            tick.run();
        }

        /** Ends the countdown and makes the button usable again with its own text. */
        void stopCountDown() {
            mainHandler.removeCallbacks(tick);
            secondsLeft = 0;
            if (codeButton != null) {
                codeButton.setText(buttonText);
                codeButton.setEnabled(true);
            }
        }
    }
}
