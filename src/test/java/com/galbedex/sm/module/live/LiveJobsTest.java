package com.galbedex.sm.module.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.common.GsonSingleton;
import com.galbedex.live.R;
import com.galbedex.sm.db.entity.Smliveroomjson;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.live.view.LiveBroadActivity;
import com.galbedex.sm.module.live.view.MoreLiveListActivity;
import com.galbedex.sm.module.live.view.MyLiveListActivity;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live jobs through the app's screens and request layer against the stub server: starting a
 * live (and the paid room's price check), the live room list, my lives, and an anchor's live page
 * with following.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    private SmStubServer server;
    private UserSystem anchor;
    private UserSystem viewer;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        anchor = login("device-anchor-1");
        viewer = login("device-viewer-1");
        UserDataManager.getInstance().setUserSystem(anchor);
    }

    @After
    public void tearDown() {
        LiveAppointmentManager.stopAll();
        server.stop();
    }

    private static UserSystem login(String device) throws Exception {
        StubServerTesting.Result<String> r = new StubServerTesting.Result<>();
        HttpManager.getPostModelImpl().loginOne(device, r);
        r.await();
        return GsonSingleton.getInstance().fromJson(r.value, UserSystem.class);
    }

    private static String cover() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    private Waits.One<Smliveroomjson> startLive(String title, int kind, String price, String pw) throws Exception {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        Waits.One<Smliveroomjson> a = new Waits.One<>();
        LiveAppointmentManager.getInstance().createLive(anchor.getUserId(), title, now, kind, price, pw, cover(), a);
        return a.await();
    }

    private static int rows(View root) {
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        return rv == null || rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startedLiveIsOpenAndShowsInMyLives() throws Exception {
        Waits.One<Smliveroomjson> created = startLive("今晚聊聊星座", 0, "", "");
        assertEquals(null, created.error);
        assertEquals(Integer.valueOf(1), created.value.getStatus());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyLiveListActivity.class);
        intent.putExtra("user_id", String.valueOf(anchor.getUserId()));
        MyLiveListActivity activity = Robolectric.buildActivity(MyLiveListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertTrue(shows(rv, "今晚聊聊星座"));
    }

    @Test
    public void paidLiveNeedsAPrice() throws Exception {
        Waits.One<Smliveroomjson> refused = startLive("付费直播", 1, "", "");
        assertTrue(refused.error != null);
        assertEquals("请设置入场费用", refused.error.getMessage());
        Waits.One<Smliveroomjson> paid = startLive("付费直播", 1, "30", "");
        assertEquals("30", paid.value.getPrice());
    }

    @Test
    public void liveListShowsTheRooms() throws Exception {
        startLive("公开直播间", 0, "", "");
        UserDataManager.getInstance().setUserSystem(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreLiveListActivity.class);
        intent.putExtra("type", 0);
        MoreLiveListActivity activity = Robolectric.buildActivity(MoreLiveListActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
    }

    @Test
    public void anchorPageFollowsTheAnchor() throws Exception {
        startLive("主播的直播", 0, "", "");
        UserDataManager.getInstance().setUserSystem(viewer);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveBroadActivity.class);
        intent.putExtra("user_id", String.valueOf(anchor.getUserId()));
        LiveBroadActivity activity = Robolectric.buildActivity(LiveBroadActivity.class, intent).setup().get();
        final View root = activity.getWindow().getDecorView();
        StubServerTesting.idleUntil(() -> rows(root) >= 1);
        assertTrue(shows(root, "关注"));
        activity.getPresenter().followUser(anchor.getUserId());
        StubServerTesting.idleUntil(() -> shows(root, "已关注"));

        Waits.List<java.util.List<Smliveroomjson>> followed = new Waits.List<>();
        LiveAppointmentManager.getInstance().loadFollowedLives(viewer.getUserId(), 0, followed);
        followed.await();
        assertEquals(1, followed.value.size());
        assertEquals("主播的直播", followed.value.get(0).getTitle());
    }

    @Test
    public void countdownTextAndStartTimeRules() {
        TextView tv = new TextView(RuntimeEnvironment.getApplication());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 1, 2, 30));
        assertEquals("1天2小时30分后开始", tv.getText().toString());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 0, 3, 5));
        assertEquals("3小时5分后开始", tv.getText().toString());
        assertFalse(LiveAppointmentManager.setCountdownText(tv, 0, 0, 9));
        assertEquals("9分钟后开始", tv.getText().toString());
        assertTrue(LiveAppointmentManager.setCountdownText(tv, 0, 0, 0));
        assertEquals(0L, LiveAppointmentManager.parseDateTime(""));
        assertEquals(0L, LiveAppointmentManager.parseDateTime("not a time"));
        assertTrue(LiveAppointmentManager.parseDateTime("2030-01-02 03:04") > 0);
    }
}
