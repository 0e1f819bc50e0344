/*
 * Runs a shake-to-draw fortune screen: device tilt readings from SensorManagerHelper rotate an
 * image, and a draw starts once the user has shaken past 10 degrees and the reading has then come
 * back to zero six times. A draw, whether from shaking, the auto button or "again", arrives as
 * message 5 on the handler. It stops the sensor, shows a progress dialog and requests the test
 * values for smSelfTestingId. The callback parses the JSON into smJson and posts message 0 two
 * seconds later, which replaces the progress dialog with a stick dialog. That dialog leads to a
 * result dialog holding an HTML WebView and share and again buttons. The handler and the shared
 * dialog, qianDialog and smJson fields tie these steps together.
 */
package com.galbedex.sm.module.quesnews.test;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.SensorManagerHelper;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.dialog.SocialShareDialog;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmSelfTestingValuesJson;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;
import com.galbedex.sm.module.quesnews.ques.R;

public class HuangWaveActivityTwo extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent extra; -1 when the extra is missing.
     */
    private int smSelfTestingId;
    private Handler handler;
    private SensorManagerHelper sensorHelper;
    private ImageView shakeImg;
    private Animation shakeAnim;
    /**
     * Holds the stick dialog first and is then reassigned to the result dialog, so dismissing it
     * closes whichever is showing.
     */
    private Dialog qianDialog;// 签dialog
    private Button btn_again;// 再来一次
    private Button btnRes;// 查看解析
    private Button autoBtn;// 自动测试
    private SocialShareDialog sharePopupWindow;
    private TextView tvQian;
    private WebView resultWeb;
    /**
     * Progress dialog shared by the handler messages and click handlers: created by messages 3 and
     * 5, dismissed by messages 0 and 2 and by onPause.
     */
    private SmProgressDialog dialog = null;
    // 判断是否摇过签
    private boolean isHasYao = false;
    /**
     * Counts zero-angle readings after a shake; only a reading beyond ±10 degrees sets it back to
     * 0.
     */
    private int size = 0;

    private SmSelfTestingValuesJson smJson;
    @Override
    public int getLayoutId() {
        return R.layout.huangwave_two;
    }

    private ResultUICallback<String> callback = new ResultUICallback<String>(this) {
        @Override
        public void onNext(String json) {
            // Empty or missing JSON is routed to onError; if Gson yields null, no message is
            // posted.
            if (json != null && StringUtil.HasData(json)) {
                smJson = GsonSingleton.getInstance().fromJson(json,
                        SmSelfTestingValuesJson.class);
                if (smJson != null){
                    // The 2000 ms delay keeps the progress dialog up before message 0 shows the
                    // stick.
                    handler.sendEmptyMessageDelayed(0, 2000);
                }
            }else{
                onError(new ReturnJsonCodeException("获取数据失败"));
            }
        }
    };

    @Override
    protected void initViewsAndEvents() {

        sharePopupWindow = new SocialShareDialog(HuangWaveActivityTwo.this);
        // The share dialog is built and configured once at setup; the share button later only
        // shows it.
        sharePopupWindow.getShareInfoByShareKind(3, (2));
        handler = new Handler(new Handler.Callback() {


            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Relies on the progress dialog created by message 5 before the request was
                    // sent.
                    dialog.dismiss();
                    showDialog();
                } else if (msg.what == 1) {

                } else if (msg.what == 2) {
                    if (dialog != null) {
                        dialog.dismiss();
                        dialog.cancel();
                        dialog = null;
                    }
                } else if (msg.what == 3) {
                    dialog = new SmProgressDialog.Builder(
                            HuangWaveActivityTwo.this).setMessage("分享中...")
                            .create();
                    dialog.show();
                }else if (msg.what == 4) {
                    // Fetches the values without opening a progress dialog, unlike message 5.
                    HttpManager.getGetModeImpl().getValues(smSelfTestingId, null, callback);

                } else if(msg.what == 5){
                    if (!isFinishing()) {
                        // size is not reset after 5 is posted, but only the sixth zero reading
                        // posts 5. The helper is stopped first, and the rotation is
                        // cleared.
                        sensorHelper.stop();
                        shakeImg.setRotation(0);
                        dialog = new SmProgressDialog.Builder(
                                HuangWaveActivityTwo.this).setMessage("出签中...").create();
                        dialog.show();
                        HttpManager.getGetModeImpl().getValues(smSelfTestingId, null, callback);

                    }
                }
                return false;
            }
        });

        smSelfTestingId = getIntent().getIntExtra("smSelfTestingId", -1);
        shakeAnim = AnimationUtils.loadAnimation(HuangWaveActivityTwo.this,
                R.anim.rotate1);


        init();
        setListener();
    }

    private void init() {
        setToolBarTitle("黄大仙灵签");
        shakeImg = (ImageView) findViewById(R.id.shake_aval_img);
        autoBtn = (Button) findViewById(R.id.automatic_swing_check_btn);

    }

    private void setListener() {
        sensorHelper = new SensorManagerHelper(HuangWaveActivityTwo.this);
        sensorHelper.setOnShakeListener(new SensorManagerHelper.OnShakeListener() {

            @Override
            public void shake(int angle) {
                // Exceptions are caught here so a failing update never leaves the sensor callback.
                try {
                    // 偏角超过 10 度视为摇过签
                    if (angle != 0 && (angle < -10 || angle > 10)) {
                        isHasYao = true;
                        size = 0;
                    }

                    // 非零偏角向外放大 10 度
                    if (angle < 0) {
                        // Example: 15 becomes 25 and -5 becomes -15, while 0 stays 0 so the image
                        // returns upright.
                        angle = angle - 10;
                    } else if (angle > 0) {
                        angle = angle + 10;
                    }

                    shakeImg.setRotation(angle);
                    // Once the shake is marked, each zero reading counts; the sixth posts message
                    // 5, and later readings go past 6 without posting again.
                    if (isHasYao && angle == 0) {
                        size++;
                        if (size == 6) {
                            handler.sendEmptyMessage(5);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        autoBtn.setOnClickListener(this);
    }

    private void showDialog() {
        // Message 0 arrives two seconds after the response, by which time the activity may be
        // closing.
        if (isFinishing()) {
            return;
        }
        qianDialog = new Dialog(this, R.style.dialog);

        View inflate = View.inflate(this, R.layout.qian_dialog, null);
        tvQian = (TextView) inflate.findViewById(R.id.text_qian);
        btnRes = (Button) inflate.findViewById(R.id.btn_resloution);
        tvQian.setText("" + smJson.getOutMsgTag());

        btnRes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qianDialog.dismiss();
                showResDialog();
            }
        });

        qianDialog.setContentView(inflate);
        // Touching outside does not close the stick dialog; the result button is the way forward.
        qianDialog.setCanceledOnTouchOutside(false);
        qianDialog.show();
    }

    private void showResDialog() {
        qianDialog = new Dialog(HuangWaveActivityTwo.this,
                R.style.dialog);
        View resInflate = View.inflate(HuangWaveActivityTwo.this,
                R.layout.resloution_to_dialog, null);
        btn_again = (Button) resInflate.findViewById(R.id.aval_again_test);

        resultWeb = (WebView) resInflate.findViewById(R.id.aval_result_web);
        // 背景透明
        resultWeb.setBackgroundColor(1);
        // The result is HTML text from the response, loaded with no base URL.
        resultWeb.loadDataWithBaseURL(null,  smJson.getOutMsg(),
                "text/html", "utf-8", null);

        // The share button may be absent from the layout, so it is looked up before a listener is
        // set.
        if (resInflate.findViewById(R.id.share_btn) != null) {
            resInflate.findViewById(R.id.share_btn).setOnClickListener(this);
        }
        // With IS_MAKEOVER set, the whole share row is hidden.
        if (BaseConfig.IS_MAKEOVER) {
            View shareLayout = resInflate.findViewById(R.id.ll_share);
            if (shareLayout != null)
                shareLayout.setVisibility(View.GONE);
        }
        btn_again.setOnClickListener(this);
        qianDialog.setContentView(resInflate);
        qianDialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.share_btn) {
            if (qianDialog != null) {
                qianDialog.dismiss();
            }
            // Closes the progress dialog kept from the last draw before the share dialog opens.
            dialog.dismiss();
            sharePopupWindow.show();
        } else if (id == R.id.aval_again_test) {
            //再来一次
            if (qianDialog != null) {
                qianDialog.dismiss();
            }
            dialog.dismiss();
            // Stops the sensor so tilt readings cannot also start a draw while the animation runs;
            // message 5 then requests a new stick 400 ms later.
            sensorHelper.stop();
            shakeImg.startAnimation(shakeAnim);
            handler.sendEmptyMessageDelayed(5, 400);
        } else if (id == R.id.automatic_swing_check_btn) {
            //自动摇签
            sensorHelper.stop();
            shakeImg.startAnimation(shakeAnim);
            handler.sendEmptyMessageDelayed(5, 400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress dialog is dismissed but kept, so a pending message 0 can still dismiss it.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The helper is created in setListener, so it is stopped only if it exists, before the
        // base class is torn down.
        if (sensorHelper != null) {
            sensorHelper.stop();
        }
        super.onDestroy();
    }
}
