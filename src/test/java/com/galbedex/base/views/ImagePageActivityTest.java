/*
 * Runs ImageShowerActivity and ImagePageActivity under Robolectric, launching both with three
 * image paths and a start position of 1. setUp installs a proxy ImageLoader through NetLib that
 * only records the paths the pages ask it to load, so no image is fetched and the test can check
 * which path was shown. The delete tests read the result the image page sets when it finishes, and
 * one of them passes that result through TakePhotoUtil.onImagePageActivityResult to recover the
 * kept list.
 */
package com.galbedex.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.util.TakePhotoUtil;
import com.galbedex.net.NetLib;
import com.galbedex.net.loader.glide.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Seeing an image (ImageShowerActivity) and the image page with delete (ImagePageActivity), whose
 * kept list comes back through TakePhotoUtil.onImagePageActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePageActivityTest {

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> loaded = new ArrayList<>();

    @Before
    public void setUp() {
        // records what the pages ask the app's image loader for
        NetLib.initImageLoader((ImageLoader) Proxy.newProxyInstance(ImageLoader.class.getClassLoader(),
                new Class<?>[]{ImageLoader.class}, (proxy, method, args) -> {
                    // Only calls to load whose second argument is a String are recorded; every
                    // call, including those, returns null.
                    if (method.getName().equals("load") && args != null && args.length > 1 && args[1] instanceof String) {
                        loaded.add((String) args[1]);
                    }
                    return null;
                }));
    }

    /**
     * The component is named under the app package, and the start position is always 1, which is
     * the second image.
     */
    private static Intent intent(Class<? extends Activity> page, String... images) {
        Intent intent = new Intent();
        intent.setClassName("com.galbedex.sm", page.getName());
        intent.putStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES, new ArrayList<>(Arrays.asList(images)));
        intent.putExtra(TakePhotoUtil.EXTRA_POSITION, 1);
        return intent;
    }

    @Test
    public void showerOpensAtThePositionAndCountsPages() {
        ImageShowerActivity activity = Robolectric.buildActivity(ImageShowerActivity.class,
                intent(ImageShowerActivity.class, "/a.jpg", "/b.jpg", "/c.jpg")).setup().get();
        ViewPager pager = activity.findViewById(R.id.image_shower_vp);
        TextView indicator = activity.findViewById(R.id.image_shower_indicator);
        assertEquals(1, pager.getCurrentItem());
        // The indicator counts from one, so position 1 of 3 images reads "2/3".
        assertEquals("2/3", indicator.getText().toString());
        assertTrue(loaded.toString(), loaded.contains("/b.jpg"));
        // Changing the page updates the indicator straight away, without any idling.
        pager.setCurrentItem(2);
        assertEquals("3/3", indicator.getText().toString());
    }

    @Test
    public void deletingKeepsTheRestAndReturnsThem() {
        ActivityController<ImagePageActivity> controller = Robolectric.buildActivity(ImagePageActivity.class,
                intent(ImagePageActivity.class, "/a.jpg", "/b.jpg", "/c.jpg")).setup();
        ImagePageActivity activity = controller.get();
        // The toolbar's right-hand text deletes the current image, which is /b.jpg at position 1.
        activity.findViewById(R.id.toolbar_right_tv).performClick();
        ViewPager pager = activity.findViewById(R.id.image_page_vp);
        assertEquals(2, pager.getAdapter().getCount());
        // Two images remain and the pager stays at index 1, which now holds /c.jpg.
        assertEquals(1, pager.getCurrentItem());
        activity.finish();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        final List<String> kept = new ArrayList<>();
        // Given the image-page request code and RESULT_OK, the callback receives the remaining
        // paths in their original order.
        TakePhotoUtil.onImagePageActivityResult(TakePhotoUtil.REQUEST_CODE_IMAGE_PAGE, shadow.getResultCode(),
                shadow.getResultIntent(), kept::addAll);
        assertEquals(Arrays.asList("/a.jpg", "/c.jpg"), kept);
    }

    @Test
    public void deletingTheLastImageClosesWithAnEmptyList() {
        ImagePageActivity activity = Robolectric.buildActivity(ImagePageActivity.class,
                intent(ImagePageActivity.class, "/only.jpg")).setup().get();
        // Deleting the only image finishes the page itself, and the result carries an empty list
        // rather than no list.
        activity.deleteCurrent();
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf(activity).getResultIntent().getStringArrayListExtra(TakePhotoUtil.EXTRA_IMAGES).size());
    }
}
