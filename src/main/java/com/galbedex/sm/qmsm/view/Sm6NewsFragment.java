package com.galbedex.sm.qmsm.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.galbedex.base.presenter.BasePresenter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.base.views.impl.IBaseView;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.views.home.MainRelaxInformationFragment;

/**
 * Sm 6版本的 资讯tab
 */

public class Sm6NewsFragment extends BaseFragment<BasePresenter<IBaseView>> {
    @Override
    public void beforeSetContentView() {
        // Called before the content view is set; turns analysis off for this tab.
        setAnalyze(false);
    }

    @Override
    protected void initViewsAndEvents(View mRootView) {
        // When the views are initialised and no child is present yet, a new child fragment is added
        // to this tab's own child fragment manager.
        FragmentManager manager = getChildFragmentManager();
        if (manager.findFragmentById(R.id.fragment_sm6_content) != null) {
            return;
        }
        Fragment newsFragment = new MainRelaxInformationFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_sm6_content, newsFragment);
        // The child is marked as visible to the user before the commit.
        newsFragment.setUserVisibleHint(true);
        transaction.show(newsFragment);
        // The add still goes through after state has been saved. Nothing is thrown, but the add is
        // lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_sm6_news;
    }
}
