package com.galbedex.sm.ui.views.myinfo;

import android.os.Bundle;

/**
 * Shows the information (news) replies of the user given by userId; the question-reply list with
 * the reply status for information replies.
 */
public class MyInfomationReplyFragment extends MyAskReplyFragment {

	public static MyInfomationReplyFragment newInstance(long userId, boolean enableRefresh) {
		MyInfomationReplyFragment fragment = new MyInfomationReplyFragment();
		Bundle arg = new Bundle();
		arg.putLong("userId", userId);
		arg.putBoolean("refresh", enableRefresh);
		fragment.setArguments(arg);
		return fragment;
	}

	@Override
	protected int getReplyStatus() {
		return 2;
	}
}
