/*
 * Copies the "selectedtype", "name" and "uid" string extras of the launching intent into the
 * matching MasterChatActivity fields, and keeps a field's current value when its key is absent.
 */
package com.galbedex.module.qince.views;

import android.os.Bundle;

import com.chenenyu.router.ParamInjector;

public class MasterChatActivity$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object target) {
    MasterChatActivity substitute = (MasterChatActivity) target;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.selectedTypeIdStr = bundle.getString("selectedtype", substitute.selectedTypeIdStr);
    substitute.name = bundle.getString("name", substitute.name);
    substitute.uidStr = bundle.getString("uid", substitute.uidStr);
  }
}
