/*
 * Small working replacement of the unserved Banner library (com.youth.banner, 1.4 API), written from
 * the app's callers: loads one image of the list into a banner page. The app's loaders override
 * either the View or the ImageView variant, so both are here.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {

    /** The banner calls this for every page; by default it hands an ImageView page to the variant below. */
    public void displayImage(Context context, Object path, View imageView) {
        if (imageView instanceof ImageView) {
            displayImage(context, path, (ImageView) imageView);
        }
    }

    /** Loads path into the page; loaders that take ImageViews override this one. */
    public void displayImage(Context context, Object path, ImageView imageView) {
    }
}
