/*
 * Plugin that loads the master question types through UserDataManager and, once they arrive, opens
 * the orders page with them attached under "data", started for request 1010 from the fragment. The
 * extension passed to onClick is kept so onActivityResult can hide it when the orders page replies
 * with result code 1010. The reference is then cleared, so the hiding happens at most once per
 * click.
 */
package com.galbedex.sm.module.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.db.entity.MasterQuestionType;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.ArrayList;

/**
 * 亲测列表
 */

public class OrderListPlugin implements IPluginModule{
    /**
     * Set on each click and nulled after it has been hidden.
     */
    private RongExtension extension;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rong_dingdan_normal);
    }

    @Override
    public void onClick(final Fragment fragment, RongExtension extension) {
        this.extension = extension;
            // The intent is built before the asynchronous load, so the callback only has to fill
            // in the extra and start it.
            final Intent ordersIntent = ActivityRouter.getIntent(fragment.getContext(), ActivityRouterConfig.ACTIVITY_QINCE_ORDERS);
            UserDataManager.getInstance().getMasterQuestionTypes(new UserDataManager.OnFromFileCallback() {
                @Override
                public void onSuccess(Object data) {
                    // Assumes the loaded data is an ArrayList of MasterQuestionType; any other
                    // type throws ClassCastException here.
                    ArrayList<MasterQuestionType> questionTypes = (ArrayList<MasterQuestionType>) data;
                    ordersIntent.putParcelableArrayListExtra("data",questionTypes);

                    // The request code 1010 here is the one onActivityResult checks for.
                    fragment.startActivityForResult(ordersIntent,1010);
                }

                @Override
                public void onFailed(Throwable e) {
                    // On failure nothing is opened, and the user is asked to retry.
                    SmToast.showToast(fragment.getContext(),"请稍后重试");
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must equal 1010; any other combination leaves the extension visible.
        if(requestCode == 1010 && resultCode == 1010){
            if(extension != null){
                extension.setVisibility(View.GONE);
                extension = null;
            }
        }
    }

    @Override
    public String obtainTitle(Context context) {
        return "亲算订单";
    }

}
