/*
 * Robolectric tests that drive the contacts page, its search, the recharge list and its deposit
 * confirmation against a stub server, plus one plain check of the contacts grouping rule. Contacts
 * tests log in, feed a two-row phone book through a fake cursor, open the page through its route
 * and wait for both rows to bind. Invitation and gift tests then reopen the page to show that the
 * server kept what the earlier clicks sent. The test that opens the page with no profile and the
 * grouping test never start a server.
 */
package com.galbedex.sm.ui.views.myinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.app.Application;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galbedex.base.UserDataManager;
import com.galbedex.base.config.ActivityRouterConfig;
import com.galbedex.base.model.net.HttpManager;
import com.galbedex.base.views.ActivityRouter;
import com.galbedex.comment.contacts.ContactsInfo;
import com.galbedex.comment.util.StringUtil;
import com.galbedex.sm.R;
import com.galbedex.sm.presenter.ContactsPresenter;
import com.galbedex.stub.server.MyInfoRoutes;
import com.galbedex.stub.server.SmStubServer;
import com.galbedex.stub.server.StubServerTesting;
import com.galbedex.stub.server.StubUser;
import com.galbedex.stub.server.Waits;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The recharge list and its order confirmation (never paid), the contacts page, its search and invitation, and
 * the contacts grouping rule.
 */
@RunWith(RobolectricTestRunner.class)
public class MyInfoPaymentAndContactsTest {
    /**
     * Stays null in tests that start no server, which is why tearDown checks it before stopping.
     */
    private SmStubServer server;

