/*
 * Collects a user's details and question on the second step of a master-chat flow, validates them,
 * optionally uploads chosen photos, and submits the result as a question. The MasterQuestion
 * shared by the hosting MasterChatActivity is filled from three places: the login user on first
 * display, the picker dialogs and sex radio buttons, and the text fields read during validation. A
 * throttled submit tap runs checkInput, then startToSend, which either uploads the images and
 * passes the upload result on, or submits directly with an empty photo string. A successful
 * response stores the returned order id and tells the activity to move to step 2.
 */
package com.galbedex.module.qince.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvatra.datapicker.view.CityPickerDialogBuilder;
import com.jalvatra.datapicker.view.DataPickerDialog;
import com.jalvatra.datapicker.view.DateTimePickerDialog;
import com.jakewharton.rxbinding2.view.RxView;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.model.net.task.FileUploadTaskManager;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.base.TakePhotoAdapter;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.RecyclerViewItemDecoration;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

/**
 * Fragment for the question form; it assumes its host activity is a MasterChatActivity and casts
 * to it whenever it needs the shared question.
 */
public class MasterChatSecondFragment extends BaseFragment implements
		View.OnClickListener {
	EditText masterChatNameEt;
	RadioGroup masterSexGroup;
	RadioButton maleBtn, femaleBtn;
	RelativeLayout masterBirthdayLayout, masterAddressLayout;
	TextView masterBirthdayTv, masterAddressTv;
	RecyclerView imageRv;
	TakePhotoAdapter mImageAdapter;
	TextView masterImageTipsTv;
	EditText masterContentEt;
	EditText masterChatPhoneEt;
	Button masterOkBtn;
	/**
	 * Obtained from the host activity in onFirstUserVisible; most handlers dereference it without
	 * a null check, so they rely on that having run first.
	 */
	private MasterQuestion masterQuestion;
	EditText masterServiceEt;

	/**
	 * Paths of the selected photos; onGetPhoto appends to this same list and onModifyPhoto empties
	 * it in place before appending.
	 */
	private List<String> images = new ArrayList<>();
	private SmProgressDialog loadingDialog;

	@Override
	public int getLayoutID() {
		return R.layout.fragment_chat_with_master_seconed;
	}

	@Override
	public void beforeSetContentView() {
		// Lazy mode is what makes onFirstUserVisible and onUserVisible, which load the shared
		// question, run when the page is shown.
		setIsLazyFragmentMode(true);
		setNeedTakePhoto(true);
	}

	private void initViews(View v) {
		masterChatNameEt = (EditText) v.findViewById(R.id.master_chat_name_et);
		masterSexGroup = (RadioGroup) v.findViewById(R.id.master_sex_group);
		maleBtn = (RadioButton) v.findViewById(R.id.master_sex_male);
		femaleBtn = (RadioButton) v.findViewById(R.id.master_sex_female);
		masterBirthdayLayout = (RelativeLayout) v.findViewById(R.id.master_birthday_layout);
		masterBirthdayLayout.setOnClickListener(this);
		masterBirthdayTv = (TextView) v.findViewById(R.id.master_birthday_tv);
		masterAddressLayout = (RelativeLayout) v.findViewById(R.id.master_address_layout);
		masterAddressLayout.setOnClickListener(this);
		masterAddressTv = (TextView) v.findViewById(R.id.master_address_tv);
		imageRv = (RecyclerView) v.findViewById(R.id.image_rv);
		masterImageTipsTv = (TextView) v.findViewById(R.id.master_image_tips_tv);
		masterContentEt = (EditText) v.findViewById(R.id.master_content_et);
		masterChatPhoneEt = (EditText) v.findViewById(R.id.master_chat_phone_et);
		masterOkBtn = (Button) v.findViewById(R.id.master_ok_btn);
		// Ignore repeated taps within two seconds
		RxView.clicks(masterOkBtn)
				.throttleFirst(2, TimeUnit.SECONDS)
				.subscribe(new Consumer<Object>() {

					@Override
					public void accept(@NonNull Object o) throws Exception {
						if (checkInput()) {
							startToSend();
						}
					}
				});
		masterServiceEt = (EditText) v.findViewById(R.id.master_chat_type_et);
	}

	@Override
	protected void initViewsAndEvents(View v) {
		initViews(v);
		// Photos are laid out five per row.
		imageRv.setLayoutManager(new GridLayoutManager(getContext(), 5));
		imageRv.addItemDecoration(new RecyclerViewItemDecoration(getActivity(), 2, 0, 20));
		mImageAdapter = new TakePhotoAdapter(this, getTakePhotoHandler()
				.getTakePhoto());
		mImageAdapter.setImages(images);
		mImageAdapter.attachToRecyclerViewForDrag(imageRv);
		imageRv.setAdapter(mImageAdapter);
		imageRv.setHasFixedSize(true);
		masterSexGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int res) {
						// The activity may fire this listener before onFirstUserVisible has
						// assigned the question, so it is fetched here on demand, and the change
						// is ignored if it is still null.
						if (masterQuestion == null) {
							masterQuestion = ((MasterChatActivity) getActivity())
									.getMasterQuestion();
						}
						if (masterQuestion == null)
							return;
						if (res == R.id.master_sex_male) {
							masterQuestion.setSex(1);
						} else {
							masterQuestion.setSex(0);
						}
					}
				});
	}

	/**
	 * Prefills the form from the logged-in user and does nothing if there is none; it writes to
	 * masterQuestion, so that field must already be set.
	 */
	private void setDataInit() {
		UserSystem userSystem = getLoginUser();
		if (userSystem == null)
			return;
		masterChatNameEt.setText(userSystem.getUserName());
		masterChatNameEt.clearFocus();
		// Checking a radio button fires the group listener: for a male user (sex 1)
		// maleBtn.setChecked(true) sets the question's sex to 1, while a female user keeps the 0
		// set beforehand.
		boolean isMale = userSystem.getSex() == 1;
		maleBtn.setChecked(isMale);
		femaleBtn.setChecked(!isMale);
		String birthday = userSystem.getBirthday();
		if (!TextUtils.isEmpty(birthday)) {
			masterBirthdayTv.setText(birthday);
			// Birthday and birthplace are copied into the question here because checkInput
			// validates them from the question, not from the text views.
			masterQuestion.setBirthday(birthday);
		}
		String area = userSystem.getCity();
		if (!TextUtils.isEmpty(area)) {
			masterAddressTv.setText(area);
			masterQuestion.setIncunabulum(area);
		}
		String phone = userSystem.getTelephone();
		if (!TextUtils.isEmpty(phone)) {
			masterChatPhoneEt.setText(phone);
		}
	}
	
	@Override
	protected void onFirstUserVisible() {
		masterQuestion = ((MasterChatActivity) getActivity())
				.getMasterQuestion();
		// Sex defaults to 0 before prefill, since the listener only fires when the checked button
		// actually changes.
		masterQuestion.setSex(0);
		setDataInit();
		masterServiceEt.setText(masterQuestion.getTypename());
	}
	
	@Override
	protected void onUserVisible() {
		// The service type can change while the page is hidden, so its name is shown again on each
		// later display.
		masterServiceEt.setText(masterQuestion.getTypename());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.master_birthday_layout) {
			new DateTimePickerDialog.Builder(getContext()).setOnTimeListener(
					new DateTimePickerDialog.OnTimeSelectListener() {
						@Override
						public void onTime(int[] time, String text,
								boolean addTime) {
							masterBirthdayTv.setText(text);
							// The picker's display text is stored as the birthday, and that same
							// string is what checkInput later examines.
							masterQuestion.setBirthday(text);
						}
					}).create().show();
		} else if (id == R.id.master_address_layout) {
			new CityPickerDialogBuilder(getContext())
					.setOnCitySelectListener(
							new DataPickerDialog.OnDataSelectListener() {
								@Override
								public void onSelected(String date, int... val) {
									// An empty city selection is ignored, keeping any earlier
									// birthplace.
									if (!TextUtils.isEmpty(date)) {
										masterAddressTv.setText(date);
										masterQuestion.setIncunabulum(date);
									}
								}
							}).create().show();
		}
	}

	private void startToSend() {
		// With photos, submission waits for the upload manager and passes its completion text on
		// as the photos value; with none it submits at once with an empty string.
		if (!images.isEmpty()) {
			FileUploadTaskManager manager = new FileUploadTaskManager(
					getActivity());
			manager.setImageFile(images);
			manager.setOnTaskCompleteListener(new FileUploadTaskManager.OnTaskCompleteListener() {
				@Override
				public void onTaskComplete(String text) {
					commitText(text);
				}

				@Override
				public void onError(Throwable e, int i) {
					// On a failed upload only a toast with index i is shown; commitText is reached
					// only from onTaskComplete.
					Toast.makeText(getContext(), String.format(Locale.CHINESE, "第%1d张图片上传失败", i) , Toast.LENGTH_SHORT).show();
				}
			});
			manager.execute();
		} else {
			commitText("");
		}

	}

	/**
	 * The parameter hides the images field; here it is the photos string, not the list of paths.
	 */
	private void commitText(String images) {
		masterQuestion.setPhotos(images);
		// The progress dialog is kept in a field so the callback can dismiss it when the request
		// finishes.
		loadingDialog = new SmProgressDialog.Builder(getContext())
				.setMessage("正在提交您提供的资料...").show();
		masterQuestion.setStatus(0);
		QinceManagerProvider.getQinceManager().submitQuestion(masterQuestion,
				new OkHttpUICallBack<ReturnJson>(this) {
					@Override
					public void _onResponse(Call call, ReturnJson returnJson)
							throws IOException {
						// The response content is stored as the order id before the activity is
						// told to switch to step 2.
						masterQuestion.setOrderid(returnJson.getContent());
						((MasterChatActivity) getActivity())
								.onFragmentChanged(2);
					}

					@Override
					public void _onFinished() {
						super._onFinished();
						loadingDialog.dismiss();
					}
				});

	}

	/**
	 * Checks the fields in form order and stops at the first failure, showing a toast and focusing
	 * or reopening the matching input; each valid value is copied into the question as it passes.
	 */
	private boolean checkInput() {
		String name = StringUtil.emojiFilter(masterChatNameEt.getText()
				.toString().trim());
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(getContext(), "请输入姓名", Toast.LENGTH_SHORT).show();
			masterChatNameEt.requestFocus();
			return false;
		} else {
			// The trimmed, emoji-filtered name is rejected when it equals one fixed literal
			// exactly.
			if ("用户".equals(name)) {
				Toast.makeText(getContext(), "昵称请不要包含[用户]字样", Toast.LENGTH_SHORT)
						.show();
				return false;
			}
			masterQuestion.setUsername(name);
		}

		String birthday = masterQuestion.getBirthday();
		// Besides empty, one fixed literal counts as unset, and the date picker is opened again.
		if (TextUtils.isEmpty(birthday) || "生日".equals(birthday)) {
			Toast.makeText(getContext(), "请选择出生日期", Toast.LENGTH_SHORT).show();
			masterBirthdayLayout.callOnClick();
			return false;
		}

		String address = masterQuestion.getIncunabulum();
		if (TextUtils.isEmpty(address) || "出生地".equals(address)) {
			Toast.makeText(getContext(), "请选择出生地", Toast.LENGTH_SHORT).show();
			masterAddressLayout.callOnClick();
			return false;
		}

		String content = masterContentEt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getContext(), "请详细描述您的问题", Toast.LENGTH_SHORT).show();
			masterContentEt.requestFocus();
			return false;
		} else {
			masterQuestion.setContent(content);
		}
		String phoneStr = masterChatPhoneEt.getText().toString().trim();
		// Only the digits-only check with a length of at least six is applied: "12345" fails and
		// "123456" passes; an empty string is digits-only but fails the length check.
		if (TextUtils.isDigitsOnly(phoneStr) && phoneStr.length() >= 6) {
			masterQuestion.setPhonenum(phoneStr);
		} else {
			Toast.makeText(getContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			masterChatPhoneEt.requestFocus();
			return false;
		}
		return true;
	}

	@Override
	public void onGetPhoto(List<String> outFiles) {
		// 取到图片
		images.addAll(outFiles);
		// The adapter was given this list in initViewsAndEvents, so notifying it redraws the grid
		// with the added paths.
		mImageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onModifyPhoto(ArrayList<String> files) {
		// The modified list replaces the current selection: it is cleared and then refilled
		// through onGetPhoto, which also refreshes the adapter.
		images.clear();
		onGetPhoto(files);
	}

}
