/*
 * Collects a phone number and a wx contact in a dialog and posts them as an appointment request.
 * Callers chain setTarget and setListener before showing it. Submit validates both inputs,
 * dismisses the dialog and sends targetId, serviceType and the two values through HttpManager. The
 * response content is then toasted and the listener, if set, is notified.
 */
package com.galbedex.sm.module.social.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.module.social.R;

public class AppointmentDialog extends Dialog implements View.OnClickListener {
	/**
	 * Stays null unless setListener is called, so the response handler checks it before use.
	 */
	private OnSubmitListener listener;

	public AppointmentDialog(@NonNull Context context) {
		super(context, R.style.dialog);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setContentView(R.layout.dialog_appointment_service);
		phoneInput = (EditText) findViewById(R.id.dialog_appointment_phone);
		cancelButton = (TextView) findViewById(R.id.dialog_appointment_cancel);
		cancelButton.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.dialog_appointment_submit);
		submitButton.setOnClickListener(this);
		wxInput = (EditText) findViewById(R.id.dialog_appointment_wx);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_appointment_cancel) {
			this.dismiss();
		} else if (v.getId() == R.id.dialog_appointment_submit) {
			String tel = phoneInput.getText().toString();
			// The phone must be non-empty, digits only and at least six characters. For example
			// "123456" passes, "12345" is too short and "+123456" fails the digits check. On
			// failure a toast is shown and the dialog stays open.
			if (TextUtils.isEmpty(tel) || !TextUtils.isDigitsOnly(tel) || tel.length() < 6) {
				SmToast.showToast(context, "请输入正确联系方式");
				return;
			}
			String wx = wxInput.getText().toString();
			if (TextUtils.isEmpty(wx)) {
				SmToast.showToast(context, "请填写微信联系方式");
				return;
			}
			this.dismiss();
			// targetId and serviceType are still 0 unless setTarget ran before the click.
			HttpManager.getPostModelImpl().appointmentService(targetId, serviceType, tel, wx, new ResultUICallback(context, true, false) {
				@Override
				public void onNext(Object object) {
					onResult((ReturnJson) object);
				}

				// Calls super.onNext first so the base callback's own handling runs before the
				// toast and the listener notification.
				public void onResult(ReturnJson result) {
					super.onNext(result);
					SmToast.showToast(AppointmentDialog.this.context, result.getContent());
					AppointmentDialog.this.dismiss();
					if (AppointmentDialog.this.listener != null) {
						AppointmentDialog.this.listener.onSubmitted();
					}

				}
			});
		}

	}

	public interface OnSubmitListener {
		public void onSubmitted();
	}

	private Context context;
	private EditText phoneInput;
	private EditText wxInput;
	private TextView cancelButton;
	private TextView submitButton;
	private int serviceType;
	private long targetId;

	public AppointmentDialog setTarget(long targetId, int serviceType) {
		this.targetId = targetId;
		this.serviceType = serviceType;
		return this;
	}

	public AppointmentDialog setListener(OnSubmitListener listener) {
		this.listener = listener;
		return this;
	}
}
