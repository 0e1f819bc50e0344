/*
 * Copies the "horoscope_data" string extra from the activity's intent into its mUserDataStr field,
 * keeping the field's current value when that extra is absent.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class ContactsSearchActivity$$Router$$ParamInjector implements ParamInjector {

    @Override
    public void inject(Object target) {
        ContactsSearchActivity that = ((ContactsSearchActivity) target);
        that.mUserDataStr = that.getIntent().getExtras().getString("horoscope_data", that.mUserDataStr);
    }

}
