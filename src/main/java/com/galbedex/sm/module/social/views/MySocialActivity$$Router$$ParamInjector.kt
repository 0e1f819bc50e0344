/*
 * Copies the "usertype" intent extra into MySocialActivity's private field d by reflection,
 * keeping the field's current value when the key is absent; exceptions are printed and swallowed.
 */
package com.galbedex.sm.module.social.views

import com.chenenyu.router.ParamInjector
import java.lang.reflect.Field

class `MySocialActivity$$Router$$ParamInjector` : ParamInjector {
    override fun inject(target: Any?) {
        val activity = target as MySocialActivity?
        val source = activity!!.intent.extras
        try {
            var field: Field = MySocialActivity::class.java.getDeclaredField("d")
            field.isAccessible = true
            field.set(activity, source!!.getString("usertype", field[activity] as String?))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
