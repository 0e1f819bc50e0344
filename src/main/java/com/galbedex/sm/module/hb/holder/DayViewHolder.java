package com.galbedex.sm.module.hb.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.sm.module.hb.R;
import com.galbedex.sm.module.hb.adapter.GenericViewHolder;

/**
 * One ordinary day of the seven-day sign-in strip: its signed icon, background and day label.
 */
public class DayViewHolder extends GenericViewHolder {
    public final View container;
    public final ImageView icon;
    public final TextView dayText;

    public DayViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_club_sign_day);
        container = findView(R.id.item_club_sign_container);
        icon = findView(R.id.item_club_sign_iv);
        dayText = findView(R.id.item_club_sign_day_tv);
    }
}
