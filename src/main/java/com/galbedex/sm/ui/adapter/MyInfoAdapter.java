/*
 * Drives the "me" menu list. Each MyInfoMenuBean supplies its own view type, which picks one of
 * four row layouts, and its mid, which a row click listener maps to a screen, dialog or action.
 * The signed-in user is read once at construction and gates every menu click except settings. Rows
 * of type 4 hold a switch that, for mid 14, turns a floating-ball service on or off and stores the
 * choice in the user settings. Menu 9 needs a presenter set through setMasterTypeLoader before it
 * is tapped.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.fx.FloatingService;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.Qince;
import com.galbedex.net.analyze.SmClickAgent;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.MasterQuestionType;
import com.galbedex.sm.db.entity.MyInfoMenuBean;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.im.RongImManager;
import com.galbedex.sm.module.quesnews.ques.UserQuesActivity;
import com.galbedex.sm.presenter.UserInfoPresenter;
import com.galbedex.sm.ui.views.myinfo.ContactsActivity;
import com.galbedex.sm.ui.views.myinfo.FavoriteActivity;
import com.galbedex.sm.ui.views.myinfo.FollowAndFansActivity;
import com.galbedex.sm.ui.views.myinfo.MyDraftBoxActivity;
import com.galbedex.sm.ui.views.myinfo.MyReplyActivity;
import com.galbedex.sm.ui.views.myinfo.RuckActivity;

import java.util.List;

/**
 * 我的
 */

public class MyInfoAdapter extends BaseRVAdapter {

    /**
     * Read only in the constructor and never refreshed here; when it is null every menu click
     * except settings returns without doing anything.
     */
    private UserSystem userSystem;
    private Activity activity;

