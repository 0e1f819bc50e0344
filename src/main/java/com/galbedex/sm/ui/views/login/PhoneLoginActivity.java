/*
 * Phone-and-password login screen that also opens PhoneFindAndRegisterActivity for registration or
 * password recovery. Login validates the number and then the password, each storing its cleaned
 * value in a field, and sends loginMobile with the StringUtil.md5 value of the password. A JSON
 * reply is parsed into a UserSystem, stored in UserDataManager, and the main screen is started.
 * Both sub-flows use request code 0, and on result 101 they return a phone number that is written
 * back into the number field.
 */
package com.galbedex.sm.ui.views.login;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.simplelistener.SimpleTextWatcher;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;

public class PhoneLoginActivity extends BaseActivity implements
		View.OnClickListener {

	ImageButton loginBack;// 返回按钮
	CheckBox iconSee;// 显示密码CheckBox
	Button loginOkBtn, loginRegisterBtn, loginForgetBtn;// 登录、注册与找回密码的按钮
	EditText loginPhoneEt, loginPhonePassword;// 手机号和密码
	ImageView cleanIb;// 清除按钮
	private String phoneNum;
	private String password;

	@Override
	protected void initViewsAndEvents() {
		setStatusBar(true, true);
		findView();
		iconSee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					loginPhonePassword
							.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
				} else {
					loginPhonePassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
				}
			}
		});
		loginPhoneEt.addTextChangedListener(new SimpleTextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is INVISIBLE rather than GONE, so it keeps its layout space
				// when the field is empty.
				cleanIb.setVisibility(TextUtils.isEmpty(s.toString()) ? View.INVISIBLE : View.VISIBLE);
			}
		});

	}

	private void findView() {
		loginBack = (ImageButton) findViewById(R.id.login_back);
		iconSee = (CheckBox) findViewById(R.id.icon_see);
		loginOkBtn = (Button) findViewById(R.id.login_ok_btn);
		loginRegisterBtn = (Button) findViewById(R.id.login_register_btn);
		loginForgetBtn = (Button) findViewById(R.id.login_forget_btn);
		loginPhoneEt = (EditText) findViewById(R.id.login_phone_et);
		loginPhonePassword = (EditText) findViewById(R.id.login_phone_password);
		cleanIb = (ImageView) findViewById(R.id.login_phone_clean);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_ok_btn).setOnClickListener(this);
		findViewById(R.id.login_register_btn).setOnClickListener(this);
		findViewById(R.id.login_forget_btn).setOnClickListener(this);
		cleanIb.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_phone_login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_phone_clean:// 清空
			if(loginPhoneEt != null)
			loginPhoneEt.setText("");
			break;
		case R.id.login_register_btn:// 注册新号码
			Intent registerIntent = new Intent(this,
					PhoneFindAndRegisterActivity.class);
			// The int extra is what PhoneFindAndRegisterActivity reads first to pick register
			// mode.
			registerIntent.putExtra(
					PhoneFindAndRegisterActivity.INTENT_TYPE_EXTRA_NAME,
					PhoneFindAndRegisterActivity.RIGIST_INTENT);
			startActivityForResult(registerIntent, 0);
			break;
		case R.id.login_ok_btn:// 登录
			if (!judgePhoneNum(loginPhoneEt))
				return;
			if (!judgePassword(loginPhonePassword))
				return;
			// Password validation runs only after the number passes, so at most one error toast
			// appears per tap.
			HttpManager
					.getPostModelImpl()
					.loginMobile(phoneNum, StringUtil.md5(password),
							new ResultUICallback<String>(this, true) {

								@Override
								public void onNext(String str) {
									super.onNext(str);
									// "not_exist" and "-1" are error codes, and any other
									// non-empty reply is treated as user JSON. Replies rejected by
									// hasDatas show the generic login failure.
									if (StringUtil.hasDatas(str)) {
										if ("not_exist".equals(str)) {// 用户不存在
											SmToast.showToast(PhoneLoginActivity.this,
													getString(R.string.login_none_user));
										}else if("-1".equals(str)){//登录失败,数据传递错误
											SmToast.showToast(PhoneLoginActivity.this,
													getString(R.string.login_failed_data));
										}else {// 成功获取
											UserSystem  userSystem = GsonSingleton.getInstance().fromJson(str, UserSystem.class);
											// A null parse result shows no message and leaves the
											// user on this screen.
											if(userSystem != null){
												// The parsed user is stored before
												// UserDataManager.init runs and before the main
												// screen is started.
												UserDataManager.getInstance().setUserSystem(userSystem);
												UserDataManager.init(PhoneLoginActivity.this);
												//跳转主界面
												ActivityRouter.startMainActivity(PhoneLoginActivity.this, true);
											}
										}
									} else {// 登录失败
										SmToast.showToast(PhoneLoginActivity.this,"登录失败");
										return;
									}
								}
							});

			break;
		case R.id.login_forget_btn:// 忘记密码
			Intent forgetIntent = new Intent(this, PhoneFindAndRegisterActivity.class);
			forgetIntent.putExtra(
					PhoneFindAndRegisterActivity.INTENT_TYPE_EXTRA_NAME,
					PhoneFindAndRegisterActivity.FORGET_INTENT);
			startActivityForResult(forgetIntent, 0);
			break;
		case R.id.login_back://返回
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 确认手机号码
	 * 
	 * @param editText
	 * @return
	 */
	private boolean judgePhoneNum(EditText editText) {
		// Strips every whitespace character, for example "123 456" becomes "123456". The result is
		// stored in phoneNum only when isMobileNO accepts it.
		String phone = editText.getText().toString().trim().replaceAll("\\s*",
				"");
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, "请输入手机号码");
			return false;
		}
		if (StringUtil.isMobileNO(phone)) {
			phoneNum = phone;
			return true;
		} else {
			ToastUtils
					.show(this, R.string.phone_number_format_error_please_re_enter);
			return false;
		}
	}

	/**
	 * @Title: judgePassword
	 * @Description: 判断密码是否合法
	 * @param editText
	 * @return
	 */
	private boolean judgePassword(EditText editText) {
		String regex = "<br\\\\s*/?>|<p\\\\s*/?>|[\\\\s\\\\n]";// 去除空格回车的正则表达
		String ms = editText.getText().toString().trim();
		ms = ms.replace(regex, "");
		if (TextUtils.isEmpty(ms)) {
			ToastUtils.show(this, R.string.regist_write_password);
			return false;
		} else if (ms.length() < 6) {
			ToastUtils.show(this, R.string.regist_write_password);
			return false;
		} else {
			password = ms;
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is shared by both sub-flows. Result 101 is set only on success, with the
		// launch intent as data, so "phoneNum" is present.
		if (requestCode == 0) {// 过滤有可能接受到的intent
			if (resultCode == 101) {// 用户注册和找回密码时传回的intent
				phoneNum = data.getStringExtra("phoneNum");
				loginPhoneEt.setText(phoneNum);
			}
		}
	}
}