    /**
     * Left empty: each test that needs the stub server starts it itself, so tests without one skip
     * that cost.
     */
    @Before
    public void setUp() {
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** logs in, puts two contacts in the phone book and opens the contacts page as its route does */
    private ContactsActivity openContacts() throws Exception {
        // Started before the login call, because that login is answered by this server.
        server = StubServerTesting.startAndPointApp();
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-contacts"));
        return reopenContacts();
    }

    /** opens the contacts page again, as its route does, once its rows are in place */
    private ContactsActivity reopenContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the page is built, so its read of the phone book is allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Columns are the display name, the alternative sort key, the contact id and the number;
        // the rows are added with 李四 first, and the tests expect 李四 at row 0.
        MatrixCursor book = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.SORT_KEY_ALTERNATIVE, Phone.CONTACT_ID, Phone.NUMBER});
        book.addRow(new Object[]{"李四", "li si", 2, "139-0000-0002"});
        book.addRow(new Object[]{"张三", "zhang san", 1, "138 0000 0001"});
        // The cursor is built anew on each reopen because moveToNext consumes it; a second read of
        // the same cursor would find no rows. Only the listed methods forward to the matrix.
        shadowOf(app.getContentResolver()).setCursor(Phone.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToNext() {
                return book.moveToNext();
            }

            @Override
            public int getColumnIndex(String column) {
                return book.getColumnIndex(column);
            }

            @Override
            public String getString(int i) {
                return book.getString(i);
            }

            @Override
            public int getInt(int i) {
                return book.getInt(i);
            }

            @Override
            public void close() {
                book.close();
            }
        });
        // The route is started with a profile JSON under horoscope_data, and the page is built
        // from the intent the route really fired, so it gets the same extras; without a profile it
        // shows 您未选择档案 instead.
        ActivityRouter.startActivity(app, ActivityRouterConfig.ACTIVITY_CONTACTS, Collections.singletonMap("horoscope_data", "{\"username\":\"我\",\"birthday1\":\"1990-05-20\"}"), true, 0);
        ContactsActivity page = Robolectric.buildActivity(ContactsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView rows = page.findViewById(R.id.contacts_rv);
        // The rows arrive asynchronously, so the looper is idled until both are bound; the
        // callers' row indexes rely on this.
        StubServerTesting.idleUntil(() -> rows.getChildCount() == 2);
        return page;
    }

    /**
     * Takes the i-th child view, which matches the i-th contact only while the list has not
     * scrolled.
     */
    private static TextView row(RecyclerView rows, int i, int id) {
        return rows.getChildAt(i).findViewById(id);
    }

    @Test
    public void contactsListThePhoneBook() throws Exception {
        ContactsActivity page = openContacts();
        RecyclerView rows = page.findViewById(R.id.contacts_rv);
        assertFalse(page.getLoadingViewManager().isLoadingViewShow());
        assertEquals("李四", row(rows, 0, R.id.contacts_list_search_name).getText().toString());
        assertEquals("张三", row(rows, 1, R.id.contacts_list_search_name).getText().toString());
    }

    @Test
    public void contactsOpenedFromTheMenuWithoutAProfileSayNoneWasChosen() {
        // Built with no intent extras, so there is no profile and the loading text says none was
        // chosen.
        ContactsActivity page = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        assertEquals("您未选择档案", ((TextView) page.findViewById(R.id.base_loading_text)).getText().toString());
    }

    @Test
    public void invitingAContactSendsItToTheServer() throws Exception {
        RecyclerView rows = openContacts().findViewById(R.id.contacts_rv);
        assertEquals("赠送金币", row(rows, 1, R.id.contacts_list_item_btn).getText().toString());
        // The button text changes only after the server answers, so the wait is on that text
        // rather than on the click.
        row(rows, 1, R.id.contacts_list_item_btn).performClick();
        StubServerTesting.idleUntil(() -> "今日已邀请".equals(row(rows, 1, R.id.contacts_list_item_btn).getText().toString()));
        assertEquals("已向张三发出邀请", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.id_tv_loadingmsg)).getText().toString());
        // the server keeps the invitation: the page opened again shows it
        RecyclerView again = reopenContacts().findViewById(R.id.contacts_rv);
        TextView invited = row(again, 1, R.id.contacts_list_item_btn);
        assertEquals("今日已邀请", invited.getText().toString());
        // The invited state uses a different background, so its text colour is checked against
        // that art.
        assertTrue(readsOnItsButton(invited));
        assertEquals("赠送金币", row(again, 0, R.id.contacts_list_item_btn).getText().toString());
    }

    @Test
    public void anInvitedContactWhoJoinedGetsGoldOnAReadableButton() throws Exception {
        inviteTheFirstContactWhoThenJoins();

        RecyclerView again = reopenContacts().findViewById(R.id.contacts_rv);
        // Once the number is registered the row shows the account's name, and the phone-book name
        // moves to the phone line.
        assertTrue(row(again, 0, R.id.contacts_list_search_name).getText().toString().startsWith("用户"));
        assertEquals("手机通讯录：李四", row(again, 0, R.id.contacts_list_search_phone).getText().toString());
        TextView send = row(again, 0, R.id.contacts_list_item_btn);
        assertEquals("送金币", send.getText().toString());
        assertTrue(readsOnItsButton(send));
    }

    @Test
    public void aContactWhoJoinedGetsGoldOnceAndItsRowThenReadsSent() throws Exception {
        inviteTheFirstContactWhoThenJoins();
        // The newly registered account is taken to be the last one the server lists.
        List<StubUser> users = server.accounts().all();
        StubUser joined = users.get(users.size() - 1);
        long gold = joined.getUserPoints();
        // a second page, opened before the gift, still offers it
        RecyclerView earlier = reopenContacts().findViewById(R.id.contacts_rv);

        RecyclerView shown = reopenContacts().findViewById(R.id.contacts_rv);
        row(shown, 0, R.id.contacts_list_item_btn).performClick();
        StubServerTesting.idleUntil(() -> "已送金币".equals(row(shown, 0, R.id.contacts_list_item_btn).getText().toString()));
        // The gift adds exactly CONTACT_GIFT_GOLD once; the check at 185 shows the refused second
        // click leaves it unchanged.
        assertEquals(gold + MyInfoRoutes.CONTACT_GIFT_GOLD, joined.getUserPoints());
        assertEquals("已送金币", row(reopenContacts().findViewById(R.id.contacts_rv), 0, R.id.contacts_list_item_btn).getText().toString());

        row(earlier, 0, R.id.contacts_list_item_btn).performClick();
        // The refusal comes as a toast, and no dialog is left open.
        StubServerTesting.idleUntil(() -> "已向该好友送过金币".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(gold + MyInfoRoutes.CONTACT_GIFT_GOLD, joined.getUserPoints());
    }

    /** invites 李四, the first contact, who then registers with that phone */
    private void inviteTheFirstContactWhoThenJoins() throws Exception {
        RecyclerView rows = openContacts().findViewById(R.id.contacts_rv);
        row(rows, 0, R.id.contacts_list_item_btn).performClick();
        StubServerTesting.idleUntil(() -> "今日已邀请".equals(row(rows, 0, R.id.contacts_list_item_btn).getText().toString()));
        Waits.One<String> registered = new Waits.One<>();
        // Registers the contact's number with its dashes removed, 139-0000-0002 becoming
        // 13900000002; the answer value "1" marks success.
        HttpManager.getPostModelImpl().registerMobile("13900000002", StringUtil.md5("secret"), registered);
        assertEquals("1", registered.await().value);
    }

    /** the button's word against the middle of its placeholder art */
    private static boolean readsOnItsButton(TextView button) throws Exception {
        // Loads the drawable resource the background was created from and samples its centre
        // pixel; a contrast ratio of at least 2.5 between text colour and that pixel counts as
        // readable.
        BufferedImage art = ImageIO.read(button.getResources().openRawResource(shadowOf(button.getBackground()).getCreatedFromResId()));
        return StubServerTesting.contrast(button.getCurrentTextColor(), art.getRGB(art.getWidth() / 2, art.getHeight() / 2)) >= 2.5;
    }

    @Test
    public void contactSearchMatchesTheNameOrAOneLetterPinyinKey() throws Exception {
        ContactsActivity page = openContacts();
        // The search box opens a separate activity, built here from the intent the page started.
        page.findViewById(R.id.contacts_list_search_layout).performClick();
        ContactsSearchActivity search = Robolectric.buildActivity(ContactsSearchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        RecyclerView results = search.findViewById(R.id.contacts_info_rv);
        EditText key = search.findViewById(R.id.contacts_list_search_et);
        // "z" matches only 张三, whose sort key starts with z.
        key.setText("z");
        StubServerTesting.idleUntil(() -> results.getChildCount() > 0 && "张三".equals(row(results, 0, R.id.contacts_list_search_name).getText().toString()));
        // a key with no match says so; the next search's two rows come without those words, and nothing loads under them
        key.setText("x");
        // "x" matches no one, so the footer row shows the no-match words.
        StubServerTesting.idleUntil(() -> footer(results).equals("无相关联系人"));
        key.setText("s");
        // Both contacts match "s", so the list holds their two rows plus the footer: three
        // children in all.
        StubServerTesting.idleUntil(() -> footer(results).equals("没有更多了"));
        assertEquals(3, results.getChildCount());
        assertEquals("李四张三", row(results, 0, R.id.contacts_list_search_name).getText().toString() + row(results, 1, R.id.contacts_list_search_name).getText());
    }

    /** the laid-out list's footer words */
    private static String footer(RecyclerView rows) {
        // Measured and laid out at 1080 by 1920 so the footer child is attached before it is read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // The footer is the last child; when that child is a contact row it has no footview_text
        // and the helper returns "".
        TextView words = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.footview_text);
        return words == null ? "" : words.getText().toString();
    }

    @Test
    public void rechargeListsTheServersTiersAndPaysThroughThePayAppUnpaid() throws Exception {
        server = StubServerTesting.startAndPointApp();
        UserDataManager.getInstance().setUserSystem(StubServerTesting.login("device-recharge"));
        // as the wallet opens it
        GoldChargeListActivity tiers = Robolectric.buildActivity(GoldChargeListActivity.class).setup().get();
        ListView list = tiers.findViewById(R.id.gold_charge_list);
        // The tiers come from the server, so the test waits for the adapter to be set.
        StubServerTesting.idleUntil(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
        // The first tier reads 60 gold for ¥6, and clicking it opens the confirmation with that
        // tier's gold and price.
        assertEquals("60金币    ￥6", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        CheckDepositActivity a = Robolectric.buildActivity(CheckDepositActivity.class, shadowOf(tiers).getNextStartedActivity()).setup().get();
        assertEquals("60金币", ((TextView) a.findViewById(R.id.check_deposit_gold)).getText().toString());
        assertEquals("￥6", ((TextView) a.findViewById(R.id.check_deposit_money)).getText().toString());
        // The default pay choice is WeChat; with no WeChat app installed, paying only raises a
        // toast.
        a.findViewById(R.id.check_deposit_pay).performClick();
        assertEquals("你的设备未安装微信，支付未完成", ShadowToast.getTextOfLatestToast());
        // Choosing Alipay and paying again gives the matching toast; the page stays open with a
        // cancelled result, so nothing counts as paid.
        a.findViewById(R.id.check_deposit_alipay).performClick();
        a.findViewById(R.id.check_deposit_pay).performClick();
        assertEquals("你的设备未安装支付宝，支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(a).getResultCode());
    }

    @Test
    public void contactsAreGroupedBySortKeyWithEachGroupsFirstMarked() {
        List<ContactsInfo> list = new ArrayList<>();
        // Sort keys A, A, B and # make three groups; the group call marks the items in the list
        // itself.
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
        // Ai shares group A with An, so only An is marked first there; Bo and 张 each start their
        // own group.
        assertFalse(list.get(1).isInGroupFirst());
        assertTrue(list.get(2).isInGroupFirst());
        assertTrue(list.get(3).isInGroupFirst());
    }
}
