package com.galbedex.sm.presenter;

import android.content.Context;

import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.contract.InitNoteView;

/**
 * Saves the user after one field of the user's info was edited. The save is InitDataPresenter's:
 * the whole user goes to the server, perfectInfo is set when isPerfectInfo is 1 and the profile is
 * complete, and the bound view hears onSaveUserSuccess once the server saved it.
 */
public class UserInfoSavePresenter extends BasePresenter<InitNoteView> {

    public void saveUser(Context context, UserSystem user, int isPerfectInfo) {
        saveUserWithPhone(context, user, "", isPerfectInfo);
    }

    /**
     * @param phone the phone number to bind; empty sends no phone
     */
    public void saveUserWithPhone(Context context, UserSystem user, String phone, int isPerfectInfo) {
        if (user == null) {
            return;
        }
        InitDataPresenter saver = new InitDataPresenter();
        saver.bindView(getView());
        saver.startToSendAll(context, user, phone == null ? "" : phone, isPerfectInfo);
    }
}
