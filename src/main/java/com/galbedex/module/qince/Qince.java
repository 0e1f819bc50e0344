/*
 * Static entry points for the master consultation module. Each launcher packs ids or serialized
 * entities into an Intent and starts one of the module's activities, and injectRouteInfo registers
 * those activities under route keys. Chat pages read their arguments from a nested Bundle under
 * "sm_bundle", while order pages read top-level extras such as "qince_mid". checkCanChatOrOrder
 * validates the logged-in user and shows a blocking progress dialog. It then asks the server
 * whether chat is allowed and opens either a direct private conversation or the chat activity.
 */
package com.galbedex.module.qince;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import com.chenenyu.router.RouteTable;
import com.chenenyu.router.Router;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.module.qince.views.MasterChatActivity;
import com.galbedex.module.qince.views.MasterMyOrderListActivity;
import com.galbedex.module.qince.views.MyMasterChatServiceActivity;
import com.galbedex.module.qince.views.MyOrderDetailActivity;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class Qince {


    /**
     * 启动私信页面
     *
     * @param masterUid 大师UID
     * @param masterName 大师昵称
     */
    public static void openMasterChatActivity(Context context, Long masterUid, String masterName){
        // putLong unboxes masterUid, so a null uid throws here. This overload passes only the uid
        // and name, not the serialized master that the other overloads send.
        Intent intent = new Intent(context, MasterChatActivity.class);
        Bundle bean = new Bundle();
        bean.putLong("uid", masterUid);
        bean.putString("name", masterName);
        intent.putExtra("sm_bundle", bean);
        context.startActivity(intent);

    }

    /**
     * 启动私信页面
     *
     * @param master 大师对象
     */
    public static void openMasterChatActivity(final Context Context, final UserSystem master){
        // Rejects in this order: no logged-in user (sent to login), a master who is the user, a
        // user whose appraise type is 1, and a master with a null or empty service list. Only
        // after all four checks is the chat page opened.
        final UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null) {
            ActivityRouter.goToLoginActivity(Context);
            return;
        }
        if (master.getUserId() == user.getUserId()) {
            SmToast.showToastRight(Context, "您不能约聊自己");
            return;
        }
        if (user.getAppraiseType() == 1){
            SmToast.showToastRight(Context,"您是大师，不能与大师约聊");
            return;
        }
        List<SmMasterType> list = master.getSmMasterTypeList();
        if (list == null || list.isEmpty()) {
            Toast.makeText(Context, master.getUserName() + " 大师暂无亲测服务", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Context, MasterChatActivity.class);
        Bundle bean = new Bundle();
        bean.putSerializable("master", master);
        intent.putExtra("sm_bundle", bean);
        Context.startActivity(intent);

    }

    /**
     * 聊天页面（附带服务）
     */
    public static void openMasterChatActivity(final Context Context, final UserSystem master, SmMasterType smMasterType){
        // Skips every check made by the two-argument overload. The chosen service travels only as
        // its stid under "selectedtype", so smMasterType must not be null.
        Intent intent = new Intent(Context, MasterChatActivity.class);
        Bundle bean = new Bundle();
        bean.putSerializable("master", master);
        bean.putSerializable("selectedtype", smMasterType.getStid());
        intent.putExtra("sm_bundle", bean);
        Context.startActivity(intent);
    }

    /**
     * 启动我的订单列表
     * @param tag 默认-1
     */
    public static void openMasterMyOrderListActivity(Context context, List<MasterQuestionType> typeList, int tag) {
        Intent intent = new Intent(context, MasterMyOrderListActivity.class);
        // The cast requires typeList to be an ArrayList of Parcelable entries; any other List
        // throws ClassCastException.
        intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) typeList);
        // position receives the matching type's id, not its list index. With tag 5 and a type
        // whose id is 5, it is 5. It stays -1 when tag is -1 or no type matches.
        int position = -1;
        if (tag != -1){
            for (MasterQuestionType masterQuestionType:typeList){
                if (masterQuestionType.getTypeId() == tag){
                    position = masterQuestionType.getTypeId();
                    break;
                }
            }
        }
        intent.putExtra("position",position);
        context.startActivity(intent);
    }

    /**
     * 启动我的订单详情
     */
    public static void openMyOrderDetailActivity(Context context,Integer mid){
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra("qince_mid",mid);
        context.startActivity(intent);
    }
    /**
     * 启动我的订单详情,带按钮控制
     */
    public static void openMyOrderDetailActivity(Activity context, Integer mid, boolean isShow, int requestCode){
        // Adds the "btn" flag for the detail page and starts it for a result, which comes back to
        // context's onActivityResult with requestCode.
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra("qince_mid",mid);
        intent.putExtra("btn",isShow);
        context.startActivityForResult(intent,requestCode);
    }

    /**
     * 启动我的订单详情,用户取回Activity对象
     * @param mid 订单id
     */
    public static void openMyOrderDetailActivity(Activity context, int mid, int requestCode) {
        // Omits the "btn" extra. The result still returns to context under requestCode.
        Intent intent = new Intent(context, MyOrderDetailActivity.class);
        intent.putExtra("qince_mid", mid);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动我的服务列表
     */
    public static void openMyServiceActivity(Context context){
        Intent intent = new Intent(context, MyMasterChatServiceActivity.class);
        context.startActivity(intent);
    }

    /**
     * 检查与大师是否可以私信聊天
     */
    public static void checkCanChatOrOrder(Activity activity, long masterUid, String masterName) {
        // Unlike the two-argument chat launcher, a missing user returns silently here instead of
        // opening login. The self and appraise-type checks show the same toasts.
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        if (user == null) return;
        if (masterUid == user.getUserId()) {
            SmToast.showToastRight(activity, "您不能约聊自己");
            return;
        }
        if (user.getAppraiseType() == 1){
            SmToast.showToastRight(activity,"您是大师，不能与大师约聊");
            return;
        }

        // Not cancelable, so the dialog blocks the screen until _onFinished dismisses it.
        final SmProgressDialog dialog = new SmProgressDialog.Builder(activity)
                .setMessage("请稍等...").setCancelable(false).show();
        QinceManagerProvider.getQinceManager().checkCanChat(user.getUserId(),masterUid, new OkHttpUICallBack<ReturnJson>(activity) {
            // status stays 0 unless a response sets it, so any code other than 1, or no response
            // at all, leads to the chat activity.
            int status = 0;
            String msg;

            @Override
            public void _onResponse(Call call, ReturnJson json) throws IOException {
                parseResult(call, json);
            }

            public void parseResult(Call call, ReturnJson returnJson) throws IOException {
                status = returnJson.getCode();
                msg = returnJson.getContent();
            }

            @Override
            public void _onFinished() {
                super._onFinished();
                // Code 1 opens the private conversation directly, with the master uid as a string.
                // Otherwise the uid-and-name overload opens the chat page, and that overload runs
                // none of the service-list checks.
                if (status == 1){
                    RongImManager.getInstance().startPrivateConversation(activity,String.valueOf(masterUid),masterName);
                }else {
                    Qince.openMasterChatActivity(activity, Long.valueOf(masterUid), masterName);
                }
                dialog.dismiss();
            }
        }.unShowDefaultMessage());
    }

    /**
     * 启动大师设置
     */
    public static void startMasterSettingActivity(Context context){
        ActivityRouter.startActivity(context,ActivityRouterConfig.ACTIVITY_MASTER_SETTING,0);
    }

    /**
     * 请测获取问题种类
     */
    public interface MasterQuestionCallback {
        void onResult(List<MasterQuestionType> data);
    }

    /**
     * Adds the four qince activities to the router's table under their ActivityRouterConfig keys,
     * so navigation by those keys can resolve them; call it before such navigation.
     */
    public static void injectRouteInfo(){
        Router.handleRouteTable(new RouteTable() {
            @Override
            public void handle(Map<String, Class<?>> routeMap) {
                routeMap.put(ActivityRouterConfig.ACTIVITY_QINCE_MASTER_CHAT,MasterChatActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_QINCE_ORDERS,MasterMyOrderListActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_QINCE_DETAIL,MyOrderDetailActivity.class);
                routeMap.put(ActivityRouterConfig.ACTIVITY_QINCE_MY_SERVICE,MyMasterChatServiceActivity.class);
            }
        });
    }

}
