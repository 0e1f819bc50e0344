/*
 * Drives the floating window. TipViewController and FloatingService add a ViewContainer to the
 * WindowManager, and the tests find it through Robolectric's shadow of the window manager. A down
 * and an up at the same point count as a click, and the back key's up event, not its down event,
 * calls the dismiss handler and removes the window. The server test logs in, waits for
 * UserDataManager to load the float data and its local image, checks the settings row, then starts
 * FloatingService and checks that a tap opens WebViewActivity on the float URL.
 */
package com.galbedex.base.views.widget.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.galbedex.base.R;
import com.galbedex.base.UserDataManager;
import com.galbedex.base.views.WebViewActivity;
import com.galbedex.sm.db.entity.FloatJson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.view.system.OtherSettingsActivity;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The float window: TipViewController puts layout_float (a ViewContainer) in its own window, a
 * tap reaches the click listener, and the back key removes the window.
 */
@RunWith(RobolectricTestRunner.class)
public class TipViewControllerTest {

    /**
     * Lists every view added to the application's window manager, read through Robolectric's
     * shadow.
     */
    private static List<View> windows(Application app) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    @Test
    public void backKeyRemovesTheFloatWindow() {
        Application app = RuntimeEnvironment.getApplication();
        TipViewController controller = new TipViewController(app);
        final boolean[] dismissed = new boolean[1];
        final boolean[] clicked = new boolean[1];
        controller.setViewDismissHandler(() -> dismissed[0] = true);
        controller.setOnFloatClickListener(v -> clicked[0] = true);
        controller.show(10, 20);
        // The main looper is drained so that anything queued by show has run before the windows
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<View> views = windows(app);
        // Exactly one window exists, and it is the float layout.
        assertEquals(1, views.size());
        View window = views.get(0);
        assertTrue(window instanceof ViewContainer);
        assertNotNull(window.findViewById(R.id.float_btn));

        // a tap without movement is a click
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point (15, 25), 50 ms apart, with no move event between them.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 15, 25, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 15, 25, 0));
        assertTrue(clicked[0]);

        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key-down event alone leaves the window in place.
        assertFalse(dismissed[0]);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dismissed[0]);
        // Once the key is released, the handler has run and the window is gone.
        assertEquals(0, windows(app).size());
    }

    /**
     * The same motionless tap as above, reused by the service test.
     */
    private static void tap(View window) {
        long now = android.os.SystemClock.uptimeMillis();
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 15, 25, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 15, 25, 0));
    }

    @Test
    public void theServersFloatWindowShowsInSettingsAndItsTapOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This class has no setUp, so this test starts its own server and stops it in finally.
        SmStubServer server = StubServerTesting.startAndPointApp();
        try {
            UserSystem me = StubServerTesting.login("device-float-31");
            UserDataManager.getInstance().setUserSystem(me);
            // Called with null arguments after the user is set, this starts loading the user's
            // remaining data, and the wait below depends on it.
            UserDataManager.getInstance().checkUserRemainedData(null, null);
            // Waits for both the float data and its local image path, because the service started
            // below needs both.
            StubServerTesting.idleUntil(() -> UserDataManager.getInstance().getFloatJson() != null
                    && UserDataManager.getInstance().getFloatJson().getGodLocalImage() != null);
            FloatJson floatJson = UserDataManager.getInstance().getFloatJson();
            // The float URL ends with the user's own id, so the server builds it for each user.
            assertTrue(floatJson.getGodurl(), floatJson.getGodurl().endsWith("pray/god.html?user=" + me.getUserId()));
            OtherSettingsActivity settings = Robolectric.buildActivity(OtherSettingsActivity.class).setup().get();
            // With float data present, the settings screen shows its float row.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_float).getVisibility());

            // the float service as the float setting starts it
            Intent start = new Intent(app, FloatingService.class)
                    .putExtra(FloatingService.URL, floatJson.getGodurl()).putExtra(FloatingService.IMG, floatJson.getGodLocalImage());
            // create followed by startCommand with flags 0 and start id 1 runs the service as a
            // real start would.
            Robolectric.buildService(FloatingService.class, start).create().startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
            for (View window : windows(app)) {
                // Other windows may exist, so only ViewContainer windows are tapped.
                if (window instanceof ViewContainer) {
                    tap(window);
                }
            }
            // The tap starts an activity from the application context, and its intent is the next
            // one started.
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(floatJson.getGodurl(), open.getStringExtra("url"));
            ResolveInfo screen = app.getPackageManager().resolveActivity(open, 0);
            assertEquals(WebViewActivity.class.getName(), screen == null ? null : screen.activityInfo.name);
        } finally {
            server.stop();
        }
    }

    @Test
    public void containerHandsKeysToItsHandler() {
        ViewContainer container = new ViewContainer(RuntimeEnvironment.getApplication());
        final int[] keys = new int[1];
        // Without a handler the container does not consume the key; once a handler is set, it
        // returns true and passes the event on.
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        container.setKeyEventHandler(event -> keys[0] = event.getKeyCode());
        assertTrue(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertEquals(KeyEvent.KEYCODE_MENU, keys[0]);
    }
}
