/*
 * Lets the user pick a question category from a three-column grid before writing a question. The
 * categories arrive asynchronously from UserDataManager.getAskTypeJsons and are appended to the
 * adapter on success. Tapping a cell sends a logged-out user to login; otherwise it records an
 * analytics event, opens QuesAskActivity with the chosen MainAskTypeJson under "ask_type" inside
 * the "sm_bundle" bundle, and finishes this screen. The cancel icon goes through onBackPressed, so
 * both ways out use the same fade animation.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.MainAskTypeJson;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QuesAskTypeSelectActivity extends BaseActivity{

    ImageView dialogQuesAskCancel;
    RecyclerView dialogQuesAskTypeRv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ask_select_type;
    }

    @Override
    protected void initViewsAndEvents() {
        setStatusBar(true,true);
        dialogQuesAskCancel = (ImageView) findViewById(R.id.dialog_ques_ask_cancel);
        dialogQuesAskTypeRv = (RecyclerView) findViewById(R.id.dialog_ques_ask_type_rv);
        dialogQuesAskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Declared final so the anonymous load callback below can append to it.
        final AskTypeAdapter mAdapter = new AskTypeAdapter(this);
        dialogQuesAskTypeRv.setHasFixedSize(true);
        dialogQuesAskTypeRv.setLayoutManager(new GridLayoutManager(this, 3));
        dialogQuesAskTypeRv.setAdapter(mAdapter);

        // onFailed is empty, so when the load fails the grid stays blank and no message is shown.
        UserDataManager.getInstance().getAskTypeJsons(new UserDataManager.OnFromFileCallback<List<MainAskTypeJson>>() {
            @Override
            public void onSuccess(List<MainAskTypeJson> data) {
                mAdapter.addDataList(data);
            }

            @Override
            public void onFailed(Throwable e) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after super.onBackPressed so the fade pair replaces the default transition
        // as this activity closes.
        overridePendingTransition(R.anim.ask_fade_in,R.anim.ask_fade_out);
    }

    /**
     * An inner class, not static, so its click handler can call startActivity and finish on the
     * enclosing activity.
     */
    class AskTypeAdapter extends BaseRVAdapter<MainAskTypeJson>{

        Activity activity;

        public AskTypeAdapter(Activity activity){
            this.activity = activity;
            // The categories come in a single callback with no paging, so the footer row is turned
            // off.
            unShowFooterView();
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_ask_select_type_item, parent, false);
            return new SparseArrayViewHolder(itemView);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int realSize) {
            // The position indexes getData directly, which is consistent with the footer being
            // off.
            final MainAskTypeJson data = getData().get(position);
            ImageView ivType = holder.getView(R.id.select_type_item_iv);
            TextView tvTitle = holder.getView(R.id.select_type_item_tv);
            tvTitle.setText(data.getSmaskquestiontypename());

            // Shows icon_default_vertical as the placeholder until the category image loads, or if
            // it fails to load.
            ImageLoader.getInstance().load(activity, data.getBimg(), R.drawable.icon_default_vertical, ivType);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login check runs at tap time. Without a user, login opens and this
                    // picker stays open, so the user can return and choose again.
                    if (getLoginUser() == null) {
                        ActivityRouter.goToLoginActivity(activity);
                        return;
                    }
                    MobclickAgent.onEvent(activity.getApplicationContext(), "ask_first_from_select_type");
                    Intent intent = new Intent(activity, QuesAskActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ask_type", data);
                    intent.putExtra("sm_bundle", bundle);
                    startActivity(intent);
                    // Finishing after starting the ask screen takes the picker off the back stack,
                    // so Back from QuesAskActivity does not return here.
                    finish();
                }
            });
        }
    }
}
