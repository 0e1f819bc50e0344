/*
 * Binds phone contacts into rows that each have a gold-gift button and an "邀请合盘" button, and
 * handles taps on both. A tap first checks that the number is an 11-digit string. The gift button
 * then posts an invite through HttpManager, shows a success toast, sets the contact's kind to 1
 * and rebinds the row so it shows as done. The other button opens horoscope editing when no
 * SmUserData is held; otherwise it fetches share text via QuesNewsRouter and opens an SMS editor
 * with that text. How a row looks depends on the contact's status and kind fields.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.comment.util.ScreenUtils;
import com.galbedex.comment.view.SmToast;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.ReturnJson;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.QuesNewsRouter;

/**
 * 通讯录列表adapter
 */

public class ContactsAdapter extends BaseRVAdapter {
    /**
     * Current user. Its id goes into both the invite and the share requests, and its head URL into
     * the share request.
     */
    private UserSystem user;
    private Context context;
    private Drawable inviteIcon;
    /**
     * Profile used to build the share request. When it is null, the second button opens horoscope
     * editing instead.
     */
    private SmUserData userData;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemViewType) {
        bindContact((SparseArrayViewHolder) holder, position,itemViewType);
    }
    public ContactsAdapter(Context context, UserSystem user,SmUserData userData) {
        this.user = user;
        this.context = context;
        this.userData = userData;
        // Bounds are set once here because setCompoundDrawables draws with the drawable's own
        // bounds, which are empty until set. The same instance is reused for every status-1 row.
        inviteIcon = ScreenUtils.getDrawable(context, R.drawable.icon_myinfo_contact_tip);
        inviteIcon.setBounds(0, 0, inviteIcon.getIntrinsicWidth(), inviteIcon.getIntrinsicHeight());
    }

    /**
     * Requests share content for this contact, built from the user's profile, then opens the SMS
     * editor addressed to the contact's number with the returned text.
     */
    private void sendGift(SmUserData userData,final ContactsInfo contact) {
        QuesNewsRouter.getService()
                .getShareInfo(user.getUserId(),0,userData.getUsername(),userData.getBirthday1(),userData.getBirthday2(),
                        userData.getSex(), HttpStringUtil.getImageRealUrl(user.getUserHeadUrl()),
                        contact.getName(),contact.getNumber(),
                        new ResultUICallback(context, true, false) {
                            @Override
                            public void onNext(Object result) {
                                showShareResult((SmShare) result);
                            }

                            public void showShareResult(SmShare result) {
                                super.onNext(result);
                                // Starts no activity if the adapter holds no context by the time
                                // the response arrives.
                                if (ContactsAdapter.this.context != null){

                                    ActivityRouter.startSMSEditActivity(ContactsAdapter.this.context,contact.getNumber(),result.getContent());
                                }
                            }
                        });
    }

    protected void bindContact(SparseArrayViewHolder holder, int position, int viewType){
        // Falls back to the row's context when the adapter was built with a null one.
        if (context == null){
            context = holder.itemView.getContext();
        }
        final ContactsInfo contact = (ContactsInfo) getData().get(position);
        // First character of the name, used for the index label. An empty or null name gives '\0'
        // instead of failing on charAt.
        char firstTxt = !TextUtils.isEmpty(contact.getName())?contact.getName().charAt(0):'\0';
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only numbers of exactly 11 characters, all digits, are acted on. A 10-digit
                // number, or one containing spaces or a plus sign, falls through to the notice
                // dialog.
                if (!TextUtils.isEmpty(contact.getNumber())
                        && contact.getNumber().length() == 11 && TextUtils.isDigitsOnly(contact.getNumber())
                        ) {
                    // Both buttons share this listener, so the id of the clicked view decides
                    // which action runs.
                    if (v.getId() == R.id.contacts_list_item_btn) {
                        // The progress dialog stays up until the request completes or fails.
                        final Dialog dialog = new SmProgressDialog.Builder(context)
                                .show();
                        HttpManager.getPostModelImpl().inviteContactFriend(
                                user.getUserId(), contact.getNumber().trim(), contact.getName(),
                                new ResultUICallback(context) {
                                    @Override
                                    public void onNext(Object result) {
                                        handleInviteResult((ReturnJson) result);
                                    }

                                    public void handleInviteResult(ReturnJson result) {
                                        super.onNext(result);
                                        SmToast.showToast(ContactsAdapter.this.context, result.getContent(), R.drawable.icon_contact_succes);
                                        // Setting kind to 1 and notifying this position rebinds
                                        // the row with the disabled button and the done text.
                                        contact.setKind(1);
                                        ContactsAdapter.this.notifyItemChanged(position);
                                    }

                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        dialog.dismiss();
                                    }
                                }
                        );

                    } else {
                        // Without profile data there is nothing to build the share request from.
                        if (userData == null){
                            ActivityRouter.startActivity(context, ActivityRouterConfig.ACTIVITY_QNT_HOROSCOPE_EDIT,0);
                            return;
                        }
                        sendGift(userData,contact);
                    }
                } else {
                    new SmDefaultDialog.Builder(context)
                            .setMessage("该通讯录好友不是手机号码。")
                            .setNegativeButton("知道了", null)
                            .showPositiveButton(false)
                            .show();
                }

            }
        };
        holder.setText(R.id.contacts_list_search_first,firstTxt+"");
        TextView inviteBtn = (TextView) holder.getView(R.id.contacts_list_item_btn);
        final TextView nameText = (TextView) holder.getView(R.id.contacts_list_search_name);
        holder.setText(R.id.contacts_list_search_phone, contact.getContent());
        // Status-1 rows show the contact's zm name with the invite icon and put the phone-book
        // name on the second line. Other rows show the phone-book name and clear the icon, which
        // may be left over from a recycled status-1 row.
        if (contact.getStatus() == 1) {
            holder.setText( R.id.contacts_list_search_phone,"手机通讯录：" + contact.getName());
            nameText.setText(contact.getZmName());
            nameText.setCompoundDrawables(inviteIcon,null,null,null);
            if (contact.getKind() == 1) {// 1为已经赠送
                inviteBtn.setText("已送金币");
                inviteBtn.setTextColor(ScreenUtils.getColorFromRes(context, R.color.text_99));
                inviteBtn.setBackgroundResource(R.drawable.button_round_stroke_gray);
                // No listener is attached here. Because the button is disabled, a listener left
                // from a recycled row does not fire.
                inviteBtn.setEnabled(false);
            } else {// 未赠送

                inviteBtn.setEnabled(true);
                inviteBtn.setText("送金币");
                inviteBtn.setTextColor(ScreenUtils.getColorFromRes(context,R.color.color_ffa403));
                inviteBtn.setBackgroundResource(R.drawable.button_round_stroke_yellow);
                inviteBtn.setOnClickListener(onClickListener);
            }
        } else {
            nameText.setCompoundDrawables(null,null,null,null);
            holder.setText( R.id.contacts_list_search_name,contact.getName());
            if (contact.getKind() == 1) {
                inviteBtn.setText("今日已邀请");
                inviteBtn.setTextColor(ScreenUtils.getColorFromRes(context, R.color.text_99));
                inviteBtn.setBackgroundResource(R.drawable.button_round_stroke_gray);
                inviteBtn.setEnabled(false);
            } else {
                inviteBtn.setText("赠送金币");
                inviteBtn.setTextColor(ScreenUtils.getColorFromRes(context,R.color.text_red));
                inviteBtn.setBackgroundResource(R.drawable.button_round_stroke_red);
                inviteBtn.setEnabled(true);
                inviteBtn.setOnClickListener(onClickListener);
            }
        }
        // The second button is enabled and wired to the shared listener whatever the contact's
        // status or kind.
        TextView inviteAstrologer = (TextView) holder.getView(R.id.contacts_list_item_invite_btn);
        inviteAstrologer.setOnClickListener(onClickListener);
        inviteAstrologer.setTextColor(ScreenUtils.getColorFromRes(context, R.color.text_red));
        inviteAstrologer.setText("邀请合盘");
        inviteAstrologer.setBackgroundResource(R.drawable.button_round_stroke_red);
        inviteAstrologer.setEnabled(true);
    }

    @Override
    protected int getItemLayoutIds(int viewType) {
        return R.layout.activity_contacts_list_item_content;
    }
}
