/*
 * Lists the device contacts for one selected user record (SmUserData), shows sticky group headers,
 * and opens a search screen over the same contacts. The record comes from a parcelable in the
 * "sm_bundle" bundle, or else from the JSON string the router injects into mUserDataStr. Without a
 * record, or without a logged-in user, the screen stops early. Once READ_CONTACTS is granted it
 * calls refreshData. loadData, when asked for the first page, has ContactsPresenter load contacts
 * for the login user and the record's phone. The presenter returns them through
 * onContactsDataResult, which builds or resets the adapter and sticky decoration through
 * adapterListener and then adds the data.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.galbedex.base.util.annotation.Presenter;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseListActivity;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.StickyLayoutItemDecoration;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.comment.util.PermissionUtil;
import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.ContactsPresenter;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.ui.adapter.ContactsAdapter;
import com.galbedex.sm.ui.contract.ContactsView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

@Presenter(ContactsPresenter.class)
public class ContactsActivity extends BaseListActivity<ContactsPresenter> implements ContactsView {

    private RecyclerView listRv;

    private ContactsAdapter mDataAdapter;
    private StickyLayoutItemDecoration sortItemDecoration;

    /**
     * Filled by the generated param injector from the "horoscope_data" string extra. It is
     * package-visible so that class, in the same package, can assign it directly.
     */
    @InjectParam(key = "horoscope_data")
    String mUserDataStr;
    private SmUserData mUserData;

    @Override
    protected void initViewsAndEvents() {
        // Must run before mUserDataStr is read below.
        Router.injectParams(this);
        setPtrFrameLayout((PtrFrameLayout) findViewById(R.id.contacts_ptr));
        listRv = (RecyclerView) findViewById(R.id.contacts_rv);
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setToolBarTitle("邀请好友");

        // A parcelable record in the bundle wins; the JSON string is parsed only when no
        // parcelable is found.
        Bundle bundle = getIntent().getBundleExtra("sm_bundle");
        if(bundle != null) {
            mUserData = bundle.getParcelable("horoscope_data");
        }
        if(mUserData == null && !TextUtils.isEmpty(mUserDataStr)) {
            mUserData = GsonSingleton.getInstance().fromJson(mUserDataStr, SmUserData.class);
        }
        // Without a record the screen shows a failure state and skips the login check, the
        // permission request and the search setup.
        if(mUserData == null) {
            getLoadingViewManager().showFailed("您未选择档案");

            return;
        }

        if(getLoginUser() == null) {
            ActivityRouter.goToLoginActivity(this);
            finish();
            return;
        }

        //权限申请
        PermissionUtil.checkAndRequestPermissions(this, new PermissionUtil.SimpleOnPermissionRequestCallback() {
            // Contacts load only after READ_CONTACTS is granted; a refusal shows a failure message
            // instead.
            @Override
            public void onSuccess() {
                refreshData();
            }

            @Override
            public void onFailed() {
                getLoadingViewManager().showFailed("未获得读取联系人权限，请在权限管理中进行设置");
            }
        }, Manifest.permission.READ_CONTACTS);

        findViewById(R.id.contacts_list_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens only once the presenter holds a contacts list, which is passed on
                // together with the record.
                if(getPresenter().getContacts() == null) {
                    return;
                }
                Intent intent = new Intent(ContactsActivity.this, ContactsSearchActivity.class);
                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) getPresenter().getContacts());
                intent.putExtra("horoscope_data", mUserData);
                startActivity(intent);
                overridePendingTransition(R.anim.ask_fade_in, R.anim.ask_fade_out);
            }
        });
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return listRv;
    }

    @Override
    protected void loadData(int page) {
        if(mUserData == null) {
            getLoadingViewManager().showFailed("您未选择档案");

            return;
        }

        // Only the first page starts a load; any later page is reported complete with true at
        // once.
        boolean isInit = page == getDefaultPageOne();
        if(isInit) {
            // The record's phone is sent as a number only when it is non-empty and all digits, so
            // "12345" gives 12345; otherwise 0 is sent.
            long smUserPhone = 0;
            if(!TextUtils.isEmpty(mUserData.getPhone()) && TextUtils.isDigitsOnly(mUserData.getPhone())) {
                smUserPhone = Long.parseLong(mUserData.getPhone());
            }
            getPresenter().loadContacts(ContactsActivity.this, getLoginUser().getUserId(), smUserPhone);
        } else {
            onLoadDataCompleted(true);
        }
    }

    @Override
    public void onContactsDataResult(List<ContactsInfo> data) {
        // The adapter is built or cleared before the new data is added, so a repeated result
        // replaces the shown list instead of appending to it.
        initRecyclerViewOrListView(adapterListener);

        mDataAdapter.addDataList(data);
    }

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {

        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            // An empty result shows the no-contacts message but still returns an adapter.
            if(getPresenter().getContacts() == null || getPresenter().getContacts().isEmpty() || getPresenter().getGroupedContacts() == null) {
                getLoadingViewManager().showFailed("没有联系人");
            }

            // The adapter and the sticky decoration are created only on the first call; later
            // calls clear the existing adapter instead.
            if (mDataAdapter == null) {
                mDataAdapter = new ContactsAdapter(ContactsActivity.this, getLoginUser(), mUserData);
                if(sortItemDecoration == null) {
                    sortItemDecoration = new StickyLayoutItemDecoration(new StickyLayoutItemDecoration.OnItemDecorationListener<MyViewHolder>() {
                        private Context mContext;
                        @Override
                        public MyViewHolder onCreateStickLayoutView(ViewGroup parent, int viewType) {
                            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_contacts_list_item_tip, parent, false);
                            return new MyViewHolder(v);
                        }

                        @Override
                        public void onBindDecorationView(MyViewHolder holder, int position) {
                            if(mContext == null) {
                                mContext = holder.itemView.getContext();
                            }
                            holder.setSticky(true);
                            // The header text is the sort key of the contact at that position.
                            holder.tv.setText("" + ((ContactsInfo) mDataAdapter.getData().get(position)).getSortKey());
                        }

                        @Override
                        public boolean isDecorationItem(int itemPosition) {
                            // A header is drawn only above a contact that is first in its group.
                            return ((ContactsInfo) mDataAdapter.getData().get(itemPosition)).isInGroupFirst();
                        }
                    });
                    listRv.addItemDecoration(sortItemDecoration);
                }
            } else {
                mDataAdapter.clearData();
            }
            // Refreshes the decoration and hides the list footer for the reloaded data.
            sortItemDecoration.notifyDataSetChanged();
            mDataAdapter.unShowFooterView();

            return mDataAdapter;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_contacts;
    }

    /**
     * Holder for the sticky header view, exposing its tip TextView for the sort key.
     */
    class MyViewHolder extends StickyLayoutItemDecoration.ViewHolder {
        TextView tv;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.contacts_list_search_tip);
        }
    }
}
