/*
 * Lists locally saved reply drafts (ReplyTempBean rows) read through a DBCommonSession. Tapping a
 * draft opens QuesAndInformationReplyActivity to edit it, and the list reloads when that returns.
 * Only page 0 loads data; every draft is read at once. Results are applied through a Handler:
 * message 0 fills the adapter, message 1 shows the empty state. Edit mode and bulk delete are
 * driven by the host through DraftEditable, and the session lives from initViewsAndEvents until
 * onDestroyView.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.galbedex.sm.db.entity.ReplyTempBean;
import com.galbedex.sm.module.quesnews.ques.QuesAndInformationReplyActivity;
import com.galbedex.sm.ui.adapter.DraftBoxAdapter2;
import com.galbedex.sm.ui.contract.DraftEditable;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyReplyDraftBoxFragment extends BaseListFragment implements DraftEditable {

    private List<ReplyTempBean> askList;
    private DBCommonSession<ReplyTempBean> replyTempBeanDBCommonSession;
    private DraftBoxAdapter2 boxAdapter;
    RecyclerView recyclerView;

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected void initViewsAndEvents(View rootView) {
        try {

            // If construction throws, the session stays null; loadData then has no drafts to read
            // and posts the empty-state message.
            replyTempBeanDBCommonSession = new DBCommonSession<>(getContext(), ReplyTempBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        setPtrFrameLayout((PtrFrameLayout) rootView.findViewById(R.id.refresh_layout));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // The initial load is started here directly.
        loadData(0);
    }

    @Override
    protected void loadData(int page) {
        // Paging past 0 never reads more: with no adapter, or an empty one and a loading view
        // manager, the failed view is shown; otherwise the footer is set to state 105.
        if (page != 0) {
            if (boxAdapter == null || (boxAdapter.getData().isEmpty() && getLoadingViewManager() != null)) {
                getLoadingViewManager().showFailed("没有任何提问");
            } else {
                boxAdapter.notifyFooterStateChanged(105);
            }
            return;
        }
        try {
            if (replyTempBeanDBCommonSession != null) {
                askList = replyTempBeanDBCommonSession.selectAll();
            }

            if (askList != null && askList.size() > 0) {
                // The adapter is created on the first non-empty load; later loads clear it so the
                // re-read rows replace the old ones.
                if (boxAdapter == null) {
                    initRecyclerViewOrListView(adapterListener);
                } else {
                    boxAdapter.clearData();
                }

                // The rows are added when the handler processes message 0, not during this call.
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Reported before the posted message is handled, so the list may still be empty at this
        // point.
        onLoadDataCompleted(true);
    }

    /**
     * Bound to the looper of the thread that creates the fragment; it uses askList as it stands
     * when each message is handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (getLoadingViewManager() != null) {
                    getLoadingViewManager().dismiss();
                }
                // Message 0 is only sent after boxAdapter has been created or cleared in loadData.
                boxAdapter.addDataList(askList);
                boxAdapter.notifyDataSetChanged();
            } else if (msg.what == 1) {
                if (getLoadingViewManager() != null) {
                    if (boxAdapter != null) {
                        boxAdapter.clearData();
                        // On an empty result, leftover rows are cleared and the footer is set to
                        // state 102 before the empty view is shown.
                        boxAdapter.notifyFooterStateChanged(102);
                    }
                    getLoadingViewManager().showEmpty("没有保存的回复内容");
                }
            }
            return false;
        }
    });

    private OnCreateListAdapterListener adapterListener = new SimpleOnCreateListAdapterListener() {
        @Override
        public IBaseAdapterImpl onCreateRecyclerViewAdapter() {

            boxAdapter = new DraftBoxAdapter2(getContext());

            // The footer is hidden because all drafts arrive in one read.
            boxAdapter.unShowFooterView();
            boxAdapter.setOnItemClickListener(new RvAdapter.OnRvItemClickListener() {
                @Override
                public void onClick(RecyclerView.ViewHolder holder, int position) {
                    ReplyTempBean data = boxAdapter.getData().get(position);

                    Intent intent = new Intent(getContext(), QuesAndInformationReplyActivity.class);
                    intent.putExtra("data", data);
                    intent.putExtra("intentType", 1);
                    // Request code 101 is matched in onActivityResult to reload the drafts.
                    startActivityForResult(intent, 101);
                }
            });
            return boxAdapter;
        }
    };

    @Override
    public void onEditClick(boolean editMode) {
        if (boxAdapter != null) {
            boxAdapter.setEditMode(editMode);
            boxAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDeleteClick() {
        if (boxAdapter != null) {
            // Only the map's keys are used, as row positions to delete.
            Map<Integer, Integer> checkedPositions = boxAdapter.getCheckedPositions();

            showDeleteDialog(checkedPositions);
        }
    }

    private void showDeleteDialog(final Map<Integer, Integer> delPositionMap) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.tip));
        builder.setMessage("是否删除当前提问？");
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {

                    // Positions come from the checked map, whose ordering is not relied on because
                    // rows are collected before any removal.
                    Set<Integer> integers = delPositionMap.keySet();
                    // collect the beans first so removals don't shift the remaining positions
                    List<ReplyTempBean> toRemove = new ArrayList<>();
                    for (int pos : integers) {
                        // Positions at or beyond the current row count are skipped.
                        if (boxAdapter.getData().size() > pos) {
                            toRemove.add(boxAdapter.getData().get(pos));
                        }
                    }
                    for (ReplyTempBean remove : toRemove) {
                        if (replyTempBeanDBCommonSession != null) {
                            // Each row is deleted from the database before it leaves the in-memory
                            // list; a throw stops the loop and goes to the catch branch.
                            replyTempBeanDBCommonSession.delete(remove);
                        }
                        boxAdapter.getData().remove(remove);
                    }

                    // After a successful delete, edit mode ends, the host is told through
                    // MyDraftBoxActivity.onDeleteFinish (so it must be that activity), and the
                    // list is re-read from the database.
                    Toast.makeText(getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                    boxAdapter.setEditMode(false);
                    boxAdapter.notifyDataSetChanged();
                    ((MyDraftBoxActivity) getActivity()).onDeleteFinish();
                    loadData(0);
                } catch (SQLException e) {
                    // On failure the same reset and reload run, so the list shows whichever rows
                    // were deleted before the error.
                    e.printStackTrace();
                    Toast.makeText(getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                    boxAdapter.setEditMode(false);
                    boxAdapter.notifyDataSetChanged();
                    ((MyDraftBoxActivity) getActivity()).onDeleteFinish();
                    loadData(0);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_right), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code reloads, so edits or deletions made in the reply screen are picked up.
        if (requestCode == 101) {
            loadData(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the database helper and nulls the session; later loadData calls then skip the
        // database read.
        if (replyTempBeanDBCommonSession != null) {
            replyTempBeanDBCommonSession.releaseHelper();
            replyTempBeanDBCommonSession = null;
        }
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_base_list;
    }
}
