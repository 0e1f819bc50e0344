/*
 * Starts WebViewActivity and PDFWebViewActivity from intents that carry title and url extras, then
 * inspects what their web views were asked to load. No server is started for these addresses, so
 * only the requested URL, the title, the JavaScript bridge and the bundled viewer assets are
 * checked, never any page content.
 */
package com.galbedex.base.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.sm.db.entity.UserSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opening a web page (WebViewActivity) and a PDF (PDFWebViewActivity, through the bundled pdf.js
 * viewer page).
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void webPageLoadsItsAddressUnderItsTitle() {
        Intent intent = new Intent();
        intent.putExtra("title", "帮助");
        intent.putExtra("url", "http://127.0.0.1:1/sm/help.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        android.webkit.WebView web = activity.findViewById(R.id.web_view_activity_web);
        // Only the prefix is required, so anything the activity appends after the address still
        // passes.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:1/sm/help.html"));
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_topbar_title)).getText().toString());
    }

    @Test
    public void pagesRechargeAndLotteryOpenTheirScreens() throws Exception {
        // A blank UserSystem is installed first, so the bridge calls below run with a current user
        // present.
        UserDataManager.getInstance().setUserSystem(new UserSystem());
        Intent intent = new Intent();
        intent.putExtra("url", "http://127.0.0.1:1/sm/help.html");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page registers its JavaScript bridge under the name "android".
        Object page = shadowOf((android.webkit.WebView) activity.findViewById(R.id.web_view_activity_web)).getJavascriptInterface("android");
        String[] screens = new String[2];
        String[] calls = {"torecharge", "tolottery"};
        for (int i = 0; i < calls.length; i++) {
            // Each method is looked up by name on the bridge's runtime class and invoked
            // reflectively, because that class is not visible from this test.
            java.lang.reflect.Method call = page.getClass().getMethod(calls[i]);
            call.setAccessible(true);
            call.invoke(page);
            // Each call should start one activity; resolving the intent it started through the
            // package manager gives the class that would open, or null if none resolves.
            ResolveInfo screen = activity.getPackageManager().resolveActivity(shadowOf(activity).getNextStartedActivity(), 0);
            screens[i] = screen == null ? null : screen.activityInfo.name;
        }
        assertEquals("com.galbedex.sm.ui.views.myinfo.GoldChargeListActivity", screens[0]);
        assertEquals("com.galbedex.sm.ui.views.myinfo.RuckActivity", screens[1]);
    }

    @Test
    public void pdfOpensInTheBundledViewer() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("title", "说明书");
        // The path contains a space, so the test also covers how the address is encoded.
        intent.putExtra("url", "/data/files/a b.pdf");
        PDFWebViewActivity activity = Robolectric.buildActivity(PDFWebViewActivity.class, intent).setup().get();
        com.tencent.smtt.sdk.WebView web = activity.findViewById(R.id.pdf_wb);
        // The web view wraps another view: if that inner view is a platform WebView, its shadow
        // reports the loaded URL; otherwise the wrapper's getUrl is used.
        String loaded = web.getView() instanceof android.webkit.WebView
                ? shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl() : web.getUrl();
        assertEquals("file:///android_asset/pdfjs/viewer.html?file=" + Uri.encode("file:///data/files/a b.pdf"), loaded);
        // open throws if an asset is missing, so opening and closing both scripts proves they are
        // bundled.
        activity.getAssets().open("pdfjs/pdf.min.js").close();
        activity.getAssets().open("pdfjs/pdf.worker.min.js").close();
        assertEquals("说明书", ((TextView) activity.findViewById(R.id.tv_topbar_title)).getText().toString());
    }
}
