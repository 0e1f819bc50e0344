/*
 * Copies the "usertype" string extra into SocialAddActivity.userTypeParam, keeping the field's
 * current value when that key is absent.
 */
package com.galbedex.sm.module.social.views;

import com.chenenyu.router.ParamInjector;

public class SocialAddActivity$$Router$$ParamInjector implements ParamInjector {
    @Override
    public void inject(Object target) {
        SocialAddActivity substitute = (SocialAddActivity) target;
        substitute.userTypeParam = substitute.getIntent().getExtras().getString("usertype", substitute.userTypeParam);
    }
}
