package com.galbedex.sm.module.live.impl

import com.galbedex.sm.module.live.view2.IOtherUserView

/**
 * A user's live page (own or another's), filled by MyLiveInfoPresenter.
 */
interface IMyLiveInfoView : IOtherUserView
