/*
 * Keeps four boolean flags that record whether given guides have been shown, mirrored in one
 * shared-preferences group. Construction reads the four stored strings and parses each into its
 * flag, and every later assignment writes the new value back as a string under that flag's key.
 * Because init assigns through the custom setters, each construction also rewrites all four stored
 * values. Preferences are reached through the application's base context, so that context must
 * exist before an instance is made.
 */
package com.galbedex.base.model.entity

import android.support.v4.util.ArrayMap
import android.text.TextUtils
import com.galbedex.base.SmApplication
import com.galbedex.comment.util.AppUtil

/**
 * Only id is in the primary constructor, so the generated equals, hashCode and copy ignore the
 * four flags.
 */
data class SmGuiding(
        var id: Int = 0
) {
    private val SHAREPREFERENCE_SM_GUIDING = "sm_guiding"
    private val SHAREPREFERENCE_GUIDING_MAIN_ASK = "guiding_main_ask"
    private val SHAREPREFERENCE_GUIDING_FLOAT_VIEW = "guiding_float_view"
    private val SHAREPREFERENCE_GUIDING_QUES_DETAIL_TOP = "guiding_ques_top"
    private val SHAREPREFERENCE_GUIDING_ME = "guiding_me_6.6.2"


    /**
     * Each flag setter follows the same pattern: update the field, then save a one-entry map of
     * its key to "true" or "false".
     */
    var isMainAskHasShowed: Boolean = false
        set(isMainAskHasShowed) {
            field = isMainAskHasShowed
            val map = ArrayMap<String, String>()
            map.put(SHAREPREFERENCE_GUIDING_MAIN_ASK, field.toString())

            AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_GUIDING, map)
        }

    var isFloatViewGuidingShowed: Boolean = false
        set(isFloatViewHasShowed) {
            field = isFloatViewHasShowed
            val map = ArrayMap<String, String>()
            map.put(SHAREPREFERENCE_GUIDING_FLOAT_VIEW, field.toString())

            AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_GUIDING, map)
        }
    var isQuesTopShowed: Boolean = false

        set(isQuesTopHasShowed) {
            field = isQuesTopHasShowed
            val map = ArrayMap<String, String>()
            map.put(SHAREPREFERENCE_GUIDING_QUES_DETAIL_TOP, field.toString())

            AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_GUIDING, map)
        }
    var isMeFragmentShowed: Boolean = false
        set(isMeFragmentHasShowed) {
            field = isMeFragmentHasShowed
            val map = ArrayMap<String, String>()
            map.put(SHAREPREFERENCE_GUIDING_ME, field.toString())
            AppUtil.saveToSharePreference(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_GUIDING, map)
        }

    init {
        val strings = arrayOf(SHAREPREFERENCE_GUIDING_MAIN_ASK, SHAREPREFERENCE_GUIDING_FLOAT_VIEW, SHAREPREFERENCE_GUIDING_QUES_DETAIL_TOP, SHAREPREFERENCE_GUIDING_ME)
        val values = AppUtil.getFromSharePreferences(SmApplication.getBaseContext(), SHAREPREFERENCE_SM_GUIDING, strings)
        val main_ask = values[SHAREPREFERENCE_GUIDING_MAIN_ASK]
        // A missing or empty value reads as false; otherwise Boolean.valueOf ignores case, so
        // "TRUE" gives true and any other text, such as "yes", gives false.
        isMainAskHasShowed = if (TextUtils.isEmpty(main_ask)) false else java.lang.Boolean.valueOf(main_ask)


        val float_view = values[SHAREPREFERENCE_GUIDING_FLOAT_VIEW]
        isFloatViewGuidingShowed = if (TextUtils.isEmpty(float_view)) false else java.lang.Boolean.valueOf(float_view)

        val ques_detail_top = values[SHAREPREFERENCE_GUIDING_QUES_DETAIL_TOP]
        isQuesTopShowed = if (TextUtils.isEmpty(ques_detail_top)) false else java.lang.Boolean.valueOf(ques_detail_top)

        val me_fragment = values[SHAREPREFERENCE_GUIDING_ME]
        isMeFragmentShowed = if (TextUtils.isEmpty(me_fragment)) false else java.lang.Boolean.valueOf(me_fragment)
    }
}
