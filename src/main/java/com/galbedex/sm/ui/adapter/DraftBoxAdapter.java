/*
 * Lists saved question drafts, each showing its save time and trimmed description, or a
 * placeholder when the description is blank. An edit mode shows a checkbox on every row. Checking
 * or unchecking a box adds or removes that row's position in checkedPositions, which callers read
 * through getCheckedPositions. Switching mode with setEditMode empties the selection.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.os.Handler;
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
import com.galbedex.sm.db.entity.SmAskQuestionJson;

public class DraftBoxAdapter extends BaseRVAdapter<SmAskQuestionJson> {

    private Context context;
    private Handler handler;
    public boolean editMode=false;
    /**
     * Maps each checked position to itself, so only the keys matter.
     */
    private ArrayMap<Integer,Integer> checkedPositions;

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindItemView((SparseArrayViewHolder)holder,position, viewType);
    }

    public DraftBoxAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        checkedPositions =new ArrayMap<Integer, Integer>();
    }

    /**
     * Clears the selection on every switch, so positions chosen in one edit session never carry
     * into the next.
     */
    public void setEditMode(boolean editMode){
        this.editMode=editMode;
        checkedPositions.clear();
    }

    /**
     * Returns the adapter's own map, so later checks and unchecks show up in it too.
     */
    public ArrayMap getCheckedPositions(){
        return checkedPositions;
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.draftbox_item, parent, false);
        return new SparseArrayViewHolder(v);
    }
    protected void bindItemView(SparseArrayViewHolder holder, final int position, int index){

        SmAskQuestionJson smAsk1 = (SmAskQuestionJson) getData().get(position);
        if(smAsk1!=null){
            if (smAsk1.getAskTime() != null) {
                holder.setText(R.id.save_time_txt, smAsk1.getAskTime());
            }
            if (smAsk1.getQueDes() != null && smAsk1.getQueDes().trim().length() > 0) {
                holder.setText(R.id.save_content_txt, smAsk1.getQueDes().trim());
            } else {
                holder.setText(R.id.save_content_txt, "(无主题)");
            }
        }
        CheckBox checkBox=(CheckBox)holder.getView(R.id.draft_delete_img);
        if(editMode){
            // Detaching the old listener first stops setChecked on a recycled row from writing the
            // previous row's position into the selection.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkedPositions.containsKey(position));
            checkBox.setVisibility(View.VISIBLE);
        }else{
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
        // A new listener is bound for this row's position after the box state is set.
        checkBox.setOnCheckedChangeListener(new ItemCheckListener(position));
    }

    /**
     * Captures the position at bind time, so it stays correct only until the list changes and the
     * rows are bound again.
     */
    private class ItemCheckListener implements CompoundButton.OnCheckedChangeListener{

        private int position;

        public ItemCheckListener(int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               if(isChecked){
                   checkedPositions.put(position,position);
               }else{
                   if(checkedPositions.containsKey(position)){
                       checkedPositions.remove(position);
                   }
               }
        }
    }

}
