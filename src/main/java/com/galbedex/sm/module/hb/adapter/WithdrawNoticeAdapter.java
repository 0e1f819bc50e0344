/*
 * Builds the rows of a scrolling marquee of withdrawals. MarqueeFactory calls
 * generateMarqueeItemView once per SmCashJson item, and each row shows the user's circular avatar,
 * the user's name followed by a fixed phrase, and the amount.
 */
package com.galbedex.sm.module.hb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gongwen.marqueen.MarqueeFactory;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmCashJson;
import com.galbedex.sm.module.hb.R;

public class WithdrawNoticeAdapter extends MarqueeFactory<LinearLayout,SmCashJson> {
    private LayoutInflater inflater;
    private Activity activity;

    public WithdrawNoticeAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
        inflater= LayoutInflater.from(activity);
    }

    @Override
    public LinearLayout generateMarqueeItemView(SmCashJson data) {
        // Inflated with a null parent, so the layout_* attributes on the layout's root are not
        // applied.
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.lamap_item, null);
        //设置用户头像
        ImageLoader.getInstance().loadCircle(activity, HttpStringUtil.getImageRealUrl(data.getUserhead()),(ImageView) view.findViewById(R.id.lamap_user_header));
        // The name is joined with string concatenation, so a null username appears as the text
        // "null".
        String type = data.getUsername();
        ((TextView)view.findViewById(R.id.lamap_name)).setText(type+"刚刚提现了");
        ((TextView)view.findViewById(R.id.lamap_money)).setText(data.getPrice());
        // The finished row goes back to MarqueeFactory for display in the marquee.
        return view;
    }
}
