package com.galbedex.sm.presenter;

import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.ui.contract.LoginView;

/**
 * Presenter of the login screen. The screen sends its login requests itself, so this one only
 * holds the bound view.
 */
public class LoginPresenter extends BasePresenter<LoginView> {
}
