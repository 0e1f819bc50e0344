/*
 * Shows the question drafts saved in the local database as an editable list, with deletion driven
 * by the host activity. Reads go through a DBCommonSession opened when the view is set up and
 * released in onDestroyView. The view is set up again with a fresh session if it was released.
 * loadData(0) queries the drafts and posts message 0 or 1 to a Handler, which fills the adapter or
 * shows the empty view. The host activity calls onEditClick and onDeleteClick. A confirmed delete
 * removes the ticked drafts from the database and the adapter, then reloads. Tapping a draft opens
 * QuesAskActivity for result 101, and returning from it reloads the list.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.galbedex.base.views.base.BaseListFragment;
import com.galbedex.base.views.impl.IBaseAdapterImpl;
import com.galbedex.base.views.impl.OnCreateListAdapterListener;
import com.galbedex.base.views.impl.SimpleOnCreateListAdapterListener;
import com.galbedex.base.views.widget.rv.RvAdapter;
import com.galbedex.sm.R;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.module.quesnews.ques.QuesAskActivity;
import com.galbedex.sm.ui.adapter.DraftBoxAdapter;
import com.galbedex.sm.ui.contract.DraftEditable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyAskDraftBoxFragment extends BaseListFragment implements DraftEditable{
    private List<SmAskQuestionJson> askList;
    private DBCommonSession<SmAskQuestionJson> session;
    RecyclerView recyclerView;
    private DraftBoxAdapter boxAdapter;

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener(){
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {
            // The adapter is given the same handler that loadData posts to.
            boxAdapter = new DraftBoxAdapter(getContext(),handler);
            boxAdapter.unShowFooterView();
            boxAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder vh, int pos) {
                    Intent intent = new Intent(getContext(), QuesAskActivity.class);
                    Bundle arg = new Bundle();
                    // The tapped draft is handed to the editor as a Serializable under
                    // "SmAskQuestionJson" inside the "sm_bundle" extra.
                    arg.putSerializable("SmAskQuestionJson",boxAdapter.getData().get(pos));
                    intent.putExtra("sm_bundle", arg);
                    startActivityForResult(intent, 101);
                    getActivity().overridePendingTransition(R.anim.roll_up, R.anim.roll);
                }
            });
            return boxAdapter;
        }
    };

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 0 is only sent after loadData has created or cleared the adapter, so adding
            // askList here replaces the list rather than appending to it.
            if(message.what == 0){
                if(getLoadingViewManager()!=null){
                    getLoadingViewManager().dismiss();
                }
                boxAdapter.addDataList(askList);
                boxAdapter.notifyDataSetChanged();
            }else if(message.what == 1){
                if(boxAdapter!=null){
                    boxAdapter.clearData();
                    boxAdapter.notifyFooterStateChanged(102);
                }
                if(getLoadingViewManager() != null){
                    getLoadingViewManager().showEmpty("您还没有保存过提问！");
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    @Override
    protected void initViewsAndEvents(View view) {
        // A session released by onDestroyView is reopened here when the view is created again. If
        // opening throws, the exception is only printed and the field keeps its old value.
        if(session==null || session.isRelease()){
            try {
                session = new DBCommonSession<>(getContext(),SmAskQuestionJson.class);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        setPtrFrameLayout((PtrFrameLayout)view.findViewById(R.id.refresh_layout));
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        loadData(0);
    }

    @Override
    protected void loadData(int i) {
        // Page 0 is a full reload from the database; any other page has nothing further to fetch.
        if(i==0){
            try {
                // The query arguments are the column "kind", the value "-1" and the ordering "_id
                // desc".
                askList = session.selectAndSort("kind","-1","_id desc");
                if (askList != null && askList.size() > 0) {
                    // The adapter is created through adapterListener only on the first non-empty
                    // load; later loads reuse it after clearing its data.
                    if(boxAdapter==null){
                        initRecyclerViewOrListView(adapterListener);
                    }else{
                        boxAdapter.clearData();
                    }
                    handler.sendEmptyMessage(0);
                }else {
                    handler.sendEmptyMessage(1);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Completion is reported even when the query threw, so the pull-to-refresh indicator
            // does not keep spinning.
            onLoadDataCompleted(true);
        }else{
            // On a further page the footer switches to state 105 when rows are shown or there is
            // no loading view. Otherwise the empty text is shown.
            if(boxAdapter!=null && (!boxAdapter.getData().isEmpty() || getLoadingViewManager()==null)){
                boxAdapter.notifyFooterStateChanged(105);
            }else{
                getLoadingViewManager().showEmpty("没有任何提问");
            }
        }
    }

    @Override
    public void onEditClick(boolean isShow) {
        if(boxAdapter!=null){
            boxAdapter.setEditMode(isShow);
            boxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteClick() {
        if(boxAdapter!=null){
            showDeleteDialog(boxAdapter.getCheckedPositions());
        }
    }

    private void showDeleteDialog(final Map<Integer,Integer> delPositionMap){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.tip));
        builder.setMessage("是否删除当前提问？");
        builder.setPositiveButton("删除",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    // The map's keys are adapter positions of the ticked drafts; its values are
                    // not used.
                    if(!delPositionMap.isEmpty()){
                        // The positions are read against the list as it was ticked.
                        List<SmAskQuestionJson> drafts = new ArrayList<>(boxAdapter.getData());
                        // Because positions index the copy, deleting earlier rows does not shift
                        // later ones. For example, with ticks at 0 and 2 in [A, B, C], the loop
                        // still finds C at 2 after A has been removed from the adapter.
                        for(Integer pos : delPositionMap.keySet()){
                            // The first position beyond the list stops the loop, so no keys after
                            // it are processed.
                            if(pos > drafts.size()-1){
                                break;
                            }
                            SmAskQuestionJson smAskQuestionJson = drafts.get(pos);
                            session.delete(smAskQuestionJson);
                            boxAdapter.getData().remove(smAskQuestionJson);
                        }
                        Toast.makeText(getContext(),"删除成功！",Toast.LENGTH_SHORT).show();
                    }
                    // Both the success and the failure path leave edit mode, tell the host
                    // activity the delete finished and reload from the database. The list then
                    // shows what was actually deleted even if a delete failed midway.
                    boxAdapter.setEditMode(false);
                    boxAdapter.notifyDataSetChanged();
                    ((MyDraftBoxActivity)getActivity()).onDeleteFinish();
                    loadData(0);
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getContext(),"删除失败！",Toast.LENGTH_SHORT).show();
                    boxAdapter.setEditMode(false);
                    boxAdapter.notifyDataSetChanged();
                    ((MyDraftBoxActivity)getActivity()).onDeleteFinish();
                    loadData(0);
                }
            }
        });
        // Cancelling only closes the dialog; edit mode and the ticked items are left as they were.
        builder.setNegativeButton(getString(R.string.dialog_right), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used by the item click; the list is reloaded whatever the result
        // code, so edits or sends made in the editor show up.
        if(requestCode==101){
            loadData(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field makes the next initViewsAndEvents open a new session.
        if(session!=null){
            session.releaseHelper();
            session = null;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }
}
