/*
 * Collects the details for a 命书 request (name, gender, birth time, birth place, phone, optional
 * QQ, delivery address), checks the required fields and posts them with the logged-in user through
 * HttpManager. Birth time and birth place are never typed in; they are written into their
 * TextViews by picker dialogs and read back from those views at submit time. The submit click
 * shows a progress dialog that the shared reply callback later dismisses. The callback also sets
 * the result code and closes the screen. The caller receives result 1 from the toolbar back button
 * or a "2" reply, and result 2 from a "1" reply.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.datapicker.view.CityPickerDialogBuilder;
import com.jalvatra.datapicker.view.DataPickerDialog;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.UICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmMingshu;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.util.customwidget.RadioButtonPlus;

import java.io.IOException;

import okhttp3.Call;

/**
 * 命书信息填写
 */
public class MingShuActivity extends BaseActivity {
    private EditText username,address;
    private RadioButtonPlus rb_gender_male;
    private TextView user_birthday, user_place, user_phone, titlename_text;
    private EditText user_qq;
    private View user_birthday_view, user_place_view;
    private Button cmmit_btn;
    private UserSystem userSystem;
    private SmProgressDialog dialogProgessView;
    private ImageButton ib_back;

    /**
     * Handles the submit reply. The body "1" means success, "2" success with another chance left;
     * any other body ("-1", or an error page) means failure. The progress dialog is dismissed on
     * every path.
     */
    UICallback asyncHttpResponseHandler = new UICallback(MingShuActivity.this) {

        @Override
        public void _onResponse(final Call call, final String content) throws IOException {
            // A failed reply only toasts and keeps the screen open, so the filled-in form stays
            // and the user can press submit again.
            if (!"1".equals(content) && !"2".equals(content)) {
                Toast.makeText(MingShuActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            } else {
                if ("2".equals(content)) {
                    // Result 1 here carries an empty Intent, while the back button also returns
                    // result 1 without one.
                    Intent intent = new Intent();
                    setResult(1, intent);
                    Toast.makeText(MingShuActivity.this, "提交成功,您还有领取命书的机会!", Toast.LENGTH_SHORT).show();
                } else {
                    MingShuActivity.this.setResult(2);
                    Toast.makeText(MingShuActivity.this, "提交成功,请耐心等待工作人员联系!", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
            // dialogProgessView is always set by the submit click before the request is sent, so
            // it exists by the time any reply arrives.
            dialogProgessView.dismiss();
        }

        @Override
        protected void _onFailure(Call call, Exception error) {
            // Network or callback errors take the same visible path as a rejected body: toast,
            // dialog dismissed, activity left open.
            Toast.makeText(MingShuActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
            dialogProgessView.dismiss();
        }
    };

    @Override
    protected void initViewsAndEvents() {
        init();
        setListener();
        // userSystem is read after the listeners are attached, but it is only used inside the
        // submit click, which cannot run before this method returns on the UI thread.
        userSystem = UserDataManager.getInstance().getUserSystem();
    }
    private void init() {
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back arrow reports result 1, the same code as a "2" reply.
                setResult(1);
                finish();
            }
        });
        setToolBarTitle("完善资料即可获赠");
        username = (EditText) findViewById(R.id.username);
        rb_gender_male = (RadioButtonPlus) findViewById(R.id.rb_gender_male);
        user_birthday_view = findViewById(R.id.user_birthday_view);
        user_birthday = (TextView) findViewById(R.id.user_birthday);
        user_place_view = findViewById(R.id.user_place_view);
        user_place = (TextView) findViewById(R.id.user_place);
        user_phone = (TextView) findViewById(R.id.user_phone);
        user_qq = (EditText) findViewById(R.id.qq);
        address = (EditText) findViewById(R.id.address);
        cmmit_btn = (Button) findViewById(R.id.cmmit_btn);
    }

    private void setListener() {
        cmmit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every value is trimmed, so a field holding only spaces counts as empty in the
                // checks below.
                String showname = username.getText().toString().trim();
                String birthday = user_birthday.getText().toString().trim();
                String place = user_place.getText().toString().trim();
                String phone = user_phone.getText().toString().trim();
                String qq = user_qq.getText().toString().trim();
                String addr = address.getText().toString().trim();
                // Sex is encoded as 0 when the male button is checked and 1 otherwise, so an
                // untouched gender choice is sent as 1 unless the layout pre-checks male.
                int sex = (rb_gender_male.isChecked()) ? 0 : 1;
                // The checks run in form order and stop at the first empty field with its own
                // toast; QQ is the only field that may be left blank.
                if (TextUtils.isEmpty(showname)) {
                    Toast.makeText(MingShuActivity.this, "请填写姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(birthday)) {
                    Toast.makeText(MingShuActivity.this, "请选择出生时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(place)) {
                    Toast.makeText(MingShuActivity.this, "请选择出生地点", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(MingShuActivity.this, "请填写联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(addr)) {
                    Toast.makeText(MingShuActivity.this, "请填写收获地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                SmMingshu sm = new SmMingshu();
                sm.setUsername(showname);
                sm.setAddress(addr);
                sm.setPhone(phone);
                sm.setBirthday(birthday);
                sm.setPlace(place);
                sm.setQq(qq);
                sm.setSex(sex);
                // A new progress dialog is built on every submission and replaces the field, so
                // the callback dismisses the most recent one.
                dialogProgessView = new SmProgressDialog.Builder(MingShuActivity.this).setMessage("正在提交...").create();
                dialogProgessView.show();
                HttpManager.getPostObject().addmingshu(userSystem, sm, MingShuActivity.this, asyncHttpResponseHandler);
            }
        });

        user_birthday_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DateTimePickerDialog.Builder(MingShuActivity.this)
                        .setOnTimeListener(new DateTimePickerDialog.OnTimeSelectListener() {
                            @Override
                            public void onTime(int[] dates, String date, boolean accompanying) {
                                // The picker's formatted date string is stored as shown; the int
                                // array and the accompanying flag are ignored.
                                user_birthday.setText(date);
                            }
                        }).create().show();
            }
        });

        user_place_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CityPickerDialogBuilder(MingShuActivity.this)
                        .setOnCitySelectListener(new DataPickerDialog.OnDataSelectListener() {
                            @Override
                            public void onSelected(String first, int... secondAndThird) {
                                // An empty selection leaves the previously chosen place in place
                                // rather than clearing it.
                                if (!TextUtils.isEmpty(first)) {
                                    user_place.setText(first);
                                }
                            }
                        }).create().show();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.mingshu_layout;
    }

}
