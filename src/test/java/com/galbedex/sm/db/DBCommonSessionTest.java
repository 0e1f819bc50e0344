/*
 * Saves one UserSystem twice through DBCommonSession under the same userId and checks that the
 * second save replaces the row instead of adding one. It then checks that deleteAll leaves
 * selectAll answering null. SmDbOpenHelper.init runs in setUp against the Robolectric application
 * before any session is opened.
 */
package com.galbedex.sm.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galbedex.sm.db.entity.UserSystem;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The logged-in account as UserDataManager keeps it: saved through DBCommonSession, one row per user. */
@RunWith(RobolectricTestRunner.class)
public class DBCommonSessionTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SmDbOpenHelper.init(context);
    }

    @Test
    public void savedAccountIsUpdatedInPlaceAndDeletedOnLogout() throws Exception {
        DBCommonSession<UserSystem> session = new DBCommonSession<>(context, UserSystem.class);
        // Gson sets only userId and userName, and userId 42 is the value the select below matches
        // on.
        UserSystem user = new Gson().fromJson("{\"userId\":42,\"userName\":\"first\"}", UserSystem.class);
        session.insertOrUpdate(user);
        user.setUserName("second");
        session.insertOrUpdate(user);

        // select takes the column name and value as strings; after two saves it must find exactly
        // one row, and that row carries the later name.
        List<UserSystem> saved = session.select("userId", "42");
        assertEquals(1, saved.size());
        assertEquals("second", saved.get(0).getUserName());

        session.deleteAll();
        // An emptied table answers null here, not an empty list.
        assertNull(session.selectAll());
        session.releaseHelper();
    }
}
