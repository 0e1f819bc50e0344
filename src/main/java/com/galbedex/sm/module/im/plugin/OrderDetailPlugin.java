/*
 * Plugin that opens the order detail page for the current conversation. When tapped inside a
 * MyConversationFragment, it builds a router URL from that fragment's mid and a from=1 flag. Any
 * other host gets an order-info error toast instead. No result is expected.
 */
package com.galbedex.sm.module.im.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.module.im.activity.MyConversationFragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 订单详情
 */

public class OrderDetailPlugin implements IPluginModule{

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rong_dingdan_normal);
    }

    @Override
    public void onClick(final Fragment fragment, RongExtension extension) {
                // Only MyConversationFragment exposes the mid the detail route needs.
                if(fragment instanceof MyConversationFragment){
                    String qinceMid = ((MyConversationFragment)fragment).getMid();
                    // For example, a mid of "abc" yields ACTIVITY_QINCE_DETAIL +
                    // "?qince_mid=abc&from=1", with the mid appended as-is.
                    ActivityRouter.startActivity(fragment.getContext(),ActivityRouterConfig.ACTIVITY_QINCE_DETAIL+
                            "?qince_mid="+qinceMid+"&from=1",0);
        }else{
            // No page is opened in this branch.
            SmToast.showToast(fragment.getContext(),"订单信息异常");
                }
    }
    @Override
    public String obtainTitle(Context context) {
        return "订单详情";
    }

    /**
     * Nothing is started for a result here, so nothing needs handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
