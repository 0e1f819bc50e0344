/*
 * No-op TextWatcher base: each of its three callbacks does nothing, so a subclass overrides only
 * the one it needs.
 */
package com.galbedex.base.views.widget.simplelistener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 三个方法都是空实现的 TextWatcher，只覆写需要的那个。
 */
public class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
