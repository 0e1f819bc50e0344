/*
 * Collects a person's name, sex and birth date and time for a paid test, submits them and opens
 * the result screen. initViewsAndEvents gets the test either from a serialized object or by
 * loading it by id, and showPayTest stores it in payTest, which submitting needs. The birth picker
 * opens a date dialog and then a time dialog, and setBirthday stores the five values in birth.
 * onClick checks the test, the name and birth before submit builds the form fields for
 * PayTestApi.submitPayTest and passes the answer on as a serialized extra.
 */
package com.galbedex.sm.module.quesnews.test;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.SmHttpClient;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.net.retrofit.RetrofitManager;
import com.galbedex.sm.db.entity.SmPayTest;
import com.galbedex.sm.db.entity.SmPayTestResult;
import com.galbedex.sm.module.quesnews.ques.R;

import java.util.Calendar;
import java.util.Map;

/**
 * A paid test's input: the person's name, sex and birth date and hour. The test comes as a
 * Serializable SmPayTest under "data" in the "sm_bundle" extra, or by its id: an int "payid" in the
 * "sm_bundle" extra (the home page's hot tests) or the "payid" route parameter (then it is loaded). Submitting makes the test record and opens its result screen.
 */
public class PayTestInputActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null until showPayTest runs; while it is null, taps on submit do nothing.
     */
    private SmPayTest payTest;
    private EditText nameEt;
    private RadioGroup sexRg;
    private TextView birthdayTv;
    /**
     * Holds year, month (1-12), day, hour and minute in that order, because submit reads them by
     * index; it stays null until a time has been picked.
     */
    private int[] birth;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay_test_input;
    }

    @Override
    protected void initViewsAndEvents() {
        nameEt = (EditText) findViewById(R.id.pay_test_input_name);
        sexRg = (RadioGroup) findViewById(R.id.pay_test_input_sex_rg);
        birthdayTv = (TextView) findViewById(R.id.pay_test_input_birthday);
        birthdayTv.setOnClickListener(this);
        findViewById(R.id.pay_test_input_submit).setOnClickListener(this);
        setToolBarRight("历史记录", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayTestInputActivity.this, PayTestHistoryActivity.class));
            }
        });
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");
        // A serialized test is shown at once, with no request.
        if (bundle != null && bundle.getSerializable("data") instanceof SmPayTest) {
            showPayTest((SmPayTest) bundle.getSerializable("data"));
        } else {
            // An int payid in the bundle is used before the string route parameter; for example,
            // bundle payid 5 becomes "5". A missing or non-numeric id leaves the screen without a
            // test.
            String payId = bundle != null && bundle.containsKey("payid") ? String.valueOf(bundle.getInt("payid"))
                    : getIntent().getStringExtra("payid");
            if (!TextUtils.isEmpty(payId) && TextUtils.isDigitsOnly(payId)) {
                HttpManager.getGetModeImpl().getPayTestInputData(Integer.parseInt(payId), new ResultUICallback<SmPayTest>(this) {
                    @Override
                    public void onNext(SmPayTest smPayTest) {
                        super.onNext(smPayTest);
                        showPayTest(smPayTest);
                    }
                });
            }
        }
    }

    private void showPayTest(SmPayTest test) {
        payTest = test;
        setToolBarTitle(test.getTitle());
        ((TextView) findViewById(R.id.pay_test_input_title)).setText(test.getTitle());
        ((TextView) findViewById(R.id.pay_test_input_tips)).setText(test.getTips());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_test_input_birthday) {
            pickBirthday();
        } else if (v.getId() == R.id.pay_test_input_submit) {
            String name = nameEt.getText().toString().trim();
            // Stops when there is no test yet or when StringUtil.checkInputNameWithToast rejects
            // the trimmed name.
            if (payTest == null || !StringUtil.checkInputNameWithToast(this, name)) {
                return;
            }
            // Without a birth time, the prompt is shown and the picker opens again right away.
            if (birth == null) {
                Toast.makeText(this, "请选择出生日期", Toast.LENGTH_SHORT).show();
                pickBirthday();
                return;
            }
            // The male button gives sex 1; any other checked button, or none, gives 0.
            submit(name, sexRg.getCheckedRadioButtonId() == R.id.pay_test_input_sex_male ? 1 : 0);
        }
    }

    private void pickBirthday() {
        Calendar now = Calendar.getInstance();
        // The date dialog opens on 1 January 1990 (month index 0). Its month is 0-based, hence the
        // +1 before setBirthday; for example, picking March passes 3.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                // The time dialog opens only after a date is set and starts at 12:00 in 24-hour
                // form; if it is cancelled, birth is not changed.
                new TimePickerDialog(PayTestInputActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        setBirthday(year, month + 1, day, hour, minute);
                    }
                }, 12, 0, true).show();
            }
        }, 1990, 0, 1).show();
    }

    /**
     * The birth date and hour (month 1-12) the test is made for.
     */
    void setBirthday(int year, int month, int day, int hour, int minute) {
        birth = new int[]{year, month, day, hour, minute};
        birthdayTv.setText(year + "-" + StringUtil.numberComplement(month) + "-" + StringUtil.numberComplement(day)
                + " " + StringUtil.numberComplement(hour) + ":" + StringUtil.numberComplement(minute));
    }

    private void submit(String name, int sex) {
        // Starts from SmHttpClient's initial parameter map and adds the test's fields; uid is 0
        // when no user is logged in.
        Map<String, String> params = SmHttpClient.getInitParamsMap();
        params.put("paytypeid", String.valueOf(payTest.getPaytypeid()));
        params.put("uid", String.valueOf(getLoginUser() == null ? 0 : getLoginUser().getUserId()));
        params.put("username", name);
        params.put("sex", String.valueOf(sex));
        params.put("year", String.valueOf(birth[0]));
        params.put("month", String.valueOf(birth[1]));
        params.put("day", String.valueOf(birth[2]));
        params.put("hour", String.valueOf(birth[3]));
        params.put("minute", String.valueOf(birth[4]));
        // On success the SmPayTestResult is put under "data" in an "sm_bundle" bundle, the form
        // PayTestResultActivity reads.
        ResultUICallback<SmPayTestResult> callback = new ResultUICallback<SmPayTestResult>(this, true, false) {
            @Override
            public void onNext(SmPayTestResult result) {
                super.onNext(result);
                Intent intent = new Intent(PayTestInputActivity.this, PayTestResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", result);
                intent.putExtra("sm_bundle", bundle);
                startActivity(intent);
            }
        };
        // The transformer gets the callback's bind object and the class SmPayTestResult, the type
        // the callback's onNext receives.
        RetrofitManager.createApi(PayTestApi.class).submitPayTest(params)
                .compose(RetrofitManager.rxTransformer(callback.getBindLifeObject(), SmPayTestResult.class))
                .subscribe(callback);
    }
}
