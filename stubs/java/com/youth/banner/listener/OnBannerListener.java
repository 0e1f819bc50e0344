/*
 * Small working replacement of the unserved Banner library (com.youth.banner, 1.4 API), written from
 * the app's callers: hears a click on a banner page.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    /** position is the index of the clicked image in the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
