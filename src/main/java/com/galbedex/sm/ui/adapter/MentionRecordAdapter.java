/*
 * Binds one withdrawal record per row: creation date, gold spent and cash received, order number,
 * review status and remaining gold. In each line of text the value part is picked out by an index
 * range passed to SMTextUtils.getBuilder with the colour #FF0303.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.util.Formater;
import com.galbedex.base.util.SMTextUtils;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.CashOrderTemp;

import java.util.Date;

public class MentionRecordAdapter extends BaseRVAdapter {
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        bindItemView((SparseArrayViewHolder) holder, position, viewType);
    }

    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_record_item, parent, false);
        return new SparseArrayViewHolder(v);
    }

    protected void bindItemView(SparseArrayViewHolder holder, int position, int index){
        CashOrderTemp temp= (CashOrderTemp)getData().get(position);
        if(temp!=null){
            if(temp.getCreatetime()!=null){
                // The creation time is passed to Date as epoch milliseconds.
                Date date = new Date(temp.getCreatetime());
                holder.setText(R.id.record_time_txt, "" + Formater.formatAsDate(date));
            }
            String mentionTxt = temp.getConsumegold() + "金币提现 : " + temp.getCashmoney() + "元";
            int moenyLen=("" + temp.getCashmoney()).length();
            TextView mentionTxtText = (TextView) holder.getView(R.id.record_mention_txt);
            // The text ends in a one-character currency unit, so the range covers just the cash
            // amount, e.g. gold 100 and cash 10 give a 13-character string and the range 10..12,
            // which is "10".
            mentionTxtText.setText(SMTextUtils.getBuilder(mentionTxt, "#FF0303", mentionTxt.length() - 1 - moenyLen, mentionTxt.length() - 1));
            if(temp.getOrdernumber()!=null){
                holder.setText(R.id.record_order_txt,"订单号 : " + temp.getOrdernumber());
            }
            String str = "状态 : ";
            // Status codes 1, 2 and 3 are not-reviewed, rejected and passed; any other code shows
            // only the prefix.
            if (temp.getStatus() == 1) {
                str = str + "未审核";
            } else if (temp.getStatus() == 2) {
                str = str + "未通过";
            } else if (temp.getStatus() == 3) {
                str = str + "通过";
            }
            TextView textView = (TextView) holder.getView(R.id.record_status_txt);
            // The prefix is five characters long, so the range starts at the status word.
            textView.setText(SMTextUtils.getBuilder(str, "#FF0303", 5, str.length()));
            String jyStr = "结余 : " + temp.getSparegold() + "金币";
            TextView jyTxt = (TextView) holder.getView(R.id.record_jy_txt);
            // The range runs from after the five-character prefix to before the two-character gold
            // unit, covering only the number.
            jyTxt.setText(SMTextUtils.getBuilder(jyStr, "#FF0303", 5, jyStr.length() - 2));
        }
    }
}
