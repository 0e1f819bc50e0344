package com.galbedex.sm.ui.impl;

import com.galbedex.base.views.impl.IBaseView;

/**
 * A screen that saves the user's info through InitDataPresenter.
 */
public interface IInitDataView extends IBaseView {

    /**
     * The server saved the user.
     *
     * @param alert the server's answer text
     */
    void onSaveUserSuccess(String alert);
}
