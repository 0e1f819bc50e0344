/*
 * Records a click-analytics event for each click: the clicked view's resource name, prefixed with
 * the simple class name of the Activity or Fragment passed in, is sent along with the current user
 * id.
 */
package com.galbedex.base.views.widget.simplelistener;

import android.app.Activity;
import android.app.Fragment;
import android.support.annotation.CallSuper;
import android.view.View;

import com.galbedex.base.UserDataManager;
import com.galbedex.comment.util.AppUtil;
import com.galbedex.net.analyze.SmClickAgent;

public abstract class SmAgentOnClickListener implements View.OnClickListener {

    public Activity mActivity;
    public Fragment mFramgnet;

    public SmAgentOnClickListener(Activity activity) {
        mActivity = activity;
    }

    public SmAgentOnClickListener(Fragment fragment) {
        mFramgnet = fragment;
    }

    public SmAgentOnClickListener() {
    }

    /**
     * Subclasses must call super.onClick, or the click is no longer recorded.
     */
    @CallSuper
    @Override
    public void onClick(View v) {
        String name = AppUtil.getResourceNameFromResId(v.getContext(), v.getId());
        // The Activity takes precedence if both are set; with neither, only the bare resource name
        // is sent.
        if (mActivity != null) {
            name = mActivity.getClass().getSimpleName() + "_" + name;
        } else if (mFramgnet != null) {
            name = mFramgnet.getClass().getSimpleName() + "_" + name;
        }
        SmClickAgent.onEvent(v.getContext(), name, UserDataManager.getInstance().getUserId());
    }
}
