/*
 * Supplies the rows of a RecyclerView choice list. onCreateViewHolder inflates popup_item into a
 * ChoiceViewHolder, and onBindViewHolder attaches a click handler to that row's text view, which
 * reports the row position to the listener. The row count is fixed at 15. Binding sets no text, so
 * each row shows what the layout itself contains.
 */
package com.galbedex.sm.module.hb.popu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.sm.module.hb.R;

import java.util.List;

public class ChoiceAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> items;
    /**
     * Optional; clicks are ignored while it is null. It is read at click time, so it may be set
     * after binding.
     */
    private OnItemClickListener itemClickListener;

    public ChoiceAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ChoiceViewHolder extends RecyclerView.ViewHolder  {

        TextView textView;

        public ChoiceViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.choice_text);
        }

    }

    public ChoiceViewHolder createChoiceViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // without adding it, which the RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_item, parent, false);
        return new ChoiceViewHolder(view);
    }

    /**
     * The position is captured when the row is bound, so the listener receives the bind-time
     * position.
     */
    public void bindItem(ChoiceViewHolder holder, final int position) {
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view,position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return 15;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChoiceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ChoiceViewHolder) holder, position);
    }
}
