/*
 * Callback that ChoiceAdapter fires with the clicked row's view and its position.
 */
package com.galbedex.sm.module.hb.popu;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view,int position);
}
