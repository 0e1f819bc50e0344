/*
 * Shows the screen that follows a successful question post, built the first time the fragment
 * becomes visible. Two string resources are turned into clickable, underlined spans and placed in
 * a single TextView, followed by a fixed line of plain text. The first link sends the main
 * ask-list refresh broadcast, opens the main activity with arguments 2 and 0, and finishes the
 * host activity. The second link sends the after-ask broadcast, opens UserQuesActivity for the
 * logged-in user, and also finishes the host. rootView is stored in initViewsAndEvents and read in
 * onFirstUserVisible, so that call order is required.
 */
package com.galbedex.sm.module.quesnews.ques;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.BaseConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.base.BaseFragment;
import com.galbedex.comment.util.ScreenUtils;

public class QuesAskThirdFragment extends BaseFragment{

    private View rootView;

    @Override
    public int getLayoutID() {
        return R.layout.fragment_que_ask_third;
    }

    @Override
    public void beforeSetContentView() {
        // Lazy mode is what moves the link building into onFirstUserVisible instead of running it
        // when the view is created.
        setIsLazyFragmentMode(true);
    }

    @Override
    protected void initViewsAndEvents(View rootV) {
        this.rootView = rootV;
    }

    @Override
    protected void onFirstUserVisible() {

        TextView tvIntent = (TextView) rootView.findViewById(R.id.tv_intent);
        String intent1 = getResources().getString(R.string.intent_after_post_suc1);
        SpannableString spannString = new SpannableString(intent1);
        ClickableSpan clickIntent1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BaseConfig.sendMainAskListRefreshBroadCast(getContext());
                ActivityRouter.startMainActivity(getContext(),2,0);
                if (getActivity()!=null) {
                    getActivity().finish();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ScreenUtils.getColorFromRes(getContext(),R.color.text_33));
                ds.setTextSize(ScreenUtils.sp2px(getContext(),16));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        };
        // The link runs from index 4 to the end of the first string, so that resource needs at
        // least four characters or setSpan throws.
        spannString.setSpan(clickIntent1,4,intent1.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvIntent.setText(spannString);

        String inten2 = getResources().getString(R.string.intent_after_post_suc2);
        SpannableString ss2 = new SpannableString(inten2);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                refreshHomePage();
                Intent intent = new Intent(getContext(),UserQuesActivity.class);
                Bundle bundle = new Bundle();
                // UserQuesActivity reads this bundle under EXTAR_NAME_BUNDLE ("sm_bundle") and
                // EXTRA_NAME_US to choose whose questions to show.
                bundle.putSerializable(UserQuesActivity.EXTRA_NAME_US, UserDataManager.getInstance().getUserSystem());
                intent.putExtra("sm_bundle", bundle);
                startActivity(intent);
                if (getActivity()!=null) {
                    getActivity().finish();
                }
            }

            // Same styling as the first link, so both links look alike.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ScreenUtils.getColorFromRes(getContext(),R.color.text_33));
                ds.setTextSize(ScreenUtils.sp2px(getContext(),16));
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        };
        // Only characters 1 to 4 of the second string become the link, so that resource needs at
        // least five characters.
        ss2.setSpan(clickSpan,1,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvIntent.append(ss2);
        // Without LinkMovementMethod the TextView does not pass taps to the spans, and neither
        // onClick would fire.
        tvIntent.setMovementMethod(LinkMovementMethod.getInstance());
        // Appended after both spans as plain text, so it is not clickable.
        tvIntent.append("。\n问题解决后，记得[采纳]最满意的回答哦~");

    }

    private void refreshHomePage(){
        BaseConfig.sendUserAfterAskQuestion(getContext());
    }
}
