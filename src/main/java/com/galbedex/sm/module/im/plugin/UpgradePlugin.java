/*
 * Upgrades a trial consultation to the full service. onClick reads the conversation data from a
 * MyConversationFragment, confirms the price in a dialog, and re-fetches the user's balance. It
 * then either upgrades directly or opens the payment screen with request 1101, and
 * onActivityResult resumes by checking the balance again. The extension, fragment, conversation
 * data and progress dialog are fields shared by these steps, so onClick must run before any result
 * arrives. A successful upgrade hides the extension, tells the fragment to close its upgrade
 * module, and offers to leave the conversation.
 */
package com.galbedex.sm.module.im.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.SmApplication;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.util.ActivityManagerUtil;
import com.galbedex.sm.db.entity.QinceConversationJson;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.activity.MyConversationFragment;

import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

import java.util.Locale;

/**
 * 升级服务
 */

public class UpgradePlugin implements IPluginModule{

    /**
     * Set on each click and cleared once the upgrade succeeds.
     */
    private RongExtension extension;
    /**
     * Snapshot of the conversation's prices and ids taken on click; the upgrade request reads the
     * master id and mid from it.
     */
    private QinceConversationJson conversationJson;
    /**
     * Cleared when the user leaves after a successful upgrade.
     */
    private Fragment fragment;
    private SmProgressDialog progressDialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, io.rong.imkit.R.drawable.rong_update_normal);
    }

    @Override
    public void onClick(final Fragment fragment, RongExtension extension) {
        this.extension = extension;
        this.fragment = fragment;
                // Other hosts get an explanatory dialog that has only a dismiss button.
                if(fragment instanceof MyConversationFragment){
            MyConversationFragment f = (MyConversationFragment)fragment;
                    conversationJson = f.getQinceData();
                    // Missing data triggers a refetch on the fragment and an error toast. The user
                    // must tap again once the data has loaded.
                    if(conversationJson == null){
                        f.notifyToGetQinceData(null);
                        Toast.makeText(fragment.getContext(),R.string.toast_net_error,Toast.LENGTH_SHORT).show();
                        return;
                    }
            SmDefaultDialog.Builder builder = new SmDefaultDialog.Builder(UpgradePlugin.this.extension.getContext());
            // For example, an upprice of 88 shows "(88元)" in the message.
            builder.setMessage(String.format(Locale.CHINESE,"升级成为完全的亲测服务(%1d元)，大师就可以更加专注的解答您的问题。\n确认升级，将会从账户中支付相应的金币。",
                    conversationJson.getUpprice()))
                            .setPositiveButton("升级", new SmDefaultDialog.OnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, int which) {
                                    dialog.dismiss();
                                    // The non-cancelable progress dialog blocks input until the
                                    // asynchronous balance check returns.
                                    progressDialog = new SmProgressDialog.Builder(UpgradePlugin.this.extension.getContext()).setCancelable(false).show();
                                    UserDataManager.getInstance().checkUserRemainedData(null, new UserDataManager.OnCheckUserDataCountResult() {
                                        @Override
                                        public void onRemained(UserSystem userSystem) {
                                            progressDialog.dismiss();
                                            // A null user means the balance check failed.
                                            if(userSystem == null){
                                                Toast.makeText(UpgradePlugin.this.extension.getContext(),"请求服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            if(conversationJson == null){
                                                return;
                                            }
                                            // The spendable balance is user points minus progold.
                                            // For example, 100 points, 30 progold and an upprice
                                            // of 88 gives 88 > 70, so the payment screen opens for
                                            // 88 coins. With a progold of 10, 88 ≤ 90, and the
                                            // upgrade is sent directly.
                                            if(conversationJson.getUpprice() > userSystem.getUserPoints() - userSystem.getProgold()){
                                                Toast.makeText(UpgradePlugin.this.extension.getContext(),"您的金币数不够哦，立即充值吧~",Toast.LENGTH_SHORT).show();
                                                // The payment screen answers with request code 1101,
                                                // which onActivityResult handles.
                                                ActivityRouter.startPayActivity(fragment,conversationJson.getUpprice(),conversationJson.getUpprice(),
                                                        "亲测服务-"+conversationJson.getUpprice()+"金币",1101);
                                            }else{
                                                upgradeMasterService();
                                            }
                                        }
                                    });
                                }
                            })
                            .show();
        }else{

            SmDefaultDialog.Builder builder = new SmDefaultDialog.Builder(fragment.getContext());
            builder.setMessage("暂不能升级服务，你可作以下操作：\n" +
                    "1.可能网络原因，请您稍后重试；\n" +
                    "2.你可结束试算订单，下单新的测算服务。")
                    .showPositiveButton(false)
                    .setNegativeButton("知道了", null)
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any result code from the payment screen re-runs the
        // balance check.
        if(requestCode == 1101){
            progressDialog = new SmProgressDialog.Builder(extension.getContext()).setCancelable(false).show();
            UserDataManager.getInstance().checkUserRemainedData(null, new UserDataManager.OnCheckUserDataCountResult() {
                @Override
                public void onRemained(UserSystem userSystem) {
                    progressDialog.dismiss();
                    if(userSystem == null){
                        Toast.makeText(UpgradePlugin.this.extension.getContext(),"请求服务器失败，请稍后再试",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(conversationJson == null)return;
                    // This check uses getPrice(), while the click path uses getUpprice(). For
                    // example, 70 spendable coins against a price of 60 proceeds. A shortfall does
                    // nothing and shows no message.
                    if((userSystem.getUserPoints() - userSystem.getProgold()) >= conversationJson.getPrice()){
                        upgradeMasterService();
                    }
                }
            });
        }
    }

    /**
     * Posts the upgrade for the current user id with the stored master id and mid. onNext hands
     * the ReturnJson to handleUpgradeResult, and onComplete broadcasts a user-value change
     * afterwards.
     */
    private void upgradeMasterService(){
        HttpManager.getPostModelImpl().upMasterService(UserDataManager.getInstance().getUserSystem().getUserId(),
                conversationJson.getMasterId(),
                conversationJson.getMid(), new ResultUICallback(fragment,true) {
                    @Override
                    public void onNext(Object t) {
                        handleUpgradeResult((ReturnJson) t);
                    }

                    public void handleUpgradeResult(ReturnJson t) {
                        // The base callback's onNext runs before any UI changes.
                        super.onNext(t);
                        // Hiding the extension and dropping the reference removes the input bar
                        // after the upgrade.
                        if(extension != null){
                            extension.setVisibility(View.GONE);
                            extension = null;
                        }
                        if(fragment instanceof MyConversationFragment){
                            ((MyConversationFragment) fragment).notifyToCloseUpdateModule();
                        }
                        // With a fragment, a dialog that cannot be dismissed by tapping outside
                        // offers to leave. Without one, only a toast through the application
                        // context is shown.
                        if(fragment != null){
                            new SmDefaultDialog.Builder(fragment.getContext())
                                    .setMessage("已为您升级服务，请在[我的订单]中获取新订单信息。本试测订单已结束。")
                                    .cancelOutside(false)
                                    .showPositiveButton(false)
                                    .setNegativeButton("立即前往查看", new SmDefaultDialog.OnClickListener() {
                                        @Override
                                        public void onClick(Dialog dialog, int which) {
                                            if (fragment.getActivity() != null) {
                                                // When the last activity in the screen manager is
                                                // the class registered for the orders route, the
                                                // host activity finishes with result 1011. Otherwise
                                                // it finishes with no result set. In both cases the
                                                // fragment reference is dropped.
                                                Activity params = ActivityManagerUtil.getScreenManager().lastActivity();
                                                Class acitviy = ActivityRouter.getInstance().
                                                        getRouterMap().get(ActivityRouterConfig.ACTIVITY_QINCE_ORDERS);
                                                if(params.getClass().getName().equals(acitviy.getName())){
                                                    fragment.getActivity().setResult(1011);
                                                }
                                                fragment.getActivity().finish();
                                                fragment = null;
                                            }
                                        }
                                    })
                                    .show();
                        }else{
                            Toast.makeText(SmApplication.getBaseContext(),"已为您升级服务，请在[我的订单]中获取新订单信息。",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Runs after the base completion handling.
                        BaseConfig.sendUserValueChangeBroadcast(SmApplication.getBaseContext());
                    }
                });
    }




    @Override
    public String obtainTitle(Context context) {
        return "升级服务";
    }

}
