/*
 * Handles taps on a banner or a single view by logging an analytics event and then opening a
 * screen chosen from a Smmaintip record. The constructors take an Activity or a Fragment as host,
 * plus either a list of tips indexed by banner position or one fixed tip. The host's Context is
 * used for both logging and navigation. OnBannerClick does all the work, and onClick forwards to
 * it with position 0. If setClickAgentName is called before a click, its value replaces the
 * default event name.
 */
package com.galbedex.base.views.impl;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.sm.db.entity.Smmaintip;
import com.youth.banner.listener.OnBannerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerClickListener implements View.OnClickListener, OnBannerListener {
    private Context mContext;
    private Activity mActivity;
    private Fragment mFragment;
    private List<Smmaintip> mData;
    private String clickAgentName="";
    /**
     * When set, this tip is used for every click and mData is not read.
     */
    private  Smmaintip sigleTip;
    public BannerClickListener(Activity mActivity,List<Smmaintip> data){
        this.mData=data;
        this.mActivity=mActivity;
        this.mContext=mActivity;
    }
    public BannerClickListener(Fragment mFragment,List<Smmaintip> data){
        this.mData=data;
        this.mFragment=mFragment;
        // The context is read once here, and Fragment.getContext returns null while the fragment
        // is not attached, so the fragment should already be attached when this listener is built.
        this.mContext=mFragment.getContext();
    }
    public BannerClickListener(Activity mActivity,Smmaintip smmaintip){
        this.sigleTip=smmaintip;
        this.mContext=mActivity;
        this.mActivity=mActivity;
    }
    public BannerClickListener(Fragment mFragment,Smmaintip smmaintip){
        this.sigleTip=smmaintip;
        this.mContext=mFragment.getContext();
        this.mFragment=mFragment;
    }

    public void setClickAgentName(String clickAgentName) {
        this.clickAgentName = clickAgentName;
    }

    @Override
    public void OnBannerClick(int position) {

        // With no custom name, the event is the host class's simple name plus "_banner_click_" and
        // the position, so MainActivity at position 2 logs "MainActivity_banner_click_2". With a
        // custom name "home", the same click logs "home_2".
        if (TextUtils.isEmpty(clickAgentName)){
            if (mActivity!=null)
                SmClickAgent.onEvent(mContext,mActivity.getClass().getSimpleName()+"_banner_click_"+position);
            else if (mFragment!=null)
                SmClickAgent.onEvent(mContext,mFragment.getClass().getSimpleName()+"_banner_click_"+position);
        }else {
            SmClickAgent.onEvent(mContext,clickAgentName+"_"+position);
        }
        Smmaintip smmaintip;
        // The single tip takes precedence, and position indexes mData only when no single tip was
        // given.
        if (sigleTip!=null){
            smmaintip=sigleTip;
        }else
            smmaintip=mData.get(position);
        // A non-empty web URI wins over mid. A URI containing the app's own scheme is handed to
        // the router, and any other URI opens in the web view titled with the tip's title.
        if (!TextUtils.isEmpty(smmaintip.getWeburi())) {
            //判断是否是我们自己的scheme
            if (smmaintip.getWeburi().contains(BaseConfig.SM_SCHEME)){
                ActivityRouter.startActivity(mContext,smmaintip.getWeburi(),0);
            }else {
                ActivityRouter.startWebViewActivity(mContext, smmaintip.getTitle(),smmaintip.getWeburi(), null, 4);
            }
        } else if (smmaintip.getMid() != null && smmaintip.getMid().intValue() == 0) {
            Map<String, String> parms = new HashMap<>();
            parms.put("stId", String.valueOf(smmaintip.getQuestionid()));
            parms.put("kind", String.valueOf(10));
            ActivityRouter.startActivity(mContext, ActivityRouterConfig.ACTIVITY_TEST_DETAIL, parms,false,0);
        } else if (smmaintip.getMid() != null && smmaintip.getMid().intValue() == 1) {
            Map<String, String> parms = new HashMap<>();
            parms.put("stId", String.valueOf(smmaintip.getQuestionid()));
            parms.put("kind", String.valueOf(11));
            ActivityRouter.startActivity(mContext, ActivityRouterConfig.ACTIVITY_TEST_DETAIL, parms,false,0);
        } else if (smmaintip.getMid() != null && smmaintip.getMid().intValue() == 2) {
            Map<String, String> parms = new HashMap<>();
            parms.put("stId", String.valueOf(smmaintip.getQuestionid()));
            parms.put("kind", String.valueOf(12));
            ActivityRouter.startActivity(mContext, ActivityRouterConfig.ACTIVITY_TEST_DETAIL, parms,false,0);
        } else if (smmaintip.getMid() != null && smmaintip.getMid().intValue() == 3) {
            Map<String, String> parms = new HashMap<>();
            parms.put("payid", String.valueOf(smmaintip.getQuestionid()));
            ActivityRouter.startActivity(mContext, ActivityRouterConfig.ACTIVITY_TEST_PAY_INPUT, parms, false,0);
        } else if (smmaintip.getMid() != null && smmaintip.getMid().intValue() == 4) {
            Map<String, String> parms = new HashMap<>();
            parms.put("smAskQuestionId", String.valueOf(smmaintip.getQuestionid()));
            ActivityRouter.startActivity(mContext, ActivityRouterConfig.ACTIVITY_INFORMAITION, parms,false,0);
        }else if (smmaintip.getMid()!=null&&smmaintip.getMid().intValue()==5){
            ActivityRouter.startUserInfoActivity(mContext,smmaintip.getQuestionid().intValue());
        }
    }

    @Override
    public void onClick(View v) {
        // Plain view clicks always count as position 0, so a custom name "home" logs "home_0".
        OnBannerClick(0);
    }
}
