/*
 * Builds the rows of a grouped search result page. Each adapter item is an OverallSituation whose
 * kind picks a section (users, master ranking, information, self tests or reward questions) and
 * whose JSON text holds that section's entries. bindSituation parses the JSON with Gson into the
 * list field for that kind, then inflates one child row per entry into the holder's infoLayout.
 * When a section has more than two entries it shows only two rows, followed by a "see more" row.
 * Each child row gets an ItemClickListener that, when tapped, reads the same list field by index
 * to open a detail screen, and the see-more row asks a hosting SearchActivity to search again for
 * that kind. The list fields are shared by every row of the adapter and are replaced each time a
 * row of that kind is bound.
 */
package com.galbedex.sm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.widget.rv.BaseRVAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.common.GsonSingleton;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.OverallSituation;
import com.galbedex.sm.db.entity.SmAskQuestionJson;
import com.galbedex.sm.db.entity.TotalRank;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.quesnews.news.InformationActivity;
import com.galbedex.sm.module.quesnews.ques.QuestionDetailActivity;
import com.galbedex.sm.module.quesnews.test.FunTestDetailActivity;
import com.galbedex.sm.ui.util.TiltTextView;
import com.galbedex.sm.ui.views.home.SearchActivity;

import java.util.List;

/**
 * Adapter for the search overview list. It has one ViewHolder type, which wraps a header text and
 * a LinearLayout that is rebuilt from scratch on every bind.
 */
public class OverallSituationAdapter extends BaseRVAdapter{

    /**
     * Hosting fragment. It supplies the Context for inflation and click targets, is passed to
     * ImageLoader, and its activity is checked by the see-more listener.
     */
    private Fragment fragment;
    /**
     * Last parsed list for kind 1. ItemClickListener reads this field when clicked rather than
     * holding its own copy, so an index resolves into whichever kind-1 list was parsed most
     * recently.
     */
    private List<UserSystem> userSystems;
    /**
     * Last parsed list for kind 2, read by index at click time in the same way.
     */
    private List<TotalRank> rankings;
    /**
     * Last parsed list for kind 3, read by index at click time.
     */
    private List<SmAskQuestionJson> informations;
    /**
     * Last parsed list for kind 5; the kind-5 click passes the whole entry object to the next
     * screen.
     */
    private List<SmAskQuestionJson> offers;
    /**
     * Last parsed list for kind 4; its click reads the id and the kind field of the entry.
     */
    private List<SmAskQuestionJson> selfTests;

    /**
     * Calls unShowFooterView from the base adapter at construction, before any data is bound.
     */
    public OverallSituationAdapter(Fragment fragment) {
        this.fragment = fragment;
        unShowFooterView();
    }

