/*
 * Chat input-bar plugin that shows a customer-service icon and title and, when tapped, opens the
 * customer-service contact through ActivityRouter using the tapping fragment's context.
 */
package com.galbedex.sm.module.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.RewardDialog;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 联系客服
 */
public class CustomerServicePlugin implements IPluginModule{

    private RewardDialog rewardDialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.icon_kefu_normal);
    }

    @Override
    public void onClick(Fragment fragment, RongExtension extension) {
        // The route is opened directly rather than started for a result.
        ActivityRouter.openQQCustom(fragment.getContext());
    }
    @Override
    public String obtainTitle(Context context) {
        return "联系客服";
    }

    /**
     * Nothing is started for a result, so there is no result to handle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
