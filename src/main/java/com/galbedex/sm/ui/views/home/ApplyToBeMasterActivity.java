/*
 * Screen where a user applies to become a master. It has six text fields (name, phone, QQ, ID
 * number, address, reason), an agreement checkbox, a link to the agreement page and an apply
 * button. Each field's watcher copies its trimmed text into a String field, and validData checks
 * those copies in order, stopping at the first failure with a toast. When the form is valid and
 * the box is ticked, the apply button sends it with the current user's id and, on a "1" result,
 * shows a pending-review dialog. The "is_master" result extra is "0" when the screen is left by
 * back or the toolbar, and "2" after a successful submission.
 */
package com.galbedex.sm.ui.views.home;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.views.login.AgreementActivity;

public class ApplyToBeMasterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText master_IDNo;
	private EditText master_adress;
	private EditText master_name;
	private EditText master_aplyReson;
	private EditText master_tel;
	private EditText master_qq;

	/**
	 * Read once in initViewsAndEvents; when it is null, the apply button shows a data-error toast
	 * instead of sending.
	 */
	private UserSystem user;
	/**
	 * Starts true, and the checkbox starts ticked to show it, until the user changes it.
	 */
	private boolean isAgree = true;
	/**
	 * Trimmed copies of the field texts kept by MyTextWatcher. Each stays null until its field is
	 * first edited, and validData treats null as empty.
	 */
	private String name;
	private String phoneNumber;
	private String qq;
	private String idNumber;
	private String contactAddress;
	private String applyReson;

	@Override
	protected void initViewsAndEvents() {
		ininWidgetAndSetListener();
		user = UserDataManager.getInstance().getUserSystem();
	}

	private void ininWidgetAndSetListener() {
		setToolBarTitle("申请成为大师");
		// Finishes with RESULT_OK and is_master "0", the same result as the hardware back key.
		this.setToolBarBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("is_master", "0");
				setResult(RESULT_OK, intent);
				finish();
			}
		});


		master_name = (EditText) findViewById(R.id.name);
		master_name.addTextChangedListener(new MyTextWatcher(MyTextWatcher.NAME_EDIT));
		master_tel = (EditText) findViewById(R.id.phoneNumber);
		master_tel.addTextChangedListener(new MyTextWatcher(MyTextWatcher.PHONE_EDIT));
		master_qq=(EditText)findViewById(R.id.qq_edit);
		master_qq.addTextChangedListener(new MyTextWatcher(MyTextWatcher.QQ_EDIT));
		master_IDNo = (EditText) findViewById(R.id.idNumber);
		master_IDNo.addTextChangedListener(new MyTextWatcher(MyTextWatcher.ID_EDIT));
		master_adress = (EditText) findViewById(R.id.contactAddress);
		master_adress.addTextChangedListener(new MyTextWatcher(MyTextWatcher.ADDRESS_EDIT));
		master_aplyReson = (EditText) findViewById(R.id.applyReson);
		master_aplyReson.addTextChangedListener(new MyTextWatcher(MyTextWatcher.RESON_EDIT));
		TextView agreementBtn = (TextView) findViewById(R.id.agreement);
		agreementBtn.setOnClickListener(this);
		CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.agree);
		agreeCheckBox.setChecked(isAgree);
		agreeCheckBox.setOnCheckedChangeListener(this);
		View applyBtn = findViewById(R.id.apply);
		applyBtn.setOnClickListener(this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.apply_for_forecaster_layout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Held-key repeats are ignored. The first press sets the "0" result and finishes, and the
		// event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			Intent intent = new Intent();
			intent.putExtra("is_master", "0");
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.agreement:
			Intent intent = new Intent();
			intent.setClass(this, AgreementActivity.class);
			startActivity(intent);
			break;

		case R.id.apply:
			// Validation runs before the agreement check, so an unticked box is reported only once
			// all fields are valid.
			if(!validData()) return;
			if (isAgree) {
				if (user != null) {
					System.out.println("id:"+user.getUserId());
				}
				// Values are re-read from the views here instead of taken from the copied fields;
				// both come from trimming the same views' text.
				final String name = master_name.getText().toString().trim();
				final String mobile = master_tel.getText().toString().trim();
				final String qq=master_qq.getText().toString().trim();

				final String id = master_IDNo.getText().toString().trim();
				final String addr = master_adress.getText().toString().trim();
				final String apply = master_aplyReson.getText().toString().trim();
				if (user != null) {
					HttpManager.getPostModelImpl().applyForForecaster(user.getUserId(), name, mobile, qq, id, addr, apply, new ResultUICallback<String>(ApplyToBeMasterActivity.this,true) {
						@Override
						public void onNext(String result) {
							super.onNext(result);
							// Any result other than "1", including null, is shown as a failed
							// application.
							if (result != null && "1".equals(result)) {
								new SmDefaultDialog.Builder(ApplyToBeMasterActivity.this)
										.setTitle("申请认证待审核")
										.setMessage("您的申请提交成功，请耐心等待审核。\n近期内会有工作人员联系 您核实资料,请保持 手机/QQ 畅通！")
										.showPositiveButton(false)
										.setNegativeButton("知道了", new SmDefaultDialog.OnClickListener() {
											@Override
											public void onClick(Dialog dialog, int which) {
												// Only this dialog button finishes the activity
												// after a success, returning is_master "2".
												dialog.dismiss();
												Intent intent = new Intent();
												intent.putExtra("is_master", "2");
												setResult(RESULT_OK, intent);
												finish();
											}
										})
										.show();
							} else {
								Toast.makeText(ApplyToBeMasterActivity.this, "认证申请失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				} else {
					Toast.makeText(ApplyToBeMasterActivity.this, "数据错误", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "您还未接受申请协议", Toast.LENGTH_SHORT).show();
			}

			break;
		}

	}



	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Keeps isAgree in step with the checkbox; it is read only when the apply button is
		// tapped.
		if (isChecked) {
			isAgree = true;
		} else {
			isAgree = false;
		}
	}

	/*验证数据的合法性*/
	private boolean validData(){
		// Checks run in field order and stop at the first failure, so each tap shows at most one
		// toast.
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入您的姓名！", Toast.LENGTH_SHORT).show();
			return false;
		}
		if(TextUtils.isEmpty(phoneNumber)){
			Toast.makeText(this,"请输入您的手机号码！",Toast.LENGTH_SHORT).show();
			return false;
		}else if(!(TextUtils.isDigitsOnly(phoneNumber) && phoneNumber.length()==11)){
			Toast.makeText(this,"请输入正确的手机号码！",Toast.LENGTH_SHORT).show();
			return false;
		}

		if (TextUtils.isEmpty(qq)) {
			Toast.makeText(this, "请输入您的QQ号码！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// QQ is checked only for a length of 5 to 12 characters, with no digit check; for
			// example, "1234" fails and "12345" passes.
			if ((qq.length() < 5) || (qq.length() > 12)) {
				Toast.makeText(this, "请输入正确的QQ号码！", Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		if(TextUtils.isEmpty(idNumber)){
			Toast.makeText(this,"请输入您的身份证号！",Toast.LENGTH_SHORT).show();
			return false;
		}else if(!StringUtil.isIDNum(idNumber)){
			Toast.makeText(this,"请输入正确的身份证号！",Toast.LENGTH_SHORT).show();
			return false;
		}
		// Address and reason only have to be non-empty after trimming.
		if(TextUtils.isEmpty(contactAddress)){
			Toast.makeText(this,"请输入您的真实地址！",Toast.LENGTH_SHORT).show();
			return false;
		}

		if(TextUtils.isEmpty(applyReson)){
			Toast.makeText(this,"请填写您的专长和简介！",Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/*数据输入监听*/
	private class MyTextWatcher implements TextWatcher{
		/**
		 * Tags passed to the constructor to choose which copied field afterTextChanged writes; an
		 * unknown tag is ignored.
		 */
		public final static int NAME_EDIT = 1;
		public final static int PHONE_EDIT = 2;
		public final static int ID_EDIT = 3;
		public final static int ADDRESS_EDIT = 4;
		public final static int RESON_EDIT = 5;
		public final static int QQ_EDIT = 6;

		private int whichEdit;
		public MyTextWatcher(int whichEdit) {
			this.whichEdit = whichEdit;
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Runs after every edit, so each copied field holds its view's latest trimmed text.
			switch (whichEdit){
				case NAME_EDIT :
					name = s.toString().trim();
					break;
				case PHONE_EDIT:
					phoneNumber = s.toString().trim();
					break;
				case ID_EDIT:
					idNumber = s.toString().trim();
					break;
				case ADDRESS_EDIT:
					contactAddress = s.toString().trim();
					break;
				case RESON_EDIT:
					applyReson = s.toString().trim();
					break;
				case QQ_EDIT:
					qq = s.toString().trim();
					break;
				default:
					break;
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
