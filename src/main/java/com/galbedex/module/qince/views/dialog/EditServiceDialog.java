/*
 * Shows a dialog for editing one service's price and description and posts only what changed.
 * setSmMasterType, setUserId and setOnSubmitSuccessListener configure it, and show fills the
 * fields from the service or does nothing if no service was set. While the user types, an input
 * filter caps the description at MAX_TEXT_COUT characters and updates the counter label. A
 * listener on the price field keeps it non-empty and free of leading zeros. On submit the price
 * and description are checked and an unchanged price is sent as null; on success the same service
 * object is updated in place and passed to the listener.
 */
package com.galbedex.module.qince.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.R;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;

import io.reactivex.functions.Consumer;

public class EditServiceDialog extends Dialog implements View.OnClickListener {
    private TextView titileTv;
    private EditText moneyTv;
    private TextView countTv;
    private EditText contentEt;
    private TextView cancelTv;
    private TextView submitTv;

    /**
     * The service being edited; it is changed in place after a successful submit.
     */
    private SmMasterType type;
    /**
     * Caps the description length and is the denominator of the counter label.
     */
    private int MAX_TEXT_COUT = 50;
    private long uid;
    private OnSubmitSuccessListener listener;
    private Context mContext;

    public EditServiceDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(com.galbedex.module.qince.R.layout.dialog_edit_my_service);
        titileTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_title);
        moneyTv = (EditText) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_money);
        countTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_count);
        cancelTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_cancel);
        cancelTv.setOnClickListener(this);
        submitTv = (TextView) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_submit);
        submitTv.setOnClickListener(this);
        contentEt = (EditText) findViewById(com.galbedex.module.qince.R.id.dialog_edit_service_edit);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Logger.d("source:" + source + ",start:" + start + ";end:" + end
                        + ",dest:" + dest + ",dstart:" + dstart + ";dend:" + dend);
                // Room left once the replaced range is removed, e.g. 48 characters with nothing
                // selected gives 50 - 48 = 2, so typing 5 characters from start 0 keeps only the
                // first 2.
                int temp = MAX_TEXT_COUT - (dest.length() - (dend - dstart));
                if (end > temp) end = temp;
                // No room left, so the insertion is rejected entirely.
                if (end == 0) return "";
                // This count may not match the final text. The after-change listener
                // below then writes the real count.
                countTv.setText(dest.length() + temp + "/" + MAX_TEXT_COUT);
                return source.subSequence(start, end);
            }
        };
        RxTextView.afterTextChangeEvents(moneyTv).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                if (event == null) return;
                CharSequence text = event.editable();
                String numberStr = text.toString();
                // An emptied price field is reset to "0" with the cursor at the end, so the field
                // never stays blank.
                if (TextUtils.isEmpty(numberStr)) {
                    moneyTv.setText("0");
                    moneyTv.setSelection(moneyTv.length());
                } else if (numberStr.startsWith("0") && numberStr.length() > 1 && TextUtils.isDigitsOnly(numberStr)) {
                    moneyTv.setText(numberStr.replaceFirst("^0+(?!$)", ""));
                    moneyTv.setSelection(moneyTv.length());
                }
            }
        });
        contentEt.setFilters(new InputFilter[]{filter});
        // Writes the real length after each change, correcting the filter's estimate.
        RxTextView.afterTextChangeEvents(contentEt).subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
            @Override
            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                if (event == null) return;
                Editable text = event.editable();
                if (text == null) countTv.setText("0" + "/" + MAX_TEXT_COUT);
                else countTv.setText(text.toString().length() + "/" + MAX_TEXT_COUT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.galbedex.module.qince.R.id.dialog_edit_service_cancel) {
            this.dismiss();

        } else if (id == com.galbedex.module.qince.R.id.dialog_edit_service_submit) {
            //检查价格
            String priceStr = moneyTv.getText().toString();
            // Any one failure blocks the submit, e.g. "12a" or "3000000000" fails the format
            // checks and "0" fails the positive check.
            if (TextUtils.isEmpty(priceStr) ||
                    !TextUtils.isDigitsOnly(priceStr) ||
                    !fitsInt(priceStr) ||
                    Integer.valueOf(priceStr) <= 0) {
                // Empty text passes the digit check but fails parsing, so it also gets the format
                // message.
                if (!TextUtils.isDigitsOnly(priceStr) || !fitsInt(priceStr)) {
                    SmToast.showToast(mContext, "请设置正确价格");
                } else if (Integer.valueOf(priceStr) <= 0) {
                    SmToast.showToast(mContext, "价格需大于0金币");
                }
                return;
            }
            // A price equal to the stored one, e.g. field "30" with stored price 30, is sent as
            // null.
            if (TextUtils.equals(priceStr, "" + type.getPrice())) {
                //价格相同
                priceStr = null;
            }
            String desStr = contentEt.getText().toString();
            // The description needs at least 6 characters; 5 or fewer is rejected.
            if (TextUtils.isEmpty(desStr) || desStr.length() <= 5) {
                SmToast.showToast(mContext, "请填写5字以上的描述");
                return;
            }
            String midDesStr = StringUtil.converStringWithEmojiToMsg(desStr);
            // When the converted description is null and the price is unchanged, the dialog just
            // closes with no request.
            if (midDesStr == null && priceStr == null) {
                this.dismiss();
                return;
            }
            // Final copies are needed for use inside the anonymous callback.
            final String finalPriceStr = priceStr;
            final String finalDesStr = midDesStr;
            HttpManager.getPostModelImpl().editMyService(
                    uid, type.getStid(), priceStr, midDesStr,
                    new ResultUICallback<ReturnJson>(mContext, true) {
                        @Override
                        public void onNext(ReturnJson returnJson) {
                            super.onNext(returnJson);
                            SmToast.showToast(mContext, returnJson.getContent());
                            // The display string is rebuilt from the new price, e.g. 30 becomes
                            // "30金币/次".
                            if (finalPriceStr != null) {
                                type.setPrice(Integer.valueOf(finalPriceStr));
                                type.setPristr(Integer.valueOf(finalPriceStr) + "金币/次");
                            }
                            type.setContent(finalDesStr);
                            // Unlike the add dialog, this one closes only after the request
                            // succeeds, so a failed request leaves the edits on screen.
                            EditServiceDialog.this.dismiss();
                            if (listener != null) {
                                listener.onSubmit(type);
                            }
                        }
                    });
        }
    }

    /**
     * Parsing is the overflow check, e.g. "3000000000" exceeds 2147483647 and returns false.
     */
    private static boolean fitsInt(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public EditServiceDialog setSmMasterType(SmMasterType type) {
        this.type = type;
        return this;
    }

    public EditServiceDialog setUserId(long id) {
        uid = id;
        return this;
    }

    public EditServiceDialog setOnSubmitSuccessListener(OnSubmitSuccessListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void show() {
        // Without a service set, show does nothing and the dialog stays hidden.
        if (type != null) {
            titileTv.setText(type.getTitle());
            moneyTv.setText("" + type.getPrice());
            moneyTv.setSelection(moneyTv.length());
            int count = !TextUtils.isEmpty(type.getContent()) ? type.getContent().length() : 0;
            contentEt.setText(type.getContent());
            countTv.setText(count + "/" + MAX_TEXT_COUT);
            super.show();
        }
    }

    /**
     * Receives the same service object, already updated with the new price and description.
     */
    public interface OnSubmitSuccessListener {
        void onSubmit(SmMasterType type);
    }
}
