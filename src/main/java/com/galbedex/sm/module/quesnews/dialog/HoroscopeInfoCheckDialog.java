/*
 * A confirmation dialog used by chaining calls: the constructor inflates the layout and routes
 * both buttons to onClick, then setInfo fills the five text views and setConfirmListener stores
 * the callback, each returning the dialog itself.
 */
package com.galbedex.sm.module.quesnews.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbedex.sm.module.quesnews.ques.R;

/**
 * Shows the entered horoscope info (name, sex, birth date, birth place, phone) for the user to
 * confirm before it is saved. Confirm calls the listener and closes; cancel only closes.
 */
public class HoroscopeInfoCheckDialog extends Dialog implements View.OnClickListener {

    /**
     * Runs only for the confirm button, before the dialog closes.
     */
    public interface ConfirmListener {
        void onClick();
    }

    private ConfirmListener confirmListener;

    public HoroscopeInfoCheckDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_horoscope_info_check);
        findViewById(R.id.horoscope_check_confirm).setOnClickListener(this);
        findViewById(R.id.horoscope_check_cancel).setOnClickListener(this);
    }

    /**
     * Arguments are positional in the order name, address, birthday, phone, sex, which differs
     * from the layout's order, so callers must follow this signature.
     */
    public HoroscopeInfoCheckDialog setInfo(String name, String address, String birthday, String phone, String sex) {
        ((TextView) findViewById(R.id.horoscope_check_name)).setText(name);
        ((TextView) findViewById(R.id.horoscope_check_sex)).setText(sex);
        ((TextView) findViewById(R.id.horoscope_check_birthday)).setText(birthday);
        ((TextView) findViewById(R.id.horoscope_check_address)).setText(address);
        ((TextView) findViewById(R.id.horoscope_check_phone)).setText(phone);
        return this;
    }

    public HoroscopeInfoCheckDialog setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, confirm acts like cancel and only closes the dialog.
        if (v.getId() == R.id.horoscope_check_confirm && confirmListener != null) {
            confirmListener.onClick();
        }
        // Both buttons reach this line, so every click closes the dialog; for confirm, the
        // listener runs first.
        dismiss();
    }
}
