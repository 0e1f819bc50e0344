package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.db.entity.UserSystem;

/**
 * The signed-in user's own page, fed by UserInfoPresenter.
 */
public interface UserInfoView extends IBaseView {

    /** The user as the server (or the memory cache) has it. */
    void onGetUserInfoByIdResult(UserSystem user);

    /** 0 when the profile is complete, 1 when not. */
    void onIsInfoFilledResult(int state);
}
