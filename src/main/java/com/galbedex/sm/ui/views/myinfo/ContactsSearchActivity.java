/*
 * Lets the user filter a contact list, passed in through the intent, by typing in a search box.
 * Each text change after the initial value calls startSearch, which disposes any pending
 * background job and starts a new one that runs queryWithStr over mOriginalData. The result goes
 * to initResultRv, which builds a ContactsAdapter once, then replaces its rows or shows a footer
 * message when nothing matches. The user data handed to the adapter comes from a parcelable extra,
 * or failing that from the injected JSON string.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.galbedex.base.util.ChineseToEnglish;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.impl.RxAsyncHandler;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.SmUserData;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.ui.adapter.ContactsAdapter;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactsSearchActivity extends BaseActivity {
    private RecyclerView resultRv;
    /**
     * Full contact list from the "data" extra; each search builds a new filtered list from it and
     * leaves it unchanged.
     */
    List<ContactsInfo> mOriginalData;
    /**
     * Current background search, kept so the next keystroke can dispose it before starting
     * another.
     */
    RxAsyncHandler<List<ContactsInfo>> rxAsyncHandler;
    /**
     * Filled by Router.injectParams from the same "horoscope_data" key and used only as a JSON
     * fallback when no parcelable is found.
     */
    @InjectParam(key = "horoscope_data")
    String mUserDataStr;
    private SmUserData mUserData;
    private ContactsAdapter dataAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_contacts_search;
    }

    @Override
    protected void initViewsAndEvents() {
        // Must run before the fallback check below, because that check reads mUserDataStr.
        Router.injectParams(this);
        setToolBarBack(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setToolBarTitle("通讯录搜索");

        // The parcelable form is tried first; the JSON string is parsed only when this yields
        // null.
        mUserData = getIntent().getParcelableExtra("horoscope_data");
        if(mUserData == null && !TextUtils.isEmpty(mUserDataStr)) {
            mUserData = GsonSingleton.getInstance().fromJson(mUserDataStr, SmUserData.class);
        }

        resultRv = findViewById(R.id.contacts_info_rv);
        mOriginalData = getIntent().getParcelableArrayListExtra("data");
        EditText editText = findViewById(R.id.contacts_list_search_et);
        // skipInitialValue avoids a search for the text present at subscription; clearing the box
        // later still searches, gets an empty list and so shows the footer message.
        RxTextView.afterTextChangeEvents(editText).skipInitialValue()
                .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                    @Override
                    public void accept(TextViewAfterTextChangeEvent metcharge) throws Exception {
                        if (metcharge != null && metcharge.editable() != null) {
                            String key = metcharge.editable().toString();
                            startSearch(key);
                        }

                    }
                });

    }

    private void startSearch(final String key) {
        // The result list becomes visible on the first search and stays visible.
        resultRv.setVisibility(View.VISIBLE);

        if (rxAsyncHandler != null) {
            rxAsyncHandler.dispose();
        }
        rxAsyncHandler = new RxAsyncHandler<List<ContactsInfo>>() {
            @Override
            public List<ContactsInfo> doSomethingBackground() {
                return queryWithStr(key, mOriginalData);
            }

            @Override
            public void onNext(List<ContactsInfo> list) {
                initResultRv(list);
            }
        };
        rxAsyncHandler.execute();
    }
    /**
     * Creates the layout manager and adapter only on the first result, then clears the old rows
     * each time, so results never pile up across searches.
     */
    private void initResultRv(List<ContactsInfo> list) {
        if (dataAdapter == null) {
            resultRv.setLayoutManager(new LinearLayoutManager(this));
            dataAdapter = new ContactsAdapter(this, getLoginUser(), mUserData);
            resultRv.setAdapter(dataAdapter);
        }
        dataAdapter.clearData();
        if (list != null && !list.isEmpty()) {
            dataAdapter.addDataList(list);
        } else {
            dataAdapter.notifyFooterStateChanged("无相关联系人", false);
        }
    }

    /**
     * 按关键字查询联系人
     */
    private List<ContactsInfo> queryWithStr(String key, List<ContactsInfo> originData) {
        // An empty key, a null list or an empty list all give an immutable empty result, which
        // initResultRv shows as the footer message.
        if (TextUtils.isEmpty(key) || originData == null || originData.isEmpty()) {
            return Collections.emptyList();
        }

        List<ContactsInfo> tempList = new ArrayList<ContactsInfo>();

        for (int i = 0; i < originData.size(); i++) {
            ContactsInfo contact = originData.get(i);
            // Because && binds tighter than ||, a contact matches when JudgeIsEnglist(key) is true
            // and its pinyin contains the key, or, for any key, when its name contains the key;
            // for example "zh" matches pinyin "zhangsan". String.contains makes both checks
            // case-sensitive.
            if (ChineseToEnglish.JudgeIsEnglist(key) && !TextUtils.isEmpty(contact.getNamePinyin()) && contact.getNamePinyin().contains(key)
                    || !TextUtils.isEmpty(contact.getName()) && contact.getName().contains(key)) {
                tempList.add(contact);
            }
        }
        return tempList;
    }
    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing activity uses the fade-in and fade-out
        // animations.
        ContactsSearchActivity.this.overridePendingTransition(R.anim.ask_fade_in, R.anim.ask_fade_out);
    }

    /**
     * Forwards view creation, binding and every data change to an inner ContactsAdapter while also
     * updating its own base list, so both hold the same items.
     */
    class DataAdapter extends BaseRVAdapter<ContactsInfo> {
        private ContactsAdapter contactsItemAdapter;

        public DataAdapter(Context context, UserSystem loginUser, SmUserData userData) {
            super();
            unShowFooterView();
            contactsItemAdapter = new ContactsAdapter(context, loginUser, userData);
        }

        @Override
        protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return contactsItemAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        protected void onBindItemViewHolder(SparseArrayViewHolder holder, int position, int viewType) {
            contactsItemAdapter.onBindViewHolder(holder, position);
        }

        @Override
        public void setData(List<ContactsInfo> data) {
            contactsItemAdapter.setData(data);
            super.setData(data);
        }

        @Override
        public void addData(ContactsInfo data) {
            contactsItemAdapter.addData(data);
            super.addData(data);
        }

        @Override
        public void addDataList(List<ContactsInfo> dataList) {
            contactsItemAdapter.addDataList(dataList);
            super.addDataList(dataList);
        }

    }
}
