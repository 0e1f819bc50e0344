/*
 * Copies the routed "isPerfectInfo" extra string into the activity's perStr, keeping its current
 * value when the key is absent.
 */
package com.galbedex.sm.ui.views.info;

import com.chenenyu.router.ParamInjector;

public class InitEmailActivity$$Router$$ParamInjector implements ParamInjector {
  @Override public void inject(Object target) {
      InitEmailActivity host = (InitEmailActivity) target;
        host.perStr = host.getIntent().getExtras().getString("isPerfectInfo", host.perStr) ;
  }
}
