/*
 * Lists the master's service types and lets the user pick one as the first booking step. The types
 * come from the host activity's master when it is loaded; otherwise they are fetched by the uid
 * passed in the arguments. A type id passed in the arguments is picked automatically once the list
 * arrives. Picking writes the type into the shared MasterQuestion, stores it on the activity and
 * then asks the activity to move to step 1.
 */
package com.galbedex.module.qince.views;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.model.net.callback.OkHttpListUICallBack;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.comment.view.SmToast;
import com.galbedex.module.qince.R;
import com.galbedex.module.qince.masterapi.QinceManagerProvider;
import com.galbedex.module.qince.order.MasterServiceAdapter;
import com.galbedex.sm.db.entity.MasterQuestion;
import com.galbedex.sm.db.entity.SmMasterType;
import com.galbedex.sm.db.entity.UserSystem;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class MasterChatFirstFragment extends BaseFragment{

    List<SmMasterType> smMasterTypeList;

    private long uid;

    private MasterQuestion masterQuestion;

    RecyclerView masterRv;
    MasterServiceAdapter mServiceAdapter;

    /**
     * -11111 matches the activity's "no preselected type" marker; it is replaced only when
     * arguments exist.
     */
    private int selectedTypeId = -11111;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_chat_with_master_first;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        if (getArguments()!=null)
            selectedTypeId = getArguments().getInt("selectedType");
        masterRv = view.findViewById( R.id.master_rv);
        mServiceAdapter = new MasterServiceAdapter((BaseActivity) getActivity());
        // 隐藏尾巴
        mServiceAdapter.unShowFooterView();
        mServiceAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, int position) {
                // The adapter's data is a list of service types, so the clicked row is cast back
                // to SmMasterType.
                SmMasterType type= (SmMasterType) mServiceAdapter.getData().get(position);
                secondedStep(type);
            }
        });
        masterRv.setAdapter(mServiceAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        masterRv.setLayoutManager(layoutManager);

        if (getArguments()!=null)
            uid = getArguments().getLong("uid");

        // The host must be MasterChatActivity; both the draft and the master come from it.
        masterQuestion = ((
                MasterChatActivity)getActivity()).getMasterQuestion();

        UserSystem userSystem = ((
                MasterChatActivity)getActivity()).getMasterUser();

        // A loaded master already carries its types. Otherwise the list is fetched by uid, and the
        // preselection runs in the callback once data exists.
        if (userSystem!=null){
            smMasterTypeList = userSystem.getSmMasterTypeList();
            mServiceAdapter.addDataList(smMasterTypeList);
            checkAndNextStep(selectedTypeId);
        }else {
            QinceManagerProvider.getQinceManager().getMasterServiceTypes(uid, new OkHttpListUICallBack<SmMasterType>(
                    this,
                    new TypeToken<List<SmMasterType>>() {}.getType()) {
                @Override
                public void _onResponse(Call call, List<SmMasterType> list) throws IOException {
                    smMasterTypeList = list;
                    mServiceAdapter.addDataList(list);
                    checkAndNextStep(selectedTypeId);
                }
            });
        }
    }

    /**
     * Every entry whose stid equals the preselected id triggers secondedStep, so duplicate ids
     * would advance twice. The marker value or a list not yet loaded does nothing.
     */
    private void checkAndNextStep(int selectedTypeId){
        if (selectedTypeId == -11111 || smMasterTypeList == null)
            return; // 没有预选的服务类型
        for (SmMasterType smMaster:smMasterTypeList){
            if (selectedTypeId==smMaster.getStid()){
                secondedStep(smMaster);
            }
        }
    }
    private void secondedStep(SmMasterType smMasterType) {
        UserSystem masterUser = ((
                MasterChatActivity)getActivity()).getMasterUser();
        // When the types were fetched by uid, the master may still be loading or may have failed
        // to load, so the pick is refused with a toast.
        if (masterUser==null){
            SmToast.showToast(getContext(),"大师信息获取失败");
            return;
        }
        // A master whose getOnline() is 2 is refused with the offline toast, and the draft is left
        // untouched.
        if (masterUser.getOnline()==2){
            SmToast.showToast(getContext(),"大师目前离线，无法下单亲算。");
            return;
        }
        masterQuestion.setStid(smMasterType.getStid());
        masterQuestion.setPrice(smMasterType.getPrice());
        masterQuestion.setTypeimg(smMasterType.getBigimg());
        masterQuestion.setTypename(smMasterType.getTitle());
        ((
                MasterChatActivity)getActivity()).setMasterType(smMasterType);
        // The move to step 1 happens 100 ms after the draft and type are stored.
        masterRv.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((
                        MasterChatActivity)getActivity()).onFragmentChanged(1);
            }
        },100);
    }
}
