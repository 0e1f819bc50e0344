/*
 * Opens SharePreviewActivity with a bundle holding the fun-test type, a share target and an
 * SmShare parsed from JSON, then waits for the page to finish and checks which toasts appeared.
 * The bundle is passed under EXTRA_NAME_BUNDLE. The activity finishes by itself once sharing is
 * done, so isFinishing serves as the wait condition.
 */
package com.galbedex.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.galbedex.common.GsonSingleton;
import com.galbedex.sm.db.entity.SmShare;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sharing a result as a picture: SharePreviewActivity draws its page and hands the picture on. */
@RunWith(RobolectricTestRunner.class)
public class SharePreviewActivityTest {

    @Test
    public void pageIsSharedAsAPicture() throws Exception {
        // The permission is granted before the activity starts, so its check passes without a
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SmShare share = GsonSingleton.getInstance().fromJson(
                "{\"title\":\"性格测试\",\"tips\":\"你是哪种性格\",\"content\":\"<p>外向而细心</p>\"}", SmShare.class);
        Bundle bundle = new Bundle();
        bundle.putInt(SharePreviewActivity.TYPE, SharePreviewActivity.TYPE_FUN);
        bundle.putString(SharePreviewActivity.SHARE_M, "WEIXIN");
        bundle.putSerializable(SharePreviewActivity.SMSHARE, share);
        Intent intent = new Intent().putExtra(SharePreviewActivity.EXTRA_NAME_BUNDLE, bundle);

        SharePreviewActivity activity = Robolectric.buildActivity(SharePreviewActivity.class, intent).setup().get();
        StubServerTesting.idleUntil(activity::isFinishing);
        // Both toasts are checked: the failure text never appeared, and the last toast shown reads
        // success.
        assertFalse(ShadowToast.showedToast("分享失败"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
