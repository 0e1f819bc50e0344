package com.galbedex.sm.module.live.impl

import com.galbedex.sm.module.live.view2.IAppointmentView

/**
 * The form that starts or books a live room; told by InitiateViewPresenter once the room is created.
 */
interface IInitiateView : IAppointmentView
