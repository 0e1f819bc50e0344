/*
 * Lists history records, each showing a title, a time and an amount, on top of BaseRVAdapter.
 * BaseRVAdapter supplies the data through getData() and calls the item create and bind hooks.
 * Every subtype gets the same row layout and the same RecordViewHolder, and binding reads the
 * record at the given data position.
 */
package com.galbedex.sm.module.hb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.db.entity.RedHistoryJson;
import com.galbedex.sm.module.hb.R;

public class RecordAdapter extends BaseRVAdapter{
    private Context context;
    private LayoutInflater inflater;

    public RecordAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int subtype) {
        View view = inflater.inflate(R.layout.item_hb_record,parent,false);
        return new RecordViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder vh, int position, int subtype) {
        // The bind position is passed on as the data index, and the subtype goes in as
        // bindRecordHolder's third argument.
        bindRecordHolder((SparseArrayViewHolder) vh,position,subtype);
    }

    class RecordViewHolder extends SparseArrayViewHolder{
        TextView titleText;
        TextView timeText;
        TextView moneyText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.item_record_title);
            moneyText = (TextView) itemView.findViewById(R.id.item_record_money);
            timeText = (TextView) itemView.findViewById(R.id.item_record_time);
        }
    }

    /**
     * dataPosition indexes getData(). Despite its name, the third parameter receives the subtype
     * from onBindItemViewHolder.
     */
    protected void bindRecordHolder(final SparseArrayViewHolder holder,int dataPosition, int position) {
        // This cast holds because onCreateItemViewHolder only ever creates RecordViewHolder
        // instances.
        RecordViewHolder vh = (RecordViewHolder) holder;
        // Each data element is cast to RedHistoryJson, so the list must hold only that type or
        // binding throws ClassCastException.
        RedHistoryJson json = (RedHistoryJson) getData().get(dataPosition);
        vh.titleText.setText(json.getTitle());
        vh.timeText.setText(json.getTime());
        vh.moneyText.setText(json.getPrice());
    }
}
