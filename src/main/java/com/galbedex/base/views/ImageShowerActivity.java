/*
 * Full-screen viewer that pages through image paths or addresses from the Intent, starting at a
 * clamped position and showing position over count in an indicator; tapping an image closes it.
 * The nested adapter builds one ImageView per page, loaded through ImageLoader, and is shared with
 * ImagePageActivity, which relies on its POSITION_NONE answer to refresh after deletions. A
 * missing or empty list closes the screen before any view is set up.
 */
package com.galbedex.base.views;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.simplelistener.SimpleOnPagerChangeListener;
import com.galbedex.net.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图：左右滑动浏览 TakePhotoUtil.EXTRA_IMAGES 里的图片，从 EXTRA_POSITION 张开始，点图片关闭。
 */
public class ImageShowerActivity extends BaseActivity {

    private ViewPager viewPager;
    private TextView indicator;
    private ArrayList<String> images;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_shower;
    }

    @Override
    protected void initViewsAndEvents() {
        images = getIntent().getStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES);
        // Finishing here happens before the views are looked up, so showIndicator never runs with
        // a null list.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        viewPager = findViewById(R.id.image_shower_vp);
        indicator = findViewById(R.id.image_shower_indicator);
        viewPager.setAdapter(new ImagePagerAdapter(images, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        viewPager.addOnPageChangeListener(new SimpleOnPagerChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // An out-of-range start, e.g. 7 for three images, becomes the last page, 2.
        int position = ImagePagerAdapter.clampPosition(getIntent().getIntExtra(TakePhotoUtil.EXTRA_POSITION, 0), images.size());
        viewPager.setCurrentItem(position, false);
        // The first indicator text is set directly rather than left to the page listener.
        showIndicator(position);
    }

    private void showIndicator(int position) {
        // One-based, e.g. the first of four images shows 1/4.
        indicator.setText((position + 1) + "/" + images.size());
    }

    /**
     * 每页一个 ImageView，图片由 ImageLoader 加载（本地路径或网络地址）。
     */
    static class ImagePagerAdapter extends PagerAdapter {
        /**
         * Held by reference, not copied: ImagePageActivity removes entries from this same list and
         * then calls notifyDataSetChanged.
         */
        private final List<String> images;
        /**
         * May be null, in which case pages have no click action.
         */
        private final View.OnClickListener onImageClick;

        ImagePagerAdapter(List<String> images, View.OnClickListener onImageClick) {
            this.images = images;
            this.onImageClick = onImageClick;
        }

        /**
         * 超出范围的位置落到最近的一张：-1 为 0，列表 3 张时 5 为 2。
         */
        static int clampPosition(int position, int size) {
            // An empty list also gives 0, so callers always get an index they can pass to
            // setCurrentItem.
            if (position < 0 || size == 0) {
                return 0;
            }
            return position >= size ? size - 1 : position;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(onImageClick);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // ImageLoader takes an Activity; with any other context the page stays an empty
            // ImageView.
            if (container.getContext() instanceof android.app.Activity) {
                ImageLoader.getInstance().load((android.app.Activity) container.getContext(), images.get(position), imageView, R.drawable.take_photo_default);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除图片后让 ViewPager 重建所有页面
            return POSITION_NONE;
        }
    }
}
