/*
 * Hosts the draft pages in a ViewPager with tabs and drives their shared edit mode. Each page
 * fragment must implement DraftEditable. setEditMode pushes the mode to every page, shows or hides
 * the delete button and relabels the toolbar button. The delete button goes to the page on screen.
 * Switching pages while editing, or a page calling onDeleteFinish, turns edit mode off.
 */
package com.galbedex.sm.ui.views.myinfo;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;
import com.galbedex.sm.ui.adapter.FragmentTabPagerAdapter;
import com.galbedex.sm.ui.contract.DraftEditable;

import java.util.ArrayList;

/**
 * The draft box: question drafts and reply drafts saved on the device, in two tabs. The toolbar's
 * right button switches the shown page into edit mode; the delete button removes the checked drafts.
 */
public class MyDraftBoxActivity extends BaseActivity {
    private ViewPager vpDraft;
    private View deleteButton;
    /**
     * Pages in tab order. The index matches titleList and the ViewPager position, which current()
     * relies on.
     */
    private ArrayList<Fragment> fragmentsList;
    /**
     * One flag for all pages, which setEditMode keeps in step with them.
     */
    private boolean editMode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_draft_box;
    }

    @Override
    protected void initViewsAndEvents() {
        setToolBarTitle("草稿箱");
        vpDraft = (ViewPager) findViewById(R.id.vp_draft);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.draft_tab_layout);
        deleteButton = findViewById(R.id.draft_delete);
        fragmentsList = new ArrayList<Fragment>();
        fragmentsList.add(new MyAskDraftBoxFragment());
        fragmentsList.add(new MyReplyDraftBoxFragment());
        ArrayList<String> titleList = new ArrayList<String>();
        titleList.add("提问草稿");
        titleList.add("回复草稿");
        // Fragments and titles are paired by index, so both lists must keep the same order and
        // length.
        vpDraft.setAdapter(new FragmentTabPagerAdapter(getSupportFragmentManager(), fragmentsList, titleList));
        tabLayout.setupWithViewPager(vpDraft);
        vpDraft.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Leaving a page in edit mode ends edit mode on every page.
                if (editMode) {
                    onDeleteFinish();
                }
            }
        });
        setToolBarRight("编辑", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles from the stored flag; setEditMode then replaces this listener.
                setEditMode(!editMode);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the visible page deletes, so the other page's checked drafts stay.
                current().onDeleteClick();
            }
        });
    }

    private DraftEditable current() {
        // Casts the current page, so a fragment that is not DraftEditable throws
        // ClassCastException.
        return (DraftEditable) fragmentsList.get(vpDraft.getCurrentItem());
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        // Every page gets the mode, not only the shown one, so no page is left in edit mode after
        // a switch.
        for (Fragment f : fragmentsList) {
            ((DraftEditable) f).onEditClick(edit);
        }
        deleteButton.setVisibility(edit ? View.VISIBLE : View.GONE);
        // The right button is set again with the new label and a listener that toggles from the
        // new state.
        setToolBarRight(edit ? "完成" : "编辑", false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditMode(!editMode);
            }
        });
    }

    /** Called by a draft page once its checked drafts were deleted. */
    public void onDeleteFinish() {
        setEditMode(false);
    }

    public boolean isEditMode() {
        return editMode;
    }
}
