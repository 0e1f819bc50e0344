/*
 * Copies the "user_id" string extra from the launching intent into MyLiveInfoActivity's private
 * field j by reflection.
 */
package com.galbedex.sm.module.live.view

import com.chenenyu.router.ParamInjector

class `MyLiveInfoActivity$$Router$$ParamInjector` : ParamInjector{
    override fun inject(target:Any) {
        var data = (target as com.galbedex.sm.module.live.view.MyLiveInfoActivity).getIntent().extras
        try {
            var field = com.galbedex.sm.module.live.view.MyLiveInfoActivity::class.java.getDeclaredField("j")
            field.isAccessible = true;
            // A missing key keeps j's current value; null extras throw here, and the exception is
            // printed and ignored.
            field.set(target,data!!.getString("user_id",field.get(target) as String))
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
