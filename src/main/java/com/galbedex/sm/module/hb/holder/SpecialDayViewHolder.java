package com.galbedex.sm.module.hb.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.sm.module.hb.R;
import com.galbedex.sm.module.hb.adapter.GenericViewHolder;

/**
 * The seventh day of the sign-in strip, which also shows the gold of the week's big reward.
 */
public class SpecialDayViewHolder extends GenericViewHolder {
    public final View container;
    public final ImageView icon;
    public final ImageView goldIcon;
    public final TextView dayText;

    public SpecialDayViewHolder(ViewGroup parent) {
        super(parent, R.layout.item_club_sign_special_day);
        container = findView(R.id.item_club_sign_container);
        icon = findView(R.id.item_club_sign_iv);
        goldIcon = findView(R.id.item_club_sign_gold_iv);
        dayText = findView(R.id.item_club_sign_day_tv);
    }
}
