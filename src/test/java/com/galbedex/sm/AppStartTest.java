/*
 * Starts the app under Robolectric against an in-process stub server and follows its real start-up
 * path. Screens are driven by polling loops that run the main looper in 100 ms steps and sleep
 * briefly so background work can finish, each bounded by a 30-second deadline that fails the test
 * with a message. One test goes from the welcome page to the main screen and waits for the home
 * list to load; another publishes a launch advert, lets the advert service store it, and checks
 * the welcome page shows it. A third checks every router key against the manifest. The show helper
 * lays a screen out at 1080×1920, prints its visible text and writes its picture.
 */
package com.galbedex.sm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.NetConfig;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.sm.db.DBCommonSession;
import com.galbedex.sm.db.entity.SmScreenAdvert;
import com.galbedex.sm.listeners.LaunchImageService;
import com.galbedex.sm.qmsm.view.HomeMainFragment;
import com.galbedex.sm.ui.WelcomeActivity;
import com.galbedex.sm.ui.views.home.MainFragmentActivity;
import com.galbedex.stub.server.SmStubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The start: the stub server, then the manifest's SmApp, then WelcomeActivity, following the app's
 * own flow to the main screen. Each screen's visible text is printed and its picture saved under
 * target/start. README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    private static SmStubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test in the class and is stopped after the last one.
        server = SmStubServer.startInProcess();
        // the server setting, read by NetConfig when SmApp starts (and set again where an earlier test
        // class of this JVM has read it already)
        System.setProperty("sm.server.url", server.getBaseUrl());
        NetConfig.GET_URL_NEW = server.getBaseUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void startsFromWelcomeAndReachesTheMainScreenWithTheHomeData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SmApp);
        // the user grants what the welcome page asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(screen);
        // One deadline covers both waits of this test, the welcome page and the home lists.
        long deadline = System.currentTimeMillis() + 30000;
        Intent next;
        // The welcome page ends by starting another activity; Robolectric records that intent
        // instead of launching it, so the loop waits for it.
        while ((next = shadowOf(app).getNextStartedActivity()) == null) {
            assertTrue("the welcome page did not go on", System.currentTimeMillis() < deadline);
            // the screen's video surface, as the device's display gives it
            TextureView video = screen.findViewById(R.id.welcome_video_view);
            // The tag marks that the surface was already handed over, so the listener is told once
            // even though the loop keeps running.
            if (video.getSurfaceTextureListener() != null && video.getTag() == null) {
                video.setTag(Boolean.TRUE);
                video.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 1080, 1920);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        // The intent from the welcome page is replayed to build the next screen; the cast fails if
        // the start flow led anywhere but the main screen.
        final MainFragmentActivity main = (MainFragmentActivity) Robolectric
                .buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        final HomeMainFragment home = (HomeMainFragment) main.getTabFragment(0);
        // At least five adapter items are taken to mean the home data has arrived from the server.
        while (home.getRecyclerView().getAdapter() == null || home.getRecyclerView().getAdapter().getItemCount() < 5) {
            assertTrue("the home lists did not load", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        show(main);
    }

    @Test
    public void aLaterStartShowsTheAdvertTheServerHolds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A small single-colour PNG is enough for the advert picture, which the image view must
        // then show.
        Bitmap picture = Bitmap.createBitmap(108, 192, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3949AB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        server.common().publishLaunchAdvert("开运好礼", png.toByteArray(), null, 3);
        // an earlier start has played the bundled video and started the advert service, which the
        // system runs: it fetches the advert and its picture
        UserDataManager.getInstance().getUserSetting().setIsCreateQuick(true);
        // flags 0 and start id 1; the service downloads the advert and its picture in the
        // background.
        Robolectric.buildService(LaunchImageService.class).create().startCommand(0, 1);
        DBCommonSession<SmScreenAdvert> adverts = new DBCommonSession<>(app, SmScreenAdvert.class);
        long deadline = System.currentTimeMillis() + 30000;
        List<SmScreenAdvert> held;
        // The row exists before its picture is saved, so the wait lasts until a local path is
        // recorded too.
        while ((held = adverts.selectAll()) == null || held.isEmpty() || held.get(0).getLocalUrl() == null) {
            assertTrue("the advert was not fetched", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }

        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView skip = screen.findViewById(R.id.welcome_step_btn);
        // The skip button appears with its countdown text only while an advert is shown, so this
        // text marks the advert screen.
        while (skip.getVisibility() != View.VISIBLE || !skip.getText().toString().startsWith("跳过")) {
            assertTrue("the advert did not show", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        android.widget.ImageView advert = screen.findViewById(R.id.welcome_ad_iv);
        assertEquals(View.VISIBLE, advert.getVisibility());
        assertNotNull(advert.getDrawable());
        show(screen);
        // The stored advert is removed and the helper released so later tests in this JVM start
        // without it.
        skip.performClick();
        adverts.deleteAll();
        adverts.releaseHelper();
    }

    @Test
    public void everyRouteKeyOfTheStartLeadsToADeclaredScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Class<?>> routes = ActivityRouter.getInstance().getRouterMap();
        // A sanity floor: a nearly empty map would pass the loop below trivially.
        assertTrue(routes.size() > 40);
        for (Map.Entry<String, Class<?>> route : routes.entrySet()) {
            Intent intent = ActivityRouter.getIntent(app, route.getKey());
            // The key is the failure message, so a broken route is named directly.
            assertEquals(route.getKey(), route.getValue().getName(), intent.getComponent().getClassName());
            assertNotNull(route.getKey(), app.getPackageManager().resolveActivity(intent, 0));
        }
    }

    /** Prints the screen's visible text and saves its picture. */
    private static void show(Activity activity) throws Exception {
        // Measuring and laying out by hand gives the decor view a phone-sized frame, so drawing
        // and the visibility checks in collect see a real layout.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + activity.getClass().getSimpleName() + text);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // The file is named by the activity's class, so a later show of the same class overwrites
        // it.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth-first and appends each non-empty text on its own indented line; Buttons
     * are TextViews and are included.
     */
    private static void collect(View view, StringBuilder text) {
        // A hidden view ends its whole branch, since nothing inside it can be visible either.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
