/*
 * Loads one page of the user's bought courses through LiveAppointmentManager and returns it with
 * its page number in onCourseResult.
 */
package com.galbedex.sm.module.curricula.presenter

import com.galbedex.base.model.net.callback.ResultListUICallback
import com.galbedex.base.presenter.BaseListPresenter
import com.galbedex.sm.db.entity.SmCourseJson
import com.galbedex.sm.module.curricula.impl.CourseView
import com.galbedex.sm.module.live.LiveAppointmentManager

class CoursePresenter : BaseListPresenter<CourseView>(){
    fun  loadDataFromCacheAndNet(userId : Long,page: Int){
        LiveAppointmentManager.getInstance().loadMyBoughtCourses(userId,page,object : ResultListUICallback<List<SmCourseJson>>(view){
                    override fun onNext(courses: List<SmCourseJson>) {
                        super.onNext(courses)
                        // Only onNext is overridden, so errors and completion are left to
                        // ResultListUICallback, built here with the view.
                        view?.onCourseResult(page, courses)
                    }
                }.unShowDefaultMessage())
    }
}
