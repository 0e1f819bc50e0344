package com.galbedex.sm.ui.contract;

import com.galbedex.base.views.impl.IBaseView;

/**
 * The login screen. Every login answer reaches the screen through its own request callbacks, so
 * this view adds nothing to IBaseView.
 */
public interface LoginView extends IBaseView {
}
