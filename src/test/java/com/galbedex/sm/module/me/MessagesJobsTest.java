package com.galbedex.sm.module.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.sm.db.entity.SmMessageCollection;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.sm.module.me.view.message.MyGlobalMessageActivity;
import com.galbedex.sm.module.me.view.message.MyMessageFragment;
import com.galbedex.stub.server.MeRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * My messages: the system page lists what the server wrote, "全部已读" marks them read, and a
 * message is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    private SmStubServer server;
    private UserSystem me;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        me = StubServerTesting.login("device-messages-jobs");
        UserDataManager.getInstance().setUserSystem(me);
        MeRoutes.of(server).credit(me.getUserId(), 300, "推广收入");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List<SmMessageCollection> messages() throws Exception {
        StubServerTesting.Result<List<SmMessageCollection>> r = new StubServerTesting.Result<>();
        MeClient.getHttpModel().getMessages(me.getUserId(), 1, r);
        r.await();
        return r.value;
    }

    @Test
    public void systemPageListsTheMessagesAndReadAllMarksThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGlobalMessageActivity.class)
                .setData(Uri.parse("rong://app/conversationlist?openpage=1"));
        MyGlobalMessageActivity activity = Robolectric.buildActivity(MyGlobalMessageActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.my_global_message_vp);
        assertEquals(1, pager.getCurrentItem());
        MyMessageFragment found = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyMessageFragment) {
                found = (MyMessageFragment) f;
            }
        }
        final MyMessageFragment page = found;
        // the header row, the message row and the list's footer
        StubServerTesting.idleUntil(() -> {
            RecyclerView rv = page.getRecyclerView();
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 3;
        });
        assertEquals(0, messages().get(0).getList().get(0).getStatus());
        final RecyclerView.Adapter<?> shown = page.getRecyclerView().getAdapter();

        page.onReadAllMessage();
        StubServerTesting.idleUntil(() -> messages().get(0).getList().get(0).getStatus() == 1);
        // the list is loaded again, its header too
        StubServerTesting.idleUntil(() -> page.getRecyclerView().getAdapter() != shown
                && page.getRecyclerView().getAdapter().getItemCount() >= 3);
    }

    @Test
    public void aMessageIsDeleted() throws Exception {
        int id = messages().get(0).getList().get(0).getId();
        final boolean[] answered = new boolean[1];
        HttpManager.getPostObject().deleteMessage(me.getUserId(), id, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, java.io.IOException e) {
                answered[0] = true;
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                answered[0] = true;
            }
        });
        StubServerTesting.idleUntil(() -> answered[0]);
        assertTrue(messages().isEmpty());
    }
}
