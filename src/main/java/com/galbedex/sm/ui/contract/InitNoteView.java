package com.galbedex.sm.ui.contract;

import com.galbedex.sm.ui.impl.IInitDataView;

/**
 * The screens that edit one field of the user's info (note, email, introduction, nickname, phone)
 * and save it through UserInfoSavePresenter; onSaveUserSuccess comes once the server saved it.
 */
public interface InitNoteView extends IInitDataView {
}
