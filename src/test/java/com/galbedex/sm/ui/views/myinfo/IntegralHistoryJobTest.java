/*
 * Checks a freshly logged-in account's integral history both at the server and on its screen, with
 * a stub server started for each test. The test first calls getPointHistorys directly and waits
 * for its list, then opens IntegralHistoryActivity and expects its ListView to have an adapter
 * with no rows.
 */
package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.model.net.callback.ResultUICallback;
import com.galbedex.sm.R;
import com.galbedex.sm.db.entity.PointHistory;
import com.galbedex.sm.db.entity.UserSystem;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The integral history against the stub server: a new account has earned and spent nothing, so
 * the server lists no entry and the page shows an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegralHistoryJobTest {
    private SmStubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServerTesting.startAndPointApp();
        // Logs in a new device account and makes it the current user, so the screen loads that
        // account's history.
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-myinfo-01"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newAccountHasAnEmptyIntegralHistory() throws Exception {
        UserSystem user = UserDataManager.getInstance().getUserSystem();
        // A one-slot holder written by onNext; it stays null until the list arrives, which is what
        // the wait checks.
        final Object[] answer = new Object[1];
        HttpManager.getGetModeImpl().getPointHistorys(user.getUserId(), 0, 0, new ResultUICallback<List<PointHistory>>() {
            @Override
            public void onNext(List<PointHistory> list) {
                answer[0] = list;
            }
        });
        StubServerTesting.idleUntil(() -> answer[0] != null);
        assertEquals(0, ((List<?>) answer[0]).size());

        IntegralHistoryActivity a = Robolectric.buildActivity(IntegralHistoryActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.integral_list);
        // An adapter must be set even with nothing to show, so the empty state is a list with zero
        // rows, not a missing adapter.
        assertNotNull(list.getAdapter());
        assertEquals(0, list.getAdapter().getCount());
    }
}
