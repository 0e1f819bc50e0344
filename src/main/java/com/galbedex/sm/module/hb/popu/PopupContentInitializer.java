package com.galbedex.sm.module.hb.popu;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Readies a popup's content view once ChoicePopupWindow has created it: a list in the content
 * that has no layout manager yet gets a vertical one, so it can lay out its rows.
 */
final class PopupContentInitializer {

    private PopupContentInitializer() {
    }

    static void initContentView(View contentView) {
        if (contentView instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) contentView;
            if (list.getLayoutManager() == null) {
                list.setLayoutManager(new LinearLayoutManager(list.getContext()));
            }
        } else if (contentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) contentView;
            for (int i = 0; i < group.getChildCount(); i++) {
                initContentView(group.getChildAt(i));
            }
        }
    }
}
