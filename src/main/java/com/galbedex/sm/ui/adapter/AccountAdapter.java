/*
 * Shows the user's withdrawal accounts in a RecyclerView, one row per Account, with a masked
 * account number, a default marker and a radio button whose state comes from checkedMap. A long
 * press on a row opens an action dialog built by createActionListener. That dialog either opens
 * AddAccountActivity with the account for editing, or, after a confirmation dialog, sends a delete
 * request through HttpManager and, on success, drops the row and re-keys checkedMap.
 * selectDefaultAccount and setCheckedPosition fill checkedMap from outside, and bindItemView reads
 * it whenever rows are bound.
 */
package com.galbedex.sm.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.Account;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.views.myinfo.AddAccountActivity;

public class AccountAdapter extends BaseRVAdapter{

    /**
     * Used as the context for every dialog and toast, to start the edit screen, and as the context
     * of the delete callback.
     */
    private Activity  activity;
    /**
     * Supplies the user id sent with each delete request.
     */
    private UserSystem userSystem;
    /**
     * Keyed by adapter position, not by account, so it must be re-keyed whenever a row is removed
     * (see the delete handler).
     */
    private ArrayMap<Integer, Boolean> checkedMap = new ArrayMap<>();

    public AccountAdapter(Activity activity,UserSystem userSystem) {
        this.userSystem = userSystem;
        this.activity = activity;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindItemView((SparseArrayViewHolder)holder,position, viewType);
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item,parent,false);
        return new SparseArrayViewHolder(view);
    }

    /**
     * Builds the row from the account's type code: 1 is a bank card, 2 an account that may be an
     * email address, and 3 an account shown without masking; any other code leaves the name and
     * number views as they are.
     */
    protected void bindItemView(SparseArrayViewHolder holder, final int position, int index) {
        final Account account= (Account)getData().get(position);
        if(account!=null){
            RadioButton radioButton= (RadioButton)holder.getView(R.id.account_item_radio);
            // Positions missing from checkedMap are shown as unchecked.
            radioButton.setChecked(checkedMap.get(position)==null?false:checkedMap.get(position));
            ImageView accountImg=(ImageView)holder.getView(R.id.account_img);
            if(account.getAccountType()!=null&&account.getAccountType()==1){
                accountImg.setImageResource(R.drawable.list_icon_unionpay_default);
                holder.setText(R.id.account_name_txt,account.getBankTypeName());
                String number=account.getBanknumber();
                int len=number.length();
                // Masks the six characters that sit just before the last four, e.g.
                // "6222021234567890" (16 chars) takes substring(6,12) = "123456" and shows
                // "622202******7890"; the number must hold at least 10 characters for these
                // indices.
                final String temp=number.substring(len-10,len-4);
                number=number.replace(temp,"******");
                holder.setText(R.id.account_user_txt,account.getName()+"  "+number);
                holder.setText(R.id.account_item_card_txt,account.getAccountTypeName());
            }else if(account.getAccountType()!=null&&account.getAccountType()==2){
                accountImg.setImageResource(R.drawable.list_icon_alipay_default);
                holder.setText(R.id.account_name_txt,account.getAccountTypeName());
                boolean isEmail= SMTextUtils.isEmail(account.getBanknumber());
                if(isEmail){
                    String email=account.getBanknumber();
                    int postition=email.lastIndexOf("@");
                    if(postition>4){
                        String temp=email.substring(postition-4,postition);
                        email=email.replace(temp,"****");
                    }
                    holder.setText(R.id.account_user_txt,"账号为"+email);
                    holder.setText(R.id.account_item_card_txt,"");
                }else{
                    String card=account.getBanknumber();
                    int len=card.length();
                    // Masks four characters and keeps the last three, e.g. "13812345678" (11
                    // chars) replaces substring(4,8) = "2345", giving "1381****678"; values of
                    // seven characters or fewer are shown in full.
                    if(len>7){
                        String temp=card.substring(len-7,len-3);
                        card=card.replace(temp,"****");
                    }
                    holder.setText(R.id.account_user_txt,"账号为"+card);
                    holder.setText(R.id.account_item_card_txt,"");
                }
            }else if(account.getAccountType()!=null&&account.getAccountType()==3){
                accountImg.setImageResource(R.drawable.list_icon_wechatpay_default);
                holder.setText(R.id.account_name_txt,account.getAccountTypeName());
                holder.setText(R.id.account_user_txt,"账号为"+account.getBanknumber()).setText(R.id.account_item_card_txt,"");
            }
            // Exactly 1 marks the default account; any other value hides the marker.
            if(account.getIsdefault()==1){
                holder.getView(R.id.account_default_txt).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.account_default_txt).setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled row always acts on the
            // account it now shows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{"修改帐号", "删除帐号", "取消"},createActionListener(account))
                            .show();
                    // Returning true consumes the long press so no click follows it.
                    return true;
                }
            });

        }
    }

    @NonNull
    private DialogInterface.OnClickListener createActionListener(final Account account) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // The account travels as a Serializable under "edit_data", wrapped in a
                        // Bundle stored as the "sm_bundle" extra; the result comes back to the
                        // activity with request code 0.
                        Intent intent = new Intent(activity, AddAccountActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_data", account);
                        intent.putExtra("sm_bundle", bundle);
                        activity.startActivityForResult(intent,0);
                        break;
                    case 1:
                        new AlertDialog.Builder(activity)
                                .setTitle("删除确认")
                                .setMessage("您确定要删除该提现帐号吗?")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The request carries the current user's id and the
                                        // account's cash-account id; its result is handled in
                                        // onNext below.
                                        HttpManager.getPostModelImpl().deleteCashAccount(userSystem.getUserId(), account.getCashaccountId(),
                                                new ResultUICallback(activity) {
                                                    @Override
                                                    public void onNext(Object object) {
                                                        handleDeleteResult((String) object);
                                                    }

                                                    public void handleDeleteResult(String str) {
                                                        // Passes the result to the base callback before the
                                                        // adapter acts on it.
                                                        super.onNext(str);
                                                        // An empty reply or "0" counts as failure, and the
                                                        // list stays unchanged.
                                                        if (TextUtils.isEmpty(str)||str.equals("0")) {
                                                            Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            // The index is read before removal because the
                                                            // re-keying below needs the removed row's old
                                                            // position.
                                                            int removed = getData().indexOf(account);
                                                            getData().remove(account);
                                                            if (removed >= 0) {
                                                                // Keys below the removed index stay, the removed key
                                                                // is dropped, and higher keys move down by one, e.g.
                                                                // removed = 1 turns {0:false, 1:true, 2:true} into
                                                                // {0:false, 1:true}.
                                                                ArrayMap<Integer, Boolean> shifted = new ArrayMap<>();
                                                                for (int i = 0; i < checkedMap.size(); i++) {
                                                                    int key = checkedMap.keyAt(i);
                                                                    if (key < removed) {
                                                                        shifted.put(key, checkedMap.valueAt(i));
                                                                    } else if (key > removed) {
                                                                        shifted.put(key - 1, checkedMap.valueAt(i));
                                                                    }
                                                                }
                                                                checkedMap = shifted;
                                                            }
                                                            notifyDataSetChanged();
                                                        }
                                                    }
                                                });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                    case 2:dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Checks each row whose account has isdefault == 1 and unchecks all the others; it does not
     * call notifyDataSetChanged itself, so the rows only show the change when they are next bound.
     */
    public void selectDefaultAccount(){
        if(getData()!=null&&getData().size()>0){
            final int len=getData().size();
            for (int i = 0; i < len; i++) {
                Account account=(Account) getData().get(i);
                if(account.getIsdefault()==1){
                    checkedMap.put(i,true);
                }else{
                    checkedMap.put(i,false);
                }
            }
        }
    }

    /**
     * Leaves only checkedPosition checked; a position outside the list unchecks every row. Like
     * selectDefaultAccount, it does not refresh the list.
     */
    public void setCheckedPosition(int checkedPosition){
        if(getData()!=null&&getData().size()>0){
            final int len=getData().size();
            for (int i = 0; i < len; i++) {
                if(checkedPosition==i){
                    checkedMap.put(i,true);
                }else{
                    checkedMap.put(i,false);
                }
            }
        }
    }

}
