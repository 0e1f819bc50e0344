/*
 * Dialog where the logged-in user picks one of three states, each a row with a check box: 0 checks
 * online, 1 checks bazy, 2 checks offline. It starts from the online value of the user held by
 * UserDataManager. OK sends editConfigStatus only if the choice differs from that starting value.
 * When the response code is 1, it writes the new value to the stored user and tells the listener.
 * A progress dialog stays up for the length of the request.
 */
package com.galbedex.sm.ui.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;

public class MasterOnlineSettingDialog extends Dialog implements View.OnClickListener {


    private CheckBox onlineCb;
    private CheckBox offlineCb;
    private CheckBox bazyCb;
    private Context mContext;
    /**
     * The currently selected value; originalStatus is the value when the dialog opened, and both
     * stay 0 if there was no stored user.
     */
    private int status;
    private int originalStatus;
    private OnStatusChangedListener listener;
    private SmProgressDialog smProgressDialog;

    public MasterOnlineSettingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        mContext = context;
        init();
    }

    private void init() {
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_change_online_stauts, null);
        RelativeLayout onlineLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_change_online);
        onlineCb = (CheckBox) dialogView.findViewById(R.id.dialog_change_online_cb);
        onlineCb.setOnClickListener(this);
        onlineLayout.setOnClickListener(this);

        RelativeLayout offlineLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_change_offline);
        offlineCb = (CheckBox) dialogView.findViewById(R.id.dialog_change_offline_cb);
        offlineCb.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);

        RelativeLayout bazyLayout = (RelativeLayout) dialogView.findViewById(R.id.dialog_change_bazy);
        bazyCb = (CheckBox) dialogView.findViewById(R.id.dialog_change_bazy_cb);
        bazyCb.setOnClickListener(this);
        bazyLayout.setOnClickListener(this);

        Button mCancelBtn = (Button) dialogView.findViewById(R.id.dialog_change_cancel);
        mCancelBtn.setOnClickListener(this);
        Button mOkBtn = (Button) dialogView.findViewById(R.id.dialog_change_ok);
        mOkBtn.setOnClickListener(this);

        // Without a stored user no box is checked, yet status is still 0, so pressing OK sends
        // nothing.
        UserSystem userSystem = UserDataManager.getInstance().getUserSystem();
        if (userSystem != null) {
            originalStatus = userSystem.getOnline();
            setupCheckBoxStatus(originalStatus);
        }

        setContentView(dialogView);
    }


    @Override
    public void onClick(View v) {
        // Each row and its check box share a case, so a click on either selects the same value.
        switch (v.getId()) {
            case R.id.dialog_change_offline:
            case R.id.dialog_change_offline_cb:
                setupCheckBoxStatus(2);
                break;
            case R.id.dialog_change_online:
            case R.id.dialog_change_online_cb:
                setupCheckBoxStatus(0);
                break;
            case R.id.dialog_change_bazy:
            case R.id.dialog_change_bazy_cb:
                setupCheckBoxStatus(1);
                break;
            case R.id.dialog_change_cancel:
                dismiss();
                break;
            case R.id.dialog_change_ok:
                // The dialog closes before the request, so the result shows only as a toast and
                // through the listener.
                dismiss();
                UserSystem usys = UserDataManager.getInstance().getUserSystem();
                if (usys == null) return;
                // An unchanged choice returns here, with no request and no progress dialog.
                if (status == originalStatus) return;
                smProgressDialog = new SmProgressDialog.Builder(mContext).show();
                HttpManager.getPostModelImpl().editConfigStatus(usys.getUserId(), status, -1,
                        new ResultUICallback<ReturnJson>() {
                            @Override
                            public void onNext(ReturnJson responseBody) {
                                super.onNext(responseBody);
                                // Only code 1 counts as success: the cached user gets the new
                                // value and is saved back, so the next dialog opens with it. The
                                // server's content is shown as a toast in both outcomes.
                                if (responseBody.getCode() == 1) {
                                    Toast.makeText(mContext, responseBody.getContent(), Toast.LENGTH_SHORT).show();
                                    usys.setOnline(status);
                                    UserDataManager.getInstance().setUserSystem(usys);
                                    if (listener != null)
                                        listener.onChanged(status);
                                } else {
                                    Toast.makeText(mContext, responseBody.getContent(), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                // The progress dialog is closed on error and on completion, so it
                                // closes whichever way the request ends.
                                smProgressDialog.dismiss();
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                                smProgressDialog.dismiss();
                            }
                        }.unShowDefaultMessage());
                break;
        }
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public MasterOnlineSettingDialog setOnStatusChangedListener(OnStatusChangedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clears all three boxes, then checks the one matching the value. A value outside 0 to 2
     * leaves all unchecked but is still stored in status.
     */
    private void setupCheckBoxStatus(int status) {
        this.status = status;
        onlineCb.setChecked(false);
        offlineCb.setChecked(false);
        bazyCb.setChecked(false);
        switch (status) {
            case 2:
                offlineCb.setChecked(true);
                break;
            case 0:
                onlineCb.setChecked(true);
                break;
            case 1:
                bazyCb.setChecked(true);
                break;
        }
    }

    /**
     * Called only after the server accepts the change, with the new value.
     */
    public interface OnStatusChangedListener {
        void onChanged(int status);
    }
}
