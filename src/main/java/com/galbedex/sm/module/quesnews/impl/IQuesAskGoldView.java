package com.galbedex.sm.module.quesnews.impl;

import com.galbedex.base.views.impl.IBaseView;

/**
 * View of the gold (reward) selection screen of asking a question.
 */
public interface IQuesAskGoldView extends IBaseView {
}
