/*
 * Lets the logged-in user create a new cash account, or edit one passed in the launching intent's
 * bundle, as a bank card, Alipay or WeChat account. Setup finds the views, requests the supported
 * bank list from the server, checks the bank card radio and wires listeners, and in edit mode
 * copies the existing account into the form. The bank list arrives in a callback that fills list
 * and types and posts message 0, and the handler for that message attaches the spinner adapter;
 * the spinner listener then keeps banktypeId matched to the chosen entry. The shared account
 * object is updated by the type radios, the remark watcher and the default toggle. On save it is
 * validated and sent to the update or add request, and a "1" reply finishes the screen with result
 * code 1.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.Account;
import com.galbedex.sm.db.entity.BankType;
import com.galbedex.sm.db.exception.ReturnJsonCodeException;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加账户界面
 */
public class AddAccountActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key of the bundle extra that may carry an Account to edit; EDIT_DATA is the key of that
	 * Account inside the bundle.
	 */
	public static final String EXTRA_NAME_BUNDLE = "sm_bundle";
	public static final String EDIT_DATA = "edit_data";
	/**
	 * toolbar
	 */
	private TextView titleTv;
	private ImageButton backBtn;
	/**
	 * 类型选择
	 */
	private RadioGroup typeGroup;
	private RadioButton bankCardRadio, alipayRadio, wechatRadio;
	private EditText nameEdit,// 账户名
			phoneEdit,// 手机号
			cardEdit,// 卡号
			remarkEdit;// 备注
	private TextView txt1;
	/**
	 * 绑定银行
	 */
	private LinearLayout bankLinear;
	private Spinner bankSpinner;
	/**
	 * Bank type id sent with add and update. It is set to the first fetched bank type, then to
	 * whichever spinner entry is selected, and stays 0 until the bank list loads.
	 */
	private int banktypeId;
	/**
	 * 设置为默认账户
	 */
	private LinearLayout defaultLinear;
	private Button saveBtn;
	private RadioButton defaultRadio;
	/**
	 * Form type index, kept one less than account's accountType (1 bank card, 2 Alipay, 3 WeChat)
	 * by checkType; it picks the toast texts and the validation rule on save.
	 */
	private int type = 0;// 0:银行卡 1:支付宝 2:微信
	private long appuserId;
	private Account account;
	/**
	 * Bank names shown in the spinner, in the same order as types, so one spinner position indexes
	 * both lists.
	 */
	private List<String> list;
	private List<BankType> types;
	/**
	 * Message 0 means the bank list has been fetched and the spinner can get its adapter.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						AddAccountActivity.this, R.layout.spinner_item_1,
						list);
				adapter.setDropDownViewResource(R.layout.account_spinner_item);
				bankSpinner.setAdapter(adapter);
				// Preselects the edited account's bank by name. Index 0 is skipped because the
				// spinner already starts there, and a name not found (-1) leaves the first bank
				// selected.
				if (list.indexOf(account.getBankTypeName()) > 0) {
					bankSpinner.setSelection(list.indexOf(account.getBankTypeName()));
				}
			}
			// Returning false lets the Handler's own handleMessage run for the message as well.
			return false;
		}
	});

	@Override
	protected void initViewsAndEvents() {
		list = new ArrayList<String>();
		appuserId=getLoginUser().getUserId();
		Bundle bundle = getIntent().getBundleExtra(EXTRA_NAME_BUNDLE);
		if (bundle!=null) {
			account = (Account) bundle.getSerializable(EDIT_DATA);
		}

		// A new account starts as type 1 (bank card) and not default, which matches the bank card
		// radio checked in InitData.
		if (account == null) {
			account = new Account();
			account.setAccountType(1);
			account.setIsdefault(0);
		}
		// init must run first because every later step uses the views it looks up. InitData checks
		// the bank card radio before setListener registers the group listener, so that first check
		// does not call checkType and type keeps its initial 0.
		init();
		getBankType();
		InitData();
		setListener();
		// A non-null server id marks edit mode. Checking the Alipay or WeChat radio here runs
		// checkType. The bank card radio is already checked, so checking it again raises no
		// change. Setting the remark text also runs the remark watcher, which copies it back into
		// account.
		if (account.getCashaccountId() != null) {
			titleTv.setText("修改帐号");
			// 账户类型
			switch (account.getAccountType()) {
			case 1:// 1:储蓄卡 2:支付宝 3:微信
				bankCardRadio.setChecked(true);
				break;
			case 2:
				alipayRadio.setChecked(true);
				break;
			case 3:
				wechatRadio.setChecked(true);
				break;
			default:
				bankCardRadio.setChecked(true);
				break;
			}
			// 账户名称
			nameEdit.setText(account.getName());
			// 手机号
			phoneEdit.setText(account.getPhonenumber());
			// 备注
			remarkEdit.setText(account.getRemarks());
			// 账户卡号
			cardEdit.setText(account.getBanknumber());
			// 默认账户
			defaultRadio.setChecked(Integer.valueOf(1).equals(account.getIsdefault()));

		} else {
			titleTv.setText("添加帐号");
		}

	}

	private void init() {
		findViewById(R.id.toolbar_right_ib).setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.tv_topbar_title);
		backBtn = (ImageButton) findViewById(R.id.toolbar_left_ib);
		typeGroup = (RadioGroup) findViewById(R.id.type_group);
		bankCardRadio = (RadioButton) findViewById(R.id.bank_card_radio);
		alipayRadio = (RadioButton) findViewById(R.id.alipay_radio);
		wechatRadio = (RadioButton) findViewById(R.id.wechat_radio);
		nameEdit = (EditText) findViewById(R.id.account_name_edit);
		phoneEdit = (EditText) findViewById(R.id.account_phone_edit);
		txt1 = (TextView) findViewById(R.id.account_txt_1);
		cardEdit = (EditText) findViewById(R.id.account_card_edit);
		bankLinear = (LinearLayout) findViewById(R.id.account_linear4);
		bankSpinner = (Spinner) findViewById(R.id.account_bank_spinner);
		remarkEdit = (EditText) findViewById(R.id.account_remarks_edit);
		defaultLinear = (LinearLayout) findViewById(R.id.default_account_linear);
		defaultRadio = (RadioButton) findViewById(R.id.default_account_radio);
		saveBtn = (Button) findViewById(R.id.account_save_btn);
	}

	 private void getBankType() {
		 // Fetches the supported banks for this user. When StringUtil.hasDatas accepts the reply,
		 // it is parsed into a BankType list; a non-empty list sets banktypeId to the first entry,
		 // appends each name to list and posts message 0. A null reply or a null or empty list
		 // goes to onError with a failure message.
		 HttpManager.getGetModeImpl().getBankType(appuserId, new ResultUICallback<String>(this) {
		 @Override
		public void onNext(String result) {
		 super.onNext(result);
		  if (result != null && StringUtil.hasDatas(result)) {
		        types = GsonSingleton.getInstance().fromJson(result,new TypeToken<List<BankType>>(){}.getType());
                if (types != null && types.size() >0) {
                    banktypeId = types.get(0).getBanktypeId();
                    for(int i=0;i<types.size();i++){
                    	list.add(types.get(i).getBankname());
                    }
                    handler.sendEmptyMessage(0);
                } else {
                	 onError(new ReturnJsonCodeException("获取支持银行数据失败"));
                }
		    } else {
		    	 onError(new ReturnJsonCodeException("获取支持银行数据失败"));
		    }
		 };
		 });
	 }

	private void InitData() {
		bankCardRadio.setChecked(true);
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		defaultLinear.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		 bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		 @Override
		 public void onItemSelected(AdapterView<?> parent, View view,int position,
		         long id) {
			 // Positions match types because list was filled from types in the same order.
			 banktypeId=types.get(position).getBanktypeId();
		 }
		 
		 @Override
		 public void onNothingSelected(AdapterView<?> parent) {
		 }
		 });

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio to a type by its visible label, so these texts must match
				// the layout's radio texts exactly; any other label leaves type unchanged.
				int radioId = group.getCheckedRadioButtonId();
				String label = ((RadioButton) findViewById(radioId)).getText()
						.toString();
				if (label.equals("银行储蓄卡")) {
					checkType(0);
				} else if (label.equals("支付宝钱包")) {
					checkType(1);
				} else if (label.equals("微信")) {
					checkType(2);
				}
			}
		});
		remarkEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps account's remarks in step with every edit; a cleared field stores an empty
				// string.
				if (s != null && s.length() > 0) {
					account.setRemarks(s.toString());
				} else {
					account.setRemarks("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_save_btn:
			// Validation stops at the first failure and shows a toast. It checks the name, then
			// the phone (present and accepted by isMobileNO), then the card or account number. An
			// empty name with a type outside 0–2 returns without a toast.
			String name = nameEdit.getText().toString().trim();
			if (name.length() == 0) {
				if (type == 0) {
					Toast.makeText(this, "请输入您的银行卡帐户名", Toast.LENGTH_SHORT).show();
				} else if (type == 1) {
					Toast.makeText(this, "请输入您的支付宝帐户名", Toast.LENGTH_SHORT).show();
				} else if (type == 2) {
					Toast.makeText(this, "请输入您的微信帐户名", Toast.LENGTH_SHORT).show();
				}
				return;
			} else {
				account.setName(name);
			}
			String phone = phoneEdit.getText().toString().trim();
			if (phone.length() == 0) {
				Toast.makeText(this, "请输入您的真实手机号", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (StringUtil.isMobileNO(phone)) {
					account.setPhonenumber(phone);
				} else {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}
			String card = cardEdit.getText().toString().trim();
			// Only bank cards get a format check through SMTextUtils.checkBankCard; Alipay and
			// WeChat numbers only need to be non-empty.
			if (type == 0) {
				if (card.length() == 0) {
					Toast.makeText(this, "请输入您的银行卡卡号！", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (!SMTextUtils.checkBankCard(card)){
					Toast.makeText(this, "请输入正确的银行卡卡号！", Toast.LENGTH_SHORT)
					.show();
					return;
				}
			} else if (type == 1) {
				if (card.length() == 0) {
					Toast.makeText(this, "请输入您的支付宝帐号！", Toast.LENGTH_SHORT)
							.show();
					return;
				}
			} else if (type == 2) {
				if (card.length() == 0) {
					Toast.makeText(this, "请输入您的微信帐号！", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The number field is stored as banknumber for every type, so for Alipay and WeChat it
			// holds the entered account.
			account.setBanknumber(card);
			// Editing sends the whole account together with banktypeId. Adding sends each field
			// separately and includes banktypeId even for Alipay and WeChat, where the bank row is
			// hidden.
			if (account.getCashaccountId() != null) {
				// update
				HttpManager.getPostModelImpl().updateCashAccount(appuserId,banktypeId, account, 
						new ResultUICallback<String>(this) {
							@Override
							public void onNext(String result) {
								super.onNext(result);
								// Only a reply of exactly "1" counts as success; it sets result
								// code 1 and closes the screen, while any other reply shows a
								// toast and keeps the form open.
								if (result != null && result.equals("1")) {
									Toast.makeText(AddAccountActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent();
									setResult(1, intent);
									finish();
								} else {
									Toast.makeText(AddAccountActivity.this, "修改失败!",
											Toast.LENGTH_SHORT).show();
								}
							}

						}.setDialogMessage("正在修改账户信息..."));
			} else {
				// add
				HttpManager.getPostModelImpl().addCashAccount(appuserId, account.getAccountType(),banktypeId, account.getBanknumber(), 
						account.getName(),account.getIsdefault(), account.getPhonenumber(), account.getRemarks(),
							new ResultUICallback<String>(this,true){

								@Override
								public void onNext(String result) {
									super.onNext(result);
									if(result!=null&&result.equals("1")){
										Toast.makeText(AddAccountActivity.this, "添加账户成功！", Toast.LENGTH_SHORT).show();
										Intent intent = new Intent();
										setResult(1,intent);
										finish();
									}else{
										Toast.makeText(AddAccountActivity.this, "添加账户失败!", Toast.LENGTH_SHORT).show();
									}
								}
								
							}.setDialogMessage("正在添加帐号..."));

			}
			break;
		case R.id.default_account_linear:
			// Tapping the row flips the radio and stores the new state in isdefault: 1 when it
			// becomes checked, 0 when it becomes unchecked.
			boolean check = defaultRadio.isChecked();
			if (check) {
				account.setIsdefault(0);
			} else {
				account.setIsdefault(1);
			}
			defaultRadio.setChecked(!check);
			break;
		case R.id.toolbar_left_ib:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets type to index and accountType to index + 1, so index 1 (Alipay) gives type 1 and
	 * accountType 2, then relabels the form. The bank row is visible only for index 0.
	 */
	private void checkType(int index) {
		type = index;
		account.setAccountType(index + 1);
		if (index == 0) {
			nameEdit.setHint("请输入您的银行卡帐户名");
			txt1.setText("银行卡号 : ");
			cardEdit.setHint("请输入您的银行卡卡号");
			bankLinear.setVisibility(View.VISIBLE);
		} else if (index == 1) {
			nameEdit.setHint("请输入您的支付宝帐户名");
			txt1.setText("支付帐号 : ");
			cardEdit.setHint("请输入您的支付宝帐号");
			bankLinear.setVisibility(View.GONE);
		} else if (index == 2) {
			nameEdit.setHint("请输入您的微信帐户名");
			txt1.setText("支付帐号 : ");
			cardEdit.setHint("请输入您的微信帐号");
			bankLinear.setVisibility(View.GONE);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.addaccount;
	}
}
