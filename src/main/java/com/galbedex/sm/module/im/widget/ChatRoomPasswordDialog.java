/*
 * Shows a non-cancellable dialog with a password field and a close icon. Every edit is reported to
 * the listener along with the dialog, the field and the full current text, so the listener decides
 * when the password is complete and whether to dismiss. The close icon dismisses the dialog first
 * and then calls onCancel.
 */
package com.galbedex.sm.module.im.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import io.rong.imkit.R;

//房间密码
public class ChatRoomPasswordDialog extends Dialog {

    private EditText passwardEt;
    private ImageView cancelIv;
    /**
     * Optional; with none set, edits are ignored and the close icon only dismisses.
     */
    private OnButtonListener listener;

    public ChatRoomPasswordDialog(@NonNull Context context) {
        super(context,R.style.dialog);
        init();
    }

    private void init(){
        setContentView(R.layout.dialog_chatroom_passward);
        // Back presses and outside taps cannot close it; only the close icon or the listener can.
        setCancelable(false);
        cancelIv = (ImageView) findViewById(R.id.dialog_chat_room_passward_cancel);
        passwardEt = (EditText) findViewById(R.id.dialog_chat_room_passward_et);
        cancelIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
        passwardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so the listener may receive partial
                // text or an empty string.
                if(listener != null){
                    listener.onPassword(ChatRoomPasswordDialog.this,passwardEt,s.toString());
                }
            }
        });
    }

    public OnButtonListener getListener() {
        return listener;
    }

    public void setListener(OnButtonListener listener) {
        this.listener = listener;
    }

    public interface OnButtonListener{
        void onCancel();

        void onPassword(Dialog dialog, EditText text, String psw);
    }
}
