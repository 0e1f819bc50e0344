package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galbedex.base.SmApplication;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.sm.R;
import com.galbedex.sm.db.SmDbOpenHelper;
import com.galbedex.sm.presenter.ContactsPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge order confirmation (never paid) and the contacts grouping rule.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoPaymentAndContactsTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (SmApplication.getBaseContext() == null) {
            SmApplication.baseContext = app;
        }
        SmDbOpenHelper.init(app);
    }

    @Test
    public void rechargeOrderShowsAmountsAndIsNeverPaid() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckDepositActivity.class);
        intent.putExtra("deposit_type", "2");
        intent.putExtra("data", "{\"id\":1,\"jinbi\":60,\"jine\":6,\"content\":\"金币充值\",\"payway\":\"1,2,5\"}");
        ActivityController<CheckDepositActivity> c = Robolectric.buildActivity(CheckDepositActivity.class, intent).setup();
        CheckDepositActivity a = c.get();
        assertEquals("60金币", ((TextView) a.findViewById(R.id.check_deposit_gold)).getText().toString());
        assertEquals("￥6", ((TextView) a.findViewById(R.id.check_deposit_money)).getText().toString());
        a.findViewById(R.id.check_deposit_pay).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactsAreGroupedBySortKeyWithEachGroupsFirstMarked() {
        List<ContactsInfo> list = new ArrayList<>();
        String[][] rows = {{"An", "A"}, {"Ai", "A"}, {"Bo", "B"}, {"张", "#"}};
        for (String[] r : rows) {
            ContactsInfo info = new ContactsInfo();
            info.setName(r[0]);
            info.setSortKey(r[1]);
            list.add(info);
        }
        java.util.Map<String, List<ContactsInfo>> groups = ContactsPresenter.group(list);
        assertEquals(3, groups.size());
        assertEquals(2, groups.get("A").size());
        assertTrue(list.get(0).isInGroupFirst());
        assertFalse(list.get(1).isInGroupFirst());
        assertTrue(list.get(2).isInGroupFirst());
        assertTrue(list.get(3).isInGroupFirst());
    }
}
