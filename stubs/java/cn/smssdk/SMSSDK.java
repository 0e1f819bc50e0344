/*
 * Plain stand-in for the unserved MobTech SMS verification SDK (cn.smssdk). There is no SMS
 * service: asking for a code (text or voice) makes a 4-digit code for that number, valid for ten
 * minutes, and delivers it on this device as an arriving text message (an SMS_RECEIVED broadcast
 * carrying its PDU, which readVerificationCode reads back); submitting checks the code against the
 * one made for that number and uses it up. Each request ends in afterEvent of the registered
 * EventHandlers, on the SDK's worker thread.
 */
package cn.smssdk;

import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VOICE_VERIFICATION_CODE = 8;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
    /** The short number the codes arrive from. */
    private static final String SENDER = "10690000";
    private static final String MESSAGE_PREFIX = "【SMSSDK】验证码：";
    private static final long CODE_LIFE_MS = 10 * 60 * 1000L;

    private static final List<EventHandler> HANDLERS = new ArrayList<>();
    private static final Map<String, IssuedCode> CODES = new HashMap<>();
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile Context context;

    private SMSSDK() {
    }

    /** Told the code read from an arriving message. */
    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String code);
    }

    public static void initSDK(Context context, String appKey, String appSecret) {
        SMSSDK.context = context.getApplicationContext();
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            if (handler != null && !HANDLERS.contains(handler)) {
                HANDLERS.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.remove(handler);
        }
    }

    public static void getVerificationCode(String country, String phone) {
        issue(EVENT_GET_VERIFICATION_CODE, country, phone);
    }

    public static void getVoiceVerifyCode(String country, String phone) {
        issue(EVENT_GET_VOICE_VERIFICATION_CODE, country, phone);
    }

    public static void submitVerificationCode(final String country, final String phone, final String code) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String problem = checkNumber(country, phone);
                if (problem == null) {
                    problem = check(country, phone, code);
                }
                finish(EVENT_SUBMIT_VERIFICATION_CODE, country, phone, problem);
            }
        });
    }

    /** Hands the listener the code in message when it is a code message this SDK sent. */
    public static void readVerificationCode(SmsMessage message, VerifyCodeReadListener listener) {
        if (message == null || listener == null) {
            return;
        }
        String body = message.getMessageBody();
        if (body == null || !body.startsWith(MESSAGE_PREFIX)) {
            return;
        }
        String code = body.substring(MESSAGE_PREFIX.length()).trim();
        synchronized (CODES) {
            for (IssuedCode issued : CODES.values()) {
                if (issued.code.equals(code)) {
                    listener.onReadVerifyCode(code);
                    return;
                }
            }
        }
    }

    private static void issue(final int event, final String country, final String phone) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                String problem = checkNumber(country, phone);
                if (problem == null) {
                    String code = String.format(Locale.ROOT, "%04d", RANDOM.nextInt(10000));
                    synchronized (CODES) {
                        CODES.put(key(country, phone), new IssuedCode(code, System.currentTimeMillis() + CODE_LIFE_MS));
                    }
                    deliver(code);
                }
                finish(event, country, phone, problem);
            }
        });
    }

    private static String checkNumber(String country, String phone) {
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return "手机号码格式错误";
        }
        if ("86".equals(country) && !(phone.length() == 11 && phone.charAt(0) == '1')) {
            return "手机号码格式错误";
        }
        return null;
    }

    private static String check(String country, String phone, String code) {
        if (TextUtils.isEmpty(code)) {
            return "请输入验证码";
        }
        synchronized (CODES) {
            IssuedCode issued = CODES.get(key(country, phone));
            if (issued == null) {
                return "请先获取验证码";
            }
            if (System.currentTimeMillis() > issued.expiresAt) {
                CODES.remove(key(country, phone));
                return "验证码已过期，请重新获取";
            }
            if (!issued.code.equals(code.trim())) {
                return "验证码错误";
            }
            CODES.remove(key(country, phone));
            return null;
        }
    }

    private static void finish(int event, String country, String phone, String problem) {
        Object data;
        int result;
        if (problem == null) {
            HashMap<String, Object> request = new HashMap<>();
            request.put("country", country);
            request.put("phone", phone);
            data = request;
            result = RESULT_COMPLETE;
        } else {
            data = new Throwable(problem);
            result = RESULT_ERROR;
        }
        List<EventHandler> handlers;
        synchronized (HANDLERS) {
            handlers = new ArrayList<>(HANDLERS);
        }
        for (EventHandler handler : handlers) {
            handler.afterEvent(event, result, data);
        }
    }

    /** Sends the code to this device the way a text message arrives. */
    private static void deliver(String code) {
        Context appContext = context;
        if (appContext == null) {
            Log.w(TAG, "initSDK was not called; the code cannot be delivered on this device");
            return;
        }
        Intent intent = new Intent(ACTION_SMS_RECEIVED);
        intent.setPackage(appContext.getPackageName());
        intent.putExtra("pdus", new Object[]{deliverPdu(SENDER, MESSAGE_PREFIX + code)});
        intent.putExtra("format", "3gpp");
        try {
            appContext.sendBroadcast(intent);
        } catch (SecurityException e) {
            // A real device lets only the system announce an arriving message.
            Log.w(TAG, "this device refused the code message", e);
        }
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) with a UCS-2 body, as a phone receives it. */
    private static byte[] deliverPdu(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                       // no service centre address
        pdu.write(0x04);                       // SMS-DELIVER, no more messages waiting
        pdu.write(sender.length());            // sender address length in digits
        pdu.write(0x81);                       // unknown numbering type, ISDN plan
        writeSemiOctets(pdu, sender);
        pdu.write(0x00);                       // protocol identifier
        pdu.write(0x08);                       // data coding: UCS-2
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        writeSemiOctets(pdu, String.format(Locale.ROOT, "%02d%02d%02d%02d%02d%02d00",
                now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    /** Digits two to an octet, low nibble first, an odd count padded with F. */
    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            out.write((high << 4) | low);
        }
    }

    private static String key(String country, String phone) {
        return country + ":" + phone;
    }

    private static final class IssuedCode {
        final String code;
        final long expiresAt;

        IssuedCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }
}
