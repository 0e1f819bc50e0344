/*
 * Backs a ListView of recharge records. Each record is a map with an icon resource id under
 * "imgid", a name under "name" and a gold text under "golds". getView reuses rows through a holder
 * stored in the view's tag, and hides the gold label when its text is empty.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.sm.R;

import java.util.List;
import java.util.Map;

/**
 * 充值记录适配器
 *
 */
public class RuckAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference. A null list gives zero rows.
     */
    private List<Map<String, Object>> data;
    private LayoutInflater inflater = null;
    /**
     * Shared field that only points at the holder of the row currently being built in getView.
     */
    private ItemHolder holder;

    public RuckAdapter(Context context, List<Map<String, Object>> data) {
        super();
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        if (null != data) {
            return data.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        // Returns the position rather than the map, so callers get an Integer back.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recharge_item, null);
            holder = new ItemHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.headre_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.namere_text);
            holder.goldText = (TextView) convertView.findViewById(R.id.records_of_gold_txt);
            convertView.setTag(holder);
        } else {
            // 取出holder
            holder = (ItemHolder) convertView.getTag();
        }

        // The imgid value must be an Integer. A missing entry fails when it is unboxed.
        int img = (Integer) data.get(position).get("imgid");
        holder.icon.setImageResource(img);
        String name = (String) data.get(position).get("name");
        holder.nameText.setText(name);
        holder.goldText.setText((String) data.get(position).get("golds"));
        // Null and empty strings both count as empty here, so rows without gold text collapse the
        // label.
        if (TextUtils.isEmpty((String) data.get(position).get("golds"))){
            holder.goldText.setVisibility(View.GONE);
        } else {
            holder.goldText.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ItemHolder {
        ImageView icon;
        TextView nameText;
        TextView goldText;
    }
}
