/*
 * Copies the string extra "horoscope_data" into ContactsActivity.mUserDataStr, keeping the field's
 * current value when the extra is absent.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class ContactsActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object component) {
    ContactsActivity target = (ContactsActivity) component;
    target.mUserDataStr = target.getIntent().getExtras().getString("horoscope_data", target.mUserDataStr);
  }
}
