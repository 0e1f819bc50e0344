/*
 * Callbacks the sign-in presenter uses to hand results to the screen. In onGetHuangliResult the
 * entry is null when the day was not found or loading failed.
 */
package com.galbedex.sm.module.hb.signin.view;

import android.support.annotation.Nullable;

import com.galbedex.base.views.impl.IBaseListView;
import com.galbedex.sm.db.entity.HuangliJson;
import com.galbedex.sm.db.entity.SignInJson;

import java.util.List;

public interface SignInView extends IBaseListView {
	
	void onGetSignInDataResult(SignInJson data,boolean bySignIn);
	
	void onGetHuangliResult(@Nullable HuangliJson data,List<HuangliJson> dataList);
	
	void onPickupSuccess(String content,int position);
}
