package com.galbedex.sm.module.live.impl

/**
 * The form that starts or books a live room; told by InitiateViewPresenter once the room is created.
 */
interface IInitiateView : IAppointmentView
