/*
 * Fills MyFollowLiveListActivity's field b by reflection from the "user_id" string extra, keeping
 * b's current value when that extra is absent.
 */
package com.galbedex.sm.module.live.view

import com.chenenyu.router.ParamInjector

class `MyFollowLiveListActivity$$Router$$ParamInjector` : ParamInjector {
  override fun inject(target: Any) {
    val t = target as com.galbedex.sm.module.live.view.MyFollowLiveListActivity
    val bundle = t.intent.extras
    // Any failure, such as missing extras, is printed and leaves b unchanged.
    try {
      val field = MyFollowLiveListActivity::class.java.getDeclaredField("b")
      field.setAccessible(true)
      field.set(t, bundle.getString("user_id", field.get(t) as String))
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