    /**
     * Ignores itemType: every row uses item_overallsituation_result, and the section content is
     * added later in bindSituation. The view is inflated with attachToRoot false so that
     * RecyclerView can attach it itself.
     */
    @Override
    protected SparseArrayViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        final View inflate = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_overallsituation_result, parent, false);
        return new OverallViewHolder(inflate);
    }

    /**
     * Forwards to bindSituation. The cast there holds because onCreateItemViewHolder returns an
     * OverallViewHolder.
     */
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position, int itemType) {
       bindSituation((SparseArrayViewHolder) holder, position, itemType);
    }

    /**
     * Rebuilds one section row in this order: clear infoLayout, set the header from the kind,
     * parse the JSON into that kind's list field, add the child rows, then set the visibility of
     * bottomView. For example, a kind-3 item whose JSON holds 5 entries gets child rows for
     * entries 0 and 1 plus a see-more row. One holding 2 entries gets rows 0 and 1, and the
     * divider of row 1 is made transparent.
     */
    protected void bindSituation(SparseArrayViewHolder holder, int position, int itemType) {
        OverallViewHolder viewHolder = (OverallViewHolder) holder;
        // Assumes getData() holds an OverallSituation at every bound position. A null entry skips
        // all section content but still reaches the bottomView step at the end.
        final OverallSituation overallSituation = (OverallSituation) getData().get(position);
        if (null != overallSituation) {
            // A recycled holder still carries the child rows of the section it showed before, so
            // they are removed before new ones are added. Without this, rows would pile up on each
            // rebind.
            viewHolder.infoLayout.removeAllViews();
            // Kinds 1 to 5 each have a branch. Any other kind leaves infoLayout empty and typeText
            // showing whatever a recycled holder last displayed.
            if (overallSituation.getKind() == 1) {//用户
                viewHolder.typeText.setText("用  户  名");
                // Gson's TypeToken keeps the generic element type at runtime, so the JSON array
                // becomes a List<UserSystem>. The result replaces the field shared with
                // ItemClickListener. A null or empty list adds no child rows.
                userSystems = GsonSingleton.getInstance().fromJson(overallSituation.getJson()
                    , new TypeToken<List<UserSystem>>(){}.getType());
                if(userSystems != null && userSystems.size() > 0){
                    // With more than two entries, only the first two are shown, then a see-more
                    // row. With two or fewer, all are shown and each row's divider is set.
                    if (userSystems.size() > 2) {
                        for (int i = 0; i < 2; i++) {
                            // Inflated with a null parent, so the layout_ attributes on the XML
                            // root are not applied. The row gets the default layout params that
                            // infoLayout generates in addView.
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_user_item, null);
                            final ImageView userImg = (ImageView) inflate.findViewById(R.id.item_user_item_img);
                            final TextView userName = (TextView) inflate.findViewById(R.id.item_username_item_txt);
                            final TextView userPro = (TextView) inflate.findViewById(R.id.item_pro_item_txt);
                            String route = userSystems.get(i).getUserHeadUrl();
                            // Values that do not begin with "http:" or "https:" are treated as paths
                            // on the media host and get that host prefixed. A null or empty value is
                            // passed to the loader unchanged.
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, userImg);
                            // Concatenating with "" turns a null name into the text "null" instead
                            // of throwing.
                            userName.setText("" 
                                    + userSystems.get(i).getUserName());
                            // A non-empty status is shown as is. Otherwise a placeholder is chosen
                            // by getSex(): 1 gives the sentence that starts with 他, and every
                            // other value gives the one that starts with 她.
                            if(userSystems.get(i).getFrameOfMind() != null && userSystems.get(i).getFrameOfMind().length() > 0){
                                userPro.setText("" 
                                        + userSystems.get(i).getFrameOfMind());
                            }else{
                                if(userSystems.get(i).getSex() ==1){
                                    userPro.setText("他太懒了，还没更新自己的状态！");
                                }else{
                                    userPro.setText("她太懒了，还没更新自己的状态！");
                                }
                            }
                            // Each listener stores the kind and the row index i, not the entry
                            // itself. The entry is looked up in userSystems only when the row is
                            // tapped.
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                        // The see-more row is added last, after the two entry rows, and carries
                        // the section kind for SearchActivity.onResearch.
                        final View view = LayoutInflater.from(fragment.getContext())
                                .inflate(R.layout.item_see_more, null);
                        TextView txt = (TextView) view.findViewById(R.id.item_see_more_txt);
                        txt.setOnClickListener(new SeeMoreClickListener(overallSituation.getKind()));
                        viewHolder.infoLayout.addView(view);
                    } else {
                        // Here the list has one or two entries, so every entry gets a row.
                        for (int i = 0; i < userSystems.size(); i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_user_item, null);
                            final ImageView userImg = (ImageView) inflate.findViewById(R.id.item_user_item_img);
                            final TextView userName = (TextView) inflate.findViewById(R.id.item_username_item_txt);
                            final TextView userPro = (TextView) inflate.findViewById(R.id.item_pro_item_txt);
                            // Divider view inside the row. The loop below colors it on every row
                            // except the last.
                            final View view = inflate.findViewById(R.id.item_user_view);
                            String route = userSystems.get(i).getUserHeadUrl();
                            // Same prefixing as in the capped branch: a bare path such as
                            // "avatar.jpg" gets the media host put in front of it. A value that
                            // starts with http: or https:, or that is null or empty, passes
                            // through unchanged.
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, userImg);
                            userName.setText("" 
                                    + userSystems.get(i).getUserName());
                            if(userSystems.get(i).getFrameOfMind() != null && userSystems.get(i).getFrameOfMind().length() > 0){
                                userPro.setText(""
                                        + userSystems.get(i).getFrameOfMind());
                            }else if(userSystems.get(i).getSex() ==1){
                                userPro.setText("他太懒了，还没更新自己的状态！");
                            }else{
                                userPro.setText("她太懒了，还没更新自己的状态！");
                            }
                            // The last row's divider is made transparent so the section does not
                            // end with a line. With two entries, row 0 gets the
                            // myinfo_line_tx_color line and row 1 gets none.
                            if (i == userSystems.size() -1) {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(fragment.getContext().getResources()
                                        .getColor(R.color.myinfo_line_tx_color));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                    }
                }
            } else if (overallSituation.getKind() == 2) {//大师
                // Ranking section. It uses the same two-row cap and see-more layout as the users
                // section, and adds a rank label to each row.
                viewHolder.typeText.setText("大师排行");
                // Parsed as TotalRank. This type supplies the name through getFirstname, and its
                // click uses getAppuserId rather than getUserId.
                rankings = GsonSingleton.getInstance().fromJson(overallSituation.getJson()
                        , new TypeToken<List<TotalRank>>() {}.getType());
                if(rankings != null && rankings.size() > 0){
                    if (rankings.size() > 2) {
                        for (int i = 0; i < 2; i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_rank_item, null);
                            final ImageView rankImg = (ImageView) inflate.findViewById(R.id.item_rank_item_img);
                            final TextView rankName = (TextView) inflate.findViewById(R.id.item_rankname_item_txt);
                            final TextView rankPro = (TextView) inflate.findViewById(R.id.item_rankpro_item_txt);
                            final TiltTextView rankNO = (TiltTextView) inflate.findViewById(R.id.item_no_item_txt);
                            String route = rankings.get(i).getUserHeadUrl();
                            
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, rankImg);

                            rankName.setText("" 
                                    + rankings.get(i).getFirstname());
                            
                            // A null or empty status falls back to the master_unupdated_sign
                            // string resource instead of a sentence chosen by sex.
                            if(rankings.get(i).getFrameOfMind() != null && rankings.get(i).getFrameOfMind().length() > 0){
                                rankPro.setText(rankings.get(i).getFrameOfMind());
                            }else{
                                rankPro.setText(R.string.master_unupdated_sign);
                            }

                            // Ranks are 1-based and follow list order: index 0 shows "NO.1" and
                            // index 1 shows "NO.2". The order of the JSON array therefore decides
                            // the displayed rank.
                            rankNO.setText("NO." + (i + 1));
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                        // See-more row for the ranking, added after the NO.1 and NO.2 rows.
                        final View view = LayoutInflater.from(fragment.getContext())
                                .inflate(R.layout.item_see_more, null);
                        TextView txt = (TextView) view.findViewById(R.id.item_see_more_txt);
                        txt.setOnClickListener(new SeeMoreClickListener(overallSituation.getKind()));
                        viewHolder.infoLayout.addView(view);
                    } else {
                        for (int i = 0; i < rankings.size(); i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_rank_item, null);
                            final ImageView rankImg = (ImageView) inflate.findViewById(R.id.item_rank_item_img);
                            final TextView rankName = (TextView) inflate.findViewById(R.id.item_rankname_item_txt);
                            final TextView rankPro = (TextView) inflate.findViewById(R.id.item_rankpro_item_txt);
                            final TiltTextView rankNO = (TiltTextView) inflate.findViewById(R.id.item_no_item_txt);
                            // Divider view, colored as in the users branch.
                            final View view = inflate.findViewById(R.id.item_rank_view);

                            String route = rankings.get(i).getUserHeadUrl();
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, rankImg);

                            rankName.setText("" 
                                    + rankings.get(i).getFirstname());
                            if(rankings.get(i).getFrameOfMind() != null && rankings.get(i).getFrameOfMind().length() > 0){
                                rankPro.setText(rankings.get(i).getFrameOfMind());
                            }else{
                                rankPro.setText(R.string.master_unupdated_sign);
                            }

                            rankNO.setText("NO." + (i + 1));
                            // Same divider rule as for users: with a single entry, its only row
                            // gets a transparent divider.
                            if (i == rankings.size() - 1) {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(fragment.getContext().getResources()
                                        .getColor(R.color.myinfo_line_tx_color));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                    }
                }
            } else if (overallSituation.getKind() == 3) {//资讯
                // Information section: each row shows an image and a title.
                viewHolder.typeText.setText("资        讯");
                informations = GsonSingleton.getInstance().fromJson(overallSituation.getJson()
                        , new TypeToken<List<SmAskQuestionJson>>() {}.getType());
                if (informations != null && informations.size() > 0) {
                    if (informations.size() > 2) {
                        for (int i = 0; i < 2; i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_information_item, null);
                            final ImageView infoImg = (ImageView) inflate.findViewById(R.id.item_information_item_img);
                            final TextView infoTitle = (TextView) inflate.findViewById(R.id.item_title_item_txt);
                            final ImageView infoShang = (ImageView) inflate.findViewById(R.id.item_status_item_img);
                            
                            // The image comes from getPhotoUrl and gets the media host prefixed
                            // when it has no http: or https: scheme.
                            String route = informations.get(i).getPhotoUrl();
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, infoImg);

                            // A null title is shown as an empty string rather than the text
                            // "null".
                            infoTitle.setText(informations.get(i).getAskTitle() == null ? "" : informations.get(i).getAskTitle());
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                        // See-more row; tapping it passes kind 3 to the search activity.
                        final View view = LayoutInflater.from(fragment.getContext())
                                .inflate(R.layout.item_see_more, null);
                        TextView txt = (TextView) view.findViewById(R.id.item_see_more_txt);
                        txt.setOnClickListener(new SeeMoreClickListener(overallSituation.getKind()));
                        viewHolder.infoLayout.addView(view);
                    } else {
                        for (int i = 0; i < informations.size(); i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_information_item, null);
                            final ImageView infoImg = (ImageView) inflate.findViewById(R.id.item_information_item_img);
                            final TextView infoTitle = (TextView) inflate.findViewById(R.id.item_title_item_txt);
                            final ImageView infoShang = (ImageView) inflate.findViewById(R.id.item_status_item_img);
                            final View view = inflate.findViewById(R.id.item_information_view);
                            String route = informations.get(i).getPhotoUrl();
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, infoImg);

                            infoTitle.setText(informations.get(i).getAskTitle() == null ? "" : informations.get(i).getAskTitle());
                            if (i == informations.size() - 1) {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(fragment.getResources()
                                        .getColor(R.color.myinfo_line_tx_color));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                    }
                }
            } else if(overallSituation.getKind() == 4) {//测试
                // Self-test section. Each row shows a bracketed type name and the title with any
                // leading bracketed tag removed.
                viewHolder.typeText.setText("自        测");
                selfTests = GsonSingleton.getInstance().fromJson(overallSituation.getJson()
                        , new TypeToken<List<SmAskQuestionJson>>() {}.getType());
                if (selfTests != null && selfTests.size() > 0) {
                    if (selfTests.size() > 2) {
                        // Capped at the first two tests; this branch runs only when the list holds
                        // three or more entries.
                        for (int i = 0; i < 2; i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_self_item, null);
                            final ImageView selfImg = (ImageView) inflate.findViewById(R.id.item_self_item_img);
                            final TextView selfType = (TextView) inflate.findViewById(R.id.item_type_item_txt);
                            final TextView selfTitle = (TextView) inflate.findViewById(R.id.item_selftitle_item_txt);
                            // A null entry returns from bindSituation at once. No more rows are
                            // added, and the bottomView visibility step at the end is not reached
                            // for this holder.
                            SmAskQuestionJson s = selfTests.get(i);
                            if (s == null) {
                                return;
                            }
                            
                            String route = s.getPhotoUrl();
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, selfImg);

                            // The type name is wrapped in 【 and 】. When it is null, selfType keeps
                            // the text the freshly inflated layout gives it.
                            if (s.getTypeName() != null) {
                                selfType.setText("【" + selfTests.get(i).getTypeName() + "】");
                            }
                            // The title is cut after the first 】. For "【情感】测试标题", indexOf returns
                            // 3 and substring(4) gives "测试标题". With no 】, indexOf returns -1, so
                            // substring(0) keeps the whole title.
                            if (s.getAskTitle() != null) {
                                selfTitle.setText("" 
                                        + selfTests.get(i).getAskTitle()
                                        .substring(selfTests.get(i).getAskTitle().indexOf("】") + 1));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                        final View view = LayoutInflater.from(fragment.getContext())
                                .inflate(R.layout.item_see_more, null);
                        TextView txt = (TextView) view.findViewById(R.id.item_see_more_txt);
                        txt.setOnClickListener(new SeeMoreClickListener(overallSituation.getKind()));
                        viewHolder.infoLayout.addView(view);
                    } else {
                        for (int i = 0; i < selfTests.size(); i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_self_item, null);
                            final ImageView selfImg = (ImageView) inflate.findViewById(R.id.item_self_item_img);
                            final TextView selfType = (TextView) inflate.findViewById(R.id.item_type_item_txt);
                            final TextView selfTitle = (TextView) inflate.findViewById(R.id.item_selftitle_item_txt);
                            final View view = inflate.findViewById(R.id.item_self_view);
                            // A null entry ends the whole bind, as in the capped branch above.
                            SmAskQuestionJson smAskQuestionJson = selfTests.get(i);
                            if (smAskQuestionJson == null) {
                                return;
                            }

                            String route = smAskQuestionJson.getPhotoUrl();
                            if(!TextUtils.isEmpty(route) && !route.startsWith("http:") && !route.startsWith("https:")){
                                route = "http://img.media.example/sm/media/" + route;
                            }
                            ImageLoader.getInstance().load(fragment, route, selfImg);

                            if (smAskQuestionJson.getTypeName() != null) {
                                selfType.setText("【" + selfTests.get(i).getTypeName() + "】");
                            }
                            if (smAskQuestionJson.getAskTitle() != null) {
                                selfTitle.setText("" 
                                        + selfTests.get(i).getAskTitle()
                                        .substring(selfTests.get(i).getAskTitle().indexOf("】") + 1));
                            }
                            if (i == selfTests.size() - 1) {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(fragment.getResources()
                                        .getColor(R.color.myinfo_line_tx_color));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                    }
                }
            } else if(overallSituation.getKind() == 5) {//悬赏提问
                // Reward question section. Each row shows the asker, the reward points and the
                // question text.
                viewHolder.typeText.setText("悬赏提问");
                offers = GsonSingleton.getInstance().fromJson(overallSituation.getJson()
                        , new TypeToken<List<SmAskQuestionJson>>() {}.getType());
                if (offers != null && offers.size() > 0) {
                    if (offers.size() > 2) {
                        for (int i = 0; i < 2; i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_offer_item, null);
                            final ImageView offerImg = (ImageView) inflate.findViewById(R.id.item_offer_item_img);
                            final TextView offerName = (TextView) inflate.findViewById(R.id.item_question_name_txt);
                            final TextView offerGolds = (TextView) inflate.findViewById(R.id.item_golds_item_txt);
                            final TextView offerContent = (TextView) inflate.findViewById(R.id.item_question_content_txt);

                            // A null photo URL, or one containing the default question image path,
                            // shows the local ic_askques_default_image drawable instead of loading
                            // from the network.
                            if (offers.get(i).getPhotoUrl() == null ? true
                                    : offers.get(i).getPhotoUrl().contains("default/questionDefault.jpg")) {
                                offerImg.setImageResource(R.drawable.ic_askques_default_image);
                            } else {
                                // Only a "http" prefix is checked here, which also matches
                                // "https". An empty string is neither null nor the default path,
                                // so it gets the media host prefixed.
                                String url = offers.get(i).getPhotoUrl().startsWith("http") ? offers.get(i).getPhotoUrl(): "http://img.media.example/sm/media/" + offers.get(i).getPhotoUrl();
                                ImageLoader.getInstance().load(fragment, url, offerImg);
                            }
                            offerName.setText("" 
                                    + offers.get(i).getUserName());
                            // Shows "赏:" followed by the pay points appended as text.
                            offerGolds.setText("赏:"
                                    + offers.get(i).getPayPoint());
                            offerContent.setText(""
                                    + offers.get(i).getQueDes());
                            // Tapping passes the row index; the click later fetches
                            // offers.get(index) and sends the whole object on.
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                        final View view = LayoutInflater.from(fragment.getContext())
                                .inflate(R.layout.item_see_more, null);
                        TextView txt = (TextView) view.findViewById(R.id.item_see_more_txt);
                        txt.setOnClickListener(new SeeMoreClickListener(overallSituation.getKind()));
                        viewHolder.infoLayout.addView(view);
                    } else {
                        for (int i = 0; i < offers.size(); i++) {
                            final RelativeLayout inflate = (RelativeLayout) LayoutInflater
                                    .from(fragment.getContext())
                                    .inflate(R.layout.item_offer_item, null);
                            final ImageView offerImg = (ImageView) inflate.findViewById(R.id.item_offer_item_img);
                            final TextView offerName = (TextView) inflate.findViewById(R.id.item_question_name_txt);
                            final TextView offerGolds = (TextView) inflate.findViewById(R.id.item_golds_item_txt);
                            final TextView offerContent = (TextView) inflate.findViewById(R.id.item_question_content_txt);
                            final View view = inflate.findViewById(R.id.item_offer_view);

                            if (offers.get(i).getPhotoUrl() == null ? true
                                    : offers.get(i).getPhotoUrl().contains("default/questionDefault.jpg")) {
                                offerImg.setImageResource(R.drawable.ic_askques_default_image);
                            } else {
                                String url = offers.get(i).getPhotoUrl().startsWith("http") ? offers.get(i).getPhotoUrl(): "http://img.media.example/sm/media/" + offers.get(i).getPhotoUrl();
                                ImageLoader.getInstance().load(fragment, url, offerImg);
                            }
                            offerName.setText("" 
                                    + offers.get(i).getUserName());
                            offerGolds.setText("赏:"
                                    + offers.get(i).getPayPoint());
                            offerContent.setText(""
                                    + offers.get(i).getQueDes());
                            // Divider rule as in the other uncapped branches: transparent on the
                            // last row, line color on the others.
                            if (i == offers.size() -1) {
                                view.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                view.setBackgroundColor(fragment.getResources().getColor(R.color.myinfo_line_tx_color));
                            }
                            inflate.setOnClickListener(new ItemClickListener(fragment.getContext(), 
                                    overallSituation.getKind(), i));
                            viewHolder.infoLayout.addView(inflate);
                        }
                    }
                }
            }
        }
        // bottomView is shown only on the row at position getItemCount()-1. Every other row hides
        // it with GONE, so it takes no space there.
        if (position == getItemCount()-1) {
            viewHolder.bottomView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the see-more row of a section. It does nothing unless the fragment's current
     * activity is a SearchActivity, which is then asked to run the search again for the stored
     * kind. fragment.getActivity() is read at click time, so if it returns null the instanceof
     * test fails and nothing happens.
     */
    private class SeeMoreClickListener implements View.OnClickListener {
        private int kind;
        private SeeMoreClickListener(int kind) {
            this.kind = kind;
        }
        @Override
        public void onClick(View v) {
            if (fragment.getActivity() instanceof SearchActivity) {
                ((SearchActivity)fragment.getActivity()).onResearch(kind);
            }
        }
    }

    /**
     * Opens the detail screen for one child row. It keeps the kind and the index and reads the
     * adapter's list field for that kind when tapped, so it needs that field to still hold the
     * list the row was built from.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int kind;
        private int index;
        private Context context;
        /**
         * The Context is captured at bind time from fragment.getContext() and is used later to
         * start activities.
         */
        public ItemClickListener(Context context, int kind, int index) {
            this.kind = kind;
            this.index = index;
            this.context = context;
        }
        @Override
        public void onClick(View v) {
            Intent intent = null;
            Bundle bundle = null;
            // Kinds 1 and 2 go through ActivityRouter with a user id. Kinds 3 to 5 build an Intent
            // whose extras sit inside a Bundle stored under "sm_bundle". Any other kind does
            // nothing.
            if (kind == 1) {
                ActivityRouter.startUserInfoActivity(context, userSystems.get(index).getUserId());
            } else if (kind ==2) {
                ActivityRouter.startUserInfoActivity(context, rankings.get(index).getAppuserId());
            } else if (kind == 3) {
                intent = new Intent(context, InformationActivity.class);
                bundle = new Bundle();
                // Only the question id is passed, through putSerializable.
                bundle.putSerializable("smAskQuestionId", informations.get(index).getSmAskQuestionId());
                intent.putExtra("sm_bundle", bundle);
                context.startActivity(intent);
            } else if (kind == 4) {
                intent = new Intent(context, FunTestDetailActivity.class);
                bundle = new Bundle();
                // Both ints come from the entry: its question id goes under "stId" and the entry's
                // own kind field goes under "kind", not the section kind 4.
                bundle.putInt("stId", selfTests.get(index).getSmAskQuestionId());
                bundle.putInt("kind", selfTests.get(index).getKind());
                intent.putExtra("sm_bundle", bundle);
                context.startActivity(intent);
            } else if (kind ==5) {
                SmAskQuestionJson smAskQuestionJson = offers.get(index);
                intent = new Intent(context, QuestionDetailActivity.class);
                bundle = new Bundle();
                // The whole entry is passed, so SmAskQuestionJson must be Serializable for
                // putSerializable to accept it.
                bundle.putSerializable("SmAskQuestionJson", smAskQuestionJson);
                intent.putExtra("sm_bundle", bundle);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Looks up the header, container and bottom spacer views once per inflated row, so that
     * bindSituation can reach them on every rebind without calling findViewById again.
     */
    private class OverallViewHolder extends SparseArrayViewHolder {
        LinearLayout typeLayout;
        TextView typeText;
        LinearLayout infoLayout;
        View bottomView;
        public OverallViewHolder(View itemView) {
            super(itemView);
            typeLayout = (LinearLayout) itemView.findViewById(R.id.overall_type_linear);
            typeText = (TextView) itemView.findViewById(R.id.overall_type_txt);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.public_infos_linear);
            bottomView = itemView.findViewById(R.id.bottom_view);
        }
    }
}
