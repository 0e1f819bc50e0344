package com.galbedex.sm.module.quesnews.presenter;

import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.sm.module.quesnews.impl.IQuesAskGoldView;

/**
 * Presenter of the gold (reward) selection screen of asking a question; the screen calls no
 * presenter method, so it only holds the bound view.
 */
public class QuesAskGoldViewPresenter extends BasePresenter<IQuesAskGoldView> {
}
