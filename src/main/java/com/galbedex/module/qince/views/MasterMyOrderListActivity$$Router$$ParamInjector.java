/*
 * Fills indexStr from the string extra "position", keeping the field's value when that key is
 * absent; MasterMyOrderListActivity runs it through Router.injectParams.
 */
package com.galbedex.module.qince.views;

import com.chenenyu.router.ParamInjector;

/**
 * Router自动生成的注入类。
 */
public class MasterMyOrderListActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object context) {
    MasterMyOrderListActivity t = (MasterMyOrderListActivity)context;
    t.indexStr = t.getIntent().getExtras().getString("position", t.indexStr);
  }
}
