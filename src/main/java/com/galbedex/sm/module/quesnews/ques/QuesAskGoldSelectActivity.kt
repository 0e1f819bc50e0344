/*
 * Activity that implements IQuesAskGoldView and is bound to QuesAskGoldViewPresenter through the
 * @Presenter annotation and BaseActivity's type argument.
 */
package com.galbedex.sm.module.quesnews.ques

import com.galbedex.base.util.annotation.Presenter
import com.galbedex.base.views.base.BaseActivity
import com.galbedex.sm.module.quesnews.impl.IQuesAskGoldView
import com.galbedex.sm.module.quesnews.presenter.QuesAskGoldViewPresenter

@Presenter(QuesAskGoldViewPresenter::class)
class QuesAskGoldSelectActivity : BaseActivity<QuesAskGoldViewPresenter>() , IQuesAskGoldView {
    override fun getLayoutId(): Int {
        TODO("not implemented")
    }

    override fun initViewsAndEvents() {
        TODO("not implemented")
    }
}
