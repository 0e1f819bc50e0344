/*
 * Handles both phone registration and password recovery on one screen, chosen by an integer type
 * from the launch intent or, failing that, a string injected by Router. The user validates the
 * phone number, picks SMS or voice for the verification code, and then presses OK. OK only submits
 * the code through NumberCodeManager. The password check and the register or reset request run
 * later, in the onSubmitPass callback registered in initViewsAndEvents. A broadcast receiver
 * copies incoming SMS codes into the code field, and on success the activity finishes with result
 * 101 carrying the phone number.
 */
package com.galbedex.sm.ui.views.login;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.ToastUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.R;
import com.galbedex.sm.module.sms.NumberCodeManager;
import com.galbedex.sm.module.sms.SMSReceiver;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class PhoneFindAndRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String INTENT_TYPE_EXTRA_NAME = "intent_type";
	public static final String PHONE_NUM_EXTRA_NAME = "phone_num";
	/**
	 * Values of the intent_type extra; PhoneLoginActivity passes them when it starts this screen
	 * with startActivityForResult.
	 */
	public static final int RIGIST_INTENT = 0;
	public static final int FORGET_INTENT = 1;
	private int intentType;
	/**
	 * The number sent to the server. It starts as the intent extra and is overwritten by
	 * judgePhoneNum each time the code button passes validation, so later submits use the number
	 * last validated, not re-read from the field.
	 */
	private String phoneNum;
	/**
	 * Filled by Router.injectParams when the screen is opened through the router; it is read only
	 * when the int extra is missing.
	 */
	@InjectParam(key = "intent_type")
	String typeStr;
	EditText zoneCodeEt;
	ImageButton loginBack;
	CheckBox iconSee;
	Button loginOkBtn;
	TextView titleTv;
	EditText loginPhoneEt, loginPhonePassword, loginPhoneCode;
	Button iconFindCode;
	TextView agreeTv;
	ImageButton phoneCancelIb;
	/**
	 * Set by judgePassword only when validation passes; onSubmitPass reads it right after that
	 * check.
	 */
	private String password;
	private BroadcastReceiver smsReceiver;

	@Override
	protected void initViewsAndEvents() {
		setStatusBar(true, true);
		// Must run before intentType is resolved below, because typeStr is the fallback source for
		// the type.
		Router.injectParams(this);
		findview();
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
		// -1 marks a missing extra. For example, no extra and typeStr "1" give FORGET_INTENT. Any
		// value other than RIGIST_INTENT gets the recovery title and button text, but onSubmitPass
		// sends a request only for 0 or 1.
		intentType = getIntent().getIntExtra(INTENT_TYPE_EXTRA_NAME, -1);
		if (intentType == -1) {// 没有值时,根据typeStr判断值
			intentType = StringUtil.integerValueOf(typeStr, -1);
		}
		phoneNum = getIntent().getStringExtra(PHONE_NUM_EXTRA_NAME);
		if (intentType == RIGIST_INTENT) {
			titleTv.setText("注册新账号");
			loginOkBtn.setText("注册");
		} else {
			titleTv.setText("找回密码");
			loginOkBtn.setText("保存并登录");
		}
		if (!TextUtils.isEmpty(phoneNum)) {
			loginPhoneEt.setText(phoneNum);
		}
		if (intentType == RIGIST_INTENT) {
			SpannableString spannableString = new SpannableString(
					agreeTv.getText().toString());
			// Styles the characters at indices 6 to 9 and 11 to 14 of the layout's agreement text.
			// That text must be at least 15 characters long, or setSpan throws
			// IndexOutOfBoundsException.
			spannableString.setSpan(new TextAppearanceSpan(this,
					R.style.RegistAgreeTextStyle), 6, 10,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new TextAppearanceSpan(this,
					R.style.RegistAgreeTextStyle), 11, 15,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			agreeTv.setText(spannableString, TextView.BufferType.SPANNABLE);
			agreeTv.setVisibility(View.VISIBLE);
		} else {
			agreeTv.setVisibility(View.INVISIBLE);
		}
		// 设置验证码读取监听
		smsReceiver = new SMSReceiver(
				new SMSReceiver.SMSVerifyCodeReadListener() {

					@Override
					public void onVerifyCode(final String verifyCode) {

						// runOnUiThread makes the EditText update happen on the main thread,
						// running at once if the receiver already called back there.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								loginPhoneCode.setText(verifyCode);
							}
						});
					}
				});
		// Registered for every launch and paired with unregisterReceiver in onDestroy.
		registerReceiver(smsReceiver, new IntentFilter(
				"android.provider.Telephony.SMS_RECEIVED"));
		// Ties the code button and this callback to NumberCodeManager; unRegister in onDestroy
		// releases both.
		NumberCodeManager.getInstance().register(this, iconFindCode,
				new NumberCodeManager.SimpleSubmitCallback() {
					@Override
					public void onSubmitPass() {
						// A failed password check returns here without sending any request.
						if (!judgePassword(loginPhonePassword))
							return;
						String md5Psd = StringUtil.md5(password);
						if (intentType == RIGIST_INTENT) {// 注册
							phoneRegister(md5Psd);
						} else if (intentType == FORGET_INTENT) {// 忘记密码
							resetPassword(md5Psd);
						}
					}

					@Override
					public void onError() {
						loginOkBtn.setEnabled(true);
					}
				});

	}

	private void findview() {
		zoneCodeEt = findViewById(R.id.login_zone_code_et);
		loginBack = findViewById(R.id.login_back);
		iconSee = findViewById(R.id.icon_see);
		loginOkBtn = findViewById(R.id.login_ok_btn);
		titleTv = findViewById(R.id.login_title);
		loginPhoneEt = findViewById(R.id.login_phone_et);
		// Gives the phone field the initial focus.
		loginPhoneEt.requestFocus();
		loginPhonePassword = findViewById(R.id.login_phone_password);
		iconFindCode = findViewById(R.id.icon_find_code);
		loginPhoneCode = findViewById(R.id.login_phone_code);
		agreeTv = findViewById(R.id.tv_agree);
		phoneCancelIb = findViewById(R.id.login_phone_cancel);
		phoneCancelIb.setOnClickListener(this);
		findViewById(R.id.login_back).setOnClickListener(this);
		findViewById(R.id.login_ok_btn).setOnClickListener(this);
		findViewById(R.id.icon_find_code).setOnClickListener(this);
		findViewById(R.id.tv_agree).setOnClickListener(this);
		// Shows the clear button only while the phone field has text; it is GONE when the field is
		// empty.
		RxTextView.afterTextChangeEvents(loginPhoneEt)
				.subscribe(
						new Consumer<TextViewAfterTextChangeEvent>() {
							@Override
							public void accept(@NonNull TextViewAfterTextChangeEvent event)
									throws Exception {
								if(event != null && event.editable() != null){
									if (TextUtils.isEmpty(event.editable().toString())){
										phoneCancelIb.setVisibility(View.GONE);
									}else{
										phoneCancelIb.setVisibility(View.VISIBLE);
									}
								}
							}
						});
		NumberCodeManager.addZoneCodeTextChangeEvents(zoneCodeEt);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_phone_find;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_find_code:// 获取验证码
			// Validation also stores the cleaned number in phoneNum, which both code requests
			// below use.
			if (!judgePhoneNum(loginPhoneEt))
				return;
			new AlertDialog.Builder(this)
					.setTitle("选择发送方式：")
					.setItems(
							new String[] { "短信验证码", "语音验证码" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Disabled before the request so the user cannot ask for a
									// second code while this one is pending.
									iconFindCode.setEnabled(false);
									String zoneCode = NumberCodeManager
											.getZoneCodeFromEditText(zoneCodeEt);
									// Index 0 is the first dialog item (SMS); any other index
									// requests a voice code.
									if (which == 0) {
										NumberCodeManager
												.getInstance()
												.getVerificationCode(
														PhoneFindAndRegisterActivity.this,
														zoneCode, phoneNum);
									} else {
										NumberCodeManager
												.getInstance()
												.getVoiceVerifyCode(
														PhoneFindAndRegisterActivity.this,
														zoneCode, phoneNum);
										Toast.makeText(
												PhoneFindAndRegisterActivity.this,
												"请注意接听语音短信来电", Toast.LENGTH_SHORT)
												.show();
									}
									loginPhoneCode.requestFocus();
								}
							}).show();

			break;
		case R.id.login_ok_btn:// 保存并登录
			// Only submits the typed code with the stored phoneNum; registration or reset follows
			// through the onSubmitPass callback.
			String zoneCode = NumberCodeManager
					.getZoneCodeFromEditText(zoneCodeEt);
			NumberCodeManager.getInstance().submitVerificationCode(this,
					zoneCode, phoneNum, loginPhoneCode.getText().toString());
			break;
		case R.id.tv_agree:// 注册协议
			startActivity(new Intent(this, RegistAgreeActivity.class));
			break;
		case R.id.login_back:// 返回
			this.finish();
			break;
		case R.id.login_phone_cancel:
			loginPhoneEt.setText("");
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
		// Removes all whitespace after trimming; for example " 123 456 " becomes "123456".
		String phone = editText.getText().toString().trim()
				.replaceAll("\\s*", "");
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(this, "请输入手机号码");
			return false;
		}
		// phoneNum changes only when the number passes this check, so a rejected entry keeps the
		// previous value.
		if (StringUtil.isMobileNO(phone)) {
			phoneNum = phone;
			return true;
		}
		ToastUtils.show(this,
				R.string.phone_number_format_error_please_re_enter);
		return false;
	}

	/**
	 * @param editText
	 * @return
	 * @Title: judgePassword
	 * @Description: 判断密码是否合法
	 */
	private boolean judgePassword(EditText editText) {
		String regex = "<br\\\\s*/?>|<p\\\\s*/?>|[\\\\s\\\\n]";// 去除空格回车的正则表达
		String ms = editText.getText().toString().trim();
		ms = ms.replace(regex, "");
		if (TextUtils.isEmpty(ms)) {
			ToastUtils.show(this, R.string.regist_write_password);
			return false;
		}
		// Empty and too-short input share one message. For example, "  abc12 " trims to five
		// characters and is rejected.
		if (ms.length() < 6) {

			ToastUtils.show(this, R.string.regist_write_password);
			return false;
		} else {
			password = ms;
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		// 注销短信读取监听
		if (smsReceiver != null)
			unregisterReceiver(smsReceiver);
		// Both listeners are released before super.onDestroy.
		NumberCodeManager.getInstance().unRegister(this, iconFindCode);
		super.onDestroy();
	}

	/**
	 * @param md5Psd
	 * @Title: resetPassword
	 * @Description: 重设密码
	 * @return: void
	 */
	private void resetPassword(final String md5Psd) {
		// Sends the number and the StringUtil.md5 value of the password. A reply of "1" finishes
		// with result 101, "0" shows a binding error, and anything else, including empty, shows
		// the generic failure.
		HttpManager.getPostModelImpl().backMobile(phoneNum, md5Psd,
				new ResultUICallback<String>(this, true) {

					@Override
					public void onNext(String str) {
						super.onNext(str);
						loginOkBtn.setEnabled(true);
						if (!TextUtils.isEmpty(str)) {
							if ("1".equals(str)) {// 修改成功
								SmToast.showToast(PhoneFindAndRegisterActivity.this,
										"修改成功，请重新登录");
								// Reuses this activity's own launch intent as the result.
								// PhoneLoginActivity reads "phoneNum" from it for request code 0
								// and result 101.
								getIntent().putExtra("phoneNum", phoneNum);
								setResult(101, getIntent());
								PhoneFindAndRegisterActivity.this.finish();
								return;
							} else if ("0".equals(str)) {
								SmToast.showToast(PhoneFindAndRegisterActivity.this,
										"手机号绑定错误");
								return;
							}
						}
						SmToast.showToast(PhoneFindAndRegisterActivity.this,
								"重设失败,请重试.");
						return;
					}
				});
	}

	/**
	 * @param md5Psd
	 * @Title: phoneRegister
	 * @Description: 手机号注册
	 * @return: void
	 */
	private void phoneRegister(final String md5Psd) {
		// Same flow as resetPassword. "1" finishes with result 101, "error_username" and
		// "exist_username" get their own messages, and any other reply shows the generic failure.
		HttpManager.getPostModelImpl().registerMobile(phoneNum, md5Psd,
				new ResultUICallback<String>(this, true) {

					@Override
					public void onNext(String str) {
						super.onNext(str);
						loginOkBtn.setEnabled(true);
						if (!TextUtils.isEmpty(str)) {
							if ("1".equals(str)) {// 注册成功
								SmToast.showToast(PhoneFindAndRegisterActivity.this,
										"注册成功");
								getIntent().putExtra("phoneNum", phoneNum);
								setResult(101, getIntent());
								PhoneFindAndRegisterActivity.this.finish();
								return;
							} else if ("error_username".equals(str)) {
								SmToast.showToast(PhoneFindAndRegisterActivity.this,
										"手机号错误");
								return;
							} else if ("exist_username".equals(str)) {
								SmToast.showToast(PhoneFindAndRegisterActivity.this,
										"该手机号已被注册");
								return;
							}
						}
						SmToast.showToast(PhoneFindAndRegisterActivity.this,
								"注册失败,请重试.");
						return;
					}
				});
	}
}
