/*
 * Shows a deletable copy of the image list passed in, one page per image, and keeps the activity
 * result in step with it after every change. The pager reuses the adapter from ImageShowerActivity
 * with no click action, and the title shows the current position over the count. Each deletion
 * removes the current entry, rebuilds the pages and resets the result, then either moves to a
 * clamped position or finishes when nothing is left.
 */
package com.galbedex.base.views;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galbedex.base.R;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.base.views.widget.simplelistener.SimpleOnPagerChangeListener;

import java.util.ArrayList;

/**
 * 图片页：浏览 TakePhotoUtil.EXTRA_IMAGES 里的图片并可删除，返回时把保留下来的列表放在 EXTRA_IMAGES 里交回
 * （TakePhotoUtil.onImagePageActivityResult）。删光后立即返回空列表。
 */
public class ImagePageActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> images;
    private ImageShowerActivity.ImagePagerAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_image_page;
    }

    @Override
    protected void initViewsAndEvents() {
        ArrayList<String> extra = getIntent().getStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES);
        // Copied so deletions never touch the list held in the Intent extras; a missing extra
        // becomes an empty list.
        images = extra == null ? new ArrayList<String>() : new ArrayList<>(extra);
        viewPager = findViewById(R.id.image_page_vp);
        adapter = new ImageShowerActivity.ImagePagerAdapter(images, null);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new SimpleOnPagerChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle();
            }
        });
        setToolBarRight(getString(R.string.image_page_delete), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        viewPager.setCurrentItem(ImageShowerActivity.ImagePagerAdapter.clampPosition(
                getIntent().getIntExtra(TakePhotoUtil.EXTRA_POSITION, 0), images.size()), false);
        showTitle();
        // Set at once so that leaving without deleting still returns RESULT_OK with the full list.
        setResultImages();
    }

    private void showTitle() {
        // One-based, e.g. the second of five images shows 2/5.
        setToolBarTitle(images.isEmpty() ? "0/0" : (viewPager.getCurrentItem() + 1) + "/" + images.size());
    }

    /**
     * 删除当前这一张，留在原位置（删的是最后一张时退到前一张）。
     */
    void deleteCurrent() {
        if (images.isEmpty()) {
            return;
        }
        int position = viewPager.getCurrentItem();
        images.remove(position);
        // The adapter answers POSITION_NONE for every page, so this rebuilds all pages from the
        // shortened list.
        adapter.notifyDataSetChanged();
        setResultImages();
        if (images.isEmpty()) {
            finish();
            return;
        }
        // The same index now holds the next image; when the last one was removed, e.g. index 2 of
        // 3, the new size 2 clamps it to 1.
        viewPager.setCurrentItem(ImageShowerActivity.ImagePagerAdapter.clampPosition(position, images.size()), false);
        showTitle();
    }

    private void setResultImages() {
        Intent data = new Intent();
        // A fresh copy, so later deletions don't alter a result already set.
        data.putStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES, new ArrayList<>(images));
        setResult(RESULT_OK, data);
    }
}
