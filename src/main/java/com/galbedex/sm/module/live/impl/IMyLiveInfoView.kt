package com.galbedex.sm.module.live.impl

/**
 * A user's live page (own or another's), filled by MyLiveInfoPresenter.
 */
interface IMyLiveInfoView : IOtherUserView
