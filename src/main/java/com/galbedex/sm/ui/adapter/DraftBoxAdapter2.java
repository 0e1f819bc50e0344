/*
 * Lists saved reply drafts, showing each draft's save time and trimmed content, with "(无主题)" in
 * place of blank content. In edit mode each row shows a checkbox whose listener records the row's
 * position in checkedPositions, which callers read through getCheckedPositions. setEditMode
 * switches the mode and empties that map, so a selection never carries across a mode change.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.ReplyTempBean;

import java.util.Map;

/**
 * 草稿
 */

public class DraftBoxAdapter2 extends BaseRVAdapter<ReplyTempBean>{

    /**
     * Read on every bind, so after setEditMode the list has to be rebound before checkboxes appear
     * or hide.
     */
    public boolean editMode = false;

    private Context context;

    //选中删除的item的position
    private ArrayMap<Integer,Integer> checkedPositions;

    public DraftBoxAdapter2(Context context){
        this.context=context;
        checkedPositions = new ArrayMap<>();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        checkedPositions.clear();
    }

    public Map<Integer,Integer> getCheckedPositions() {
        return checkedPositions;
    }


    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.draftbox_item, parent, false);
        return new SparseArrayViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindDraftItem((SparseArrayViewHolder) holder, position, viewType);
    }

    protected void bindDraftItem(SparseArrayViewHolder holder, int position, int viewType) {
        ReplyTempBean temp = (ReplyTempBean) getData().get(position);
        if (temp != null) {
            if (null != temp.getCreattime())
                holder.setText(R.id.save_time_txt,temp.getCreattime());

            // Whitespace-only content counts as empty, so "   " also shows the placeholder.
            if (null != temp.getContent() && temp.getContent().trim().length() > 0) {//如果没有主题，显示为(无主题)
                holder.setText(R.id.save_content_txt,temp.getContent().trim());
            } else {
                holder.setText(R.id.save_content_txt,"(无主题)");

            }
        }

        CheckBox mDeleteBox = (CheckBox) holder.getView(R.id.draft_delete_img);
        if(editMode){
            // A recycled holder still carries the listener built for its previous position, so it
            // is detached before setChecked; otherwise restoring the state would add or remove
            // that old position in the map.
            mDeleteBox.setOnCheckedChangeListener(null);
            mDeleteBox.setChecked(checkedPositions.containsKey(position));
            mDeleteBox.setVisibility(View.VISIBLE);
        }else {
            mDeleteBox.setChecked(false);
            mDeleteBox.setVisibility(View.GONE);
        }
        // A new listener is attached on each bind so that it writes the row's current position.
        mDeleteBox.setOnCheckedChangeListener(new DraftCheckListener(position));
    }

    private class DraftCheckListener implements CompoundButton.OnCheckedChangeListener {

        private int position;

        public DraftCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                checkedPositions.put(position,position);
            }else {
                if(checkedPositions.containsKey(position)){
                    checkedPositions.remove(Integer.valueOf(position));
                }
            }
        }
    }
}
