/*
 * Binds each SocialJson in the adapter's data to one row of a vlayout single-column list. The
 * SmContextWrap is built from whichever host, fragment or activity, created the adapter; image
 * loading and navigation go through that host. onBindItemViewHolder fills the texts and puts the
 * tag before the content ahead of emoticon parsing. It also turns the "#"-separated photourls
 * string into a photo list cached on the item, and sets two click handlers: the avatar opens the
 * poster's user page, and the row opens the detail screen. userType is only stored and returned
 * here.
 */
package com.galbedex.sm.module.social.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.galbedex.base.util.ExpressionUtil;
import com.galbedex.base.util.HttpStringUtil;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.base.views.utils.CommentUISetUtil;
import com.galbedex.base.views.widget.rv.BaseVLayoutAdapter;
import com.galbedex.base.views.widget.rv.SparseArrayViewHolder;
import com.galbedex.net.loader.ImageLoader;
import com.galbedex.sm.db.entity.SmContextWrap;
import com.galbedex.sm.db.entity.SmPhotoJson;
import com.galbedex.sm.db.entity.SocialJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.social.R;
import com.galbedex.sm.module.social.views.SocialDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 社交动态列表的一行：头像、昵称、时间、"#话题#"正文、图片、赞数与回复数。点击一行打开动态详情，
 * 详情从 sm_bundle 里的 data 直接显示这条动态。
 */
public class SocialItemAdapter extends BaseVLayoutAdapter<SocialJson> {

    /**
     * Each constructor fills this from exactly one host; the bind uses the fragment for image
     * loading when getFragment() returns one, otherwise the activity.
     */
    private final SmContextWrap contextWrap;
    /**
     * Fixed at construction, so a null here sends every row click to the login screen for the
     * adapter's whole life, even if a user logs in meanwhile.
     */
    private final UserSystem loginUser;
    /**
     * Stays 0 until setUserType is called.
     */
    private int userType;

    public SocialItemAdapter(Fragment fragment, UserSystem loginUser) {
        this.contextWrap = SmContextWrap.obtain(fragment);
        this.loginUser = loginUser;
    }

    public SocialItemAdapter(Activity activity, UserSystem loginUser) {
        this.contextWrap = SmContextWrap.obtain(activity);
        this.loginUser = loginUser;
    }

    /**
     * 列表所属的用户类型（与请求里的 usertype 相同）。
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getUserType() {
        return userType;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        // One vertical column, and every row uses the same layout whatever its viewType.
        return new LinearLayoutHelper();
    }

    @Override
    protected int getItemLayoutIds(int viewType) {
        return R.layout.item_social_list;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SparseArrayViewHolder viewHolder = (SparseArrayViewHolder) holder;
        final SocialJson social = getData().get(position);
        ImageView head = (ImageView) viewHolder.getView(R.id.social_item_head);
        String headUrl = HttpStringUtil.getImageRealUrl(social.getUserhead());
        if (contextWrap.getFragment() != null) {
            ImageLoader.getInstance().loadCircleHead(contextWrap.getFragment(), headUrl, head, 0, 0);
        } else {
            ImageLoader.getInstance().loadCircleHead(contextWrap.getActivity(), headUrl, head, 0, 0);
        }
        // The counts are joined to the labels as plain numbers, e.g. a likecount of 3 shows as
        // "赞·3".
        viewHolder.setText(R.id.social_item_name, social.getUsername())
                .setText(R.id.social_item_time, social.getCreatetime())
                .setText(R.id.social_item_zan_count, "赞·" + social.getLikecount())
                .setText(R.id.social_item_reply_count, "回复·" + social.getReplycount());
        // Null content becomes empty so a tag alone still shows, e.g. tag "abc" with null content
        // gives "#abc# ".
        String content = social.getContent() == null ? "" : social.getContent();
        if (!TextUtils.isEmpty(social.getTag())) {
            content = "#" + social.getTag() + "# " + content;
        }
        ExpressionUtil.analyticEmoticonToTextView(contextWrap, (TextView) viewHolder.getView(R.id.social_item_content), content);

        RecyclerView imageRv = (RecyclerView) viewHolder.getView(R.id.social_item_image_rv);
        // Rows are recycled, so both branches set the visibility; otherwise a row without photos
        // could keep a previous item's visible image list.
        if (TextUtils.isEmpty(social.getPhotourls())) {
            imageRv.setVisibility(View.GONE);
        } else {
            // The list is built once per item and stored with setPhotos, so later binds reuse it.
            // For example, "a.jpg#b.jpg" gives two SmPhotoJson with images a.jpg and b.jpg.
            // String.split drops trailing empty pieces, so "a.jpg#" gives one.
            if (social.getPhotos() == null) {
                List<SmPhotoJson> photos = new ArrayList<>();
                for (String url : social.getPhotourls().split("#")) {
                    SmPhotoJson photo = new SmPhotoJson();
                    photo.setImage(url);
                    photos.add(photo);
                }
                social.setPhotos(photos);
            }
            imageRv.setVisibility(View.VISIBLE);
            CommentUISetUtil.initPhotoItemAdapter(contextWrap, imageRv, social.getPhotos(), null);
        }

        // Listeners are set again on every bind, so a recycled row always acts on the item it now
        // shows, captured through the final social.
        viewHolder.getView(R.id.social_item_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.startUserInfoActivity(contextWrap.getContext(), social.getUid());
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginUser == null) {
                    ActivityRouter.goToLoginActivity(contextWrap.getContext());
                    return;
                }
                Intent intent = new Intent(contextWrap.getContext(), SocialDetailActivity.class);
                Bundle bundle = new Bundle();
                // Both extras travel inside the sm_bundle bundle, not as top-level intent extras:
                // the item under "data" and its id under "did".
                bundle.putSerializable("data", social);
                bundle.putInt("did", social.getId());
                intent.putExtra("sm_bundle", bundle);
                contextWrap.getContext().startActivity(intent);
            }
        });
    }
}
