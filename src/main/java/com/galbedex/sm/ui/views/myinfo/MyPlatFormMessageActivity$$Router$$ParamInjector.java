/*
 * Copies the intent's "TYPE" string extra into the activity's typeStr, keeping its current value
 * when absent.
 */
package com.galbedex.sm.ui.views.myinfo;

import com.chenenyu.router.ParamInjector;

public class MyPlatFormMessageActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object o) {
    MyPlatFormMessageActivity t = (MyPlatFormMessageActivity) o;
    t.typeStr = t.getIntent().getExtras().getString("TYPE", t.typeStr);
  }
}
