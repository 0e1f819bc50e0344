/*
 * Shows a user's test users as a RecyclerView list in which exactly one row counts as selected,
 * and that row's text view is disabled. Tapping a row moves the selection. Long-pressing a row
 * offers deletion; after confirmation the server delete runs behind a progress dialog. When
 * DeleteUserCallback sees a "1" response, it also deletes the local database row through the
 * session and then removes the list item. It then reports the resulting selection to the listener.
 * The session opened in the constructor stays open until release() is called.
 */
package com.galbedex.sm.module.quesnews.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.OkHttpUICallBack;
import com.galbedex.base.views.widget.dialog.SmDefaultDialog;
import com.galbedex.base.views.widget.dialog.SmProgressDialog;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.TestUser;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.ques.R;

import java.io.IOException;
import java.sql.SQLException;

import okhttp3.Call;

/**
 * 被测对象选择
 */

public class BeTestedUserAdapter extends BaseRVAdapter<TestUser> {
    /**
     * Supplies the user id sent with each delete request; the confirm handler dereferences it, so
     * it must be non-null by the time a delete is confirmed.
     */
    private UserSystem userSystem;

    private OnNowSelectedListener listener;
    /**
     * Index into getData() of the selected row; it starts at 0, so the first row is selected
     * before any tap.
     */
    private int selectedPosition = 0;

    /**
     * Written by showDeleteConfirm and dismissed by DeleteUserCallback; a second delete started
     * before the first finishes overwrites this single reference.
     */
    private SmProgressDialog progressDialog;
    /**
     * Stays null if opening the database throws in the constructor, and becomes null again after
     * release(); every use checks for null first.
     */
    private DBCommonSession<TestUser> session;
    private Context context;

    public BeTestedUserAdapter(Context context, UserSystem userSystem) {
        this.context = context;
        this.userSystem = userSystem;
        unShowFooterView();

        try {
            // On SQLException the session stays null, so later deletions only call the server and
            // remove the list row.
            session = new DBCommonSession<>(context, TestUser.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, int index) {
                selectedPosition = index;
                // Rebinds every row because both the previously selected row and the new one
                // change their enabled state.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_ques_ask_be_tested_user, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position, int viewType) {
        bindTestUserView((SparseArrayViewHolder) vh, position, viewType);
    }

    protected void bindTestUserView(SparseArrayViewHolder vh, int position, int viewType) {
        TextView textView = (TextView) vh.getView(R.id.tv_user);
        final TestUser testUser = (TestUser) getData().get(position);
        // A null entry returns before any text or long-click listener is set for that row.
        if (testUser == null){
            return;
        }
        // Fills the string resource's placeholders in order with name, sex label, birthplace and
        // birth time; sex "1" picks the first label and any other value, null included, picks the
        // second.
        textView.setText(String.format(context.getResources().getString(R.string.be_tested_user_item),
                testUser.getRealname(),
                "1".equals(testUser.getSex())?"男":"女",
                testUser.getBirthaddress(),
                testUser.getBirthtime()
        ));
        // disabled when the user is selected(被选中的用户不能操作)
        if (position == selectedPosition) {
            textView.setEnabled(false);
        } else {
            textView.setEnabled(true);
        }

        // The listener is re-created on every bind so that it captures this row's testUser and
        // position.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The menu has a single item, so any selection leads to the
                                // confirmation dialog.
                                showDeleteConfirm(testUser,position);
                            }
                        }).show();
                return true;
            }
        });

    }

    /**
     * Asks for confirmation first; only the positive button starts the network request.
     */
    private void showDeleteConfirm(final TestUser testUser,final int position) {
        new SmDefaultDialog.Builder(context)
                .setMessage("确定要删除该被测对象吗?")
                .setPositiveButton("删除", new SmDefaultDialog.OnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, int which) {
                        dialog.dismiss();
                        Long testUserId = testUser.getTestuserid();
                        // The dialog is shown before the request and is dismissed in
                        // DeleteUserCallback._onFinished.
                        progressDialog = new SmProgressDialog.Builder(context).setMessage("请稍等...").show();
                        HttpManager.getTestUserManager().deleteTestUser(context, userSystem.getUserId(),testUserId,new DeleteUserCallback(testUser,position));
                    }
                }).show();
    }

    /**
     * Removes a row and repairs the selection. Example: with 3 rows and row 2 selected, removing
     * row 0 leaves selection 2, which is not below the new size 2, so it resets to 0. Removing the
     * selected row also resets to 0. With row 1 selected, removing row 0 keeps index 1, which now
     * points at the former row 2.
     */
    private void removeItem(int position) {
        getData().remove(position);
        if (selectedPosition == position) {
            setSelectedPosition(0);
        } else if (selectedPosition >= getData().size()) {
            setSelectedPosition(0);
        }
        notifyDataSetChanged();
        // The listener hears the selection after every removal, even when the index did not
        // change.
        if (listener != null) {
            listener.onNowSelected(selectedPosition);
        }
    }

    /**
     * After the first call the session is null, so repeated calls do nothing, and later deletions
     * skip the database step.
     */
    public void release() {
        if (session != null && !session.isRelease()) {
            session.releaseHelper();
            session = null;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(OnNowSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnNowSelectedListener {
        void onNowSelected(int position);
    }

    /**
     * Stores the response body in _onResponse and decides the outcome in _onFinished. Only the
     * exact string "1" counts as success; if no response arrives, the field stays null and the
     * failure toast is shown.
     */
    private class DeleteUserCallback extends OkHttpUICallBack {
        private TestUser testUser;
        private int position;
        private String response;

        @Override
        public void _onResponse(Call call, Object response) throws IOException {
            // The body is cast to String, so a non-String response object would throw
            // ClassCastException here.
            setResponse(call,(String)response);
        }


        private DeleteUserCallback(TestUser testUser, int position){
            this.testUser = testUser;
            this.position = position;
        }

        public void setResponse(Call call, String response) throws IOException {
            this.response = response;
        }

        @Override
        public void _onFinished() {
            super._onFinished();
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            if("1".equals(response)){
                Toast.makeText(context,"被测对象删除成功",Toast.LENGTH_SHORT).show();
                try {
                    if(session != null && !session.isRelease()){
                        // Deletes rows whose "testuserid" column matches the id as a decimal
                        // string; this runs before the list row is removed.
                        session.delete("testuserid",testUser.getTestuserid()+"");
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                removeItem(position);
            }else{
                Toast.makeText(context,"被测对象删除失败,请重试",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