    public MyInfoAdapter(Activity activity) {
        this.activity = activity;
        userSystem = UserDataManager.getInstance().getUserSystem();
        unShowFooterView();
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Type 1 is the standard menu row, 3 a divider, and 4 a row with a switch; every other
        // type, including 2, uses the type_2 layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list, parent, false);
        } else if (viewType == 3) {
            view = new ImageView(parent.getContext());
            // The divider has no inflated layout, so its size comes from these params: full width
            // and 7 dp high, filled with the line colour.
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(parent.getContext(), 7)));
            ((ImageView) view).setImageResource(R.color.line_f2);
        } else if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list_type_select, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fragment_me_list_type_2, parent, false);
        }
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindMenuItem((SparseArrayViewHolder) holder, position, viewType);
    }

    protected void bindMenuItem(SparseArrayViewHolder holder, final int position, int viewType) {
        // The bean's item type equals viewType because getRealItemType reads it from the same
        // bean.
        final MyInfoMenuBean menu = (MyInfoMenuBean) getData().get(position);
        if (viewType == 1) {
            TextView txtNum = (TextView) holder.getView(R.id.item_fragment_me_num);
            ((ImageView) holder.getView(R.id.item_fragment_me_icon)).setImageResource(menu.getIconRes());
            holder.setText(R.id.item_fragment_me_title, menu.getTitle()).
                    setText(R.id.item_fragment_me_num, menu.getMessage());

            // A recycled row may still carry a sub icon from another item, so compound drawables
            // are cleared before the choice is made again.
            txtNum.setCompoundDrawables(null, null, null, null);

            // A subIconRes of 0 gives a row with a numeric badge, shown only when redCorner is
            // positive. Any other value hides the badge and puts a left drawable on the number
            // text, chosen by title: the commission title gets its own icon, and every other title
            // gets the contact icon.
            if (menu.getSubIconRes() == 0) {
                TextView txtRedCorner = (TextView) holder.getView(R.id.item_fragment_me_red_corner);
                txtRedCorner.setVisibility(menu.getRedCorner() > 0 ? View.VISIBLE : View.GONE);
                txtRedCorner.setText(menu.getRedCorner() + "");
            } else {
                holder.getView(R.id.item_fragment_me_red_corner).setVisibility(View.GONE);
                if (menu.getTitle().equals("代理赚佣金")) {
                    Drawable drawable = ScreenUtils.getDrawable(activity, R.drawable.icon_zhengqian_sub);
                    // setCompoundDrawables draws nothing without bounds, so the drawable is sized
                    // to its intrinsic width and height first.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    txtNum.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ScreenUtils.getDrawable(activity, R.drawable.icon_myinfo_contact_sub);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    txtNum.setCompoundDrawables(drawable, null, null, null);
                }
            }
        } else if (viewType == 2) {
            ((ImageView) holder.getView(R.id.item_fragment_me_icon)).setImageResource(menu.getIconRes());
            holder.setText(R.id.item_fragment_me_num, menu.getMessage());
        } else if (viewType == 4) {
            holder.setText(R.id.item_fragment_me_title, menu.getTitle());
            final SwitchCompat switchView = (SwitchCompat) holder.getView(R.id.item_fragment_me_select);
            // The initial state comes from the stored setting, not from whether the service is
            // running.
            switchView.setChecked(UserDataManager.getInstance().getUserSetting().isFloat());
            // As a click listener it is not fired by the setChecked calls made during binding. By
            // the time onClick runs the switch has already toggled, so isChecked gives the new
            // state.
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only mid 14 is handled; a switch on any other row toggles without touching
                    // settings.
                    if (menu.getMid() == 14) {
                        if (switchView.isChecked()) {
                            UserDataManager.getInstance().getUserSetting().setIsFloat(true);
                            // Turning on resets the show location to 0 before it is passed to the
                            // service.
                            UserDataManager.getInstance().getUserSetting().setWhere2ShowFloatView(0);
                            FloatJson json = UserDataManager.getInstance().getFloatJson();
                            // Without float data nothing is started; the setting and the switch
                            // are set back to off and a toast is shown.
                            if (json != null) {
                                UserDataManager.getInstance().getUserSetting().setIsFloat(true);
                                Intent service = new Intent(activity, FloatingService.class);
                                service.putExtra(FloatingService.URL, json.getGodurl());
                                service.putExtra(FloatingService.IMG, json.getGodLocalImage());
                                service.putExtra(FloatingService.WHERE_2_SHOW, UserDataManager.getInstance().getUserSetting().getWhere2ShowFloatView());
                                // Once the service is started, a dialog appears. Its positive
                                // button opens the float settings screen, and its negative button
                                // just closes it.
                                activity.startService(service);
                                new SmDefaultDialog.Builder(activity)
                                        .setMessage("悬浮球功能已开启，是否进入更多悬浮球设置?")
                                        .setPositiveButton("前往", new SmDefaultDialog.OnClickListener() {
                                            @Override
                                            public void onClick(Dialog dialog, int which) {
                                                dialog.dismiss();
                                                ActivityRouter.startActivity(activity, ActivityRouterConfig.ACTIVITY_SETTING_FLOAT, 0);
                                            }
                                        })
                                        .setNegativeButton("取消", null)
                                        .show();
                            } else {
                                Toast.makeText(activity, "数据获取失败,未能打开悬浮窗", Toast.LENGTH_SHORT).show();
                                UserDataManager.getInstance().getUserSetting().setIsFloat(false);
                                switchView.setChecked(false);
                            }
                        } else {
                            // Turning off stops the service and stores false; setChecked(false)
                            // matches the state the click already produced.
                            Intent service = new Intent(activity, FloatingService.class);
                            activity.stopService(service);
                            switchView.setChecked(false);
                            UserDataManager.getInstance().getUserSetting().setIsFloat(false);
                        }
                    }
                }
            });
        } else {
            // 分隔行不需要点击和底部分割线
            return;
        }

        // The listener captures the menu id, not the position, so a tap is routed by menu whatever
        // row it sits in.
        holder.itemView.
                setOnClickListener(new MenuClickListener(menu.getMid()));


        // The bottom line is hidden on the last row and on a row just before a divider, so no line
        // is drawn above a divider. Because of ||, the next-item lookup runs only when position is
        // not getItemCount() - 1.
        if (position == getItemCount() - 1 || ((MyInfoMenuBean) getData().get(position + 1)).getItemType() == 3) {
            holder.getView(R.id.item_fragment_me_bottom_line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.item_fragment_me_bottom_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be set before menu 9 is tapped, because that click calls loadMasterQuestionTypes on
     * this field.
     */
    public void setMasterTypeLoader(UserInfoPresenter masterTypeLoader) {
        this.masterTypeLoader = masterTypeLoader;
    }

    private UserInfoPresenter masterTypeLoader;

    @Override
    public int getRealItemType(int position) {
        return ((MyInfoMenuBean) getData().get(position)).getItemType();
    }

    private class MenuClickListener implements View.OnClickListener {

        private int menuId;

        public MenuClickListener(int menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onClick(View v) {
            // With no user, only menu 7 (settings) gets past this check; every other id returns
            // before logging, so the cases below can call userSystem methods.
            if (userSystem == null && menuId != 7) {
                return;
            }
            if (activity != null) {
                // Each allowed tap is logged under an event name built from the menu id, e.g.
                // main_myinfo_5 for id 5.
                SmClickAgent.onEvent(activity, "main_myinfo_" + menuId);
            }
            // Some cases launch directly; others only build an Intent, which is started once after
            // the switch. Ids without a case, such as 14 whose row holds the switch, only log the
            // event.
            Intent intent = null;
            switch (menuId) {
                case 0://问卜券
                    Intent ruckIntent = new Intent(activity, RuckActivity.class);
                    activity.startActivity(ruckIntent);
                    break;

                case 1://个人信息
                    ActivityRouter.startUserInfoActivity(activity,userSystem.getUserId());
                    break;
                case 2://我的提问
                    intent = new Intent(activity, UserQuesActivity.class);
                    Bundle bundle1 = new Bundle();
                    // The questions and replies screens both receive the user in a Bundle under
                    // "UserSystem", wrapped in the extra "sm_bundle".
                    bundle1.putSerializable("UserSystem", userSystem);
                    intent.putExtra("sm_bundle", bundle1);
                    break;
                case 3://我的回复
                    intent = new Intent(activity, MyReplyActivity.class);
                    Bundle bundle2 = new Bundle();
                    bundle2.putSerializable("UserSystem", userSystem);
                    intent.putExtra("sm_bundle", bundle2);
                    break;
                case 4://草稿箱
                    intent = new Intent(activity, MyDraftBoxActivity.class);
                    break;
                case 5://我的收藏
                    intent = new Intent(activity, FavoriteActivity.class);
                    break;
                case 6://大师智聊设置
                    Qince.startMasterSettingActivity(activity);
                    break;
                case 7:
                    //设置
                    ActivityRouter.startActivity(activity, ActivityRouterConfig.ACTIVITY_SETTING, 0);
                    break;
                case 8://会话列表
                    RongImManager.getInstance().openConversationList(activity, 0, false);
                    break;
                case 9://我的订单
                    // The order list opens only after the question types load through the
                    // callback; a null result shows a retry toast instead.
                    masterTypeLoader.loadMasterQuestionTypes(new Qince.MasterQuestionCallback() {
                        @Override
                        public void onResult(List<MasterQuestionType> masterQuestionTypes) {
                            if (masterQuestionTypes == null) {
                                SmToast.showToast(activity, "请稍后重试");
                            } else {
                                Qince.openMasterMyOrderListActivity(activity, masterQuestionTypes, -1);
                            }
                        }
                    });
                    break;
                case 10://粉丝、关注
                    intent = new Intent(activity, FollowAndFansActivity.class);
                    break;
                case 11://呼叫客服
                    // Choice 0 goes to QQ support; any other index opens an in-app private
                    // conversation with a fixed support id.
                    new AlertDialog.Builder(activity)
                            .setTitle("呼叫客服")
                            .setItems(new String[]{"转往QQ客服", "应用内客服"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 0) {
                                        ActivityRouter.openQQCustom(activity);
                                    } else {
                                        RongImManager.getInstance().startPrivateConversation(activity, "542938", "客服");
                                    }
                                }
                            })
                            .show();
                    break;
                case 12://联系人
                    intent = new Intent(activity, ContactsActivity.class);
                    break;
                case 13://赚佣金
                    ActivityRouter.startActivity(activity, ActivityRouterConfig.ACTIVITY_ME_EARN_MONEY, 0);
                    break;
                case 15://我的服务
                    Qince.openMyServiceActivity(activity);
                    break;
                case 16:
                    // The user id is appended to the route as a user_id query parameter.
                    ActivityRouter.startActivity(activity, ActivityRouterConfig.ACTIVITY_USER_LIVE_INFO+"?user_id="+userSystem.getUserId(), 0);
                    break;
                case 17:
                    ActivityRouter.startActivity(activity, ActivityRouterConfig.ACTIVITY_SESSION_MY, 0);
                    break;
            }
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }
}
